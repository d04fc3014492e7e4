/*
 * Loads the active patient's profile through the repository and exposes it as a cold Flow: a
 * loading status, then one success or error status. On success, the family member list is
 * reordered so the patient's own entry comes first. The profile also gets a small photo URL built
 * from the environment's base URL and the session JWT. Two other methods wrap repository calls
 * into Flows of one Boolean each. Nothing runs until a Flow is collected.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.MdlPhotoSizeQueryParam
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.feature_dashboard.domain.model.FamilyMemberDomain
import com.raldafen.feature_dashboard.domain.model.PatientProfileDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The session may be null, in which case the emitted profile carries a null token.
 */
class GetActivePatientProfileUseCase(
    private val repository: DashboardRepository,
    private val environment: MdlEnvironment,
    private val session: MdlSession?
) {

    suspend operator fun invoke(): Flow<FetchDataStatus<PatientProfileDomain>> =
        flow {
            emit(FetchDataStatus.IsLoading())
            try {
                val result = repository.getActivePatientProfile()
                if (result.isSuccess) {
                    // A success with a null value still emits Success, holding a
                    // default-constructed profile rather than an error.
                    result.getOrNull()?.let { patient ->

                        val familyMembersList = patient.familyMemberList ?: emptyList()
                        // A missing patient id becomes 0, so no member moves to the front unless
                        // one has id 0.
                        patient.familyMemberList = orderFamilyMembersList(familyMembersList, patient.id ?: 0)
                        // The base URL is joined without a separator, so it must end with a slash
                        // for the path to be well formed.
                        val photoUrl = "${environment.baseUrl}api/v1/users/${patient.id}/photo" +
                                "?size=${MdlPhotoSizeQueryParam.SMALL.queryValue}"

                        // The copy keeps the reordered family list assigned just above.
                        val patientUpdated = patient.copy(pictureUrl = photoUrl,
                            token = session?.jwt)
                        emit(FetchDataStatus.Success(patientUpdated))

                    } ?: run {
                        emit(FetchDataStatus.Success(PatientProfileDomain()))
                    }
                } else if (result.isFailure) {
                    result.exceptionOrNull()?.let {
                        emit(FetchDataStatus.Error(it))
                    } ?: run {
                        emit(FetchDataStatus.Error(Throwable("unknown error")))
                    }
                }
            } catch (e: Exception) {
                // Only the exception's cause is reported; an exception that has no cause is
                // reported as itself.
                emit(FetchDataStatus.Error(e.cause ?: e))
            }
        }

    /**
     * Builds the order with two passes. For example, ids [5, 3, 7] with active id 3 give [3, 5,
     * 7]. If several members share the active id, only the first is kept and the rest are dropped.
     */
    private fun orderFamilyMembersList(
        familyMembersList: List<FamilyMemberDomain>,
        activePatientId: Int
    ): List<FamilyMemberDomain> {

        val orderedFamilyMemberList = mutableListOf<FamilyMemberDomain>()
        if (familyMembersList.isNotEmpty()) {

            familyMembersList.find { it.id == activePatientId }?.let {
                orderedFamilyMemberList.add(it)
            }
            familyMembersList.forEach {
                if (it.id != activePatientId) {
                    orderedFamilyMemberList.add(it)
                }
            }

            return orderedFamilyMemberList

        } else return emptyList()

    }

    /**
     * Emits exactly one value: true on success, and false on a failed result or a thrown
     * exception.
     */
    suspend fun resendEmailConfirmation(patientId: Int): Flow<Boolean> = flow {
        try {
            val result = repository.resendEmailConfirmation(patientId)
            if (result.isSuccess) {
                emit(true)
            } else if (result.isFailure) {
                emit(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(false)
        }
    }

    /**
     * Reports the outcome in the same way as resendEmailConfirmation, with one Boolean.
     */
    suspend fun updatePendingPatient(patientId: Int, appointmentId: Int): Flow<Boolean> = flow {
        try {
            val result = repository.updatePendingPatient(patientId, appointmentId)
            if (result.isSuccess) {
                emit(true)
            } else if (result.isFailure) {
                emit(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(false)
        }
    }
}
