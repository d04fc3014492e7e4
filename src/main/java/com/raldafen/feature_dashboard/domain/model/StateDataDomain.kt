/*
 * Holds a state's id, name and abbreviation, with id defaulting to -1 when not supplied.
 */
package com.raldafen.feature_dashboard.domain.model

data class StateDataDomain(
    val id: Int = -1,
    val name: String = "",
    val abbrev: String = ""
)
