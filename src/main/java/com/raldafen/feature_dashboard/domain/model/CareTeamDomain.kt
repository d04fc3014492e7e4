/*
 * Groups primary and recommended provider lists with a nullable token; only
 * nonVisitEncounterEnabled is a var, so it can change after construction.
 */
package com.raldafen.feature_dashboard.domain.model

data class CareTeamDomain(
    val primaryProviders: List<CareTeamItem> = emptyList(),
    val recommendedProviders: List<CareTeamItem> = emptyList(),
    var nonVisitEncounterEnabled: Boolean = false,
    val token: String? = null
)
