package com.jalrorex.barcodescanner

/**
 * Told just before a camera scan starts, so the screen can prepare (e.g. keep the lock screen
 * and the sync from running when the app comes back from the camera).
 */
fun interface OnBeforeCameraStartListener {
    /**
     * Runs before the camera opens, so anything set here is in place when the app returns.
     */
    fun onBeforeStartCamera()
}
