package com.jalrorex.ui.tipssignature

/**
 * Load tip label 3 coroutine
 */
suspend fun LoadTipLabel3Coroutine(activity: BaseTipsSignActivity): String {
    // Label for preset 3, taken from the activity.
    return activity.getTotalWithTipPreset(3)
}
