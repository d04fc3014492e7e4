/*
 * Models a bookable appointment service and works out how its cost is shown. getCostType is the
 * default for costDisplayDetails, so it runs at construction on the price details, provider types
 * and key passed in, and returns a DisplayCostType variant built from the first price detail's
 * flags.
 */
package com.raldafen.feature_dashboard.domain.model

/**
 * Because costDisplayDetails defaults from earlier parameters, copy() without that argument keeps
 * the old value and does not recompute it.
 */
data class AppointmentServiceItemDomain(
    val id: Int,
    val name: String,
    val key: String,
    val patientAgeGroup: String,
    val priceDetails: List<PriceDetail>?,
    val combinedProviderTypes: List<CombinedProviderType>?,
    val costDisplayDetails: DisplayCostType? = getCostType(priceDetails, combinedProviderTypes, key),
    val timeMessage: String?,
    val imageUrl: String?,
    val asyncUrgentCare: AsyncUrgentCareDomain? = null,

    val hasUpcomingUrgentCareAppointment: Boolean? = null,
    val canScheduleUrgentCare: Boolean? = null,
)

fun getCostType(
    priceDetails: List<PriceDetail>?, combinedProviderTypes: List<CombinedProviderType>?, key: String
): DisplayCostType {
    /**
     * A null or empty list means no amounts are known, so the plain DTC/copay type carries null details.
     */
    return if (priceDetails.isNullOrEmpty()) {
        DisplayCostType.DtcAndCopay(null)
    } else {
        // Combined primary care shows the two cheapest-id price details side by side
        val displayAmounts = if (key == "combined_primary_care" && priceDetails.size >= 2) {
            // Sorting by id fixes which detail is shown first; ids 7 and 3 put id 3 in displayName
            // and displayPrice, and id 7 in the second slot. A name stays null when no combined
            // provider type has that id.
            val sortedPriceDetails = priceDetails.sortedBy { it.id }
            PriceDisplayDetails(
                displayName = combinedProviderTypes?.firstOrNull { it.id == sortedPriceDetails.get(0).id }?.name,
                displayPrice = sortedPriceDetails.first().costWithNoPromoCode,
                combinedItem2Name = combinedProviderTypes?.firstOrNull { it.id == sortedPriceDetails.get(1).id }?.name,
                combinedItem2Price = sortedPriceDetails[1].costWithNoPromoCode
            )
        } else {
            // Other keys, or a combined item with only one detail, show just the first detail's
            // prices.
            val firstPriceDetail = priceDetails.first()
            PriceDisplayDetails(
                displayPrice = firstPriceDetail.costWithNoPromoCode,
                recurringPrice = firstPriceDetail.recurringPrice
            )
        }
        // The status comes from the first detail in list order, not the sorted one, and any of the
        // four flags wins over authOnly and the payment method.
        priceDetails.first().let { priceDetail ->
            if (priceDetail.eligibilityCheckFailed ||
                priceDetail.waitForClaim ||
                priceDetail.oneDollarAuth ||
                priceDetail.bhOneDollarAuth
            ) {
                DisplayCostType.TemporaryAuthorization(cost = displayAmounts)
            } else {
                if (priceDetail.authOnly) {
                    DisplayCostType.CopayAuthOnly(displayAmounts)
                } else if (priceDetail.paymentMethod == "credit") {
                    DisplayCostType.ServiceCredit(regularly = displayAmounts)
                } else {
                    DisplayCostType.DtcAndCopay(displayAmounts)
                }
            }
        }
    }
}
