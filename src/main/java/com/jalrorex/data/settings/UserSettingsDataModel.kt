package com.jalrorex.data.settings

import com.jalrorex.domain.settings.UserSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class UserSettingsDataModel(

    @Json(name = "theme")
    val themeId: Int? = null,

    @Json(name = "express_category_enabled")
    val expressCategoryEnabled: Boolean? = null,

    @Json(name = "frictionless_enabled")
    val frictionlessEnabled: Boolean? = null,

    @Json(name = "pin_enabled")
    val pinEnabled: Boolean? = null,

    @Json(name = "pin_timeout")
    val pinTimeout: Int? = null,

    @Json(name = "combine_tips_signature_enabled")
    val combineTipsSignEnabled: Boolean? = null,

    @Json(name = "express_view_enabled")
    val expressItemDefault: Boolean? = null,

    @Json(name = "express_item_taxable")
    val expressItemTaxableEnabled: Boolean? = null,

    @Json(name = "barcode_search_enabled")
    val barcodeLookupEnabled: Boolean? = null,

    @Json(name = "is_geotax_enabled")
    val taxAutoEnabled: Boolean? = null,

    @Json(name = "is_signature_required")
    val signatureRequired: Boolean? = null,

    @Json(name = "is_star_print_enabled")
    val printSupportEnabled: Boolean? = null,

    @Json(name = "tax_rate")
    val taxPercent: BigDecimal? = null,

    @Json(name = "cashier_refund_void_limit")
    val voidRefundLimit: BigDecimal? = null,

    @Json(name = "cashier_refund_void_enabled")
    val voidRefundEnabled: Boolean? = null,

    @Json(name = "esn_enabled")
    val esnEnabled: Boolean? = null,

    @Json(name = "tip_default_values")
    val tipDefaults: List<TipPresetDataModel>? = null,

    @Json(name = "is_tip_enabled")
    val tipEnabled: Boolean? = null,

    @Json(name = "receipt_options_enabled")
    val receiptOptionsDefault: Boolean? = null,

    @Json(name = "receipt_message")
    val receiptMessage: String? = null,

    ) {
    // The domain object gets the same values under the same argument names, with no defaults
    // filled in, so a setting absent from the JSON stays null in UserSettings as well. A field
    // added to this model must also be passed here, or it is dropped on conversion.
    fun toDomain(): UserSettings {
        // For tipDefaults, a null list stays null and an empty list becomes an empty list. Any
        // other list is converted element by element, keeping its order.
        return UserSettings(
            themeId = themeId,
            expressCategoryEnabled = expressCategoryEnabled,
            frictionlessEnabled = frictionlessEnabled,
            pinEnabled = pinEnabled,
            pinTimeout = pinTimeout,
            combineTipsSignEnabled = combineTipsSignEnabled,
            expressItemDefault = expressItemDefault,
            expressItemTaxableEnabled = expressItemTaxableEnabled,
            barcodeLookupEnabled = barcodeLookupEnabled,
            taxAutoEnabled = taxAutoEnabled,
            signatureRequired = signatureRequired,
            printSupportEnabled = printSupportEnabled,
            taxPercent = taxPercent,
            voidRefundLimit = voidRefundLimit,
            voidRefundEnabled = voidRefundEnabled,
            esnEnabled = esnEnabled,
            tipDefaults = tipDefaults?.map { it.toDomain() },
            tipEnabled = tipEnabled,
            receiptOptionsDefault = receiptOptionsDefault,
            receiptMessage = receiptMessage,
        )
    }
}
