/*
 * Wraps the repository's promoted-services lookup for a given state string in a cold flow that
 * runs on collection. Collectors see a loading status, then either the list as success or an error
 * built from the failed Result or a thrown exception.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.PromotedServiceDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPromotedServicesUseCase(private val repository: DashboardRepository) {

    suspend operator fun invoke(state: String): Flow<FetchDataStatus<List<PromotedServiceDomain>>> = flow {
        emit(FetchDataStatus.IsLoading())
        try {
            val apiResponse = repository.getPromotedServices(state)
            apiResponse.getOrNull()?.let {
                emit(FetchDataStatus.Success(it))
            } ?: run {
                if (apiResponse.exceptionOrNull() != null) {
                    emit(FetchDataStatus.Error(apiResponse.exceptionOrNull()!!))
                } else {
                    // Reached only when the Result succeeded but held null, since a failed Result
                    // always carries an exception.
                    emit(FetchDataStatus.Error(Throwable("unknown error")))

                }
            }
        } catch (exception: Exception) {
            // The caught exception is replaced by its cause, if it has one.
            emit(FetchDataStatus.Error(exception.cause ?: exception))
        }
    }
}
