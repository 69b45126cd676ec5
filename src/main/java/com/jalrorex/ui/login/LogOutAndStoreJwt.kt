package com.jalrorex.ui.login

/**
 * When switching users, logs out the current session and restores the login JWT
 * before completing login.
 */
internal class LogOutAndStoreJwt(private val activity: LoginActivity) {
    suspend fun execute() {
        if (activity.fromSwitchUser) {
            // Read before logOut and written back after it, so the login JWT survives the switch.
            // A null JWT is stored as an empty string.
            val currentJwt = activity.jwtManager.loginJWT
            activity.loginApi.logOut(true, activity.dispatchers.io)
            activity.jwtManager.storeLoginJWT(currentJwt ?: "")
        }

        activity.loginWithStoredSession()
    }
}
