/*
 * Builds a flow that reports loading, then one Success or Error for a state's appointment
 * services. Feature flags are read first, and their values go with the repository result into
 * updateData, which copies the domain object with urgent care, abandoned booking and coverage
 * fields set.
 */
package com.raldafen.domain.usecase

import androidx.annotation.VisibleForTesting
import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.sdk.MdlConstants
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceDomain
import com.raldafen.feature_dashboard.domain.model.AppointmentServiceItemDomain
import com.raldafen.feature_dashboard.domain.model.CoverageEligibilityDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import com.raldafen.feature_debug.domain.usecase.GetFeatureFlagsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow

class GetAppointmentServicesUseCase(

    private val repository: DashboardRepository,
    private val featureFlagsUsecase: GetFeatureFlagsUseCase,
) {

    operator fun invoke(
        state: String,
        providerId: Int? = null
    ): Flow<FetchDataStatus<AppointmentServiceDomain>> = flow {
        emit(
            FetchDataStatus.IsLoading()
        )
        try {
            var isTriwestFeatureFlag = false
            var isAbandonedBookingFeatureFlag = false
            val featureFlagsFlow = featureFlagsUsecase.invoke()
            // collectLatest suspends until the flags flow completes, so the services request waits
            // for it; the last status emitted sets both flags, and no emissions leaves them false.
            featureFlagsFlow.collectLatest {
                isTriwestFeatureFlag = getFeatureFlagValue(it, MdlConstants.FeatureFlag.TRIWEST_FEATURE)
                isAbandonedBookingFeatureFlag = getFeatureFlagValue(it, MdlConstants.FeatureFlag.ABANDONED_BOOKING)
            }
            // A null providerId uses the state-only request; any other value, including 0, adds
            // the provider filter.
            val apiResponse = when (providerId) {
                null -> repository.getAppointmentServices(state)
                else -> repository.getAppointmentServicesWithProviderId(state, providerId)
            }
            apiResponse.getOrNull()?.let { appointmentServiceDomain ->
                emit(
                    FetchDataStatus.Success(
                        updateData(appointmentServiceDomain, isTriwestFeatureFlag, isAbandonedBookingFeatureFlag)
                    )
                )
            } ?: kotlin.run {
                // Reached when the result holds no non-null value; its exception, if present,
                // becomes the Error.
                apiResponse.exceptionOrNull()?.let { error ->
                    emit(FetchDataStatus.Error(error))
                } ?: kotlin.run {
                    // Reached when the result yields neither a non-null value nor an exception.
                    emit(FetchDataStatus.Error(Throwable("unknown error")))
                }
            }
        } catch (e: Exception) {
            // Only the cause is reported. An exception without a cause is reported as
            // itself.
            val errorCase = e.cause ?: e
            emit(
                FetchDataStatus.Error(errorCase)
            )
        }
    }

    /**
     * A flag is on only when the status is Success and its map holds true for that key; a missing
     * key or any other status gives false.
     */
    @VisibleForTesting
    fun getFeatureFlagValue(featureFlagsStatus: FetchDataStatus<Map<MdlConstants.FeatureFlag, Boolean>>, featureFlag: MdlConstants.FeatureFlag): Boolean {
        return if (featureFlagsStatus is FetchDataStatus.Success) {
            featureFlagsStatus.expectedData[featureFlag] ?: false
        } else {
            false
        }
    }

    @VisibleForTesting
    fun updateData(
        appointmentServiceDomain: AppointmentServiceDomain,
        isTriwestFeatureFlag: Boolean,
        isAbandonedBooking: Boolean
    ): AppointmentServiceDomain {
        // Only the first general health item, adult or child, decides the urgent care fields.
        val serviceItem = appointmentServiceDomain.serviceList.firstOrNull { it.key == "general_health_adult" || it.key == "general_health_child" }
        // With the flag off, coverageEligibility becomes null even if the services carry coverage
        // data.
        val triwestDataCoverage = if (isTriwestFeatureFlag) {
            getCoverageFailedEligibilityDetails(appointmentServiceDomain.serviceList)
        } else {
            null
        }
        val urgentcareApptPresent = serviceItem?.hasUpcomingUrgentCareAppointment ?: false
        // canScheduleUrgentCare false gives true; true, null or no matching item gives false.
        val isFutureBookingEnforced = serviceItem?.canScheduleUrgentCare?.let { !it } ?: false
        return appointmentServiceDomain.copy(
            isFutureBookingEnforced = isFutureBookingEnforced,
            hasUpcomingUrgentCareAppointment = urgentcareApptPresent,
            isAbandonedFeatureEnabled = isAbandonedBooking,
            coverageEligibility = triwestDataCoverage
        )
    }

    /**
     * Returns the coverage from the first service whose first price detail has one; later price
     * details are not checked, and an empty list gives null.
     */
    private fun getCoverageFailedEligibilityDetails(serviceList: List<AppointmentServiceItemDomain>): CoverageEligibilityDomain? {
        serviceList.forEach {
            val data = it.priceDetails?.firstOrNull()?.coverageEligibility
            if (data != null) {
                return data
            }
        }
        return null
    }
}
