/*
 * Carries an eligibility result; by default scheduling is allowed and there is no error message.
 */
package com.raldafen.feature_dashboard.domain.model

data class CoverageEligibilityDomain(
    val isPreventScheduling : Boolean = false,
    val userErrorMessage : String? = null
)
