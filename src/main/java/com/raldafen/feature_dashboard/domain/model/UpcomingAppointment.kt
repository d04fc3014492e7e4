/*
 * Pairs a nullable appointment id with its start time as a nullable string; neither has a default.
 */
package com.raldafen.feature_dashboard.domain.model

data class UpcomingAppointment(
    val id: Int?,
    val formattedStartTime: String?)
