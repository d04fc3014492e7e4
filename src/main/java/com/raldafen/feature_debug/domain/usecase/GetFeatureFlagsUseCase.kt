package com.raldafen.feature_debug.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.core_models.sdk.MdlConstants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Holds the flag values the app runs with. The flow emits them once and completes, so callers
 * that collect it to the end go on; a flag missing from the map counts as off.
 */
class GetFeatureFlagsUseCase(
    private val featureFlags: Map<MdlConstants.FeatureFlag, Boolean>
) {
    operator fun invoke(): Flow<FetchDataStatus<Map<MdlConstants.FeatureFlag, Boolean>>> =
        flowOf(FetchDataStatus.Success(featureFlags))
}
