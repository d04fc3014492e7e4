/*
 * Carries a patient phone number and an appointmentUpdated flag; the number defaults to null, the
 * nullable flag to false.
 */
package com.raldafen.feature_dashboard.domain.model

data class UpdatePatientPhoneNumberDomain(
    val patientPhoneNumber: String? = null,
    val appointmentUpdated: Boolean? = false
)
