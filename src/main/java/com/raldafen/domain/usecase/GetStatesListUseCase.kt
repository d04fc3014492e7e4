/*
 * Wraps the repository fetch of all states in a flow that emits a loading status first, then a
 * success or error status.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.StateDataDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStatesListUseCase(
    private val repository: DashboardRepository,
) {
    /**
     * Nothing runs until the flow is collected, and each collection calls the repository again.
     */
    suspend operator fun invoke(): Flow<FetchDataStatus<List<StateDataDomain>>> = flow {
        emit(FetchDataStatus.IsLoading())
        try {
            val result = repository.getAllStates()
            // Failures returned inside the result are handled here; only thrown ones reach the
            // catch below.
            if (result.isSuccess) {
                emit(FetchDataStatus.Success(result.getOrThrow()))
            } else if (result.isFailure) {
                // Falls back to a generic throwable so Error always gets a non-null value.
                val exception = result.exceptionOrNull() ?: Throwable("unknown error")
                emit(FetchDataStatus.Error(exception))
            }
        } catch (exception: Exception) {
            // Reports the thrown exception's cause, not the exception; an exception with no cause
            // is reported as itself.
            val cause = exception.cause ?: exception
            emit(FetchDataStatus.Error(cause))
        }
    }
}
