package com.raldafen.core_models.enumz

/**
 * The status the patient's appointments are filtered by.
 */
enum class AppointmentStatus {
    UPCOMING
}
