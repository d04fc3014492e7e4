/*
 * Turns the repository's requested-appointments call into a flow of statuses that reruns the call
 * on each collection: loading first, then one success or error.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.PatientRequestedAppointmentsDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPatientRequestedAppointmentsUseCase(
    private val repository: DashboardRepository,
) {

    suspend operator fun invoke(): Flow<FetchDataStatus<List<PatientRequestedAppointmentsDomain?>?>> = flow {
        emit(FetchDataStatus.IsLoading())
        try {
            val apiResponse = repository.getPatientRequestedAppointments()
            // An empty list is non-null and so counts as success; only a null value with no
            // exception reaches the unknown-error branch.
            if (apiResponse.getOrNull() != null) {
                emit(FetchDataStatus.Success(apiResponse.getOrNull()))
            } else if (apiResponse.exceptionOrNull() != null) {
                emit(FetchDataStatus.Error(apiResponse.exceptionOrNull()))
            } else {
                emit(FetchDataStatus.Error(Throwable("unknown error")))
            }

        } catch(exception: Exception) {
            // Reports the cause when one exists, and otherwise the exception itself.
            emit(FetchDataStatus.Error(exception.cause ?: exception))
        }
    }
}
