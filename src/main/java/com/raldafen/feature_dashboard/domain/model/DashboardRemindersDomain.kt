/*
 * Holds one dashboard reminder as an immutable value: timing, lab and practice details, address,
 * status, method, physician type and provider, nearly all nullable. The only computed field is
 * isToday, whose default comes from calling isToday() on startTime.
 */
package com.raldafen.feature_dashboard.domain.model

import java.time.ZonedDateTime

/**
 * isToday is evaluated once, at construction; a null startTime gives false. Because copy() passes
 * the current isToday along, copying with a new startTime keeps the old flag unless isToday is
 * also given.
 */
data class DashboardRemindersDomain(
    val id: Int,
    val reminderType: String?,
    val labKey: String?,
    val labName: String?,
    val practiceName: String?,
    val startTime: ZonedDateTime?,
    val isToday: Boolean = startTime?.isToday() ?: false,
    val startAt: String?,
    val timezoneName: String?,
    val timezoneDescription: String?,
    val appointmentTimeTitle: String?,
    val displayVisitType: String?,
    val address: String?,
    val city: String?,
    val stateAbbrev: String?,
    val zipcode: String?,
    val document: DocumentDomain?,
    val customerAppointmentID: String?,
    val serviceProviderStatus: String?,
    val chiefComplaint: String? = null,
    val asyncEscalation: AsyncEscalationDomain? = null,
    val statusId: Int?,
    val statusName: String?,
    val methodId: Int?,
    val methodName: String?,
    val physicianTypeId: Int?,
    val physicianTypeName: String?,
    val stateId: Int?,
    val stateName: String?,
    val originalWaitTime: Float?,
    val token: String? = null,
    val appointmentType: String?,
    val provider: Physician?,
    val customerCallInNumber: String?
)
