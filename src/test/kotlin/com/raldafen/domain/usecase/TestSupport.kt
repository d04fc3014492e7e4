/*
 * Shared fixtures for the dashboard use-case tests: a fixed environment and session, a
 * feature-flag builder, the expected provider photo URL, flow collectors, an in-memory repository
 * and a reminder builder. A test sets answers on the repository, runs a use case through success,
 * then checks both the data returned and the calls the repository recorded.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.AppointmentStatus
import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.feature_dashboard.domain.model.DashboardRemindersDomain
import com.raldafen.feature_dashboard.domain.model.Physician
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals

/**
 * BASE ends in a slash, so photo can append its path directly.
 */
const val BASE = "https://api.test/"
val environment = MdlEnvironment(BASE)
/**
 * userId 42 and jwt "jwt-1" reappear in assertions, as a repository argument and as the provider
 * token.
 */
val session = MdlSession(userId = 42, jwt = "jwt-1")

/**
 * Each given flag maps to true and unlisted flags are absent from the map, so flags() with no
 * arguments gives an empty map.
 */
fun flags(vararg on: FeatureFlag) = GetFeatureFlagsUseCase(on.associateWith { true })

fun photo(id: Int?) = "${BASE}api/v1/users/$id/photo?size=small"

/**
 * runBlocking holds the test thread until the flow completes and toList keeps every emission, so a
 * flow that never completes hangs the test.
 */
fun <T> collectAll(block: suspend CoroutineScope.() -> Flow<T>): List<T> = runBlocking { block().toList() }

/** Collects a flow that must emit IsLoading, then Success, and gives the Success's data. */
fun <T> success(flow: suspend CoroutineScope.() -> Flow<FetchDataStatus<T>>): T {
    val emitted = collectAll(flow)
    // Any extra or missing emission fails here, before the casts below.
    assertEquals(2, emitted.size)
    // The comparison is against a fresh IsLoading() instance, so it relies on IsLoading's equality
    // rather than identity.
    assertEquals(FetchDataStatus.IsLoading(), emitted.first())
    // If the last emission is not a Success, for example an error state, the cast throws
    // ClassCastException.
    return (emitted.last() as FetchDataStatus.Success).expectedData
}

/**
 * The caller's data layer, in memory: each call records its name and arguments, then throws
 * [thrown] if set, else returns the answer set under its name (a failure when none is).
 */
class InMemoryDashboardRepository : DashboardRepository {
    /**
     * Answers are keyed by method name only, so one answer serves every call of that method
     * whatever its arguments, and answering again replaces it.
     */
    val answers = mutableMapOf<String, Result<Any?>>()
    /**
     * Calls are appended in order, including those that then throw or return a failure;
     * getRemindersWebSocket is never recorded.
     */
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * While set, this overrides every answer, because it is checked after recording and before any
     * lookup.
     */
    var thrown: Exception? = null
    /**
     * getRemindersWebSocket returns this as is; the default completes without emitting.
     */
    var socket: Flow<List<DashboardRemindersDomain>> = emptyFlow()

    fun answer(name: String, value: Any?) = answers.put(name, Result.success(value))

    /**
     * The stored Any? is cast to the caller's type without a check, so an answer of the wrong type
     * only fails where its value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(name: String, vararg args: Any?): Result<T> {
        calls += name to args.toList()
        thrown?.let { throw it }
        // A method with no answer returns a failure carrying IllegalStateException rather than
        // throwing.
        return (answers[name] ?: Result.failure(IllegalStateException("no answer for $name"))) as Result<T>
    }

    /**
     * Result is declared covariant, so Result<Nothing> satisfies whatever Result type each
     * overridden method declares.
     */
    override suspend fun getPromotedServices(state: String) = call<Nothing>("getPromotedServices", state)
    override suspend fun getCareTeam() = call<Nothing>("getCareTeam")
    override suspend fun getTasks() = call<Nothing>("getTasks")
    override suspend fun getReminders() = call<Nothing>("getReminders")
    /**
     * The scope is ignored and nothing is recorded.
     */
    override suspend fun getRemindersWebSocket(scope: CoroutineScope) = socket
    override suspend fun savePatientDocument(documentId: Int) = call<Nothing>("savePatientDocument", documentId)
    override suspend fun getAppointmentServices(state: String) = call<Nothing>("getAppointmentServices", state)
    override suspend fun getAppointmentServicesWithProviderId(state: String, providerId: Int?) =
        call<Nothing>("getAppointmentServicesWithProviderId", state, providerId)
    override suspend fun getAllStates() = call<Nothing>("getAllStates")
    override suspend fun getActivePatientProfile() = call<Nothing>("getActivePatientProfile")
    override suspend fun getLoggedInPatientProfile() = call<Nothing>("getLoggedInPatientProfile")
    override suspend fun addDependentEmail(patientId: Int, emailId: String) = call<Nothing>("addDependentEmail", patientId, emailId)
    override suspend fun grantAccessAuthorization(patientId: Int, dependentId: Int) =
        call<Nothing>("grantAccessAuthorization", patientId, dependentId)
    override suspend fun removeAccessAuthorization(patientId: Int, dependentId: Int) =
        call<Nothing>("removeAccessAuthorization", patientId, dependentId)
    override suspend fun resendEmailConfirmation(patientId: Int) = call<Nothing>("resendEmailConfirmation", patientId)
    /**
     * All five arguments are recorded in declaration order, so assertions can check paging, order,
     * status and impersonation.
     */
    override suspend fun getPatientUpcomingAppointments(
        page: Int, perPage: Int, order: String?, status: AppointmentStatus, impersonating: Boolean
    ) = call<Nothing>("getPatientUpcomingAppointments", page, perPage, order, status, impersonating)
    override suspend fun getPatientRequestedAppointments() = call<Nothing>("getPatientRequestedAppointments")
    override suspend fun addProviderToMyCareTeam(patientId: Int, providerId: Int, physicianType: String) =
        call<Nothing>("addProviderToMyCareTeam", patientId, providerId, physicianType)
    override suspend fun updatePendingPatient(patientId: Int, appointmentId: Int) =
        call<Nothing>("updatePendingPatient", patientId, appointmentId)
    override suspend fun getWaitingRoomDetails(patientId: Int, appointmentId: Int) =
        call<Nothing>("getWaitingRoomDetails", patientId, appointmentId)
    override suspend fun getPendingWellnessAppointment(patientId: Int) = call<Nothing>("getPendingWellnessAppointment", patientId)
    override suspend fun updatePatientPhoneNumber(patientPhoneNumber: String, appointmentId: Int) =
        call<Nothing>("updatePatientPhoneNumber", patientPhoneNumber, appointmentId)
}

/**
 * Builds a reminder whose unparameterised fields are all null; a provider named "Dr. Kim" with its
 * other fields null is added only when providerId is given.
 */
fun reminder(
    id: Int,
    reminderType: String? = "upcoming",
    appointmentType: String? = "scheduled",
    methodName: String? = "video",
    statusName: String? = "pending",
    startTime: ZonedDateTime? = null,
    originalWaitTime: Float? = null,
    providerId: Int? = null,
) = DashboardRemindersDomain(
    id = id, reminderType = reminderType, labKey = null, labName = null, practiceName = null, startTime = startTime,
    startAt = null, timezoneName = null, timezoneDescription = null, appointmentTimeTitle = null, displayVisitType = null,
    address = null, city = null, stateAbbrev = null, zipcode = null, document = null, customerAppointmentID = null,
    serviceProviderStatus = null, statusId = null, statusName = statusName, methodId = null, methodName = methodName,
    physicianTypeId = null, physicianTypeName = null, stateId = null, stateName = null, originalWaitTime = originalWaitTime,
    appointmentType = appointmentType, customerCallInNumber = null,
    provider = providerId?.let { Physician(it, "Dr. Kim", null, null, null, null, null) },
)
