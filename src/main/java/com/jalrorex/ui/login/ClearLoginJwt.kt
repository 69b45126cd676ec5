package com.jalrorex.ui.login

/** Clears the stored login JWT. */
internal class ClearLoginJwt(private val activity: LoginActivity) {
    suspend fun execute() {
        // Only the login JWT is cleared here.
        activity.jwtManager.clearLoginJWT()
    }
}
