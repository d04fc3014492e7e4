/*
 * Tests the remaining dashboard use cases against InMemoryDashboardRepository. For each one it
 * checks the arguments the use case passes on, as recorded in repository.calls, and what its flow
 * emits. The last three tests run the shared list everyFlow through the repository's two failure
 * modes: no answer set, and an exception placed in repository.thrown. Every data flow is expected
 * to end in FetchDataStatus.Error, and every true-or-false call to emit a single false. JUnit
 * Jupiter creates a new test instance per test by default, so each test starts with a fresh
 * repository, and calls.single() sees only its own call.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.AppointmentStatus
import com.raldafen.feature_dashboard.domain.model.CareTeamDomain
import com.raldafen.feature_dashboard.domain.model.CareTeamItem
import com.raldafen.feature_dashboard.domain.model.PatientDocumentSavedDomain
import com.raldafen.feature_dashboard.domain.model.PatientRequestedAppointmentsDomain
import com.raldafen.feature_dashboard.domain.model.PatientUpcomingAppointmentsDomain
import com.raldafen.feature_dashboard.domain.model.PendingWellnessDomain
import com.raldafen.feature_dashboard.domain.model.PromotedServiceDomain
import com.raldafen.feature_dashboard.domain.model.StateDataDomain
import com.raldafen.feature_dashboard.domain.model.UpcomingAppointment
import com.raldafen.feature_dashboard.domain.model.UpcomingAppointmentRequest
import com.raldafen.feature_dashboard.domain.model.UpdatePatientPhoneNumberDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DashboardUseCasesTest {
    private val repository = InMemoryDashboardRepository()
    /**
     * These two instances are shared with the count use case below, so the count test drives the
     * same objects.
     */
    private val upcoming = GetPatientUpcomingAppointmentsUseCase(repository)
    private val requested = GetPatientRequestedAppointmentsUseCase(repository)

    /**
     * The upcoming appointment gets the given id. The care team test expects a null id to give
     * hasUpcomingAppointment false.
     */
    private fun careTeamItem(id: Int, upcomingId: Int?) =
        CareTeamItem(id, "Dr. $id", null, "MD", null, upcomingAppointment = UpcomingAppointment(upcomingId, null),
            upcomingAppointmentRequest = UpcomingAppointmentRequest(null))

    @Test
    fun `care team fills photo urls, upcoming flags, token and the given encounter setting`() {
        // Primary provider 3 has upcoming appointment 90, and recommended provider 4 has none.
        repository.answer("getCareTeam", CareTeamDomain(primaryProviders = listOf(careTeamItem(3, 90)), recommendedProviders = listOf(careTeamItem(4, null))))

        val team = success { GetCareTeamUseCase(repository, environment, session)(nonVisitEncounterEnabled = true) }

        // Photo URLs are filled on both lists, each built from its provider's id.
        assertEquals(listOf(photo(3), photo(4)), (team.primaryProviders + team.recommendedProviders).map { it.imageUrl })
        assertEquals(listOf(true, false), (team.primaryProviders + team.recommendedProviders).map { it.hasUpcomingAppointment })
        // An upcoming request holding null gives false, not null.
        assertEquals(false, team.primaryProviders[0].hasUpcomingAppointmentRequest)
        assertEquals("jwt-1", team.token)
        // nonVisitEncounterEnabled is taken from the call's argument.
        assertEquals(true, team.nonVisitEncounterEnabled)
    }

    @Test
    fun `adding a provider to the care team answers the repository's success`() {
        repository.answer("addProviderToMyCareTeam", true)
        assertEquals(listOf(true), collectAll { GetCareTeamUseCase(repository, environment, session).addProviderToMyCareTeam(1, 3, "MD") })
        // The three arguments reach the repository unchanged and in order.
        assertEquals(listOf<Any?>(1, 3, "MD"), repository.calls.single().second)
    }

    @Test
    fun `saving a patient document gives the saved document`() {
        // The percent-encoded strings are expected back exactly as the repository answered them.
        val saved = PatientDocumentSavedDomain("file%3A%2F%2Fdoc", "application%2Fpdf")
        repository.answer("savePatientDocument", saved)
        assertEquals(saved, success { GetPatientDocumentUseCase(repository)(12) })
        assertEquals(listOf<Any?>(12), repository.calls.single().second)
    }

    @Test
    fun `requested appointments are listed`() {
        repository.answer("getPatientRequestedAppointments", listOf(PatientRequestedAppointmentsDomain(1)))
        assertEquals(listOf(PatientRequestedAppointmentsDomain(1)), success { requested() })
    }

    @Test
    fun `upcoming appointments are asked from the first page with upcoming status`() {
        repository.answer("getPatientUpcomingAppointments", listOf(PatientUpcomingAppointmentsDomain(5)))
        assertEquals(listOf(PatientUpcomingAppointmentsDomain(5)), success { upcoming() })
        // The use case fixes the query itself: page 1, 999 per page, no order, UPCOMING status and
        // no impersonation.
        assertEquals(listOf<Any?>(1, 999, null, AppointmentStatus.UPCOMING, false), repository.calls.single().second)
    }

    @Test
    fun `count adds upcoming and requested appointments and counts a failed side as zero`() {
        // The count joins both flows. With 2 upcoming and 1 requested, the last emission is
        // Success(3).
        val count = GetPatientUpcomingAppointmentsCountUseCase(upcoming, requested)
        repository.answer("getPatientUpcomingAppointments", listOf(PatientUpcomingAppointmentsDomain(5), PatientUpcomingAppointmentsDomain(6)))
        repository.answer("getPatientRequestedAppointments", listOf(PatientRequestedAppointmentsDomain(1)))
        assertEquals(FetchDataStatus.Success(3), collectAll { count() }.last())

        // With no answer for upcoming, that side fails and counts as zero. The expected emissions
        // are exactly Success(0) and then Success(1), with no loading or error status.
        repository.answers.remove("getPatientUpcomingAppointments")
        assertEquals(listOf(FetchDataStatus.Success(0), FetchDataStatus.Success(1)), collectAll { count() })
    }

    @Test
    fun `pending wellness is fetched for the patient`() {
        repository.answer("getPendingWellnessAppointment", PendingWellnessDomain(4, "Quest"))
        // The patient id 2 is the only argument passed on.
        assertEquals(PendingWellnessDomain(4, "Quest"), success { GetPendingWellnessUseCase(repository)(2) })
        assertEquals(listOf<Any?>(2), repository.calls.single().second)
    }

    @Test
    fun `promoted services are fetched for the state`() {
        val promoted = listOf(PromotedServiceDomain(1, "Flu shot", null, null, "flu"))
        repository.answer("getPromotedServices", promoted)
        assertEquals(promoted, success { GetPromotedServicesUseCase(repository)("TX") })
        assertEquals(listOf<Any?>("TX"), repository.calls.single().second)
    }

    @Test
    fun `states are listed`() {
        repository.answer("getAllStates", listOf(StateDataDomain(1, "Texas", "TX")))
        assertEquals(listOf(StateDataDomain(1, "Texas", "TX")), success { GetStatesListUseCase(repository)() })
    }

    @Test
    fun `updating the phone number gives back the phone that was sent`() {
        repository.answer("updatePatientPhoneNumber", UpdatePatientPhoneNumberDomain("000", appointmentUpdated = true))
        // The repository answers with phone "000", yet the expected Success carries the phone that
        // was sent, "5551234", together with the answered appointmentUpdated.
        val emitted = collectAll { GetUpdatePatientPhoneNumberUseCase(repository)("5551234", 8) }
        // The first emission is IsLoading(false), not the default IsLoading(true).
        assertEquals(FetchDataStatus.IsLoading(false), emitted.first())
        assertEquals(FetchDataStatus.Success(UpdatePatientPhoneNumberDomain("5551234", true)), emitted.last())
    }

    /**
     * Each entry builds a fresh use case on the shared repository. The CoroutineScope receiver
     * lets the reminders entry pass the scope it is collected in.
     */
    private val everyFlow: List<suspend CoroutineScope.() -> Flow<FetchDataStatus<*>>> = listOf(
        { GetActivePatientProfileUseCase(repository, environment, session)() },
        { GetLoggedInPatientProfileUseCase(repository, environment, session)() },
        { GetAppointmentServicesUseCase(repository, flags())("TX") },
        { GetCareTeamUseCase(repository, environment, session)(false) },
        { GetPatientDocumentUseCase(repository)(1) },
        { requested() },
        { upcoming() },
        { GetPendingWellnessUseCase(repository)(1) },
        { GetPromotedServicesUseCase(repository)("TX") },
        { GetRemindersUseCase(repository, environment, session, flags())(this) },
        { GetStatesListUseCase(repository)() },
        { GetTasksUseCase(repository, flags())() },
        { GetUpdatePatientPhoneNumberUseCase(repository)("1", 1) },
        { GetWaitingRoomDetailsUseCase(repository, environment, session, flags())(1) },
    )

    @Test
    fun `a failed result ends every flow in Error carrying its exception`() {
        // With no answer set, the repository's failure is expected to reach the Error as an
        // IllegalStateException whose message starts with "no answer for".
        everyFlow.forEach { flow ->
            val error = (collectAll(flow).last() as FetchDataStatus.Error).error
            assertEquals(IllegalStateException::class, error!!::class)
            assert(error.message!!.startsWith("no answer for"))
        }
    }

    @Test
    fun `a thrown exception ends every flow in Error carrying its cause, or itself without one`() {
        val cause = IllegalArgumentException("socket closed")
        // An exception with a cause is expected to be unwrapped to that cause. One without a
        // cause, as below, is carried as is.
        repository.thrown = RuntimeException(cause)
        everyFlow.forEach { assertEquals(FetchDataStatus.Error(cause), collectAll(it).last()) }
        val timeout = RuntimeException("timed out")
        repository.thrown = timeout
        everyFlow.forEach { assertEquals(FetchDataStatus.Error(timeout), collectAll(it).last()) }
    }

    @Test
    fun `the true-or-false calls answer false on a failed result and on a thrown exception`() {
        val active = GetActivePatientProfileUseCase(repository, environment, session)
        val loggedIn = GetLoggedInPatientProfileUseCase(repository, environment, session)
        val calls: List<suspend CoroutineScope.() -> Flow<Boolean>> = listOf(
            { active.resendEmailConfirmation(1) }, { active.updatePendingPatient(1, 2) }, { loggedIn.addDependentEmail(1, "a@b.test") },
            { loggedIn.grantAuthorizationAccess(1, 2) }, { loggedIn.removeAuthorizationAccess(1, 2) },
            { GetCareTeamUseCase(repository, environment, session).addProviderToMyCareTeam(1, 2, "MD") },
        )
        // Each call emits exactly one value, false, whether the repository has no answer or
        // throws.
        calls.forEach { assertEquals(listOf(false), collectAll(it)) }
        repository.thrown = RuntimeException()
        calls.forEach { assertEquals(listOf(false), collectAll(it)) }
    }
}
