package com.jalrorex.ui.login

/** Applies the activity's lock-out step. */
internal class RunPostLoginSetup(private val activity: LoginActivity) {
    suspend fun execute() {
        // This step only applies the lock-out.
        activity.lockOutUser()
    }
}
