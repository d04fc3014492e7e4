/*
 * Groups appointment services with urgent-care and booking flags; isAbandonedFeatureEnabled is the
 * only var and can change after construction, and coverageEligibility defaults to a default
 * instance rather than null.
 */
package com.raldafen.feature_dashboard.domain.model

data class AppointmentServiceDomain(
    val serviceList: List<AppointmentServiceItemDomain> = listOf(),
    val hasHadUrgentCareWithin24Hrs: Boolean? = null,
    val hasActiveUrgentCare: Boolean? = null,
    var isAbandonedFeatureEnabled: Boolean = false,
    val coverageEligibility: CoverageEligibilityDomain? = CoverageEligibilityDomain(),
    val isFutureBookingEnforced: Boolean = false,
    val hasUpcomingUrgentCareAppointment: Boolean = false
)
