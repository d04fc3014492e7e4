/*
 * Tests GetWaitingRoomDetailsUseCase against the in-memory repository: each case answers with a
 * canned WaitingRoomDetailsDomain, invokes the use case with appointment id 77 and checks the data
 * of the Success it emits. The cases cover the remaining wait time, the provider photo and token,
 * the appointment type and the DHH flag with its profile lookup.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.feature_dashboard.domain.model.PatientProfileDomain
import com.raldafen.feature_dashboard.domain.model.Provider
import com.raldafen.feature_dashboard.domain.model.WaitingRoomDetailsDomain
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import java.time.ZonedDateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class WaitingRoomDetailsUseCaseTest {
    private val repository = InMemoryDashboardRepository()
    /**
     * Start times are set relative to this instant, taken once per test instance, so the use
     * case's own clock runs slightly later.
     */
    private val now = ZonedDateTime.now()

    /**
     * The answer is replaced on each call while the repository and its call log persist, so later
     * calls in one test see earlier recorded calls.
     */
    private fun details(room: WaitingRoomDetailsDomain, featureFlags: GetFeatureFlagsUseCase = flags()): WaitingRoomDetailsDomain {
        repository.answer("getWaitingRoomDetails", room)
        return success { GetWaitingRoomDetailsUseCase(repository, environment, session, featureFlags)(77) }
    }

    /**
     * The provider gets id 9 unless told otherwise; a null providerId gives a provider without an
     * id.
     */
    private fun visit(type: String, method: String, status: String, providerId: Int? = 9, startTime: ZonedDateTime? = null, wait: Float? = null) =
        WaitingRoomDetailsDomain(appointmentType = type, appointmentMethodName = method, appointmentStatusName = status,
            provider = Provider(id = providerId, fullName = "Dr. Kim"), startTime = startTime, originalWaitTime = wait)

    @Test
    fun `waiting room details carry the remaining wait, provider photo, token, type and DHH`() {
        repository.answer("getActivePatientProfile", PatientProfileDomain(isDhh = true))

        val result = details(visit("waiting_room", "video", "in_video_waiting_room", startTime = now.minusMinutes(12).minusSeconds(20), wait = 1800f),
            flags(FeatureFlag.DHH))

        // The arguments are the session's userId 42 followed by the appointment id 77 passed to
        // the use case.
        assertEquals(listOf<Any?>(42, 77), repository.calls.single { it.first == "getWaitingRoomDetails" }.second)
        // The expected 18 equals the 30 minutes that 1800 seconds make, less the 12 minutes 20
        // seconds already elapsed, rounded to whole minutes.
        assertEquals(18f, result.originalWaitTime)
        // The expected provider has no id but a picture URL built from id 9 and the session jwt as
        // its token.
        assertEquals(Provider(fullName = "Dr. Kim", pictureUrl = photo(9), token = "jwt-1"), result.provider)
        assertEquals("on_call_video_appointment", result.upcomingAppointmentType)
        assertEquals(true, result.isDhh)
    }

    @Test
    fun `the remaining wait never goes below zero and other visits keep the server value`() {
        // A waiting-room visit started an hour ago with a 30-minute wait would be negative, so the
        // expected value is 0.
        assertEquals(0f, details(visit("waiting_room", "phone", "pending", startTime = now.minusHours(1), wait = 1800f)).originalWaitTime)
        assertEquals(1800f, details(visit("scheduled", "phone", "pending", startTime = now.minusHours(1), wait = 1800f)).originalWaitTime)
    }

    @Test
    fun `appointment type checks the join variants first and needs a provider where the rule says so`() {
        // In order: scheduled video already started, scheduled video 30 minutes ahead, scheduled
        // phone already started, waiting-room phone without a provider, and waiting-room video in
        // progress without a provider, which maps to an empty type.
        val types = listOf(
            visit("scheduled", "video", "pending", startTime = now.minusMinutes(1)),
            visit("scheduled", "video", "pending", startTime = now.plusMinutes(30)),
            visit("scheduled", "phone", "pending", startTime = now.minusMinutes(1)),
            visit("waiting_room", "phone", "in_phone_waiting_room", providerId = null),
            visit("waiting_room", "video", "in_progress", providerId = null),
        ).map { details(it).upcomingAppointmentType }

        assertEquals(listOf("schedule_appointment_video_join", "schedule_appointment_video", "schedule_appointment_phone_is_calling_you",
            "on_call_phone_appointment", ""), types)
    }

    @Test
    fun `DHH is false with the flag off, without asking for the profile, and when the profile fails`() {
        repository.answer("getActivePatientProfile", PatientProfileDomain(isDhh = true))
        assertFalse(details(visit("scheduled", "video", "pending")).isDhh)
        // With the flag off, the profile is never requested, even though an answer exists.
        assertFalse(repository.calls.any { it.first == "getActivePatientProfile" })

        // Without an answer, the profile call returns a failure, and isDhh must still be false.
        repository.answers.remove("getActivePatientProfile")
        assertFalse(details(visit("scheduled", "video", "pending"), flags(FeatureFlag.DHH)).isDhh)
    }
}
