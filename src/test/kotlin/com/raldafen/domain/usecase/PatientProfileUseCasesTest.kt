/*
 * Tests GetActivePatientProfileUseCase and GetLoggedInPatientProfileUseCase. It covers how each
 * reorders the family list, the photo URLs and token each fills in, and which pending update
 * appointment the profile exposes. It also checks the true-or-false calls each offers and the
 * arguments they pass to the repository. Each test answers the repository by method name before
 * running a use case and reads repository.calls afterwards.
 */
package com.raldafen.domain.usecase

import com.raldafen.feature_dashboard.domain.model.FamilyMemberDomain
import com.raldafen.feature_dashboard.domain.model.PatientProfileDomain
import com.raldafen.feature_dashboard.domain.model.PendingUpdateAppointmentDomain
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class PatientProfileUseCasesTest {
    private val repository = InMemoryDashboardRepository()
    private val active = GetActivePatientProfileUseCase(repository, environment, session)
    private val loggedIn = GetLoggedInPatientProfileUseCase(repository, environment, session)

    /**
     * statusId defaults to 5, matching the fixed fifth argument, and source defaults to "CSA".
     * Each test that changes one of them breaks a condition for pendingUpdateAppointment.
     */
    private fun pending(id: Int, source: String = "CSA", statusId: Int = 5) =
        PendingUpdateAppointmentDomain(id, 2, "pending_patient_update", statusId, 5, "Urgent Care", "video", source)

    private fun family(vararg ids: Int) = ids.map { FamilyMemberDomain(id = it, fullName = "member $it") }

    @Test
    fun `active profile puts the active patient first and fills photo, token and pending update`() {
        // Active patient 2 appears twice in the family list. The first pending update has the
        // source "web".
        repository.answer("getActivePatientProfile", PatientProfileDomain(
            id = 2, familyMemberList = family(1, 2, 3, 2),
            pendingUpdateAppointmentList = listOf(pending(10, source = "web"), pending(11), pending(12))
        ))

        val result = success { active() }

        // The active patient moves first and its duplicate is dropped, so 1, 2, 3, 2 becomes 2, 1,
        // 3.
        assertEquals(listOf(2, 1, 3), result.familyMemberList!!.map { it.id })
        assertEquals(photo(2), result.pictureUrl)
        assertEquals("jwt-1", result.token)
        // Pending update 10 fails on its "web" source, so 11, the first that matches, is picked
        // over 12.
        assertEquals(11, result.pendingUpdateAppointment?.appointmentId)
    }

    @Test
    fun `pending update appointment needs matching status ids and every exact field`() {
        // Status id 4 differs from 5, and "csa" differs from "CSA" only in case, yet each gives
        // null, so the comparison is exact.
        assertNull(PatientProfileDomain(pendingUpdateAppointmentList = listOf(pending(1, statusId = 4))).pendingUpdateAppointment)
        assertNull(PatientProfileDomain(pendingUpdateAppointmentList = listOf(pending(1, source = "csa"))).pendingUpdateAppointment)
        assertNull(PatientProfileDomain().pendingUpdateAppointment)
    }

    @Test
    fun `logged-in profile puts the user first and sets photo urls on the patient and every member`() {
        repository.answer("getLoggedInPatientProfile", PatientProfileDomain(id = 7, familyMemberList = family(8, 7, 9)))

        val result = success { loggedIn() }

        // With user 7, the list 8, 7, 9 becomes 7, 8, 9.
        assertEquals(listOf(7, 8, 9), result.familyMemberList!!.map { it.id })
        assertEquals(listOf(photo(7), photo(8), photo(9)), result.familyMemberList!!.map { it.pictureUrl })
        assertEquals(photo(7), result.pictureUrl)
        assertEquals("jwt-1", result.token)
    }

    @Test
    fun `a profile with no family and a successful empty answer both give Success`() {
        repository.answer("getActivePatientProfile", PatientProfileDomain(id = 2, familyMemberList = null))
        // A null family list comes back as an empty list.
        assertEquals(emptyList<FamilyMemberDomain>(), success { active() }.familyMemberList)
        // A successful null answer gives Success holding an empty PatientProfileDomain rather than
        // Error.
        repository.answer("getLoggedInPatientProfile", null)
        assertEquals(PatientProfileDomain(), success { loggedIn() })
    }

    @Test
    fun `resend email confirmation answers true and asks for the patient`() {
        repository.answer("resendEmailConfirmation", true)
        assertEquals(listOf(true), collectAll { active.resendEmailConfirmation(5) })
        assertEquals("resendEmailConfirmation" to listOf<Any?>(5), repository.calls.single())
    }

    @Test
    fun `update pending patient answers true`() {
        repository.answer("updatePendingPatient", true)
        assertEquals(listOf(true), collectAll { active.updatePendingPatient(5, 77) })
        assertEquals(listOf<Any?>(5, 77), repository.calls.single().second)
    }

    @Test
    fun `add dependent email answers true`() {
        repository.answer("addDependentEmail", true)
        assertEquals(listOf(true), collectAll { loggedIn.addDependentEmail(8, "leo@mail.test") })
        assertEquals(listOf<Any?>(8, "leo@mail.test"), repository.calls.single().second)
    }

    @Test
    fun `grant and remove authorization access answer true`() {
        repository.answer("grantAccessAuthorization", true)
        repository.answer("removeAccessAuthorization", true)
        assertEquals(listOf(true), collectAll { loggedIn.grantAuthorizationAccess(7, 8) })
        assertEquals(listOf(true), collectAll { loggedIn.removeAuthorizationAccess(7, 8) })
        // Grant and remove reach two distinct repository calls, recorded in the order made.
        assertEquals(listOf("grantAccessAuthorization", "removeAccessAuthorization"), repository.calls.map { it.first })
    }
}
