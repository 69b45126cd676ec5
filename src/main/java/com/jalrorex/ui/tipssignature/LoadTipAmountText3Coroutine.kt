package com.jalrorex.ui.tipssignature

/**
 * Load tip amount text 3 coroutine
 */
suspend fun LoadTipAmountText3Coroutine(activity: BaseTipsSignActivity): String {
    // Text for preset 3, taken from settings.
    return activity.settingsApi.getTipAmountText(3)
}
