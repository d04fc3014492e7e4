/*
 * Tests GetAppointmentServicesUseCase and getCostType. It checks which repository call the use
 * case makes, the flag and coverage values it derives from the service list, and which
 * DisplayCostType each set of price details maps to. services() answers both service calls with
 * the same list, so the choice of call is checked through repository.calls rather than through the
 * returned data. The price and item helpers fix the fields no test varies: recurring price "9", an
 * original cost equal to the price, id 1, and the key doubling as the name.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceDomain
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceItemDomain
import com.raldafen.feature_dashboard.domain.model.CombinedProviderType
import com.raldafen.feature_dashboard.domain.model.CoverageEligibilityDomain
import com.raldafen.feature_dashboard.domain.model.DisplayCostType
import com.raldafen.feature_dashboard.domain.model.PriceDetail
import com.raldafen.feature_dashboard.domain.model.PriceDisplayDetails
import com.raldafen.feature_dashboard.domain.model.getCostType
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AppointmentServicesUseCaseTest {
    private val repository = InMemoryDashboardRepository()
    /**
     * This coverage blocks scheduling. It surfaces as the result's coverageEligibility when it
     * sits on the general health item's price, and it is expected as null when it sits on a
     * therapy item's price.
     */
    private val blocked = CoverageEligibilityDomain(isPreventScheduling = true, userErrorMessage = "not covered")

    /**
     * cost fills both price and costWithNoPromoCode, and recurringPrice is always "9". That is why
     * every expected PriceDisplayDetails carries recurringPrice "9".
     */
    private fun price(id: Int, cost: String, paymentMethod: String? = null, authOnly: Boolean = false, failed: Boolean = false) =
        PriceDetail(id, cost, cost, "9", authOnly = authOnly, eligibilityCheckFailed = failed, paymentMethod = paymentMethod)

    /**
     * canSchedule and upcomingUrgent default to null, so tests can tell a missing value from an
     * explicit false or true.
     */
    private fun item(key: String, prices: List<PriceDetail>?, canSchedule: Boolean? = null, upcomingUrgent: Boolean? = null) =
        AppointmentServiceItemDomain(
            id = 1, name = key, key = key, patientAgeGroup = "adult", priceDetails = prices, combinedProviderTypes = null,
            timeMessage = null, imageUrl = null, hasUpcomingUrgentCareAppointment = upcomingUrgent, canScheduleUrgentCare = canSchedule
        )

    /**
     * providerId null selects the state-only call; a non-null id selects the call that also takes
     * the provider. The second test checks this.
     */
    private fun services(flags: GetFeatureFlagsUseCase, vararg items: AppointmentServiceItemDomain, providerId: Int? = null): AppointmentServiceDomain {
        repository.answer("getAppointmentServices", AppointmentServiceDomain(serviceList = items.toList()))
        repository.answer("getAppointmentServicesWithProviderId", AppointmentServiceDomain(serviceList = items.toList()))
        // success returns the data of the flow's Success. The state is always "TX".
        return success { GetAppointmentServicesUseCase(repository, flags)("TX", providerId) }
    }

    @Test
    fun `services carry the booking flags, coverage and each item's cost type`() {
        val noCoverage = item("therapy", null)
        // The general health item carries blocked coverage on its price, refuses urgent care
        // scheduling and has an upcoming urgent care appointment. These are the inputs behind the
        // first four assertions below.
        val general = item("general_health_adult", listOf(price(1, "79", "credit").copy(coverageEligibility = blocked)), canSchedule = false, upcomingUrgent = true)

        // Items keep the order given, so serviceList[1] below is the general health item.
        val result = services(flags(FeatureFlag.TRIWEST_FEATURE, FeatureFlag.ABANDONED_BOOKING), noCoverage, general)

        assertTrue(result.isFutureBookingEnforced)
        assertTrue(result.hasUpcomingUrgentCareAppointment)
        assertTrue(result.isAbandonedFeatureEnabled)
        // Coverage is taken from the general health item even though it is second in the list.
        assertEquals(blocked, result.coverageEligibility)
        // A credit payment method with neither authOnly nor a failed eligibility check maps to
        // ServiceCredit, showing "79" and recurring "9".
        assertEquals(DisplayCostType.ServiceCredit(PriceDisplayDetails(displayPrice = "79", recurringPrice = "9")), result.serviceList[1].costDisplayDetails)
        // single() also shows that the provider call was never made.
        assertEquals("getAppointmentServices" to listOf<Any?>("TX"), repository.calls.single())
    }

    @Test
    fun `with a provider the services are asked by state and provider`() {
        services(flags(), item("therapy", null), providerId = 31)
        assertEquals("getAppointmentServicesWithProviderId" to listOf<Any?>("TX", 31), repository.calls.single())
    }

    @Test
    fun `flags off and no general health item leave every derived value off`() {
        // This has the same blocked coverage and refused scheduling as the first test, but under
        // the key therapy and with no flags. Every derived value comes out false or null.
        val result = services(flags(), item("therapy", listOf(price(1, "79").copy(coverageEligibility = blocked)), canSchedule = false))

        assertFalse(result.isFutureBookingEnforced)
        assertFalse(result.hasUpcomingUrgentCareAppointment)
        assertFalse(result.isAbandonedFeatureEnabled)
        assertNull(result.coverageEligibility)
    }

    @Test
    fun `future booking is enforced only when urgent care scheduling is explicitly refused`() {
        // Neither null nor true turns future booking on, unlike the explicit false in the first
        // test.
        assertFalse(services(flags(), item("general_health_child", null, canSchedule = null)).isFutureBookingEnforced)
        assertFalse(services(flags(), item("general_health_child", null, canSchedule = true)).isFutureBookingEnforced)
    }

    @Test
    fun `cost type of no price details is a plain price with no details`() {
        // With no price details and no provider types the result is DtcAndCopay with null details,
        // and an empty list gives the same.
        assertEquals(DisplayCostType.DtcAndCopay(null), getCostType(null, null, "therapy"))
        assertEquals(DisplayCostType.DtcAndCopay(null), item("therapy", emptyList()).costDisplayDetails)
    }

    @Test
    fun `combined primary care shows the two lowest ids in order with their provider type names`() {
        val types = listOf(CombinedProviderType(3, "Nurse", null, null), CombinedProviderType(7, "Doctor", null, null))

        // Price ids 7 and 3 are passed out of order. The expected details put id 3 (Nurse, "30")
        // first and id 7 (Doctor, "70") second.
        val cost = getCostType(listOf(price(7, "70"), price(3, "30")), types, "combined_primary_care")

        assertEquals(DisplayCostType.DtcAndCopay(PriceDisplayDetails("Nurse", "30", "Doctor", "70")), cost)
        // With a single price the combined key gets the ordinary details instead: display "70",
        // recurring "9" and no provider names.
        assertEquals(PriceDisplayDetails(displayPrice = "70", recurringPrice = "9"), getCostType(listOf(price(7, "70")), types, "combined_primary_care").priceDetails)
    }

    @Test
    fun `temporary authorization wins over auth-only, and auth-only over credit`() {
        val details = PriceDisplayDetails(displayPrice = "5", recurringPrice = "9")
        // authOnly together with a failed check gives TemporaryAuthorization even with a credit
        // method. authOnly alone gives CopayAuthOnly. A "card" method with neither gives
        // DtcAndCopay.
        assertEquals(DisplayCostType.TemporaryAuthorization(details), getCostType(listOf(price(1, "5", "credit", authOnly = true, failed = true)), null, "x"))
        assertEquals(DisplayCostType.CopayAuthOnly(details), getCostType(listOf(price(1, "5", "credit", authOnly = true)), null, "x"))
        assertEquals(DisplayCostType.DtcAndCopay(details), getCostType(listOf(price(1, "5", "card")), null, "x"))
    }
}
