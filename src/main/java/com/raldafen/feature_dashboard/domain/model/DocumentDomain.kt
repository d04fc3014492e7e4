/*
 * Holds a document's id paired with its owner's id, both optional.
 */
package com.raldafen.feature_dashboard.domain.model

data class DocumentDomain(
    val id: Int?,
    val ownerId: Int?
)
