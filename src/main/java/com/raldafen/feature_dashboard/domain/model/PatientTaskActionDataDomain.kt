/*
 * Holds optional identifiers and a portal URL for a task action; every field defaults to null.
 */
package com.raldafen.feature_dashboard.domain.model

data class PatientTaskActionDataDomain(
    val healthTrackingProgramId: Int? = null,
    val providerTypeId: Int? = null,
    val patientPortalUrl: String? = null,
    val documentId: Int? = null,
    val appointmentId: Int? = null
)
