/*
 * Models one patient task and the nested action data it carries.
 */
package com.raldafen.feature_dashboard.domain.model

import java.util.Date

/**
 * Every field is nullable with no default, so each value, including isTask and expiresAt, must be
 * passed explicitly.
 */
data class PatientTaskDomain(
    val taskTitle: String?,
    val categoryKey: String?,
    val taskDescription: String?,
    val taskImageUrl: String?,
    val actionKey: String?,
    val actionData: PatientTaskActionDataDomain?,
    val isTask: Boolean?,
    val expiresAt: Date?
)
