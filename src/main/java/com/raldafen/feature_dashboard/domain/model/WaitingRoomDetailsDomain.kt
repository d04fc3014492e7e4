/*
 * Holds one waiting-room appointment's details as mostly nullable fields and flags whether its
 * start time falls on the current day, using the extension below when isToday isn't passed.
 */
package com.raldafen.feature_dashboard.domain.model

import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * isToday is fixed at construction, so copy() with a new startTime keeps the old flag unless
 * isToday is passed too; a null startTime gives false.
 */
data class WaitingRoomDetailsDomain(
    val id: Int? = null,
    val appointmentStatusId: Int? = null,
    val appointmentStatusName: String? = null,
    val appointmentMethodId: Int? = null,
    val appointmentMethodName: String? = null,
    val physicianTypeName: String? = null,
    val startTime: ZonedDateTime? = null,
    val stateName: String? = null,
    var provider: Provider? = null,
    val displayVisitType: String? = null,
    val customerCallInNumber: String? = null,
    val originalWaitTime: Float? = null,
    val appointmentType: String? = null,
    val physicianTypeId: Int? = null,
    val stateId: Int? = null,
    val stateAbbrev: String? = null,
    val createdAt: ZonedDateTime? = null,
    val timezoneName: String? = null,
    val appointmentTimeTitle: String? = null,
    val startsAt: String? = null,
    val chiefComplaint: String? = null,
    val todayAppointmentProviderStatus: String? = null,
    val hasSoapNote: Boolean? = null,
    val soapNoteCompletedAt: String? = null,
    val serializedType: String? = null,
    val isToday: Boolean = startTime?.isToday() ?: false,
    val upcomingAppointmentType: String? = null,
    val isDhh: Boolean = false
)

/**
 * Compares calendar dates only, reading this value's date in its own zone and today's date in the
 * system default zone.
 */
internal fun ZonedDateTime.isToday(): Boolean {
    return this.toLocalDate().atStartOfDay()
        .equals(LocalDate.now().atStartOfDay())
}
