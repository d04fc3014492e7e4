/*
 * Wraps a single required, non-null appointment id.
 */
package com.raldafen.feature_dashboard.domain.model

data class PatientUpcomingAppointmentsDomain(
    val id: Int
)
