package com.jalrorex.ui.tipssignature

/**
 * Load tip label 1 coroutine
 */
suspend fun LoadTipLabel1Coroutine(activity: BaseTipsSignActivity): String {
    // Label for preset 1, taken from the activity.
    return activity.getTotalWithTipPreset(1)
}
