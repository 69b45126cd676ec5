package com.jalrorex.ui.login.twofactor

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTwofactorSetupBinding
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.ext.formatToHiddenPhoneNumber
import com.jalrorex.domain.settings.TwoFactorSettings
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.ui.login.LoginActivity
import org.koin.android.ext.android.inject
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class SetupTwoFactorAuthenticationActivity : LoginActivity() {

    private val binding by viewBinding { ActivityTwofactorSetupBinding.inflate(layoutInflater) }

    override val dialogCreator: DialogCreator by inject()

    private var setupUponLogin: Boolean = true  // setting up upon login
    private var existingPhone = ""              // Phone # Bank has on record
    private var newPhone = ""                   // User's updated new phone #

    override fun onCreate(savedInstanceState: Bundle?) {
        isAuthNavigationMode = true
        super.onCreate(savedInstanceState)

        val hasMultipleMerchantAccounts = loginApi.getMerchantAccounts().size > 1
        val isNotTestDrive = !generalApi.isTestDrive
        // Non-short-circuit `and` evaluates every check. A user with several merchant accounts who
        // is not logged in, outside test drive, is sent back to login with the task cleared, so no
        // stale 2FA screen stays on the back stack.
        if (hasMultipleMerchantAccounts and (!loginApi.isUserLoggedIn() and isNotTestDrive)){
            val intent = Intent(this, LoginActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            return
        }

        // The content view is set only after the redirect check, so a finished activity never
        // inflates this layout.
        setContentView(binding.root)

        // Extract obtained phone number from extras
        intent.extras?.also {
            if (it.containsKey("2FAExistingPh")) {
                // The new phone starts equal to the one on file, so an owner who cannot edit the
                // number can still save and continue with it.
                existingPhone = it.getString("2FAExistingPh", "")
                newPhone = existingPhone
            }

            if (it.containsKey("2FAfromlogin")) {   // Setting up upon login flow?
                setupUponLogin = it.getBoolean("2FAfromlogin")
            }
        }

        onBackPressedDispatcher.addCallback {
            onNavigationClick()
        }

        setUpViews()
        setUpListeners()
    }

    private fun updateVisibility() {
        var saveButtonVisibility = View.VISIBLE

        if (existingPhone.isBlank()) {

            binding.numberOnFileLayout.visibility = View.GONE
            binding.editOnPortalNote.visibility = View.GONE

            // With no number on file an owner gets only the no-number error and no way to
            // continue. Other roles may enable 2FA and type a number.
            if (loginApi.isOwnerRoleExistsOnUser) {
                binding.noNumberErrorLL.visibility = View.VISIBLE
                binding.enable2FALayout.visibility = View.GONE
                binding.newNumberET.visibility = View.GONE
                binding.saveContinueButton.visibility = View.GONE
            } else {
                binding.enable2FALayout.visibility = View.VISIBLE
                binding.noNumberErrorLL.visibility = View.GONE

                if (binding.enable2FASwitch.isChecked) {
                    binding.newNumberET.visibility = View.VISIBLE
                    binding.saveContinueButton.visibility = View.VISIBLE
                } else {
                    binding.newNumberET.visibility = View.GONE
                    binding.saveContinueButton.visibility = View.GONE
                }
            }
        } else {

            if (binding.enable2FASwitch.isChecked) {

                // If user is Owner role hide the Number Edit box, show edit notes
                if (loginApi.isOwnerRoleExistsOnUser) {
                    binding.newNumberET.visibility = View.GONE

                    // A blank newPhone hides Save, so setup is never sent without a number.
                    if (newPhone.isBlank()) {
                        binding.numberOnFileLayout.visibility = View.GONE
                        binding.editOnPortalNote.visibility = View.GONE
                        binding.saveContinueButton.visibility = View.GONE
                    } else {
                        binding.numberOnFileLayout.visibility = View.VISIBLE
                        binding.editOnPortalNote.visibility = View.VISIBLE
                        binding.saveContinueButton.visibility = View.VISIBLE
                    }
                } else {
                    if (newPhone.isBlank()) {
                        binding.numberOnFileLayout.visibility = View.GONE
                        binding.editOnPortalNote.visibility = View.GONE
                        binding.saveContinueButton.visibility = View.GONE
                    } else {
                        binding.numberOnFileLayout.visibility = View.VISIBLE
                        binding.editOnPortalNote.visibility = View.GONE
                        binding.saveContinueButton.visibility = View.VISIBLE
                    }

                    binding.newNumberET.visibility = View.VISIBLE
                }
            } else {
                binding.numberOnFileLayout.visibility = View.GONE
                binding.newNumberET.visibility = View.GONE
                binding.editOnPortalNote.visibility = View.GONE
                binding.saveContinueButton.visibility = View.GONE
            }
        }

        // Update the visibility of Save button if setting up 2FA from Settings Screen
        if (!setupUponLogin) {
            saveButtonVisibility = if (settingsApi.twoFAEnabled) {
                // Show button only when phone has changed
                if (newPhone == settingsApi.twoFAMobile) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else { // If 2FA is disabled, show only if it is enabled as current state
                if (binding.enable2FASwitch.isChecked) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            binding.saveContinueButton.visibility = saveButtonVisibility
        }
    }

    /**
     * Handle the back button clicked for this activity
     */
    private fun onNavigationClick() {
        if (setupUponLogin) {
            showSkipSetupDialog()
        } else {
            // Leaving from settings saves before finishing: 2FA stays on only if it was already on
            // and the switch is still checked. Turning the switch on here never enables 2FA by
            // itself, since that needs the token flow.
            lifecycleScope.launch(dispatchers.io) {
                save2FASettings(settingsApi.twoFAEnabled && binding.enable2FASwitch.isChecked,
                    newPhone,
                    null)
                finish()
            }
        }
    }

    /**
     * Set up Click listeners for Views
     */
    private fun setUpListeners() {

        binding.enable2FASwitch.setOnCheckedChangeListener { _, isChecked ->
            setActionIdentifierByState(
                isChecked,
                UserActions.ACTION_ENABLE_2FA,
                UserActions.ACTION_DISABLE_2FA
            )

            updateVisibility()  // Show/hide elements
            // Unchecking during login asks for confirmation, because skipping finishes the login
            // without 2FA.
            if (!isChecked && setupUponLogin) {
                showSkipSetupDialog()   // Skip 2FA warning
            }
        }

        binding.newNumberET.formatAsPhoneNumber {

            // Ignore empty input
            if (it.isBlank()) {
                return@formatAsPhoneNumber
            }

            // Keeps digits and dots only, e.g. "(555) 123-4567" becomes "5551234567".
            val strippedPhoneNumber = it.replace(Regex("[^\\d.]"), "")

            // Check if this new phone number is correct
            if (Validator.validatePhone(strippedPhoneNumber)) {

                // Show a CheckMark indicating phone is validated
                binding.newNumberET.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_mark, 0)

                // Set this new phone as valid phone
                newPhone = strippedPhoneNumber

                // Hide the Update Phone CheckMark ChangeNumber
                binding.checkMarkImageViewExisting.visibility = View.INVISIBLE
            } else {
                // Remove CheckMark indicating phone not validated
                binding.newNumberET.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0)

                // Set the new phone to be same as the Existing Phone number
                newPhone = existingPhone

                // Show the Update Phone CheckMark ChangeNumber
                binding.checkMarkImageViewExisting.visibility = View.VISIBLE
            }

            // Typing any non-blank text shows Save, even when the entry did not validate, until
            // updateVisibility runs again.
            binding.saveContinueButton.visibility = View.VISIBLE
        }

        binding.saveContinueButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_CONTINUE_2FA_SETUP)
            lifecycleScope.launch {
                dialogCreator.showProgressDialog(context,
                    getString(R.string.setting_up))
                // The network call runs on the IO dispatcher while the progress dialog stays up.
                // The dialog is dismissed on the main scope before the result is handled.
                val isSuccessful = async(dispatchers.io) {
                    loginApi.setup2FAuth(newPhone)
                }.await()
                dialogCreator.dismissCurrentDialog()
                handleResponse(isSuccessful)
            }
        }
    }

    /**
     * Set up view with previous settings and text
     */
    private fun setUpViews() {
        binding.toolbar.let {

            if (setupUponLogin) {
                it.setTitle(R.string.action_required)
            } else {
                it.setTitle(R.string.security)
            }

            setSupportActionBar(it)
            it.setNavigationIcon(R.drawable.close_darkblue)     // Set the navBar close icon
            it.setNavigationOnClickListener {
                onNavigationClick()
            }
        }

        binding.twofaSetupNoteTV.setText(R.string.twofa_setup_note)

        // No-Number Error Note setText section
        binding.noNumOnFileErrorTV.setText(Html.fromHtml(getString(R.string.no_number_note_owner, Vault.getPortalAccountURL())))
        binding.noNumOnFileErrorTV.setOnClickListener {
            val intent = Intent(this.baseContext, WebActivity::class.java).putExtra(
                "url",
                Vault.getPortalAccountURL()
            )
            startActivity(intent)
        }

        // Edit on Portal note setText section
        binding.editOnPortalNote.setText(Html.fromHtml(getString(R.string.enter_new_number_2FA_note, Vault.getPortalAccountURL())))
        binding.editOnPortalNote.setOnClickListener {
            val intent = Intent(this.baseContext, WebActivity::class.java).putExtra(
                "url",
                Vault.getPortalAccountURL()
            )
            startActivity(intent)
        }

        // Show the phone number on file with its digits hidden
        binding.existingNumberTV.text = existingPhone.formatToHiddenPhoneNumber()

        // Checking the switch here fires its listener, which records the enable action and
        // refreshes visibility.
        if (!setupUponLogin && settingsApi.twoFAEnabled) {
            binding.enable2FALayout.visibility = View.VISIBLE
            binding.enable2FASwitch.isChecked = true
        }

        // Runs after the switch state is set, so the first layout reflects the stored 2FA state.
        updateVisibility()
    }

    /**
     * This dialog is used to reconfirm your choice of skipping the 2FA setup
     */
    private fun showSkipSetupDialog() {
        dialogCreator.showBasicDialog(this,
            getString(R.string.twofa_setup_label),
            getString(R.string.setup_later_message),
            getString(R.string.continue_lower_case),
            getString(R.string.back),
            false,
            { dialog, _ ->
                appendMappedUserAction(UserActions.ACTION_SKIP_2FA_SETUP)
                dialog.dismiss()
                // Skipping only completes the login in the login flow. From settings the dialog
                // just closes.
                if (setupUponLogin) {
                    processSuccessfulLogin()
                }
            },
            null
        )
    }

    /**
     * Handles response for setup 2FA
     * If request successful, direct the user to enter the OTT
     * else display error provided by server
     */
    fun handleResponse(success: Boolean) {
        if(success){

            // On success the user confirms the one-time token. newPhone and the login-flow flag go
            // along so the next screen can finish the same flow.
            val intent = Intent(this, Validate2FASetupTokenActivity::class.java)
                .putExtra("2FANewPh", newPhone)
                .putExtra("2FAfromlogin", setupUponLogin)
            startActivity(intent)

        } else {
            // On failure the message comes from the last login API response.
            showAlertDialog(getString(R.string.error), loginApi.responseErrorMessage, null)
        }
    }

    /**
     * Stores the given 2FA values, reloads the 2FA settings and saves them to the cloud
     */
    fun save2FASettings(enabled: Boolean?, mobile: String?, forcedEnabled: Boolean?) {
        // A null argument leaves that setting as it is. The merged current values are then
        // reloaded and saved to the cloud in one pass.
        if (enabled != null) {
            settingsApi.setTwoFAEnabled(enabled)
        }
        if (mobile != null) {
            settingsApi.setTwoFAMobile(mobile, loginApi)
        }
        if (forcedEnabled != null) {
            settingsApi.setTwoFAForcedEnabled(forcedEnabled)
        }
        settingsApi.load2FASettings(
            TwoFactorSettings(settingsApi.twoFAEnabled,
                settingsApi.twoFAMobile,
                settingsApi.twoFAForcedEnabled),
            loginApi
        )
        settingsApi.saveToCloud(loginApi)
    }

    /**
     * Set upon login state as true or false
     */
    protected fun setSetupUponLogin(value: Boolean) {
        setupUponLogin = value
    }

    /**
     * Obtain the state in which 2FA Setup was defined
     */
    protected fun isSetupUponLogin() = setupUponLogin
}
