/*
 * Two-factor settings; each field defaults to null, so any may be left unset.
 */
package com.jalrorex.domain.settings

data class TwoFactorSettings(
    val enabled: Boolean? = null,
    val mobileNumber: String? = null,
    val forceTwoFactor: Boolean? = null
)
