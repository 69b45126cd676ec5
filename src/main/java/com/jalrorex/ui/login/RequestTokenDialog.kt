/*
 * Shows a progress dialog, then asks the login API on the IO dispatcher to request a two-factor
 * token for the typed value. It dismisses the dialog once the call returns.
 */
package com.jalrorex.ui.login

import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.domain.login.TwoFactorActions
import kotlinx.coroutines.withContext

/** Shows a progress dialog while requesting a two-factor token and updates the instructions on success. */
internal class RequestTokenDialog(private val activity: LoginActivity) {
    suspend fun execute() {
        activity.dialogCreator.showProgressDialog(
            activity.context,
            activity.getString(R.string.requesting_token)
        )
        val success = withContext(activity.dispatchers.io) {
            // The typed text is sent with the REQUEST_TOKEN action, an empty third argument, the
            // remembered-device flag and the device name.
            activity.loginApi.requestOrValidateTwoFactorToken(
                activity.loginBinding.requestToken.text.toString(), TwoFactorActions.REQUEST_TOKEN,
                "", activity.is2FADeviceRemembered, activity.deviceUtil.getSystemWithDeviceModelName()
            )
        }
        activity.killDialog()
        // On failure nothing changes, so the request field stays visible.
        if (success) {
            activity.loginBinding.tokenInstructionOne.text = activity.getString(R.string.sms_code)
            activity.loginBinding.requestToken.visibility = View.GONE
        }
    }
}
