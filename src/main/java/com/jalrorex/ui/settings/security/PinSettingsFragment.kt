/*
 * Shows and edits the app's PIN lock settings: the PIN switch, its timeout choice, PIN reset and,
 * on devices that support it, an employee passcode switch with its own reset. onViewCreated first
 * reads the current state off the main thread and fills in the views, and only then attaches the
 * listeners. Listener changes write to mSettingsApi or mGeneralApi, or open PinActivity. While the
 * fragment is resumed, a settings change listener keeps the PIN switch in step with PIN_ENABLED
 * changes made elsewhere, and a cancelled PIN setup turns the switch back off.
 */
package com.jalrorex.ui.settings.security

import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentPinSettingsBinding
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.user.GetEmployeeSettingsResult
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinResult
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.Consts
import com.jalrorex.util.DeviceUtil
import java.math.BigDecimal
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class PinSettingsFragment : BaseFragment() {
    private val binding by viewBinding(FragmentPinSettingsBinding::bind)
    private val deviceUtil by inject<DeviceUtil>()
    private val userRepository: UserRepository by inject()
    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * These are indices of the pinRadioGroup children, and the chosen one is stored as
     * mGeneralApi.pinSelection. The layout's radio button order must match them, or loadPinState
     * will re-check the wrong option. requestCodeDefault equals requestCodeZero, which is the
     * first child.
     */
    companion object {
        private const val requestCodeZero = 0
        private const val requestCodeOne = 1
        private const val requestCodeTwo = 2
        private const val requestCodeThree = 3
        private const val requestCodeFour = 4
        private const val requestCodeFive = 5
        private const val requestCodeSix = 6
        private const val requestCodeSeven = 7
        private const val requestCodeEight = 8
        private const val requestCodeDefault = 0
    }

    // a cancelled PIN setup turns the PIN switch back off
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_CANCELED) {
            // The switch listener is already attached by the time this runs, so unchecking here
            // also stores setPinEnabled(false) and hides the PIN views.
            binding.enablePINSwitch.isChecked = false
        }
    }

    /**
     * Fetches employee settings on the IO dispatcher. A Success also caches the user's first and
     * last name on loginApi and yields hasFrictionlessPin. A Failure, or no current user, yields
     * false.
     */
    private suspend fun loadPinState() {
        val pinFrictionlessEnabled = withContext(dispatchers.io) {
            fetchEmployeeSettings()?.let {
                if (it is GetEmployeeSettingsResult.Success) {
                    loginApi.currentUserFirstName = it.settings.firstName
                    loginApi.currentUserLastName = it.settings.lastName
                    return@withContext it.settings.hasFrictionlessPin
                } else {
                    return@withContext false
                }
            }
            // Reached only when fetchEmployeeSettings returned null, because both branches inside
            // let return.
            return@withContext false
        }
        val pin = withContext(dispatchers.io) {
            mSettingsApi.getPin(loginApi.currentUser)
        }
        val isEnabled = mSettingsApi.pinEnabled && pin.isNotNullAndNotEmpty()
        withContext(dispatchers.main) {
            // This runs before the listeners exist, so checking a button here writes no timeout
            // and logs no action. If the saved index is past the last child, getChildAt gives null
            // and nothing is checked. The catch falls back to the first child only when the lookup
            // throws.
            try {
                (binding.pinRadioGroup.getChildAt(mGeneralApi.pinSelection) as? RadioButton)
                    ?.isChecked = true
            } catch (e: Exception) {
                (binding.pinRadioGroup.getChildAt(requestCodeDefault) as RadioButton)
                    .isChecked = true
            }
            binding.enablePINSwitch.isChecked = isEnabled
            binding.pinRadioGroup.visibility = if (isEnabled) View.VISIBLE else View.GONE
            binding.timeoutTextView.visibility = if (isEnabled) View.VISIBLE else View.GONE
            binding.resetPinButton.visibility = if (isEnabled) View.VISIBLE else View.GONE
            binding.enableEmployeePasscodeSwitch.isChecked = pinFrictionlessEnabled
            // On other devices the employee passcode views keep whatever visibility the layout
            // gives them.
            if (deviceUtil.isFrictionlessCapableDevice()) {
                showEmployeePasscodeViews()
            }
        }
    }


    private fun showEmployeePasscodeViews() {
        binding.enableEmployeePasscodeLayout.visibility = View.VISIBLE
        binding.dividingLine.visibility = View.VISIBLE
        binding.resetPasscode.visibility = View.VISIBLE
    }

    /**
     * Disables the employee passcode by sending "-1" as the new value for the current user's
     * nabPk. It returns the error message on Failure. It returns null on Success, on any other
     * result, and when there is no current user, so the caller shows the success text in all of
     * those cases.
     */
    private suspend fun disableEmployeePasscode(): String? {
        return withContext(dispatchers.io) {
            // Koin resolves the use case lazily, on its first use inside this call.
            val usecase: UpdateFrictionlessPinUseCase by inject()
            val result = loginApi.currentUser?.let {
                usecase.run(UpdateFrictionlessPinUseCase.UpdateFrictionlessPinParams(it.nabPk.toString(), "-1"))
            }
            return@withContext when (result) {
                is UpdateFrictionlessPinResult.Success -> {
                    NABLog.d("pin", " employee passcode disabled successfully")
                    null
                }
                is UpdateFrictionlessPinResult.Failure -> {
                    NABLog.d("pin", " disabling employee passcode failed")
                    result.error.message
                }
                else -> {
                    NABLog.d("pin", " disabling employee passcode result unknown")
                    null
                }
            }
        }
    }

    private fun disableEmployeePasscodeAndNotify() {
        // Nothing is launched or logged once the activity is gone or the fragment is detached.
        if (isActivityAlive() && !isDetached()) {
            lifecycleScope.launch {
                appendMappedUserAction(UserActions.ACTION_DISABLE_EMPLOYEE_PIN)
                val message = disableEmployeePasscode()
                    ?: getString(R.string.employee_passcode_disabled_successfully)
                showSnackBarMessage(message)
            }
        }
    }
    

    /**
     * Returns null without a request when no user is logged in. Otherwise it logs the outcome and
     * returns the repository result unchanged.
     */
    private suspend fun fetchEmployeeSettings(): GetEmployeeSettingsResult? {
        return loginApi.currentUser
            ?.let{ currentUser ->
                userRepository.getEmployeeSettings(currentUser.nabPk.toString())
            }
            ?.also { result ->
                if (result is GetEmployeeSettingsResult.Success) {
                    NABLog.d("pin", "got employee frictionless settings successfully")
                }
                if (result is GetEmployeeSettingsResult.Failure) {
                    NABLog.d("pin", "failed to get employee frictionless settings")
                }
            }
    }

    private fun setUpListeners() {
        // Handles the user toggling PIN protection. It logs the enable or disable action, sets the
        // views to match, then stores the flag off the main thread.
        binding.enablePINSwitch.setOnCheckedChangeListener { _, isChecked ->
            setActionIdentifierByState(
                isChecked,
                UserActions.ACTION_ENABLE_PIN,
                UserActions.ACTION_DISABLE_PIN,
            )
            // Setting the same checked value does not fire this listener again, because the switch
            // only notifies on a real change.
            binding.enablePINSwitch.isChecked = isChecked
            binding.pinRadioGroup.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.timeoutTextView.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.resetPinButton.visibility = if (isChecked) View.VISIBLE else View.GONE
            // dividingLine2 is only toggled here. loadPinState and the PIN_ENABLED handler leave
            // it as it is.
            binding.dividingLine2.visibility = if (isChecked) View.VISIBLE else View.GONE
            // setPinEnabled can trigger onSettingChange with PIN_ENABLED. With the flag on and no
            // PIN stored, that handler returns early, so the switch stays on while PinActivity
            // opens.
            lifecycleScope.launch (dispatchers.io) {
                mSettingsApi.setPinEnabled(isChecked)

                // if pin is enabled but none is set yet, ask the user to create one
                if (isChecked) {
                    val pin = mSettingsApi.getPin(
                        loginApi.currentUser
                    )
                    // With no PIN yet, PinActivity opens on the main thread in access mode 0
                    // through resultLauncher. A cancel there turns the switch back off.
                    if (pin.isNullOrEmpty()) {
                        withContext(dispatchers.main) {
                            val intent = Intent(
                                activity,
                                PinActivity::class.java,
                            ).putExtra("accessMode",
                                0, )
                            .putExtra("fromPinSettingsNoReset", true,)
                            resultLauncher.launch(intent)
                        }
                    }
                }
            }
        }

        binding.pinRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            appendMappedUserAction(UserActions.ACTION_CHANGE_PIN_TIMEOUT)
            // Maps the checked button to a timeout in milliseconds and its child index. For
            // example, thirtySecondsRadio gives Consts.ThirtySecondsInMili and index 1. Index 1 is
            // saved as pinSelection, so the next loadPinState re-checks child 1. Any unlisted id
            // falls through to 24 hours with index 8.
            val (timeout, index) = when (checkedId) {
                R.id.immediateRadioButton -> BigDecimal.ZERO to requestCodeZero
                R.id.thirtySecondsRadio -> Consts.ThirtySecondsInMili to requestCodeOne
                R.id.oneMinuteRadio -> Consts.OneMinuteInMili to requestCodeTwo
                R.id.fiveMinutesRadio -> Consts.FiveMinutesInMili to requestCodeThree
                R.id.thirtyMinutesRadio -> Consts.ThirtyMinutesInMili to requestCodeFour
                R.id.oneHourRadio -> Consts.OneHourInMili to requestCodeFive
                R.id.fourHoursRadio -> Consts.FourHoursInMili to requestCodeSix
                R.id.twelveHoursRadio -> Consts.TwelveHoursInMili to requestCodeSeven
                else -> Consts.TwentyFourHoursInMili to requestCodeEight
            }
            mSettingsApi.setPinTimeout(timeout)
            mGeneralApi.pinSelection = index
        }

        binding.resetPinButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_RESET_PIN)
            // Test drive mode only shows a "not available" message instead of opening the reset
            // screen.
            if (mGeneralApi.isTestDrive) {
                showSnackBarMessage(R.string.feature_not_available)
            } else {
                startActivity(Intent(activity, PinActivity::class.java).putExtra("resetPin", true),)
            }
        }
        // This listener is attached after loadPinState sets the initial value, so it reacts only
        // to user toggles. Turning the switch on opens PinActivity to create a passcode, with its
        // skip button hidden. Turning it off calls the remote disable and shows its message.
        binding.enableEmployeePasscodeSwitch.setOnCheckedChangeListener { _, b ->
            binding.dividingLine.visibility = if (b) View.VISIBLE else View.GONE
            binding.resetPasscode.visibility = if (b) View.VISIBLE else View.GONE
            if (b) {
                appendMappedUserAction(UserActions.ACTION_CREATE_EMPLOYEE_PIN)
                startActivity(
                    Intent(requireContext(), PinActivity::class.java)
                        .putExtra("createEmployeePasscode", true)
                        .putExtra("hideSkipSetupButton", true)
                        .putExtra("fromPinSettingsNoReset", true)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            } else {
                disableEmployeePasscodeAndNotify()
            }
        }
        // Reset uses the same create-passcode screen and extras as turning the switch on.
        binding.resetPasscode.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_RESET_EMPLOYEE_PIN)
            startActivity(
                Intent(requireContext(), PinActivity::class.java)
                    .putExtra("createEmployeePasscode", true)
                    .putExtra("hideSkipSetupButton", true)
                    .putExtra("fromPinSettingsNoReset", true)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // This local binding shadows the delegated property, which binds later to the returned
        // root view.
        val binding = FragmentPinSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing the listener means setting changes made while the fragment is paused do not touch
     * its views.
     */
    override fun onPause() {
        super.onPause()
        // remove settings change listener
        mSettingsApi.setOnSettingChangeListener(null)
    }

    /**
     * The listener is registered again on every resume, so it is active only while the fragment is
     * in the foreground.
     */
    override fun onResume() {
        super.onResume()
        // set settings change listener
        mSettingsApi.setOnSettingChangeListener(object : OnSettingChangeListener {
            override fun onSettingChange(key: SettingKey?) {
                // The update runs on the main dispatcher because it touches views. Here getPin is
                // also called on the main thread, unlike in loadPinState.
                lifecycleScope.launch(dispatchers.main) {
                    if (requireActivity() != null) {
                        // check which setting changed
                        when (key) {
                            // Applies the same rule as loadPinState: the switch is on only if the
                            // flag is set and a PIN is stored. A set flag with no PIN yet means
                            // setup is in progress, so the views are left as they are. Other keys
                            // are ignored.
                            SettingKey.PIN_ENABLED -> {
                                val pin = mSettingsApi.getPin(loginApi.currentUser)
                                if (mSettingsApi.pinEnabled && pin.isNullOrEmpty()) return@launch
                                val isEnabled = mSettingsApi.pinEnabled && pin.isNullOrEmpty().not()
                                binding.enablePINSwitch.isChecked = isEnabled
                                binding.pinRadioGroup.visibility =
                                    if (isEnabled) View.VISIBLE else View.GONE
                                binding.timeoutTextView.visibility =
                                    if (isEnabled) View.VISIBLE else View.GONE
                                binding.resetPinButton.visibility =
                                    if (isEnabled) View.VISIBLE else View.GONE
                            }
                            else -> {}
                        }
                    }
                }
            }
            // The tax callbacks are part of the listener interface and do nothing on this screen.
            override fun onTaxAutoDisabled() {

            }

            override fun onTaxAutoEnabled() {

            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // update ui and listeners based on settings
        lifecycleScope.launch (dispatchers.main) {
            loadPinState()
            // Listeners are attached only after loadPinState finishes. The initial checked states
            // therefore store no settings, log no user actions and open no PinActivity.
            setUpListeners()
        }
    }
}
