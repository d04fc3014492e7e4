package com.raldafen.core_models.sdk

/**
 * baseUrl must end with a slash: photo URLs append "api/v1/..." to it directly.
 */
data class MdlEnvironment(
    val baseUrl: String
)
