/*
 * Runs three dashboard use cases against an in-memory repository and prints every status each one
 * emits. ExampleRepository answers getLoggedInPatientProfile, getAppointmentServices, getReminders
 * and getRemindersWebSocket with fixed data, and every other override throws. main builds the
 * environment, session and feature flags once and hands them to the use cases. It then collects
 * each flow before moving to the next line, so the three outputs print one after another and never
 * interleave.
 */
package com.raldafen.example

import com.raldafen.core_models.enumz.AppointmentStatus
import com.raldafen.core_models.sdk.MdlConstants.FeatureFlag
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.domain.usecase.GetAppointmentServicesUseCase
import com.raldafen.domain.usecase.GetLoggedInPatientProfileUseCase
import com.raldafen.domain.usecase.GetRemindersUseCase
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceDomain
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceItemDomain
import com.raldafen.feature_dashboard.domain.model.DashboardRemindersDomain
import com.raldafen.feature_dashboard.domain.model.FamilyMemberDomain
import com.raldafen.feature_dashboard.domain.model.PatientProfileDomain
import com.raldafen.feature_dashboard.domain.model.PriceDetail
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking

/**
 * The caller's part: an in-memory data layer holding made-up data for the three calls this example
 * makes. Every other call fails.
 */
class ExampleRepository : DashboardRepository {
    /**
     * Only id and reminderType vary. Every optional field is null, and statusName, methodName and
     * appointmentType are fixed to in_progress, phone and scheduled, so every reminder printed
     * differs only in id and type.
     */
    private fun reminder(id: Int, type: String) = DashboardRemindersDomain(
        id = id, reminderType = type, labKey = null, labName = null, practiceName = null, startTime = null,
        startAt = null, timezoneName = null, timezoneDescription = null, appointmentTimeTitle = null,
        displayVisitType = null, address = null, city = null, stateAbbrev = null, zipcode = null, document = null,
        customerAppointmentID = null, serviceProviderStatus = null, statusId = null, statusName = "in_progress",
        methodId = null, methodName = "phone", physicianTypeId = null, physicianTypeName = null, stateId = null,
        stateName = null, originalWaitTime = null, appointmentType = "scheduled", provider = null,
        customerCallInNumber = null
    )

    /**
     * The profile's id 7 equals the session's userId in main. The patient is listed second in its
     * own family list, so the printed profile shows whether the use case moves the user to the
     * front.
     */
    override suspend fun getLoggedInPatientProfile() = Result.success(
        PatientProfileDomain(
            id = 7, fullName = "Ada Park",
            familyMemberList = listOf(FamilyMemberDomain(id = 8, fullName = "Leo Park"), FamilyMemberDomain(id = 7, fullName = "Ada Park"))
        )
    )

    /**
     * The state argument is echoed into the service name, so the printed service shows which state
     * the use case passed through.
     */
    override suspend fun getAppointmentServices(state: String) = Result.success(
        AppointmentServiceDomain(
            serviceList = listOf(
                AppointmentServiceItemDomain(
                    id = 1, name = "General health ($state)", key = "general_health_adult", patientAgeGroup = "adult",
                    priceDetails = listOf(PriceDetail(id = 1, price = "79", costWithNoPromoCode = "79", recurringPrice = null, paymentMethod = "credit")),
                    combinedProviderTypes = null, timeMessage = null, imageUrl = null, canScheduleUrgentCare = false
                )
            )
        )
    )

    /**
     * Reminder 2 has the type future-imaging. With IMAGING_FEATURE off in main, the reminders
     * tests expect such reminders to be dropped, so only reminder 1 should print from this answer.
     */
    override suspend fun getReminders() = Result.success(listOf(reminder(1, "upcoming"), reminder(2, "future-imaging")))
    /**
     * Emits one list and completes, so the reminders flow can finish and main can return. The
     * reminders tests expect the socket's list to arrive as its own Success, apart from the
     * request's list.
     */
    override suspend fun getRemindersWebSocket(scope: CoroutineScope) = flowOf(listOf(reminder(3, "future-lab")))

    /**
     * Returns Nothing, so each override below type-checks against whatever return type the
     * interface declares while throwing UnsupportedOperationException when called.
     */
    private fun notInExample(): Nothing = throw UnsupportedOperationException("not in this example")
    override suspend fun getPromotedServices(state: String) = notInExample()
    override suspend fun getCareTeam() = notInExample()
    override suspend fun getTasks() = notInExample()
    override suspend fun savePatientDocument(documentId: Int) = notInExample()
    override suspend fun getAppointmentServicesWithProviderId(state: String, providerId: Int?) = notInExample()
    override suspend fun getAllStates() = notInExample()
    override suspend fun getActivePatientProfile() = notInExample()
    override suspend fun addDependentEmail(patientId: Int, emailId: String) = notInExample()
    override suspend fun grantAccessAuthorization(patientId: Int, dependentId: Int) = notInExample()
    override suspend fun removeAccessAuthorization(patientId: Int, dependentId: Int) = notInExample()
    override suspend fun resendEmailConfirmation(patientId: Int) = notInExample()
    override suspend fun getPatientUpcomingAppointments(
        page: Int, perPage: Int, order: String?, status: AppointmentStatus, impersonating: Boolean
    ) = notInExample()
    override suspend fun getPatientRequestedAppointments() = notInExample()
    override suspend fun addProviderToMyCareTeam(patientId: Int, providerId: Int, physicianType: String) = notInExample()
    override suspend fun updatePendingPatient(patientId: Int, appointmentId: Int) = notInExample()
    override suspend fun getWaitingRoomDetails(patientId: Int, appointmentId: Int) = notInExample()
    override suspend fun getPendingWellnessAppointment(patientId: Int) = notInExample()
    override suspend fun updatePatientPhoneNumber(patientPhoneNumber: String, appointmentId: Int) = notInExample()
}

/**
 * runBlocking gives main the CoroutineScope passed to the reminders use case. It also keeps the
 * process alive until all three collects have returned.
 */
fun main() = runBlocking {
    val repository = ExampleRepository()
    val environment = MdlEnvironment("https://patients.example.test/")
    // userId 7 equals the id of the profile the repository answers.
    val session = MdlSession(userId = 7, jwt = "example-jwt")
    // With ABANDONED_BOOKING on, the printed services should show isAbandonedFeatureEnabled. With
    // IMAGING_FEATURE off, the future-imaging reminder should be dropped.
    val featureFlags = GetFeatureFlagsUseCase(mapOf(FeatureFlag.ABANDONED_BOOKING to true, FeatureFlag.IMAGING_FEATURE to false))

    // Each use case is called through its invoke operator, and collect suspends until that flow
    // completes.
    GetLoggedInPatientProfileUseCase(repository, environment, session)().collect { println("profile: $it") }
    GetAppointmentServicesUseCase(repository, featureFlags)("TX").collect { println("services: $it") }
    // The reminders use case is the only one here that takes a CoroutineScope, and it gets
    // runBlocking's own scope.
    GetRemindersUseCase(repository, environment, session, featureFlags)(this).collect { println("reminders: $it") }
}
