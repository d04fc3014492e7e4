/*
 * Holds affiliation settings where every field is nullable; the see-doctor hiding flag defaults to
 * false rather than null.
 */
package com.raldafen.feature_dashboard.domain.model

data class AffiliationDomain(
    val customBannerBranding: BrandingDomain? = null,
    val isHideSeeDoctor: Boolean? = false,
    val hideSeeDoctorHtml: String? = null,
    val customerSupportPhoneNumber: String? = null,
    val name: String? = null,
)
