/*
 * Emits a loading state, then either an error or the patient task list with feature-gated tasks
 * removed. Tasks come from the dashboard repository first, then flags are read from the
 * feature-flag flow, and the three flags decide which action keys are dropped. Any exception
 * thrown along the way becomes an error state.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.sdk.MdlConstants
import com.raldafen.feature_dashboard.domain.model.PatientTaskDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class GetTasksUseCase(
    private val repository: DashboardRepository,
    private val featureFlags: GetFeatureFlagsUseCase,
) {

    suspend operator fun invoke(): Flow<FetchDataStatus<List<PatientTaskDomain>>> = flow {
        emit(FetchDataStatus.IsLoading())

        try {
            val apiResponse = repository.getTasks()

            // A failed result emits Error, using a generic throwable if none is attached, and ends
            // the flow, so no Success follows.
            val patientTasks = apiResponse.getOrNull() ?: return@flow emit(
                FetchDataStatus.Error(
                    apiResponse.exceptionOrNull() ?: Throwable("unknown error")
                )
            )

            // Flags start false, so gated tasks are dropped when the flag flow gives no Success.
            var recurringAppointmentsFlag = false
            var abandonedBookingFlag = false
            var imagingFeatureFlag = false
            // Filtering runs only after this flow completes. A later Success overwrites earlier
            // values, and a missing or non-true entry counts as false.
            featureFlags.invoke().collectLatest { flagsResult ->
                if (flagsResult is FetchDataStatus.Success) {
                    val flags = flagsResult.expectedData
                    recurringAppointmentsFlag =
                        flags[MdlConstants.FeatureFlag.RECURRING_APPOINTMENTS] == true
                    abandonedBookingFlag =
                        flags[MdlConstants.FeatureFlag.ABANDONED_BOOKING] == true
                    imagingFeatureFlag =
                        flags[MdlConstants.FeatureFlag.IMAGING_FEATURE] == true
                }
            }

            // Example: with all flags false, keys imaging_results_ready, resume_booking and other
            // leave only other.
            val result = patientTasks.asSequence()
                .filter { task ->
                    if (imagingFeatureFlag) {
                        true
                    } else {
                        task.actionKey != "imaging_order_ready" && task.actionKey != "imaging_results_ready"
                    }
                }
                .mapNotNull { task ->
                    when {
                        task.actionKey == "bh_confirm_recurring_appointments" && !recurringAppointmentsFlag -> null
                        else -> task
                    }
                }
                .mapNotNull { task ->
                    when {
                        task.actionKey == "resume_booking" && !abandonedBookingFlag -> null
                        else -> task
                    }
                }.toList()

            emit(FetchDataStatus.Success(result))
        } catch (e: Exception) {
            // Reports the wrapped cause when present, else the exception itself.
            val cause = e.cause ?: e
            emit(FetchDataStatus.Error(cause))
        }
    }
}
