/*
 * Holds the non-null integer id of a patient requested appointment and nothing else.
 */
package com.raldafen.feature_dashboard.domain.model

data class PatientRequestedAppointmentsDomain(
    val id: Int
)
