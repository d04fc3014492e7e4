package com.raldafen.core_models.enumz

/**
 * queryValue is the value of the size parameter in a user photo URL.
 */
enum class MdlPhotoSizeQueryParam(val queryValue: String) {
    SMALL("small")
}
