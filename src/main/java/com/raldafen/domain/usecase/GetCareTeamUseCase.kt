/*
 * Wraps dashboard repository calls in cold flows for a care-team screen. invoke emits a loading
 * state, then either a success or an error. A success carries the fetched team with the session
 * token, the caller's flag, and each provider's photo URL and appointment flags filled in.
 * addProviderToMyCareTeam emits one boolean for the add call. Nothing runs until a flow is
 * collected.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.enumz.MdlPhotoSizeQueryParam
import com.raldafen.core_models.sdk.MdlEnvironment
import com.raldafen.core_models.session.MdlSession
import com.raldafen.feature_dashboard.domain.model.CareTeamDomain
import com.raldafen.feature_dashboard.domain.model.CareTeamItem
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetCareTeamUseCase(
    private val repository: DashboardRepository,
    private val environment: MdlEnvironment,
    private val session: MdlSession?
) {
    operator fun invoke(nonVisitEncounterEnabled: Boolean): Flow<FetchDataStatus<CareTeamDomain>> = flow {
        // Emitted before the fetch, again on every new collection.
        emit(FetchDataStatus.IsLoading())
        try {
            val result = repository.getCareTeam()

            // A null success value falls through to an Error with the result's exception, or a
            // generic Throwable if it has none.
            result.getOrNull()?.let {
                // Written onto the fetched instance itself, not onto the copy made below.
                it.nonVisitEncounterEnabled = nonVisitEncounterEnabled
                val jwt = session?.jwt
                // A null baseUrl makes photo paths start at "api/v1/users/"; a null list becomes
                // empty.
                val primaryProviders = updateData(it.primaryProviders, environment.baseUrl ?: "") ?: emptyList()
                val recommendedProviders = updateData(it.recommendedProviders, environment.baseUrl ?: "") ?: emptyList()
                val domainWithJwt = it.copy(
                    token = jwt,
                    primaryProviders = primaryProviders,
                    recommendedProviders = recommendedProviders
                )
                emit(FetchDataStatus.Success(domainWithJwt))
            } ?: emit(FetchDataStatus.Error(result.exceptionOrNull() ?: Throwable("unknown error")))
        } catch (e: Exception) {
            // Reports the exception's cause rather than the exception itself; an exception with
            // no cause surfaces as itself.
            emit(FetchDataStatus.Error(e.cause ?: e))
        }
    }

    fun addProviderToMyCareTeam(patientId: Int, providerId: Int, physicianType: String): Flow<Boolean> = flow {
        try {
            val result = repository.addProviderToMyCareTeam(patientId, providerId, physicianType)
            // True only when the repository's Result succeeded; a failed Result emits false
            // without logging.
            emit(result.isSuccess)
        } catch (e: Exception) {
            e.printStackTrace()
            emit(false)
        }
    }

    private fun updateData( providerList: List<CareTeamItem>?,
                            baseUrl: String
    ): List<CareTeamItem>? {
        // Plain concatenation adds no separator, so baseUrl must end in "/"; with id 7 the path is
        // "api/v1/users/7/photo?size=" plus the SMALL query value.
        val updatedItems = providerList?.map { item ->
            val photoUrl = baseUrl + "api/v1/users/" + item.id.toString() +
                    "/photo?size=" + MdlPhotoSizeQueryParam.SMALL.queryValue
            // A request or appointment counts only when it has a non-null id.
            val hasUpcomingAppointmentRequest = item.upcomingAppointmentRequest?.id != null
            val hasUpcomingAppointment = item.upcomingAppointment?.id != null
            item.copy(
                imageUrl = photoUrl,
                hasUpcomingAppointmentRequest = hasUpcomingAppointmentRequest,
                hasUpcomingAppointment = hasUpcomingAppointment
            )
        }
        return updatedItems
    }

}
