package com.jalrorex.ui.login

import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.domain.login.TwoFactorActions
import kotlinx.coroutines.withContext

/**
 * Validate the 2FA token through the login API. If accepted,
 * process the login sequence. If not accepted, give the user a UI warning.
 */
internal suspend fun LoginActivity.validateToken() {
    dialogCreator.showProgressDialog(
        context,
        getString(R.string.validating)
    )
    // The request runs on the IO dispatcher so the main thread stays free while the progress
    // dialog shows; the result resumes back on the caller's context.
    val isTokenValidated = withContext(dispatchers.io) {
        loginApi.requestOrValidateTwoFactorToken(
            loginBinding.token2FATextInput.text.toString(),
            TwoFactorActions.VALIDATE_TOKEN,
            "",
            loginBinding.rememberDeviceSwitch.isChecked,
            deviceUtil.getSystemWithDeviceModelName(),
        )
    }
    // The dialog is dismissed before either branch so it never stays over the login result or the
    // error.
    killDialog()
    if (isTokenValidated) {
        processSuccessfulLogin()
    } else {
        // Token was rejected: clear the input, show the error and offer a new token
        loginBinding.token2FATextInput.setText("")
        loginBinding.token2FAInputLayout.error =
            getString(R.string.token_validation_error_msg)
        loginBinding.requestToken.visibility = View.VISIBLE
    }
}
