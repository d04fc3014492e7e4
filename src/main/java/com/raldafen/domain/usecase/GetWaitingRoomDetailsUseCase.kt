/*
 * Turns one appointment's waiting-room details into a flow that emits Loading, then a single
 * Success or Error. The flow first resolves the DHH flag, which needs the feature flag to be on
 * and the active patient profile to agree. It then fetches the details for the session user and
 * rewrites them into the screen model. For waiting_room appointments the wait time is recomputed
 * against the current clock. The provider is rebuilt with a photo URL and the session JWT, and a
 * display key for the appointment state is added.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.MdlPhotoSizeQueryParam
import com.raldafen.core_models.sdk.MdlConstants
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.feature_dashboard.domain.model.Provider
import com.raldafen.feature_dashboard.domain.model.WaitingRoomDetailsDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import java.time.Duration
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class GetWaitingRoomDetailsUseCase(
    private val repository: DashboardRepository,
    private val environment: MdlEnvironment,
    private val session: MdlSession?,
    private val featureFlagUseCase: GetFeatureFlagsUseCase
) {
    suspend operator fun invoke(appointmentId: Int): Flow<FetchDataStatus<WaitingRoomDetailsDomain>> {
        return flow {
            // Loading goes out before any repository call, so collectors see it even when a later
            // step throws.
            emit(FetchDataStatus.IsLoading())

            try {
                // The flag lookup runs before the details request, so if it throws, the catch
                // emits Error and the details are never requested.
                val isDhh = getIsDhh(featureFlagUseCase)
                // With no session, user id 0 is sent instead of failing early.
                val result = repository.getWaitingRoomDetails(session?.userId ?: 0, appointmentId)

                val data = result.getOrNull()
                if (data != null) {
                    emit(
                        FetchDataStatus.Success(
                            data.copy(
                                originalWaitTime = if (data.appointmentType == "waiting_room") {
                                    updateWaitTime(
                                        originalWaitTime = data.originalWaitTime,
                                        startTime = data.startTime
                                    )
                                } else {
                                    data.originalWaitTime
                                },
                                provider = Provider(
                                    fullName = data.provider?.fullName,
                                    fullNameWithAffixes = data.provider?.fullNameWithAffixes,
                                    fullNameWithOnlyPrefix = data.provider?.fullNameWithOnlyPrefix,
                                    pictureUrl = environment.baseUrl + "api/v1/users/${data.provider?.id}/photo?size=${MdlPhotoSizeQueryParam.SMALL.queryValue}",
                                    speciality = data.provider?.speciality,
                                    roleName = data.provider?.roleName,
                                    token = session?.jwt
                                ),
                                upcomingAppointmentType = parseTodayAppointmentType(data),
                                isDhh = isDhh
                            )
                        )
                    )
                } else {
                    // A failed result with no exception attached still produces an Error, carrying
                    // a generic throwable.
                    result.exceptionOrNull()?.let {
                        emit(FetchDataStatus.Error(it))
                    } ?: emit(FetchDataStatus.Error(Throwable("unknown error")))
                }
            } catch (e: Exception) {
                // The exception's cause is emitted rather than the exception itself. The
                // exception is used when there is no cause.
                emit(FetchDataStatus.Error(e.cause ?: e))
            }
        }
    }

    /**
     * Every value from the feature flag flow is collected before returning, and each emission
     * overwrites the flag, so only the last one counts. A final non-Success emission yields false
     * even after an earlier true. The profile is read only when the flag is on; a failed profile
     * read or a null isDhh gives false.
     */
    private suspend fun getIsDhh(featureFlagUseCase: GetFeatureFlagsUseCase): Boolean {
        var isDhhFeatureFlag = false
        featureFlagUseCase.invoke().collectLatest {
            isDhhFeatureFlag = if (it is FetchDataStatus.Success) {
                it.expectedData[MdlConstants.FeatureFlag.DHH] ?: false
            } else {
                false
            }
        }
        if (!isDhhFeatureFlag) return false

        return repository.getActivePatientProfile().getOrNull()?.isDhh ?: false
    }

    /**
     * The remaining wait is originalWaitTime / 60 minus whole elapsed minutes. For example, 900
     * with 5 min 59 s elapsed gives 15 - 5 = 10, because toMinutes truncates. A negative diff is
     * clamped to 0. A start time still in the future makes the duration negative, so the result
     * exceeds originalWaitTime / 60. If either input is null, the value passes through unchanged.
     */
    private fun updateWaitTime(originalWaitTime: Float?, startTime: ZonedDateTime?): Float? {
        if (originalWaitTime != null && startTime != null) {
            val zone = startTime.zone
            val now = ZonedDateTime.now(zone)
            // Calculate wait time in same zone as appointment.start_time
            val duration = Duration.between(startTime, now)
            val diff = (originalWaitTime / 60 - duration.toMinutes())
            return if (diff > 0) diff else 0f
        }
        return originalWaitTime
    }

    /**
     * Rules are checked top to bottom and the first match wins. Each "join" or "is_calling_you"
     * rule with a start-time test must come before the looser rule with the same type, method and
     * status. For example, a pending scheduled video appointment whose start has passed gives
     * schedule_appointment_video_join, while the same appointment before its start gives
     * schedule_appointment_video.
     */
    private fun parseTodayAppointmentType(todayAppointment: WaitingRoomDetailsDomain): String {
        if (todayAppointment.appointmentType == "scheduled"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
            && todayAppointment.startTime != null
            && ZonedDateTime.now(todayAppointment.startTime!!.zone).isAfter(todayAppointment.startTime!!)
        ) {
            return "schedule_appointment_video_join"
        }

        if (todayAppointment.appointmentType == "scheduled"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
        ) {
            return "schedule_appointment_video"
        }

        // visit_now has no start-time check, so any pending video visit_now with a provider gets
        // the join key.
        if (todayAppointment.appointmentType == "visit_now"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
        ) {
            return "visit_now_appointment_video_join"
        }

        if (todayAppointment.appointmentType == "scheduled"
            && todayAppointment.appointmentMethodName == "phone"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
            && todayAppointment.startTime != null
            && ZonedDateTime.now(todayAppointment.startTime!!.zone).isAfter(todayAppointment.startTime!!)
        ) {
            return "schedule_appointment_phone_is_calling_you"
        }

        if (todayAppointment.appointmentType == "scheduled"
            && todayAppointment.appointmentMethodName == "phone"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
        ) {
            return "schedule_appointment_phone"
        }

        // The in-waiting-room states for video and phone match even without a provider id, unlike
        // the other rules.
        if (todayAppointment.appointmentType == "waiting_room"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "in_video_waiting_room"
        ) {
            return "on_call_video_appointment"
        }

        if (todayAppointment.appointmentType == "waiting_room"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "in_progress"
            && todayAppointment.provider?.id != null
        ) {
            return "on_call_video_appointment_in_progress"
        }

        if (todayAppointment.appointmentType == "waiting_room"
            && todayAppointment.appointmentMethodName == "video"
            && todayAppointment.appointmentStatusName == "pending"
            && todayAppointment.provider?.id != null
        ) {
            return "on_call_video_appointment_join"
        }

        if (todayAppointment.appointmentType == "waiting_room"
            && todayAppointment.appointmentMethodName == "phone"
            && todayAppointment.appointmentStatusName == "in_phone_waiting_room"
        ) {
            return "on_call_phone_appointment"
        }

        if (todayAppointment.appointmentType == "waiting_room"
            && todayAppointment.appointmentMethodName == "phone"
            && todayAppointment.appointmentStatusName == "in_progress"
            && todayAppointment.provider?.id != null
        ) {
            return "on_call_phone_appointment_is_calling_you"
        }

        // An empty string is returned when nothing matches, for example any visit_now phone
        // appointment or any cancelled status.
        return ""
    }
}
