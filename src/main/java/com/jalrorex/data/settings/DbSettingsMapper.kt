package com.jalrorex.data.settings

import com.jalrorex.api.model.DbReceiptInfo
import com.jalrorex.api.model.DbSettings
import com.jalrorex.domain.settings.UserSettings

/**
 * The user settings stored in the database, in the shape the server sends them. The receipt
 * message comes from the receipt info, which may be missing; the three tip presets keep their
 * slot order, and a preset's type is its ordinal.
 */
fun DbSettings.toUserSettings(receiptInfo: DbReceiptInfo?): UserSettings = UserSettings(
    expressCategoryEnabled = expressCategoryEnabled,
    frictionlessEnabled = frictionlessEnabled,
    pinEnabled = pinEnabled,
    pinTimeout = pinTimeout?.toInt(),
    combineTipsSignEnabled = combineTipSignEnabled,
    expressItemDefault = isExpressItemDefault,
    expressItemTaxableEnabled = expressItemTax,
    barcodeLookupEnabled = barcodeLookupEnabled,
    taxAutoEnabled = autoRefreshTax,
    signatureRequired = requireSignature,
    printSupportEnabled = starPrintingEnabled,
    taxPercent = taxPercent,
    voidRefundLimit = subUserRefundVoidLimit,
    voidRefundEnabled = voidRefundEnabled,
    esnEnabled = esnEnabled,
    tipDefaults = listOf(
        UserSettings.TipPreset(tipPreset1, tipPreset1Type?.ordinal, tipPreset1Enabled),
        UserSettings.TipPreset(tipPreset2, tipPreset2Type?.ordinal, tipPreset2Enabled),
        UserSettings.TipPreset(tipPreset3, tipPreset3Type?.ordinal, tipPreset3Enabled),
    ),
    tipEnabled = tipEnabled,
    receiptOptionsDefault = isReceiptOptionsScreenDefault,
    receiptMessage = receiptInfo?.receiptMessage,
)
