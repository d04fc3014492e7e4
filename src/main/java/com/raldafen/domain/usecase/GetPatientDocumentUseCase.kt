/*
 * Wraps one repository call for a document id in a cold flow that first emits a loading status and
 * then one success or error status. The repository's result is split three ways: a non-null value,
 * a carried exception, or neither. Exceptions thrown during the call are caught and also end as an
 * error status.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.PatientDocumentSavedDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPatientDocumentUseCase(
    private val repository: DashboardRepository
) {

    suspend operator fun invoke(
        documentId: Int
    ): Flow<FetchDataStatus<PatientDocumentSavedDomain?>> = flow {
        emit(FetchDataStatus.IsLoading())
        try {
            val apiResponse = repository.savePatientDocument(
                documentId = documentId
            )
            // A result holding a null value passes this check and the next one, so it ends in the
            // unknown-error branch.
            if (apiResponse.getOrNull() != null) {
                emit(FetchDataStatus.Success(apiResponse.getOrNull()))
            } else if (apiResponse.exceptionOrNull() != null) {
                emit(FetchDataStatus.Error(apiResponse.exceptionOrNull()))
            } else {
                emit(FetchDataStatus.Error(Throwable("unknown error")))
            }

        } catch(exception: Exception) {
            // Only the thrown exception's cause is reported; an exception without a cause is
            // reported as itself.
            emit(FetchDataStatus.Error(exception.cause ?: exception))
        }
    }
}
