/*
 * Runs the migration check, then decrypts the saved username and password. On the main dispatcher
 * it either fills the form and starts a login, or clears the saved credentials.
 */
package com.jalrorex.ui.login

import ban.card.payanywhere.R
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import kotlinx.coroutines.withContext

/** Runs the ENC migration check, fills the form with the stored credentials and logs in if both exist. */
internal class LoadStoredCredentials(private val activity: LoginActivity) {
    suspend fun execute() {
        activity.generalApi.checkForEncMigration()
        // Both values are decrypted before any UI work. Either may come back null, which the check
        // below treats like an empty value.
        val username = LegacyKoinProvider.getCryptoService().aesDecrypt(activity.loginApi.storedUserName, null)
        val password = LegacyKoinProvider.getCryptoService().aesDecrypt(activity.loginApi.storedPassword, null)
        // The main dispatcher is needed because the binding views are written below.
        withContext(activity.dispatchers.main) {
            if (username != null && username.isNotEmpty() && password != null && password.isNotEmpty()) {
                activity.loginBinding.userNameEditText.setText(username)
                activity.loginBinding.passwordEditText.setText(password)
                // If the credentials are present but there is no connection, the form stays filled
                // and only a centered snackbar appears. The stored credentials are kept.
                if (activity.connectivityVerifier.isConnectedToInternet()) {
                    activity.isManualLogin = true
                    activity.startLogin(username, password, "", "")
                } else {
                    NABLog.d(LoginActivity.TAG, "checkAutomaticLogin - No internet connection")
                    activity.showSnackBarInCenter(R.string.no_internet)
                }
            } else {
                // A missing or empty value in either field clears both stored credentials.
                activity.loginApi.clearUserCredentials()
            }
        }
    }
}
