/*
 * Tests GetRemindersUseCase, which emits IsLoading first and then a Success for the request's list
 * and another for each socket list. reminders() collects the whole flow and checks that first
 * emission. request() needs exactly one Success among the emissions and returns its list. The
 * tests cover dropping future-imaging reminders unless IMAGING_FEATURE is on, the status label
 * rules, the remaining wait time and a failing socket.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.feature_dashboard.domain.model.DashboardRemindersDomain
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RemindersUseCaseTest {
    private val repository = InMemoryDashboardRepository()

    private fun reminders(featureFlags: GetFeatureFlagsUseCase = flags()): List<FetchDataStatus<List<DashboardRemindersDomain>>> {
        val emitted = collectAll { GetRemindersUseCase(repository, environment, session, featureFlags)(this) }
        // The first emission is IsLoading with its default true.
        assertEquals(FetchDataStatus.IsLoading(), emitted.first())
        return emitted
    }

    private fun request(vararg items: DashboardRemindersDomain) =
        repository.answer("getReminders", items.toList()).let { reminders().filterIsInstance<FetchDataStatus.Success<List<DashboardRemindersDomain>>>().single().expectedData }

    @Test
    fun `reminders from the request and the socket drop imaging, get status, photo and token`() {
        // Reminder 1 is an in-progress phone visit with provider 9. Reminder 2 is future-imaging
        // and is dropped with the flag off.
        repository.answer("getReminders", listOf(reminder(1, methodName = "phone", statusName = "in_progress", providerId = 9), reminder(2, "future-imaging")))
        repository.socket = flowOf(listOf(reminder(3, "future-imaging"), reminder(4, "future-lab")))

        val lists = reminders().filterIsInstance<FetchDataStatus.Success<List<DashboardRemindersDomain>>>().map { it.expectedData }

        // The request's and the socket's lists can arrive in either order, so each is picked out
        // by its first id.
        val fromRequest = lists.single { it.first().id == 1 }
        assertEquals(listOf(1), fromRequest.map { it.id })
        // Method phone with status in_progress gives the label
        // schedule_phone_appointment_in_progress.
        assertEquals("schedule_phone_appointment_in_progress", fromRequest[0].serviceProviderStatus)
        assertEquals(photo(9), fromRequest[0].provider?.pictureUrl)
        // On the socket side, imaging reminder 3 is dropped and lab reminder 4 stays.
        assertEquals(listOf(4), lists.single { it.first().id != 1 }.map { it.id })
        assertTrue(lists.flatten().all { it.token == "jwt-1" })
    }

    @Test
    fun `with the imaging flag on every reminder stays, from the request and the socket`() {
        repository.answer("getReminders", listOf(reminder(1, "future-imaging"), reminder(2)))
        repository.socket = flowOf(listOf(reminder(3, "future-imaging")))

        val ids = reminders(flags(FeatureFlag.IMAGING_FEATURE)).filterIsInstance<FetchDataStatus.Success<List<DashboardRemindersDomain>>>()
            .map { success -> success.expectedData.map { it.id } }

        // Compared as a set because the two lists can arrive in either order.
        assertEquals(setOf(listOf(1, 2), listOf(3)), ids.toSet())
    }

    @Test
    fun `status labels follow the first matching rule`() {
        // Start times are offsets from now, placed on either side of the 5-minute, 10-minute and
        // 1-day thresholds.
        val now = ZonedDateTime.now()
        val statuses = request(
            reminder(1, appointmentType = "waiting_room", methodName = "asynchronous", statusName = "in_async_waiting_room"),
            reminder(2, appointmentType = "waiting_room", statusName = "pending", providerId = 9),
            reminder(3, appointmentType = "waiting_room", statusName = "in_video_waiting_room"),
            reminder(4, startTime = now.plusMinutes(3)),
            reminder(5, startTime = now.plusMinutes(8)),
            reminder(6, startTime = now.plusDays(2)),
            reminder(7, appointmentType = "visit_now", statusName = "patient_entered_waiting_room"),
            reminder(8, appointmentType = "visit_now", methodName = "phone"),
        ).map { it.serviceProviderStatus }

        // Expected labels in order: an async waiting room gives pending review; pending with a
        // provider gives picked up; a video waiting room keeps its status name. Starts 3 and 8
        // minutes ahead give within 5 and within 10, and two days ahead gives more than 1 day. An
        // instant visit that entered the room gives started, and a phone instant visit matches no
        // rule and gets null.
        assertEquals(listOf(
            "async_pending_provider_review", "oncall_provider_picked_up", "in_video_waiting_room", "scheduled_video_within_5_minutes",
            "scheduled_video_within_10_minutes", "scheduled_video_more_1_day", "scheduled_instant_video_started", null
        ), statuses)
    }

    @Test
    fun `waiting room reminders get the remaining wait in minutes, never below zero`() {
        val now = ZonedDateTime.now()
        // 1800 seconds is 30 minutes. After 12 min 20 s, 17.7 minutes remain, expected as 18.
        // After an hour the remainder would be negative and is expected as 0. A reminder that is
        // not a waiting room keeps 1800 untouched.
        val waits = request(
            reminder(1, appointmentType = "waiting_room", originalWaitTime = 1800f, startTime = now.minusMinutes(12).minusSeconds(20)),
            reminder(2, appointmentType = "waiting_room", originalWaitTime = 1800f, startTime = now.minusHours(1)),
            reminder(3, originalWaitTime = 1800f, startTime = now.minusMinutes(12)),
        ).map { it.originalWaitTime }

        assertEquals(listOf(18f, 0f, 1800f), waits)
    }

    @Test
    fun `a failing socket ends in Error carrying its cause`() {
        val cause = IllegalStateException("socket closed")
        repository.answer("getReminders", emptyList<DashboardRemindersDomain>())
        // The socket throws a RuntimeException wrapping cause, and the Error is expected to carry
        // cause. It is checked by membership, so its position among the emissions doesn't matter.
        repository.socket = flow { throw RuntimeException(cause) }

        assertTrue(FetchDataStatus.Error(cause) in reminders())
    }
}
