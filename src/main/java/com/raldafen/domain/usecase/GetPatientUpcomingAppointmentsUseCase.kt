/*
 * Turns one repository call into a flow that emits IsLoading and then a single Success with the
 * list or a single Error. The repository result is read through getOrNull and exceptionOrNull. By
 * default it asks for page 1 with up to 999 appointments of status UPCOMING, without
 * impersonating.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.AppointmentStatus
import com.raldafen.feature_dashboard.domain.model.PatientUpcomingAppointmentsDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPatientUpcomingAppointmentsUseCase(internal val repository: DashboardRepository) {
    suspend operator fun invoke(
        page:Int = 1,
        perPage:Int = 999,
        order:String? = null,
        status:AppointmentStatus = AppointmentStatus.UPCOMING,
        impersonating:Boolean = false
    ) : Flow<FetchDataStatus<List<PatientUpcomingAppointmentsDomain>>> {
        // The flow is cold, so the repository is called again each time it is collected.
        return flow {
            // Emitted first, so the count use case's zip first pairs this with the other flow's
            // own first state.
            emit(FetchDataStatus.IsLoading())

            // A thrown exception is reported by its cause; one without a cause is reported as
            // itself.
            try {
                val apiResponse  = repository.getPatientUpcomingAppointments(page, perPage, order, status, impersonating)
                // Checked in order: a non-null value wins, then a failure. A result that holds
                // neither falls through to the generic error.
                when {
                    //if data is not null
                    apiResponse.getOrNull() != null -> apiResponse.getOrNull()!!.let { data ->
                        emit(FetchDataStatus.Success(data))
                    }

                    // The failure's throwable is passed on unchanged, unlike the catch below,
                    // which unwraps causes.
                    apiResponse.exceptionOrNull() != null -> apiResponse.exceptionOrNull()?.let { excp ->
                        emit(FetchDataStatus.Error(excp))
                    }

                    else -> {
                        // other unknown error
                        emit(FetchDataStatus.Error(
                            Throwable("unknown error")
                        ))
                    }
                }
            } catch (ex:Exception) {
                //if our request cannot be handled or something bad happened
                emit(FetchDataStatus.Error(ex.cause ?: ex))
            }

        }
    }
}
