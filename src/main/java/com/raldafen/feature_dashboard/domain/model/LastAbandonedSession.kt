/*
 * Records a session the patient left unfinished, holding its appointment choices, complaint,
 * patient, provider, state and promo code as nullable fields.
 */
package com.raldafen.feature_dashboard.domain.model

/**
 * Only abandonedSessionId has no default, so every caller must pass it, though null is allowed.
 */
data class LastAbandonedSession(
    val abandonedSessionId: Int?,
    val appointmentMethod: String? = null,
    val appointmentType: String? = null,
    val chiefComplaint: String? = null,
    val chiefComplaintComments: String? = null,
    val condition: String? = null,
    val customerCallInNumber: String? = null,
    val interactionName: String? = null,
    val labAppointmentId: Int? = null,
    val loggedInPatientId: Int? = null,
    val patientId: Int? = null,
    val photoRequired: Boolean? = null,
    val physAvailabilityId: Int? = null,
    val promocode: String? = null,
    val providerId: Int? = null,
    val providerTypeId: Int? = null,
    val serviceTime: String? = null,
    val stateId: Int? = null
)
