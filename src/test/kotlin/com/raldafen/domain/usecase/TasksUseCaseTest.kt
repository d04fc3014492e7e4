/*
 * Tests that GetTasksUseCase keeps the repository's task order and drops each gated task whose
 * feature flag is off. The repository always answers the same five tasks, and taskKeys runs the
 * use case under a given set of flags and returns their action keys.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.feature_dashboard.domain.model.PatientTaskDomain
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TasksUseCaseTest {
    /**
     * Answered once per test instance; only the flags change between assertions.
     */
    private val repository = InMemoryDashboardRepository().apply {
        answer("getTasks", listOf("upload_document", "imaging_order_ready", "bh_confirm_recurring_appointments", "resume_booking", "imaging_results_ready")
            .map { PatientTaskDomain(it, null, null, null, it, null, true, null) })
    }

    private fun taskKeys(flags: GetFeatureFlagsUseCase) = success { GetTasksUseCase(repository, flags)() }.map { it.actionKey }

    @Test
    fun `tasks come in order with every flag on`() {
        assertEquals(
            listOf("upload_document", "imaging_order_ready", "bh_confirm_recurring_appointments", "resume_booking", "imaging_results_ready"),
            taskKeys(flags(FeatureFlag.IMAGING_FEATURE, FeatureFlag.RECURRING_APPOINTMENTS, FeatureFlag.ABANDONED_BOOKING))
        )
    }

    @Test
    fun `each gated task needs its own flag`() {
        // With no flags only upload_document stays. IMAGING_FEATURE gates two tasks, and
        // RECURRING_APPOINTMENTS and ABANDONED_BOOKING gate one each.
        assertEquals(listOf("upload_document"), taskKeys(flags()))
        assertEquals(listOf("upload_document", "imaging_order_ready", "imaging_results_ready"), taskKeys(flags(FeatureFlag.IMAGING_FEATURE)))
        assertEquals(listOf("upload_document", "bh_confirm_recurring_appointments"), taskKeys(flags(FeatureFlag.RECURRING_APPOINTMENTS)))
        assertEquals(listOf("upload_document", "resume_booking"), taskKeys(flags(FeatureFlag.ABANDONED_BOOKING)))
    }
}
