/*
 * Holds nullable appointment, user and status fields for an appointment update, with status kept
 * both as text and as two numeric ids.
 */
package com.raldafen.feature_dashboard.domain.model

data class PendingUpdateAppointmentDomain(
    val appointmentId: Int?,
    val userId: Int?,
    val status: String?,
    val statusId: Int?,
    val appointmentStatusId: Int?,
    val visitType: String?,
    val appointmentMethod: String?,
    val appointmentSource: String?
)
