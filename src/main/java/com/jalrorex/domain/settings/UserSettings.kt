/*
 * Models user settings as immutable data classes, with tip presets held as a nested list in the
 * settings. Every settings and tip field is nullable and defaults to null, so callers can name
 * only the values they have.
 */
package com.jalrorex.domain.settings

import java.math.BigDecimal

/**
 * Equality compares every field, so an instance with a setting left null differs from one where it
 * is set; copy() changes selected fields.
 */
data class UserSettings(
    val themeId: Int? = null,
    val expressCategoryEnabled: Boolean? = null,
    val frictionlessEnabled: Boolean? = null,
    val pinEnabled: Boolean? = null,
    val pinTimeout: Int? = null,
    val combineTipsSignEnabled: Boolean? = null,
    val expressItemDefault: Boolean? = null,
    val expressItemTaxableEnabled: Boolean? = null,
    val barcodeLookupEnabled: Boolean? = null,
    val taxAutoEnabled: Boolean? = null,
    val signatureRequired: Boolean? = null,
    val printSupportEnabled: Boolean? = null,
    val taxPercent: BigDecimal? = null,
    val voidRefundLimit: BigDecimal? = null,
    val voidRefundEnabled: Boolean? = null,
    val esnEnabled: Boolean? = null,
    val tipDefaults: List<TipPreset>? = null,
    val tipEnabled: Boolean? = null,
    val receiptOptionsDefault: Boolean? = null,
    val receiptMessage: String? = null
) {
    /**
     * Element type of tipDefaults.
     */
    data class TipPreset(
        val value: BigDecimal? = null,
        val type: Int? = null,
        val default: Boolean? = null
    )

    /**
     * Unlike the other two classes, both fields are required and have no defaults.
     */
    data class DeviceThemeSupport(
        val themeSwitchingEnabled: Boolean,
        val themes: List<String>
    )
}
