package com.jalrorex.ui.tipssignature

/**
 * Load tip amount text 2 coroutine
 */
suspend fun LoadTipAmountText2Coroutine(activity: BaseTipsSignActivity): String {
    // Text for preset 2, taken from settings.
    return activity.settingsApi.getTipAmountText(2)
}
