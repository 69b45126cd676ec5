package com.jalrorex.ui.tipssignature

/**
 * Load tip amount text 1 coroutine
 */
suspend fun LoadTipAmountText1Coroutine(activity: BaseTipsSignActivity): String {
    // Text for preset 1, taken from settings.
    return activity.settingsApi.getTipAmountText(1)
}
