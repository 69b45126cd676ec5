package com.jalrorex.ui.tipssignature

import com.jalrorex.api.CartApi
import com.jalrorex.domain.settings.TipPresetType
import java.math.BigDecimal

suspend fun ShowTipChooserCoroutine(
    activity: BaseTipsSignActivity,
    subTotal: BigDecimal,
) {
    // Without a second screen service nothing is computed or shown, and the function returns
    // quietly.
    val secondScreenService = activity.mReaderFactory.secondScreenService ?: return

    // Converts the cart total to cents through a double, rounded to the nearest cent, so a total
    // of 12.34 gives 1234.
    val totalAmountInCents = Math.round(CartApi.getTotal().toDouble() * 100)
    
    // Calculate tip preset amounts based on tipTypes
    val tip10Amount = if (activity.settingsApi.tipPreset1Type != TipPresetType.TYPE_MONEY) {
        // For percent presets the preset is multiplied by the subtotal, which gives cents, and
        // any fraction is truncated, e.g. 15 × 20.00 gives 300.
        activity.settingsApi.tipPreset1.multiply(subTotal).toLong()
    } else {
        // Money presets take their cent amount from settings, indexed 1 to 3.
        activity.settingsApi.getTipAmountInCents(1)
    }
    val tip20Amount = if (activity.settingsApi.tipPreset2Type != TipPresetType.TYPE_MONEY) {
        activity.settingsApi.tipPreset2.multiply(subTotal).toLong()
    } else {
        activity.settingsApi.getTipAmountInCents(2)
    }
    val tip25Amount = if (activity.settingsApi.tipPreset3Type != TipPresetType.TYPE_MONEY) {
        activity.settingsApi.tipPreset3.multiply(subTotal).toLong()
    } else {
        activity.settingsApi.getTipAmountInCents(3)
    }
    
    // Call showQ10TipChooser with tip preset amounts
    secondScreenService.showQ10TipChooser(
        totalAmountInCents,
        tip10Amount,
        tip20Amount,
        tip25Amount,
    )
}
