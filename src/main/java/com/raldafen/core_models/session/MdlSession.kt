package com.raldafen.core_models.session

/**
 * The logged-in user's id and the jwt sent back to the app as its token.
 */
data class MdlSession(
    val userId: Int,
    val jwt: String?
)
