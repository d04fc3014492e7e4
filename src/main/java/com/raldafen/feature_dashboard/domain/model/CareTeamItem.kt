/*
 * Describes one care-team provider: nullable identity and image fields, the last appointment date,
 * and upcoming appointment details.
 */
package com.raldafen.feature_dashboard.domain.model

import java.util.Date

/**
 * The first five fields have no defaults and must be passed, though each may be null; the three
 * flags default to false and both appointment objects default to null.
 */
data class CareTeamItem(
    val id: Int?,
    val name: String?,
    val imageUrl: String?,
    val physicianTypeName: String?,
    val lastAppointment: Date?,
    val hasUpcomingAppointmentRequest: Boolean = false,
    val hasUpcomingAppointment: Boolean = false,
    val upcomingAppointmentRequest: UpcomingAppointmentRequest? = null,
    val upcomingAppointment: UpcomingAppointment? = null,
    val hasAvailability: Boolean = false
)
