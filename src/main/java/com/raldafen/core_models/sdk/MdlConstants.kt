package com.raldafen.core_models.sdk

/**
 * Constants shared by the features.
 */
object MdlConstants {
    enum class FeatureFlag {
        TRIWEST_FEATURE,
        ABANDONED_BOOKING,
        RECURRING_APPOINTMENTS,
        IMAGING_FEATURE,
        DHH
    }
}
