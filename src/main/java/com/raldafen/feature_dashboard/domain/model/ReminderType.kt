/*
 * Lists six reminder kinds, each pairing a constant with its serialized string, such as
 * LabReminder with "future-lab".
 */
package com.raldafen.feature_dashboard.domain.model

enum class ReminderType(val serializedType: String) {
    ImagingReminder("future-imaging"),
    LabReminder("future-lab"),
    DermReminder("derm-ongoing"),
    UpcomingAppointment("upcoming"),
    AsyncEscalatedAppointment("async-escalated"),
    PastAppointments("past")
}
