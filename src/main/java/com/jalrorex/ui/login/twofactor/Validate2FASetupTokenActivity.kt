/*
 * Runs the final step of two-factor setup: the user types a received code and can either ask for a
 * new one or submit it for validation. Intent extras supply the target phone number and an
 * optional from-login flag, and onCreate reads them before any listener can fire. Both buttons
 * call loginApi.requestOrValidateTwoFactorToken on the IO dispatcher, then switch to the main
 * dispatcher to update dialogs and messages. On submit, the result is stored through
 * save2FASettings, and success either finishes login or restarts at the settings screen.
 */
package com.jalrorex.ui.login.twofactor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityValidate2fatokenBinding
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.login.TwoFactorActions
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.settings.SettingsActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Validate2FASetupTokenActivity : SetupTwoFactorAuthenticationActivity() {

    private val viewBinding by viewBinding { ActivityValidate2fatokenBinding.inflate(layoutInflater) }

    /**
     * Filled from the "2FANewPh" extra in onCreate and sent as phoneNumber by both resend and
     * submit; a missing extra leaves it empty.
     */
    private var newPhone = ""
    /**
     * The save button is enabled only when the field holds a non-whitespace character. This runs
     * on every text change and once from setUpViews, so the button starts disabled when the field
     * is empty.
     */
    private fun updateSaveButtonState() {
        viewBinding.saveContinueButton.isEnabled =
            viewBinding.token2FAET.text.isNotBlank()
    }

    /**
     * Sets up the token field watcher and the resend and submit buttons.
     */
    private fun setUpListeners() {
        with(viewBinding) {
            token2FAET.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    updateSaveButtonState()
                }

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }
            })

            // Resend uses the REQUEST_PHONE action but still passes whatever is in the code field,
            // so that value may be empty.
            resendToken.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_RESEND_CODE)
                dialogCreator.showProgressDialog(
                    context,
                    getString(R.string.requesting_token)
                )
                // The request runs off the main thread, and its result is handed back through a
                // nested main-dispatcher launch because the dialog and snackbar touch views.
                lifecycleScope.launch(dispatchers.io) {
                    val succeeded = loginApi.requestOrValidateTwoFactorToken(
                        token = token2FAET.text.toString(),
                        action = TwoFactorActions.REQUEST_PHONE,
                        phoneNumber = newPhone,
                        userRemember = rememberDeviceSwitch.isChecked,
                        deviceName = deviceUtil.getSystemWithDeviceModelName()
                    )
                    lifecycleScope.launch(dispatchers.main) {
                        killDialog()
                        if (!succeeded) showSnackBarMessageLong(loginApi.responseErrorMessage)
                    }
                }
            }

            saveContinueButton.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_2FA_SUBMIT_CODE)
                // Both user actions are logged before the blank check, so they are recorded even
                // when that check stops the submit.
                if (rememberDeviceSwitch.isChecked) appendMappedUserAction(UserActions.ACTION_ENABLE_2FA_REMEMBER_DEVICE)
                // This repeats the enabled-state rule as a guard: blank input shows an inline
                // error and sends nothing, and a non-blank input clears any earlier error.
                if (token2FAET.text.isBlank()) {
                    token2FAET.error = getString(R.string.enter_code)
                    return@setOnClickListener
                } else token2FAET.error = null
                dialogCreator.showProgressDialog(
                    context,
                    getString(R.string.validating)
                )
                lifecycleScope.launch(dispatchers.io) {
                    val succeeded = loginApi.requestOrValidateTwoFactorToken(
                        token = token2FAET.text.toString(),
                        action = TwoFactorActions.VALIDATE_TOKEN,
                        phoneNumber = newPhone,
                        userRemember = rememberDeviceSwitch.isChecked,
                        deviceName = deviceUtil.getSystemWithDeviceModelName()
                    )
                    lifecycleScope.launch(dispatchers.main) {
                        dialogCreator.dismissCurrentDialog()
                        // On failure, 2FA is stored as disabled, the field is cleared so the user
                        // must type a new code, and the server's error message is shown briefly.
                        if (!succeeded) {
                            withContext(dispatchers.io) {
                                save2FASettings(
                                    enabled = false,
                                    mobile = null,
                                    forcedEnabled = null
                                )
                            }
                            token2FAET.setText("")
                            showSnackBarMessageShort(loginApi.responseErrorMessage)
                        } else {
                            // The save runs on IO and finishes before the UI continues, so the
                            // next screen sees 2FA stored as enabled.
                            withContext(dispatchers.io) {
                                save2FASettings(
                                    enabled = true,
                                    mobile = null,
                                    forcedEnabled = null
                                )
                            }
                            // The flag comes from the "2FAfromlogin" extra: setup started during
                            // login goes on to finish the login, and otherwise the user returns to
                            // settings.
                            if (isSetupUponLogin()) {
                                processSuccessfulLogin()
                            } else {
                                val intent = Intent(
                                    this@Validate2FASetupTokenActivity,
                                    SettingsActivity::class.java
                                )
                                // With FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK the settings screen starts a
                                // fresh task and this setup flow cannot be reached with Back.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setUpViews() {
        with(viewBinding) {
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            toolbar.setNavigationOnClickListener { finish() }
            updateSaveButtonState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        // The flag is only set when the key is present; otherwise the base class keeps its own
        // value.
        intent.extras?.let { extras ->
            newPhone = extras.getString("2FANewPh", "")
            if (extras.containsKey("2FAfromlogin")) setSetupUponLogin(
                value = extras.getBoolean("2FAfromlogin")
            )
        }
        // Views are set up before listeners, so the initial button state is applied before any
        // text-change callback.
        setUpViews()
        setUpListeners()
    }
}
