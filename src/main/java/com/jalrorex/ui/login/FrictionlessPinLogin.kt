/*
 * Tries a login with the saved employee passcode and, on success, continues into the
 * stored-session login. On any failure it deletes the saved passcode and closes any open dialog.
 */
package com.jalrorex.ui.login

import ban.card.payanywhere.R
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.user.LoginFrictionlessPinResult
import com.jalrorex.ui.settings.security.PinFragment

/** Frictionless auto-login using the stored employee passcode. */
internal class FrictionlessPinLogin(private val activity: LoginActivity) {
    suspend fun execute() {
        // Without a saved passcode there is nothing to try, so the method returns quietly.
        val passcode = activity.credentialManager.retrievePasscode() ?: return
        when (val pinResult = activity.loginWithEmployeePasscode(passcode)) {
            is LoginFrictionlessPinResult.Success -> {
                activity.isManualLogin = true
                activity.loginWithStoredSession()
            }
            is LoginFrictionlessPinResult.Failure -> {
                // Every failure code clears the passcode, but only the internet error code also
                // shows a message.
                activity.credentialManager.clearPasscode()
                activity.dismissDialogIfShowing()
                // -2 signals a missing internet connection
                if (pinResult.code == PinFragment.INTERNET_CONNECTION_ERROR_CODE) {
                    NABLog.d(LoginActivity.TAG, "Frictionless AutoLogin - No internet connection")
                    activity.showSnackBarMessageShort(R.string.no_internet)
                }
            }
        }
    }
}
