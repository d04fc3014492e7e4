/*
 * Holds one escalation record for an asynchronous visit. Only id is required; escalateTo defaults
 * to UNDEFINED and every other field to null.
 */
package com.raldafen.feature_dashboard.domain.model

import com.raldafen.core_models.enumz.AsyncEscalateTo

data class AsyncEscalationDomain(
    val id: Int,
    val escalateTo: AsyncEscalateTo = AsyncEscalateTo.UNDEFINED,
    val medicalReason: String? = null,
    val patientFriendlyReason: String? = null,
    val scheduledAppointmentId: Int? = null,
    val sourceId: Int? = null,
    val sourceType: String? = null
)
