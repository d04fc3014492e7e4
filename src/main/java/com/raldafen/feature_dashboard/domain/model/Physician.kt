/*
 * Holds a physician's id, name variants, picture URL, speciality and role name, and any of them
 * may be null.
 */
package com.raldafen.feature_dashboard.domain.model

data class Physician(
    val id: Int?,
    val fullName: String?,
    val fullNameWithAffixes: String?,
    val fullNameWithOnlyPrefix: String?,
    val pictureUrl: String?,
    val speciality: String?,
    val roleName: String?
)
