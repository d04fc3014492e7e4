/*
 * Holds one provider type; every field may be null, and the date is kept as text.
 */
package com.raldafen.feature_dashboard.domain.model

data class CombinedProviderType(
    val id: Int?,
    val name: String?,
    val isDisabled: Boolean?,
    val lastCompletedDate: String?
)
