package com.jalrorex.ui.tipssignature

/**
 * Load tip type percent coroutine
 */
suspend fun LoadTipTypePercentCoroutine(activity: BaseTipsSignActivity): Boolean {
    // Reads the percent flag straight from settings each time.
    return activity.settingsApi.isTipTypePercent
}
