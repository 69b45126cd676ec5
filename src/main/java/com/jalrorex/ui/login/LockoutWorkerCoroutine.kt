package com.jalrorex.ui.login

import kotlinx.coroutines.delay

/**
 * Waits until the lockout has ended
 */
internal suspend fun runLockoutWorker(activity: LoginActivity) {
    // Sampled before polling, so the error count is reset only when a lockout was active at the
    // start. Otherwise the worker returns immediately.
    var wasLockedOut: Boolean = activity.lockoutManager.isLockedOut()
    while (activity.lockoutManager.isLockedOut()) {
        // Loop to check every second
        delay(1000L)
    }
    if (wasLockedOut) {
        // Done locking out,
        // reset error count
        activity.loginApi.resetErrorCountDuringLogin()
    }
}
