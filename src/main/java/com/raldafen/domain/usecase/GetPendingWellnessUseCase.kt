/*
 * Turns the repository's pending-wellness lookup for one patient into a cold flow, so the
 * repository is called only when the flow is collected, not when invoke runs. Collectors first get
 * a loading status, then one success or error status built from the returned Result.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.PendingWellnessDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPendingWellnessUseCase(private val repository: DashboardRepository) {

    suspend operator fun invoke(patientId: Int): Flow<FetchDataStatus<PendingWellnessDomain>> = flow {
        emit(FetchDataStatus.IsLoading())
        try {
            val apiResponse = repository.getPendingWellnessAppointment(patientId)
            // A successful Result holding null is not treated as data and falls through to the
            // error branch below.
            apiResponse.getOrNull()?.let {
                emit(FetchDataStatus.Success(it))
            } ?: run {
                if (apiResponse.exceptionOrNull() != null) {
                    emit(FetchDataStatus.Error(apiResponse.exceptionOrNull()!!))
                } else {
                    emit(FetchDataStatus.Error(Throwable("unknown error")))

                }
            }
        } catch (exception: Exception) {
            // Only the cause is passed on; a thrown exception without a cause is passed on
            // itself.
            emit(FetchDataStatus.Error(exception.cause ?: exception))
        }
    }
}
