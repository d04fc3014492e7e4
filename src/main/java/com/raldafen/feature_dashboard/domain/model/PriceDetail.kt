/*
 * Carries one price record: amounts as strings, five payment flags that default to false, and
 * coverage eligibility data.
 */
package com.raldafen.feature_dashboard.domain.model

/**
 * Callers must pass id, the three price strings and paymentMethod; the other fields have defaults.
 */
data class PriceDetail(
    val id: Int?,
    val price: String?,
    val costWithNoPromoCode: String?,
    val recurringPrice: String?,
    val oneDollarAuth: Boolean = false,
    val bhOneDollarAuth: Boolean = false,
    val eligibilityCheckFailed: Boolean = false,
    val authOnly: Boolean = false,
    val waitForClaim: Boolean = false,
    val paymentMethod: String?,
    val lastAbandonedSession: LastAbandonedSession? = null,
    val coverageEligibility: CoverageEligibilityDomain = CoverageEligibilityDomain()
)
