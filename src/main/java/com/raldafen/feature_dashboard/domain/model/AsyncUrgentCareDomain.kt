/*
 * Holds urgent-care availability flags and lists of business days and hours; every field defaults
 * to false or empty.
 */
package com.raldafen.feature_dashboard.domain.model

data class AsyncUrgentCareDomain(
    val isEnabled: Boolean = false,
    val isAvailableNow: Boolean = false,
    val businessDays: List<Int> = emptyList(),
    val businessHours: List<Int> = emptyList()
)
