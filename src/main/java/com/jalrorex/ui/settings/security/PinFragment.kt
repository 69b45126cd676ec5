/*
 * Runs a four-digit keypad for device PINs and employee passcodes. It collects digits, shows
 * progress on four tinted dots, and checks the entry against the current PinMode once the fourth
 * digit arrives. Flags set by the host before the fragment is attached pick the starting mode in
 * onCreate and configureMode. checkPin then moves between NEW, CONFIRM, UNLOCK, RESET and the
 * other modes, or finishes the activity. Device PINs are read and written through mSettingsApi,
 * while employee passcodes go through a use case or UserRepository on the IO dispatcher. Login
 * outcomes are reported as the "enterEmployeePasscode" fragment result, and wrong entries are
 * counted in a companion field shared by every instance.
 */
package com.jalrorex.ui.settings.security

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.PinScreenBinding
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.util.JWTManager
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.user.LoginFrictionlessPinResult
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinResult
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.PinMode
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.login.TranslucentSyncActivity
import com.jalrorex.transaction.EmptyEvent
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.util.Extensions
import com.jalrorex.util.showConfirmLogoutDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.getDefaultScope

class PinFragment : BaseFragment() {

    /**
     * Binds to the root that onCreateView returns; the binding inflated there is used only to
     * produce that root, so all later view access goes through this property.
     */
    private val binding by viewBinding(PinScreenBinding::bind)

    /**
     * Resolved from the Koin default scope on first use, not when the fragment is created.
     */
    private val lockHandler: ILockHandler by lazy {
        getDefaultScope().get()
    }

    private val dispatchers: CoroutineDispatchers by lazy {
        getDefaultScope().get()
    }

    private val jwtManager: JWTManager by lazy { getDefaultScope().get() }

    private val credentialManager: PACredentialManager by lazy { getDefaultScope().get() }

    /**
     * Public flags that the creator sets before the fragment is added. They are not written to the
     * saved state, so a fragment rebuilt by the system starts with them all false.
     */
    var promptFrictionless: Boolean = false
    var fromSwitchUser: Boolean = false
    var fromSellActivity: Boolean = false
    var fromPinSettingsNoReset: Boolean = false
    var fromPrinterSettings: Boolean = false
    var fromTimeOut: Boolean = false
    var pinReset: Boolean = false
    var newFromPrinterSettings: Boolean = false
    var useCashDrawer: Boolean = false
    var forCashDrawer: Boolean = false
    var createEmployeePasscode: Boolean = false
    var enterEmployeePasscode: Boolean = false
    var hideSkipSetupButton: Boolean = false

    /**
     * Once true, a confirmed new PIN ends through finishWithResult instead of onPinSuccess, so the
     * sync activity is not started.
     */
    private var pinVerified = false

    /**
     * The three colors stay 0 until loadColors runs in onCreate.
     */
    @ColorInt
    private var darkGrayColor = 0

    @ColorInt
    private var notSelectedColor = 0

    @ColorInt
    private var errorColor = 0

    /**
     * Digits typed so far, stored as a string of at most PIN_LENGTH characters.
     */
    private var enteredPin = EMPTY_STRING
    /**
     * The entry from the NEW step, kept so the CONFIRM step can compare the second entry against
     * it.
     */
    private var firstPin = EMPTY_STRING
    /**
     * Null means no mode has been chosen yet; checkPin then falls into its else branch and ignores
     * the entry.
     */
    private var pinMode: PinMode? = null
    /**
     * Set only in the fresh-start branch of onCreate, so after a restore it stays false.
     */
    private var employeePasscodeMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadColors()
        when {
            savedInstanceState != null -> {
                // Restores a partly typed device PIN. Employee entries are never saved, so for
                // them this yields the empty default.
                enteredPin = savedInstanceState.getString(PIN_KEY, EMPTY_STRING)
                pinMode = BundleCompat.getSerializable(savedInstanceState, ENTRY_MODE_KEY, PinMode::class.java)
            }
            else -> {
                employeePasscodeMode = enterEmployeePasscode || createEmployeePasscode
                if (pinReset) {
                    if (!employeePasscodeMode) {
                        // Preloads the stored device PIN, or an empty string if there is none.
                        // switchToReset later clears the entry before any digit is typed.
                        enteredPin = mSettingsApi.getPin(loginApi.currentUser) ?: EMPTY_STRING
                    }
                    pinMode = PinMode.RESET
                }
            }
        }
        NABLog.d(TAG, "Pin Fragment create employee pin: $createEmployeePasscode")
        NABLog.d(TAG, "Pin Fragment update employee pin: $enterEmployeePasscode")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The returned root is the view that the binding property binds to.
        val binder = PinScreenBinding.inflate(inflater, container, false)
        return binder.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Employee passcode digits are kept out of the saved state; only a partly typed device PIN
        // is written.
        if (!employeePasscodeMode) outState.putString(PIN_KEY, enteredPin)
        outState.putSerializable(ENTRY_MODE_KEY, pinMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // configureMode must run after setupViews because it overrides the default button
        // visibility for each mode.
        setupViews()
        bindListeners()
        configureMode()
    }

    private fun setupViews() {
        with(binding) {
            root.setBackgroundColor(Color.WHITE)
            logOutButton.visibility = View.VISIBLE
            // Skip is hidden when the host asks for it and in the reset and settings flows.
            skipSetupButton.visibility = if(hideSkipSetupButton || pinReset || fromPinSettingsNoReset) View.GONE else View.VISIBLE
            back.visibility = if (pinReset || fromPinSettingsNoReset) View.VISIBLE else View.GONE

            // If both employee flags are set, the enter layout wins.
            if (enterEmployeePasscode) {
                showEnterEmployeeLayout()
            } else if (createEmployeePasscode) {
                showCreateEmployeeLayout()
            }
        }
    }

    private fun bindListeners() {
        with(binding) {
            logOutButton.setOnClickListener {
                dialogCreator.showConfirmLogoutDialog(requireActivity(), mGeneralApi.isTestDrive)
            }
            skipSetupButton.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_SKIP_PIN_SETUP)
                // For device PINs, skipping unlocks, records the choice, turns off auto-lock and
                // clears the stored PIN asynchronously on the IO dispatcher. For employee
                // passcodes it only navigates.
                if (!employeePasscodeMode) {
                    PinActivity.unlock()
                    mGeneralApi.isSkipPinSetupSelected = true
                    lockHandler.setAutoLock(false)
                    mSettingsApi.doResetSecurityPinAsync(loginApi, dispatchers.io)
                }
                when {
                    promptFrictionless -> replaceWithNewFragment()
                    fromPinSettingsNoReset -> sendDismissedResult()
                    else -> {
                        requireActivity().setResult(SECURITY_FINISHED)
                        requireActivity().finish()
                        EventBus.getDefault().post(EmptyEvent(true))
                        startActivity(
                            Intent(activity, TranslucentSyncActivity::class.java).setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )
                        )
                    }
                }
            }
            pinClear.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_CLEAR_PIN)
                clearEntry()
            }
            back.setOnClickListener {
                // During employee login that is not a user switch, back reports a dismissal to the
                // listener instead of closing the activity.
                if (pinMode == PinMode.LOGIN && !fromSwitchUser) {
                    sendDismissedResult()
                } else {
                    requireActivity().finish()
                }
            }
            with(numPad) {
                // Each key appends its own digit value; see appendDigit for the length limit.
                pin1.setOnClickListener { appendDigit(DIGIT_ONE_KEY) }
                pin2.setOnClickListener { appendDigit(DIGIT_TWO_KEY) }
                pin3.setOnClickListener { appendDigit(DIGIT_THREE_KEY) }
                pin4.setOnClickListener { appendDigit(DIGIT_FOUR_KEY) }
                pin5.setOnClickListener { appendDigit(DIGIT_FIVE_KEY) }
                pin6.setOnClickListener { appendDigit(DIGIT_SIX_KEY) }
                pin7.setOnClickListener { appendDigit(DIGIT_SEVEN_KEY) }
                pin8.setOnClickListener { appendDigit(DIGIT_EIGHT_KEY) }
                pin9.setOnClickListener { appendDigit(DIGIT_NINE_KEY) }
                pin0.setOnClickListener { appendDigit(DIGIT_ZERO_KEY) }
                pinDelete.setOnClickListener { deleteLastDigit() }
            }
        }
    }

    /**
     * Sends success false and dismissed true under the shared result key.
     */
    private fun sendDismissedResult() {
        setFragmentResult(
            "enterEmployeePasscode",
            bundleOf(
                "enterEmployeePasscodeSuccess" to false,
                "enterEmployeePasscodeDismissed" to true
            )
        )
    }

    private fun configureMode() {
        // Entering an employee passcode forces LOGIN first. For an unsecured user, the LOGIN
        // branch below then leaves the mode as it is.
        if (enterEmployeePasscode) {
            pinMode = PinMode.LOGIN
        }
        when {
            // A RESET chosen in onCreate takes priority over the secured checks.
            pinMode == PinMode.RESET -> switchToReset()
            // For a secured user the order is drawer, then printer, then plain unlock, then new
            // PIN. A secured user in employee login with fromSwitchUser set matches none of these
            // and stays in LOGIN.
            mSettingsApi.isSecured(loginApi.currentUser) -> {
                when {
                    useCashDrawer -> {
                        // setMode makes logout visible, so the buttons are hidden after it, not
                        // before.
                        setMode(PinMode.USE_DRAWER)
                        binding.logOutButton.visibility = View.GONE
                        binding.skipSetupButton.visibility = View.GONE
                    }
                    fromPrinterSettings -> {
                        binding.skipSetupButton.visibility = View.GONE
                        setMode(PinMode.PRINTER_SETTINGS)
                    }
                    (activity as? PinActivity)?.accessMode == 0 && !employeePasscodeMode -> {
                        setMode(PinMode.UNLOCK)
                    }
                    !fromSwitchUser -> {
                        switchToNew(employeePasscodeMode)
                    }
                }
            }
            pinMode == PinMode.LOGIN -> Unit
            else -> switchToNew(employeePasscodeMode)
        }
    }

    /**
     * Needs a context, so it can only run once the fragment is attached, as it is in onCreate.
     */
    private fun loadColors() {
        darkGrayColor = ContextCompat.getColor(requireContext(), R.color.dark_gray)
        notSelectedColor = ContextCompat.getColor(requireContext(), R.color.pin_not_selected)
        errorColor = ContextCompat.getColor(requireContext(), R.color.red)
    }

    /**
     * Used to skip saving and messages when the fragment has left the screen during the verify
     * delay or a save.
     */
    private fun isAttachedToActivity(): Boolean = isVisible && activity != null

    private fun appendDigit(digit: Int) {
        // Taps beyond four digits are dropped, including taps in the 100 ms before checkPin runs.
        // For example, a fifth tap after "1234" leaves the entry unchanged.
        if (enteredPin.length < PIN_LENGTH) {
            enteredPin += digit
            refreshDots()
            if (enteredPin.length >= PIN_LENGTH) {
                // The delay lets the fourth dot draw before checkPin clears or replaces the entry.
                binding.root.postDelayed({ checkPin() }, VERIFY_DELAY_MS)
            }
        }
    }

    private fun deleteLastDigit() {
        if (enteredPin.isNotEmpty()) {
            enteredPin = enteredPin.dropLast(1)
            refreshDots()
        }
    }

    /**
     * Maps the entry length to filled dots. For example, length 2 calls updateDots(2), which fills
     * dots one and two. Length 4 tints only the fourth dot because the first three were filled at
     * length 3.
     */
    private fun refreshDots() {
        when {
            enteredPin.isEmpty() -> resetDots()
            enteredPin.length == 1 -> updateDots(DIGIT_ONE_PAD)
            enteredPin.length == 2 -> updateDots(DIGIT_TWO_PAD)
            enteredPin.length == 3 -> updateDots(DIGIT_THREE_PAD)
            enteredPin.length == PIN_LENGTH -> tintDot(binding.pinEntry4, darkGrayColor)
            else -> resetDots()
        }
    }

    private fun resetDots() = updateDots(DIGIT_ZERO_KEY)

    /**
     * Dot k is dark when count is greater than k minus 1. For example, count 3 fills dots one to
     * three and leaves dot four grey.
     */
    private fun updateDots(count: Int) {
        with(binding) {
            tintDot(pinEntry1, if (count > DIGIT_ZERO_KEY) darkGrayColor else notSelectedColor)
            tintDot(pinEntry2, if (count > DIGIT_ONE_KEY) darkGrayColor else notSelectedColor)
            tintDot(pinEntry3, if (count > DIGIT_TWO_KEY) darkGrayColor else notSelectedColor)
            tintDot(pinEntry4, if (count > DIGIT_THREE_KEY) darkGrayColor else notSelectedColor)
        }
    }

    /**
     * mutate() gives this view its own drawable state, so the tint does not spread to other views
     * sharing the drawable. Drawables that are not a GradientDrawable are left untouched.
     */
    private fun tintDot(view: android.widget.ImageView, color: Int) {
        (view.drawable?.mutate() as? GradientDrawable)?.run {
            setColor(color)
            invalidateSelf()
        }
    }

    /**
     * Called after failedAttempts is incremented and the entry is cleared, so the dots turn red
     * after clearEntry has reset them to grey.
     */
    private fun updateDotsAndLock(isEmployeePin: Boolean) {
        with(binding) {
            tintDot(pinEntry1, errorColor)
            tintDot(pinEntry2, errorColor)
            tintDot(pinEntry3, errorColor)
            tintDot(pinEntry4, errorColor)
        }
        // The warning appears only on exactly the second failure.
        if (failedAttempts == LOCKOUT_WARNING_ATTEMPT) {
            showSnackBarMessage(R.string.lock_pin_toast)
        }
        // Too many wrong entries: drop the stored credentials and force a new login
        if (failedAttempts > 2) {
            failedAttempts = 0
            pinMode = PinMode.NEW
            val message = if (isEmployeePin) {
                getString(R.string.employee_passcode_fail)
            } else {
                getString(R.string.pin_fail)
            }
            if (!isEmployeePin) {
                mSettingsApi.resetSecurity(loginApi.currentUser)
            }
            loginApi.storeUserCredentials(null, null)
            dialogCreator.showBasicDialog(requireActivity(), message, false) { _, _ ->
                Extensions.logout(requireActivity(), false)
                startActivity(Intent(activity, LoginActivity::class.java))
                requireActivity().finish()
            }
        }
    }

    private fun checkPin() {
        val isEmployeePin = employeePasscodeMode
        // Employee passcodes have no local copy, so storedPin is null and an employee entry in
        // UNLOCK or RESET always takes the first branch below.
        val storedPin = if (isEmployeePin) {
            null
        } else {
            mSettingsApi.getPin(loginApi.currentUser)
        }

        when (pinMode) {
            PinMode.UNLOCK, PinMode.RESET -> {
                // With no device PIN stored, the entry is treated as a new PIN that still needs
                // confirming.
                if (storedPin.isNullOrEmpty()) {
                    firstPin = enteredPin
                    switchToConfirm(isEmployeePin)
                } else if (isEmployeePin || storedPin != enteredPin) {
                    failedAttempts++
                    clearEntry()
                    updateDotsAndLock(isEmployeePin)
                } else if (pinMode == PinMode.UNLOCK) {
                    failedAttempts = 0
                    PinActivity.unlock()
                    // A prior verification or a timeout unlock just finishes with a result; other
                    // unlocks go through onPinSuccess, which also starts the sync activity.
                    if (pinVerified || fromTimeOut) {
                        finishWithResult(useDrawer = false, fromPrinter = false, isEmployeePin)
                    } else {
                        onPinSuccess(isEmployeePin)
                    }
                    if (fromTimeOut) {
                        EventBus.getDefault().post(EmptyEvent(true))
                    }
                } else {
                    pinVerified = true
                    switchToNew(isEmployeePin)
                }
            }
            PinMode.PRINTER_SETTINGS, PinMode.USE_DRAWER -> {
                // A null storedPin never equals a four-digit entry, so it counts as a failure. A
                // correct PIN in either mode finishes with useDrawer set to true.
                if (isEmployeePin || storedPin != enteredPin) {
                    failedAttempts++
                    clearEntry()
                    updateDotsAndLock(isEmployeePin)
                } else {
                    failedAttempts = 0
                    PinActivity.unlock()
                    finishWithResult(useDrawer = true, fromPrinter = false, isEmployeePin)
                }
            }
            PinMode.CONFIRM -> {
                // Launched on lifecycleScope because savePin may suspend; the work is cancelled if
                // the fragment is destroyed.
                lifecycleScope.launch {
                    // A mismatch, or a fragment that is no longer visible, both end in
                    // onPinMismatch.
                    if (enteredPin == firstPin && isAttachedToActivity()) {
                        val saved = savePin(firstPin, isEmployeePin)
                        // Only a failed employee passcode creation returns to NEW and redraws the
                        // create layout on the main dispatcher.
                        if (createEmployeePasscode && !saved) {
                            clearEntry()
                            pinMode = PinMode.NEW
                            withContext(dispatchers.main) {
                                showCreateEmployeeLayout()
                            }
                            return@launch
                        } else {
                            confirmAttempts = 0
                            // After a save the order is: verified or timeout finishes with a
                            // result, a new PIN from printer settings finishes with fromPrinter
                            // set, and anything else goes to onPinSuccess.
                            if (pinVerified || fromTimeOut) {
                                finishWithResult(useDrawer = false, fromPrinter = false, isEmployeePin)
                                if (fromTimeOut) {
                                    EventBus.getDefault().post(EmptyEvent(true))
                                }
                            } else if (newFromPrinterSettings) {
                                finishWithResult(useDrawer = false, fromPrinter = true, isEmployeePin)
                            } else {
                                onPinSuccess(isEmployeePin)
                            }
                        }
                    } else {
                        onPinMismatch()
                    }
                }
            }
            PinMode.NEW -> {
                // The first entry is kept and the user is asked to type it again.
                firstPin = enteredPin
                switchToConfirm(isEmployeePin)
            }
            PinMode.LOGIN -> {
                lifecycleScope.launch {
                    // The processing dialog covers the whole network call and is closed below for
                    // both outcomes.
                    showProcessingDialog(R.string.logging_in)
                    val loginResult = loginWithEmployeePasscode(enteredPin)
                    when (loginResult) {
                        is LoginFrictionlessPinResult.Failure -> {
                            handleLoginFailure(fromSwitchUser, loginResult)
                        }
                        is LoginFrictionlessPinResult.Success -> {
                            failedAttempts = 0
                            // The token and passcode are stored on the IO dispatcher before the
                            // success result is sent.
                            withContext(dispatchers.io) {
                                jwtManager.storeLoginJWT(loginResult.token)
                                credentialManager.storePasscode(enteredPin)
                            }
                            setFragmentResult(
                                "enterEmployeePasscode",
                                bundleOf(
                                    "enterEmployeePasscodeSuccess" to true,
                                )
                            )
                        }
                    }
                    closeProgressDialog()
                }
            }
            else -> Unit
        }
    }

    private fun handleLoginFailure(switchingUser: Boolean, loginResult: LoginFrictionlessPinResult.Failure) {
        // A 403 returns silently: nothing is counted, no result is sent, and the entry is not
        // cleared.
        if (loginResult.code == 403) return
        if (switchingUser) {
            failedAttempts++
            clearEntry()
            // When switching user, failures one and two only show a message. The third resets the
            // count and reports the failure with the incorrect-PIN flag.
            when (failedAttempts) {
                1 -> showSnackBarMessage(R.string.invalid_employee_passcode)
                2 -> showSnackBarMessage(R.string.lock_pin_toast)
                else -> {
                    failedAttempts = 0
                    setFragmentResult(
                        "enterEmployeePasscode",
                        bundleOf(
                            "enterEmployeePasscodeSuccess" to false,
                            "enterEmployeePasscodeIncorrectPin" to loginResult.incorrectPin
                        )
                    )
                }
            }
            return
        }
        // Outside a user switch, every failure is reported at once; the internet flag is set when
        // the code equals INTERNET_CONNECTION_ERROR_CODE.
        setFragmentResult(
            "enterEmployeePasscode",
            bundleOf(
                "enterEmployeePasscodeSuccess" to false,
                "enterEmployeePasscodeIncorrectPin" to loginResult.incorrectPin,
                "internetConnectionError" to (loginResult.code == INTERNET_CONNECTION_ERROR_CODE)
            )
        )
    }

    private fun onPinMismatch() {
        clearEntry()
        showSnackBarMessage(R.string.pin_entered_error)
    }

    /**
     * For device PINs this re-enables auto-lock and sets SECURITY_FINISHED, then either shows
     * employee passcode creation or finishes and starts the sync activity, unless opened from
     * settings.
     */
    private fun onPinSuccess(isEmployeePin: Boolean) {
        appendMappedUserAction(UserActions.ACTION_PIN_SUCCESS)
        if (!isEmployeePin) {
            lockHandler.setAutoLock(true)
            requireActivity().setResult(SECURITY_FINISHED)
        }
        if (promptFrictionless) {
            replaceWithNewFragment()
        } else {
            requireActivity().finish()
            EventBus.getDefault().post(EmptyEvent(true))
            if (!fromPinSettingsNoReset) {
                startActivity(
                    Intent(activity, TranslucentSyncActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                )
            }
        }
    }

    /**
     * Unlike onPinSuccess, this never starts the sync activity. The drawer and printer flags and
     * the activity result are updated only for device PINs.
     */
    private fun finishWithResult(useDrawer: Boolean, fromPrinter: Boolean, isEmployeePin: Boolean) {
        if (!isEmployeePin) {
            lockHandler.setAutoLock(true)
            useCashDrawer = useDrawer
            fromPrinterSettings = fromPrinter
            requireActivity().setResult(SECURITY_FINISHED)
        }
        if (promptFrictionless) {
            replaceWithNewFragment()
        } else {
            requireActivity().finish()
        }
    }
    private fun clearEntry() {
        enteredPin = EMPTY_STRING
        resetDots()
    }

    /**
     * Returns null when there is no current user, without calling the use case.
     */
    private suspend fun saveEmployeePasscode(passcode: String): UpdateFrictionlessPinResult? {
        return withContext(dispatchers.io) {
            appendMappedUserAction(UserActions.ACTION_CREATE_EMPLOYEE_PIN)
            val currentUser = loginApi.currentUser ?: return@withContext null
            val useCase = getDefaultScope().get<UpdateFrictionlessPinUseCase>()
            // The user key is nabPk converted to a string.
            val params = UpdateFrictionlessPinUseCase.UpdateFrictionlessPinParams(currentUser.nabPk.toString(), passcode)
            useCase.run(params)
        }
    }

    private suspend fun loginWithEmployeePasscode(passcode: String): LoginFrictionlessPinResult {
        return withContext(dispatchers.io) {
            val userRepository = getDefaultScope().get<UserRepository>()
            userRepository.loginFrictionlessPin(passcode)
        }
    }

    /**
     * Device PINs are saved synchronously through mSettingsApi, and employee passcodes through the
     * use case. The returned Boolean decides whether CONFIRM proceeds.
     */
    private suspend fun savePin(pinVar: String, isEmployeePin: Boolean): Boolean {
        if (!isEmployeePin) {
            val saved = mSettingsApi.setPin(pinVar, loginApi.currentUser)
            showResultMessage(
                saved,
                R.string.pin_save,
                R.string.db_save_fail
            )
            return saved
        }
        val result = saveEmployeePasscode(pinVar)
        NABLog.d(TAG, "saveEmployeePasscode() = $result")
        NABLog.breadcrumb("saveEmployeePasscode() = $result")
        // Anything other than a Failure, including a null result, counts as saved.
        val saved = result !is UpdateFrictionlessPinResult.Failure
        showResultMessage(
            saved,
            R.string.employee_passcode_set_successfully,
            R.string.employee_passcode_unable_to_save
        )
        return saved
    }

    /**
     * Used for the secured unlock-style modes. INVISIBLE keeps the back button's space in the
     * layout, and the skip button is shown only from the sell flow when not used for the cash
     * drawer.
     */
    private fun setMode(mode: PinMode) {
        binding.back.visibility = View.INVISIBLE
        pinMode = mode
        val instructionTextId = when {
            fromSellActivity -> R.string.enter_pin
            else -> R.string.pin_enter
        }
        binding.pinInstructions.setText(instructionTextId)
        clearEntry()
        binding.logOutButton.visibility = if (forCashDrawer) View.INVISIBLE else View.VISIBLE
        binding.skipSetupButton.visibility =
            if (fromSellActivity && !forCashDrawer) View.VISIBLE else View.GONE
    }

    /**
     * Employee mode keeps the creation description and swaps in the confirm prompt; the device
     * flow only changes the heading.
     */
    private fun switchToConfirm(isEmployee: Boolean) {
        pinMode = PinMode.CONFIRM
        if (isEmployee) {
           showCreateInstructions()
        } else {
            binding.pinInstructions.setText(R.string.confirm_device_pin)
        }
        clearEntry()
    }

    private fun showCreateInstructions() {
        binding.pinEntryInstructions.text = getString(R.string.create_employee_passcode_description)
        binding.pinInstructions.text = getString(R.string.confirm_employee_passcode)

    }

    private fun showCreateEmployeeLayout() {
        binding.pinEntryInstructions.text = getString(R.string.create_employee_passcode_description)
        binding.pinInstructions.text = getString(R.string.create_employee_passcode)
        binding.skipSetupButton.text = getString(R.string.skip_employee_passcode)
        binding.back.visibility = View.GONE
    }

    private fun showEnterEmployeeLayout() {
        binding.pinEntryInstructions.text = null
        binding.pinInstructions.text = getString(R.string.enter_employee_passcode)
        binding.back.visibility = View.VISIBLE
        binding.logOutButton.visibility = View.GONE
        binding.skipSetupButton.visibility = View.GONE
    }

    /**
     * Starting a new PIN resets the shared failure count, so earlier wrong entries do not carry
     * into creation.
     */
    private fun switchToNew(isEmployee: Boolean) {
        failedAttempts = 0
        pinMode = PinMode.NEW
        if (isEmployee) {
            binding.pinInstructions.text = getString(R.string.create_employee_passcode)
        } else {
            binding.pinInstructions.setText(R.string.create_device_pin)
            binding.skipSetupButton.visibility = if (forCashDrawer) View.GONE else View.VISIBLE
        }
        clearEntry()
    }

    /**
     * pinMode stays RESET from onCreate. Setting pinVerified here makes the confirmed replacement
     * end through finishWithResult.
     */
    private fun switchToReset() {
        pinVerified = true
        binding.skipSetupButton.visibility = View.GONE
        binding.pinInstructions.setText(R.string.pin_verify)
        clearEntry()
    }

    /**
     * Messages are dropped when the fragment is not visible or attached.
     */
    private fun showResultMessage(success: Boolean, @StringRes successRes: Int, @StringRes failureRes: Int) {
        if (!isAttachedToActivity()) return
        if (success) {
            showSnackBarMessage(successRes)
        } else {
            showSnackBarMessage(failureRes)
        }
    }

    /**
     * The replacement has only createEmployeePasscode set, with every other flag false. It
     * replaces the content of R.id.root and cannot be added to the back stack.
     */
    private fun replaceWithNewFragment() {
        activity?.supportFragmentManager?.beginTransaction()?.run {
            val fragment = PinFragment().apply {
                createEmployeePasscode = true
            }
            replace(R.id.root, fragment, TAG)
            disallowAddToBackStack()
            commit()
        }
    }

    companion object {
        private const val PIN_KEY = "PIN"
        private const val ENTRY_MODE_KEY = "entry_mode"
        const val TAG = "pin"
        /**
         * Activity result code set when security setup or unlock completes for a device PIN.
         */
        const val SECURITY_FINISHED = 1
        /**
         * Compared with the failure code in handleLoginFailure to set the internet flag.
         */
        const val INTERNET_CONNECTION_ERROR_CODE = -2
        private const val EMPTY_STRING = ""
        private const val PIN_LENGTH = 4
        // Shared by all instances, so wrong entries count across screens
        private var failedAttempts = 0
        private var confirmAttempts = 0
        /**
         * The failure count on which the lockout warning appears; the lockout itself comes on the
         * next failure.
         */
        private const val LOCKOUT_WARNING_ATTEMPT = 2
        /**
         * Pause between the fourth digit and checkPin.
         */
        private const val VERIFY_DELAY_MS = 100L
        /**
         * Besides being key values, these also serve as the dot thresholds in updateDots.
         */
        private const val DIGIT_ZERO_KEY = 0
        private const val DIGIT_ONE_KEY = 1
        private const val DIGIT_TWO_KEY = 2
        private const val DIGIT_THREE_KEY = 3
        private const val DIGIT_FOUR_KEY = 4
        private const val DIGIT_FIVE_KEY = 5
        private const val DIGIT_SIX_KEY = 6
        private const val DIGIT_SEVEN_KEY = 7
        private const val DIGIT_EIGHT_KEY = 8
        private const val DIGIT_NINE_KEY = 9
        /**
         * Dot counts passed to updateDots for entry lengths one to three.
         */
        private const val DIGIT_ONE_PAD = 1
        private const val DIGIT_TWO_PAD = 2
        private const val DIGIT_THREE_PAD = 3
    }

}
