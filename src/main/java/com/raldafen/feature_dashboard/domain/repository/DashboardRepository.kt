/*
 * Declares the data-access contract for the patient dashboard. Almost every call is a suspend
 * function whose outcome is wrapped in Kotlin's Result, so callers check success or failure on the
 * returned value. The only exception is the reminders stream, which returns a Flow.
 */
package com.raldafen.feature_dashboard.domain.repository

import com.raldafen.core_models.enumz.AppointmentStatus
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceDomain
import com.raldafen.feature_dashboard.domain.model.CareTeamDomain
import com.raldafen.feature_dashboard.domain.model.DashboardRemindersDomain
import com.raldafen.feature_dashboard.domain.model.PatientDocumentSavedDomain
import com.raldafen.feature_dashboard.domain.model.PatientProfileDomain
import com.raldafen.feature_dashboard.domain.model.PatientRequestedAppointmentsDomain
import com.raldafen.feature_dashboard.domain.model.PatientTaskDomain
import com.raldafen.feature_dashboard.domain.model.PatientUpcomingAppointmentsDomain
import com.raldafen.feature_dashboard.domain.model.PendingWellnessDomain
import com.raldafen.feature_dashboard.domain.model.PromotedServiceDomain
import com.raldafen.feature_dashboard.domain.model.StateDataDomain
import com.raldafen.feature_dashboard.domain.model.UpdatePatientPhoneNumberDomain
import com.raldafen.feature_dashboard.domain.model.WaitingRoomDetailsDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface DashboardRepository {
    suspend fun getPromotedServices(state : String): Result<List<PromotedServiceDomain>>
    suspend fun getCareTeam(): Result<CareTeamDomain>
    suspend fun getTasks(): Result<List<PatientTaskDomain>>
    suspend fun getReminders(): Result<List<DashboardRemindersDomain>>

    /**
     * Unlike getReminders, this returns a Flow rather than a Result and takes the caller's
     * CoroutineScope, so neither its failures nor its lifetime are expressed through a Result.
     */
    suspend fun getRemindersWebSocket(scope: CoroutineScope): Flow<List<DashboardRemindersDomain>>

    suspend fun savePatientDocument(documentId: Int): Result<PatientDocumentSavedDomain>
    suspend fun getAppointmentServices(state : String): Result<AppointmentServiceDomain>

    /**
     * providerId defaults to null, so calling this with only a state compiles just like
     * getAppointmentServices. Kotlin forbids overrides from redeclaring defaults, so every
     * implementation inherits this null default.
     */
    suspend fun getAppointmentServicesWithProviderId(
        state: String,
        providerId: Int? = null
    ): Result<AppointmentServiceDomain>

    suspend fun getAllStates(): Result<List<StateDataDomain>>
    suspend fun getActivePatientProfile(): Result<PatientProfileDomain>
    suspend fun getLoggedInPatientProfile(): Result<PatientProfileDomain>

    /**
     * These four calls wrap a Boolean inside Result. A call can therefore succeed yet report
     * false, which callers must handle separately from a failed Result.
     */
    suspend fun addDependentEmail(patientId : Int, emailId : String) : Result<Boolean>
    suspend fun grantAccessAuthorization(patientId : Int, dependentId : Int) : Result<Boolean>
    suspend fun removeAccessAuthorization(patientId : Int, dependentId : Int) : Result<Boolean>
    suspend fun resendEmailConfirmation(patientId : Int) : Result<Boolean>

    //Appointment
    suspend fun getPatientUpcomingAppointments(
        page: Int,
        perPage: Int,
        order: String?,
        status: AppointmentStatus,
        impersonating: Boolean
    ): Result<List<PatientUpcomingAppointmentsDomain>>

    /**
     * Takes no paging, order or status arguments, unlike the upcoming-appointments call above it,
     * so callers receive whatever list the implementation returns in one call.
     */
    suspend fun getPatientRequestedAppointments(
    ): Result<List<PatientRequestedAppointmentsDomain>>

    suspend fun addProviderToMyCareTeam(
        patientId: Int,
        providerId: Int,
        physicianType: String
    ): Result<Boolean>

    suspend fun updatePendingPatient(
        patientId: Int,
        appointmentId: Int
    ): Result<Boolean>

    suspend fun getWaitingRoomDetails(
        patientId: Int,
        appointmentId: Int
    ): Result<WaitingRoomDetailsDomain>

    suspend fun getPendingWellnessAppointment(patientId: Int): Result<PendingWellnessDomain>

    /**
     * Returns a dedicated domain object rather than the Boolean used by the other update-style
     * calls here.
     */
    suspend fun updatePatientPhoneNumber(patientPhoneNumber: String,appointmentId: Int): Result<UpdatePatientPhoneNumberDomain>


}
