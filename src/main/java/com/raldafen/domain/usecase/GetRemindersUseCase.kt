/*
 * Builds the dashboard reminder feed by merging a single REST fetch with a live websocket stream
 * of reminder lists. Each list from either source first has imaging reminders removed unless the
 * imaging feature flag is on, then is enriched by updateData. Enrichment derives a display status,
 * recomputes the wait time for waiting-room visits, attaches the session token and builds the
 * provider photo URL. Errors from either source become Error statuses rather than thrown
 * exceptions.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.entity.FetchDataStatus.Error
import com.raldafen.core_models.entity.FetchDataStatus.IsLoading
import com.raldafen.core_models.entity.FetchDataStatus.Success
import com.raldafen.core_models.enumz.MdlPhotoSizeQueryParam
import com.raldafen.core_models.sdk.MdlConstants
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.feature_dashboard.domain.model.DashboardRemindersDomain
import com.raldafen.feature_dashboard.domain.model.ReminderType
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * The session is nullable, so the token on every reminder may be null.
 */
class GetRemindersUseCase(
    private val repository: DashboardRepository,
    private val environment: MdlEnvironment,
    private val session: MdlSession?,
    private val featureFlagsUsecase: GetFeatureFlagsUseCase,
) {
    /**
     * The scope is passed to the repository to open the websocket. The returned flow emits
     * IsLoading once, then interleaves results from both sources.
     */
    suspend operator fun invoke(scope: CoroutineScope): Flow<FetchDataStatus<List<DashboardRemindersDomain>>> {
        val remindersEndpoint = flow {
            emit(IsLoading())
            try {
                val apiResponse = repository.getReminders()
                val expectedData = apiResponse.getOrNull()
                if (expectedData != null) {
                    Success(
                        updateData(
                            filterByFeatureFlag(expectedData, featureFlagsUsecase),
                            environment.baseUrl,
                            session?.jwt
                        )
                    ).let { emit(it) }
                } else {
                    // A failed Result with no stored exception still yields an Error, using a
                    // generic Throwable.
                    emit(Error(apiResponse.exceptionOrNull() ?: Throwable("unknown error")))
                }
            } catch (ex: Exception) {
                // The cause is unwrapped when present, so a wrapped failure surfaces as its
                // underlying exception.
                emit(Error(ex.cause ?: ex))
            }
        }
        // Each websocket push replaces the whole list. catch emits one Error and then ends this
        // branch, so no further websocket updates arrive after a failure.
        val remindersWebsocket =
            repository.getRemindersWebSocket(scope)
                .map<List<DashboardRemindersDomain>, FetchDataStatus<List<DashboardRemindersDomain>>> { expectedData ->
                    Success(
                        updateData(
                            filterByFeatureFlag(expectedData, featureFlagsUsecase),
                            environment.baseUrl,
                            session?.jwt
                        )
                    )
                }
                .catch { ex -> emit(Error(ex.cause ?: ex)) }
        // merge does not order the sources, so a websocket Success can arrive before or after the
        // endpoint's Success.
        return merge(remindersEndpoint, remindersWebsocket)
    }

    /**
     * The feature-flag flow is collected to completion, and the list built from the last status it
     * emitted is returned.
     */
    private suspend fun filterByFeatureFlag(
        remindersDomainList: List<DashboardRemindersDomain>,
        featureFlagsUsecase: GetFeatureFlagsUseCase,
    ): List<DashboardRemindersDomain> {
        // If the flag flow emits nothing, the unfiltered list is returned.
        var filteredList = remindersDomainList
        featureFlagsUsecase().collectLatest { status ->
            val featureFlagStatus =
                if (status is Success) {
                    // A missing flag key counts as off, as do loading and error statuses.
                    status.expectedData[MdlConstants.FeatureFlag.IMAGING_FEATURE] ?: false
                } else {
                    false
                }
            // With the flag off, imaging reminders are dropped and the rest keep their order.
            filteredList = if (!featureFlagStatus) {
                remindersDomainList.filter {
                    it.reminderType != ReminderType.ImagingReminder.serializedType
                }
            } else remindersDomainList
        }
        return filteredList
    }

    private fun updateData(
        remindersList: List<DashboardRemindersDomain>,
        baseUrl: String,
        token: String?
    ): List<DashboardRemindersDomain> {
        // Each reminder is copied, never mutated. The status is derived from the incoming fields
        // before the wait time is changed. When the provider is null it stays null. Otherwise its
        // photo URL is baseUrl followed directly by "api/v1/users/{id}/photo", so baseUrl needs a
        // trailing slash. For example, id 42 gives baseUrl + "api/v1/users/42/photo?size=" plus
        // the small size value.
        return remindersList.map { remindersDomain ->
            remindersDomain.copy(
                serviceProviderStatus = parseStatus(remindersDomain),
                originalWaitTime = if (remindersDomain.appointmentType == "waiting_room") updateWaitTime(
                    remindersDomain.originalWaitTime,
                    remindersDomain.startTime
                ) else remindersDomain.originalWaitTime,
                token = token,
                provider = remindersDomain.provider?.copy(
                    pictureUrl = baseUrl + "api/v1/users/" + remindersDomain.provider?.id +
                            "/photo?size=" + MdlPhotoSizeQueryParam.SMALL.queryValue
                )
            )
        }
    }

    /**
     * This returns minutes remaining, while the input is read as seconds. Null in either argument
     * returns the input unchanged.
     */
    private fun updateWaitTime(
        originalWaitTime: Float?,
        startTime: ZonedDateTime?,
    ): Float? {
        return if (originalWaitTime == null || startTime == null) {
            originalWaitTime
        } else {
            // The duration is measured in the start time's own zone. It is negative when the start
            // lies in the future, which adds minutes back.
            val duration = Duration.between(
                startTime,
                ZonedDateTime.now(startTime.zone)
            )
            // Example: 1800 seconds is 30 minutes. A start 12 minutes and 40 seconds ago gives
            // toMinutes 12, which truncates, so the result is 18.0.
            val newWaitTime = (originalWaitTime
                .div(60)) // Convert seconds to minutes here with update to wait time
                .minus(duration.toMinutes())
            // The result is clamped so an overdue wait shows 0, never a negative value.
            if (newWaitTime > 0) newWaitTime else 0f
        }
    }

    /**
     * Branches are tested top to bottom and the first match wins. Any reminder that matches none
     * keeps its existing serviceProviderStatus.
     */
    private fun parseStatus(
        reminder: DashboardRemindersDomain
    ): String? = when {

        reminder.methodName == "asynchronous"
                && reminder.statusName == "in_async_waiting_room" -> "async_pending_provider_review"

        reminder.methodName == "asynchronous"
                && reminder.statusName == "in_progress" -> "async_provider_review_in_progress"

        reminder.methodName == "asynchronous"
                && reminder.statusName == "escalated" -> "async_additional_care_needed"

        // A pending waiting-room reminder that already has a provider id counts as picked up. This
        // branch is checked before the video and phone started cases.
        reminder.appointmentType == "waiting_room"
                && reminder.provider?.id != null
                && reminder.statusName == "pending" -> "oncall_provider_picked_up"

        reminder.appointmentType == "waiting_room"
                && reminder.methodName == "video"
                && reminder.provider?.id != null
                && (reminder.statusName == "in_progress" || reminder.statusName == "patient_entered_waiting_room") -> "oncall_video_appointment_started"

        reminder.appointmentType == "waiting_room"
                && reminder.methodName == "phone"
                && reminder.provider?.id != null
                && reminder.statusName == "in_progress" -> "oncall_phone_appointment_started"

        // This is the catch-all for waiting-room reminders. The raw statusName is used only when
        // no status was set yet; otherwise the existing status falls through to else.
        reminder.appointmentType == "waiting_room"
                && reminder.serviceProviderStatus == null -> {
            reminder.statusName
        }

        // Scheduled Video "In 5 minutes" state
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.startTime != null
                && ZonedDateTime.now(reminder.startTime?.zone)
            .isBefore(reminder.startTime) &&
                ZonedDateTime.now(reminder.startTime?.zone)
                    .isAfter(reminder.startTime?.minusMinutes(5)) -> {
            "scheduled_video_within_5_minutes"
        }

        // Scheduled Video "In 10 minutes" state
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.startTime != null
                && ZonedDateTime.now(reminder.startTime?.zone)
            .isBefore(reminder.startTime?.minusMinutes(5)) &&
                ZonedDateTime.now(reminder.startTime?.zone)
                    .isAfter(reminder.startTime?.minusMinutes(10)) -> {
            "scheduled_video_within_10_minutes"
        }

        // Scheduled Video on a later day
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.startTime != null
                && reminder.startTime?.toLocalDate()
            ?.isAfter(LocalDate.now(reminder.startTime?.zone)) == true -> {
            "scheduled_video_more_1_day"
        }

        // Scheduled Video same day, more than 10 minutes away
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.startTime != null
                && ZonedDateTime.now(reminder.startTime?.zone)
            .isBefore(reminder.startTime?.minusMinutes(10)) -> {
            "scheduled_video_same_day_more_10_minutes"
        }

        // Scheduled Video "in progress" state
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.statusName == "in_progress" -> {
            "schedule_video_appointment_in_progress"
        }

        // Scheduled Video reminder appointment start
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "video"
                && reminder.startTime != null
                && ZonedDateTime.now(reminder.startTime?.zone)
            .isAfter(reminder.startTime) -> {
            "scheduled_video_started"
        }

        // The three visit_now video branches map pending to ready, while both in_progress and
        // patient_entered_waiting_room map to the same started status.
        reminder.appointmentType == "visit_now" &&
                reminder.methodName == "video" &&
                reminder.statusName == "pending" -> {
            "scheduled_instant_video_ready"
        }

        reminder.appointmentType == "visit_now" &&
                reminder.methodName == "video" &&
                reminder.statusName == "in_progress" -> {
            "scheduled_instant_video_started"
        }

        reminder.appointmentType == "visit_now" &&
                reminder.methodName == "video" &&
                reminder.statusName == "patient_entered_waiting_room" -> {
            "scheduled_instant_video_started"
        }


        // Schedule phone reminder state appointment in progress status
        reminder.appointmentType == "scheduled"
                && reminder.methodName == "phone"
                && reminder.statusName == "in_progress" -> {
            "schedule_phone_appointment_in_progress"
        }

        else -> reminder.serviceProviderStatus
    }
}
