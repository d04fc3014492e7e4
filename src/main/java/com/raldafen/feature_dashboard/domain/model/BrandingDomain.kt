/*
 * Carries optional banner HTML, its text and background colors, and a branding phone number; every
 * field defaults to null.
 */
package com.raldafen.feature_dashboard.domain.model

data class BrandingDomain(
    val bannerMessageHtml: String? = null,
    val bannerMessageHtmlColor: String? = null,
    val bannerMessageBackgroundColor: String? = null,
    val brandingPhoneNumber: String? = null
)
