package com.raldafen.core_models.entity

/**
 * Only Success carries data; IsLoading and Error are FetchDataStatus<Nothing>, so they fit a flow of
 * any data type.
 */
sealed class FetchDataStatus<out T> {
    data class IsLoading(val isLoading: Boolean = true) : FetchDataStatus<Nothing>()

    data class Success<out T>(val expectedData: T) : FetchDataStatus<T>()

    data class Error(val error: Throwable?) : FetchDataStatus<Nothing>()
}
