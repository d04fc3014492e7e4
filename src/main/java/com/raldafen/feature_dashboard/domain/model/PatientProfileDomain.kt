/*
 * Describes a patient profile for the dashboard, covering identity, location, billing,
 * affiliation, family members, unread counts and appointments awaiting a patient update. Nearly
 * every field is nullable, so consumers must handle missing data. One field is computed at
 * construction from another through a private list extension.
 */
package com.raldafen.feature_dashboard.domain.model

/**
 * pendingUpdateAppointment defaults to a value derived from pendingUpdateAppointmentList, which
 * works because that parameter comes first. A copy() that passes only a new list keeps the old
 * derived value rather than recomputing it. familyMemberList, isPrimary and canAddFamilyMembers
 * are var and can change after construction.
 */
data class PatientProfileDomain(
    val id: Int? = null,
    val fullName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val pictureUrl: String? = null,
    val age: Int? = null,
    val usTimeZoneId: Int? = null,
    val stateId: Int? = null,
    val stateName: String? = null,
    val stateAbbrev: String? = null,
    val nonVisitEncounterEnabled: Boolean? = null,
    val unpaidBalance: String? = null,
    val unpaidBalanceDueAt: String? = null,
    val enforceCollection: Boolean? = null,
    val isEmailConfirmed: Boolean? = null,
    val preferredLab: String? = null,
    val affiliation: AffiliationDomain? = null,
    var familyMemberList: List<FamilyMemberDomain>? = emptyList(),
    var isPrimary: Boolean? = null,
    val isPrimaryAuthorized: Boolean? = null,
    val isMinor: Boolean? = null,
    var canAddFamilyMembers: Boolean? = null,
    val token: String? = null,
    val unreadNotificationsCount: Int? = null,
    val pendingUpdateAppointmentList: List<PendingUpdateAppointmentDomain>? = null,
    val pendingUpdateAppointment: PendingUpdateAppointmentDomain? = pendingUpdateAppointmentList.getPendingUpdateAppointmentDomain(),
    val hasHadUrgentCareWithin24Hrs: Boolean = false,
    val hasActiveUrgentCare: Boolean = false,
    val unreadMessageCount: Int? = null,
    val isDhh: Boolean? = null
)

// First pending urgent-care video appointment from CSA that awaits a patient update.
private fun List<PendingUpdateAppointmentDomain>?.getPendingUpdateAppointmentDomain(): PendingUpdateAppointmentDomain? {
    // This returns null for a null list or when nothing matches. All five tests must pass, and the
    // string tests are exact and case-sensitive. An item with status "pending_patient_update",
    // type "Urgent Care", method "video" and source "CSA" is still skipped if statusId is 3 and
    // appointmentStatusId is 4.
    return this?.firstOrNull { pendingUpdate ->
        pendingUpdate.statusId == pendingUpdate.appointmentStatusId &&
                pendingUpdate.status == "pending_patient_update" &&
                pendingUpdate.visitType == "Urgent Care" &&
                pendingUpdate.appointmentMethod == "video" &&
                pendingUpdate.appointmentSource == "CSA"
    }
}
