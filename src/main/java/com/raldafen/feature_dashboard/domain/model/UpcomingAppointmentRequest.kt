/*
 * Wraps a single nullable id with no default, so callers must pass a value, even null.
 */
package com.raldafen.feature_dashboard.domain.model

data class UpcomingAppointmentRequest(val id: Int?)
