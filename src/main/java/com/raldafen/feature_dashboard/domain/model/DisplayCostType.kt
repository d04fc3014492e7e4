/*
 * Describes how a price is shown as a closed set of cost kinds, each passing its own details up to
 * the shared priceDetails.
 */
package com.raldafen.feature_dashboard.domain.model

sealed class DisplayCostType(val priceDetails: PriceDisplayDetails?) {
    data class ServiceCredit(
        val regularly: PriceDisplayDetails
    ) : DisplayCostType(regularly)

    /**
     * Only this case may hold null, so priceDetails is null only for DtcAndCopay.
     */
    data class DtcAndCopay(
        val regularPrice: PriceDisplayDetails?
    ) : DisplayCostType(regularPrice)

    data class CopayAuthOnly(val cost: PriceDisplayDetails) : DisplayCostType(cost)

    data class TemporaryAuthorization(val cost: PriceDisplayDetails) : DisplayCostType(cost)
}
