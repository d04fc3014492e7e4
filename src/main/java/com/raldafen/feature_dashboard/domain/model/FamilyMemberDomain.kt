/*
 * Holds a family member's profile and status as an all-optional record, so any subset of fields
 * can be set and absent data stays null.
 */
package com.raldafen.feature_dashboard.domain.model

data class FamilyMemberDomain(
    val id: Int? = null,
    val fullName: String? = null,
    val email: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val birthdate: String? = null,
    var pictureUrl: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val isActive: Boolean? = null,
    val isEmailConfirmed: Boolean? = null,
    val isMinor: Boolean? = null,
    val isCanAccessMe: Boolean? = null,
    val userCardAlert: String? = null,
    val parentId: Int? = null,
    val isPrimaryAuthorized: Boolean? = null,
    val userStatus: UserStatusDomain? = null
)
