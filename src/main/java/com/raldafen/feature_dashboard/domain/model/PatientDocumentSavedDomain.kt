/*
 * Holds a saved patient document as encoded URI and MIME-type strings, both nullable.
 */
package com.raldafen.feature_dashboard.domain.model

data class PatientDocumentSavedDomain(
    val uriStringFileEncoded: String? = null,
    val mimeTypeEncoded: String? = null,
)
