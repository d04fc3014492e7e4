/*
 * Adds up the patient's upcoming and requested appointments by zipping the two use-case flows. zip
 * pairs their emissions one-to-one, so it emits once per pair and stops when the shorter flow
 * ends. Loading and error states on either side count as zero.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.zip

class GetPatientUpcomingAppointmentsCountUseCase(
    private val upcomingAppointments: GetPatientUpcomingAppointmentsUseCase,
    private val requestedAppointments: GetPatientRequestedAppointmentsUseCase,
) {
    suspend operator fun invoke(): Flow<FetchDataStatus<Int>> {
        return upcomingAppointments().zip(
            requestedAppointments()
        ) { upcomingResult, requestedResult ->
            val resultUpcomingAppointments = when (upcomingResult) {
                is FetchDataStatus.Error,
                is FetchDataStatus.IsLoading -> 0

                is FetchDataStatus.Success -> upcomingResult.expectedData.size
            }
            // A Success holding null counts as zero. For example, 3 upcoming plus Success(null)
            // requested gives Success(3).
            val resultRequestedAppointments = when (requestedResult) {
                is FetchDataStatus.Error,
                is FetchDataStatus.IsLoading -> 0

                is FetchDataStatus.Success -> requestedResult.expectedData?.size ?: 0
            }
            // Every emission is a Success, so if both sides fail the result is Success(0).
            FetchDataStatus.Success(
                resultUpcomingAppointments.plus(resultRequestedAppointments)
            )
        }
    }
}
