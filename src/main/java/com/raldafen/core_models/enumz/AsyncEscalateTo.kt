package com.raldafen.core_models.enumz

/**
 * Where an asynchronous visit is escalated to; UNDEFINED when nothing is known.
 */
enum class AsyncEscalateTo {
    UNDEFINED
}
