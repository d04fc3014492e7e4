/*
 * Pairs an optional id with an optional lab name, both defaulting to null.
 */
package com.raldafen.feature_dashboard.domain.model

data class PendingWellnessDomain(
    val id: Int? = null,
    val labName: String? = null
)
