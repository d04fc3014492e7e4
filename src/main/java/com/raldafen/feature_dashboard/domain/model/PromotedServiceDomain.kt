/*
 * Describes a promoted service: a required non-null id plus nullable text fields.
 */
package com.raldafen.feature_dashboard.domain.model

data class PromotedServiceDomain(
    val id: Int,
    val name: String?,
    val reason: String?,
    val description: String?,
    val serviceKey: String?
)
