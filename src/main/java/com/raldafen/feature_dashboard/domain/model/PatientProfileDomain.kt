package com.raldafen.feature_dashboard.domain.model

// First pending urgent-care video appointment from CSA that awaits a patient update.
private fun List<PendingUpdateAppointmentDomain>?.getPendingUpdateAppointmentDomain(): PendingUpdateAppointmentDomain? {
    // A null list gives null. Matches need equal status IDs, and the string checks are exact and
    // case-sensitive.
    return this?.firstOrNull { pendingUpdate ->
        pendingUpdate.statusId == pendingUpdate.appointmentStatusId &&
                pendingUpdate.status == "pending_patient_update" &&
                pendingUpdate.visitType == "Urgent Care" &&
                pendingUpdate.appointmentMethod == "video" &&
                pendingUpdate.appointmentSource == "CSA"
    }
}
