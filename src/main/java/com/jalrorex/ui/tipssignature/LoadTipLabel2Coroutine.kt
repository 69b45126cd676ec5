package com.jalrorex.ui.tipssignature

/**
 * Load tip label 2 coroutine
 */
suspend fun LoadTipLabel2Coroutine(activity: BaseTipsSignActivity): String {
    // Label for preset 2, taken from the activity.
    return activity.getTotalWithTipPreset(2)
}
