/*
 * Loads the logged-in patient's profile and runs dependent-account actions through the dashboard
 * repository, exposing each as a cold flow that does nothing until collected. The profile flow
 * emits a loading state, then moves the patient to the front of its family member list, builds
 * photo URLs from the environment base URL, attaches the session token, and ends with one success
 * or error state. The add-email, grant and remove-access methods turn the repository result into a
 * single true or false, and exceptions also give false.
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

class GetLoggedInPatientProfileUseCase(
    private val repository: DashboardRepository,
    private val environment: MdlEnvironment,
    private val session: MdlSession?,
) {
    suspend operator fun invoke(): Flow<FetchDataStatus<PatientProfileDomain>> =
        flow {

            emit(FetchDataStatus.IsLoading())
            try {
                // `run` makes the repository's result the receiver, so `isSuccess`, `getOrNull`
                // and `exceptionOrNull` below are read from that result.
                repository.getLoggedInPatientProfile().run {
                    if (isSuccess) {
                        val patient = getOrNull()
                        if (patient != null) {

                            // The reordered list is assigned to the patient before `copy`, so the
                            // copy and the photo URL step both work on the ordered list. A null id
                            // falls back to 0 as the id to move first.
                            patient.familyMemberList = orderFamilyMembersList(
                                patient.familyMemberList ?: listOf(),
                                patient.id ?: 0
                            )

                            // With base URL B and patient id 7, the picture URL is B +
                            // "api/v1/users/7/photo?size=" + the SMALL query value. The token is
                            // null when there is no session.
                            emit(
                                FetchDataStatus.Success(
                                    patient.copy(
                                        pictureUrl = environment.baseUrl + "api/v1/users/" + "${patient.id}" + "/photo?size=" + MdlPhotoSizeQueryParam.SMALL.queryValue,
                                        token = session?.jwt,
                                        familyMemberList = setFamilyMembersPhotoUrl(
                                            patient.familyMemberList,
                                            environment.baseUrl ?: ""
                                        )
                                    )
                                )
                            )
                        } else {
                            // A successful call with no patient still counts as success and yields
                            // an empty profile rather than an error.
                            emit(
                                FetchDataStatus.Success(
                                    PatientProfileDomain()
                                )
                            )
                        }
                    } else if (isFailure) {
                        // If the failure carries no exception, a generic Throwable with the
                        // message "unknown error" is emitted instead.
                        emit(FetchDataStatus.Error(exceptionOrNull() ?: Throwable("unknown error")))
                    }
                }
            } catch (ex: Exception) {
                // The cause is emitted, not the caught exception; if there is no cause, the
                // exception itself is used.
                emit(FetchDataStatus.Error(ex.cause ?: ex))
            }
        }

    /**
     * Callers only learn success or failure here, because any failure reason is reduced to false.
     */
    suspend fun addDependentEmail(patientId: Int, emailId: String): Flow<Boolean> =
        flow {
            try {
                repository.addDependentEmail(patientId, emailId).run {
                    if (isSuccess) {
                        emit(true)
                    } else if (isFailure) {
                        emit(false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(false)
            }
        }

    // Puts the logged-in user first, followed by the other family members in their original order.
    private fun orderFamilyMembersList(
        familyMembersList: List<FamilyMemberDomain>,
        loggedInUserId: Int
    ): List<FamilyMemberDomain> {
        val orderedFamilyMemberList = mutableListOf<FamilyMemberDomain>()

        if (!familyMembersList.isNullOrEmpty()) {
            // `find` takes the first member whose id matches. The loop below skips every matching
            // id, so for ids [3, 7, 5] with user 7 the result is [7, 3, 5], and later duplicates
            // of 7 are dropped.
            familyMembersList.find { it.id == loggedInUserId }?.let {
                orderedFamilyMemberList.add(it)
            }
            familyMembersList.forEach {
                if (it.id != loggedInUserId) orderedFamilyMemberList.add(it)
            }
        } else {
            // An empty input gives an empty list instead of the mutable list built above.
            return listOf()
        }
        return orderedFamilyMemberList
    }

    suspend fun grantAuthorizationAccess(patientId: Int, dependentId: Int): Flow<Boolean> =
        flow {
            try {
                repository.grantAccessAuthorization(patientId, dependentId).run {
                    if (isSuccess) {
                        emit(true)
                    } else if (isFailure) {
                        emit(false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(false)
            }
        }

    suspend fun removeAuthorizationAccess(patientId: Int, dependentId: Int): Flow<Boolean> =
        flow {
            try {
                repository.removeAccessAuthorization(patientId, dependentId).run {
                    if (isSuccess) {
                        emit(true)
                    } else if (isFailure) {
                        emit(false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(false)
            }
        }

    private fun setFamilyMembersPhotoUrl(
        familyList: List<FamilyMemberDomain>?,
        baseUrl: String
    ): List<FamilyMemberDomain>? {
        // Each member's `pictureUrl` is set in place, so the caller's list objects change, and the
        // same list is returned. A null list returns null untouched.
        familyList?.forEach {
            val url =
                baseUrl + "api/v1/users/" + "${it.id}" + "/photo?size=" + MdlPhotoSizeQueryParam.SMALL.queryValue
            it.pictureUrl = url
        }
        return familyList
    }

}
