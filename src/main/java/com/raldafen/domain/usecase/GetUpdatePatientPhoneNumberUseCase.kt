/*
 * Wraps the repository's phone-number update in a cold flow, so the call runs again on each
 * collection. The flow emits a loading status first, then a Success or Error built from the
 * returned Result, and a thrown exception also becomes an Error.
 */
package com.raldafen.domain.usecase

import com.raldafen.core_models.entity.FetchDataStatus
import com.raldafen.feature_dashboard.domain.model.UpdatePatientPhoneNumberDomain
import com.raldafen.feature_dashboard.domain.repository.DashboardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetUpdatePatientPhoneNumberUseCase constructor(
    private val repository: DashboardRepository
) {
    suspend operator fun invoke(phone: String, appointmentId: Int): Flow<FetchDataStatus<UpdatePatientPhoneNumberDomain>> {
        return flow {
            emit(FetchDataStatus.IsLoading(false))
            try {
                val apiResponse: Result<UpdatePatientPhoneNumberDomain> = repository.updatePatientPhoneNumber(phone, appointmentId)

                val domain = apiResponse.getOrNull()

                if(domain != null){
                    // The phone is passed to copy positionally, so it replaces the model's first
                    // constructor property with the number that was sent.
                    emit( FetchDataStatus.Success(domain.copy(phone)) )
                }
                else{
                    val error = apiResponse.exceptionOrNull()
                    if(error != null){
                        emit( FetchDataStatus.Error(error) )
                    }
                    else{
                        // Reached when the Result holds neither a non-null value nor an exception,
                        // for example a success that wraps null.
                        emit( FetchDataStatus.Error(Throwable("unknown error")) )
                    }
                }
            } catch (e: Exception) {
                // Emits the exception's cause, or the exception when there is none.
                emit( FetchDataStatus.Error(e.cause ?: e) )
            }
        }
    }
}
