/*
 * Holds display text for a name, a price, a second combined item and a recurring price; every
 * field defaults to null.
 */
package com.raldafen.feature_dashboard.domain.model

data class PriceDisplayDetails(
    val displayName: String? = null,
    val displayPrice: String? = null,
    val combinedItem2Name: String? = null,
    val combinedItem2Price: String? = null,
    val recurringPrice: String? = null
)
