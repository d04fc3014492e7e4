/*
 * Holds a provider's profile fields, each nullable and defaulting to null, so any subset can be
 * built.
 */
package com.raldafen.feature_dashboard.domain.model

data class Provider(
    val id: Int? = null,
    val fullName: String? = null,
    val fullNameWithAffixes: String? = null,
    val fullNameWithOnlyPrefix: String? = null,
    val pictureUrl: String? = null,
    val speciality: String? = null,
    val roleName: String? = null,
    val token: String? = null)
