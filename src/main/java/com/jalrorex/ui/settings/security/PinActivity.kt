/*
 * Shows a PIN screen, or sends the user to login first when nobody is logged in, no employee
 * passcode entry was requested and test drive is off. Otherwise it copies launch extras into
 * flags, fixes the screen orientation and hosts a PinFragment configured from those flags. The
 * fragment reports an employee-passcode outcome as a fragment result, which the activity turns
 * into RESULT_OK, or RESULT_CANCELED with detail extras, before finishing. The companion holds
 * lock state for the whole process: setAppInLockedMode updates an in-memory flag and a persisted
 * preference together, and unlock also stamps lastUnlockTime.
 */
package com.jalrorex.ui.settings.security

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import ban.card.payanywhere.R
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.enums.PinMode
import com.jalrorex.ui.login.LoginActivity
import org.koin.java.KoinJavaComponent

class PinActivity : CoreActivity() {
    /**
     * Read from the ACCESS_MODE extra in setupActivity and defaults to MODE_UNLOCK. Only
     * MODE_CHANGE lets back close the screen.
     */
    var accessMode: Int = 0
        private set
    private var fromSellActivity: Boolean = false
    private var pinReset: Boolean = false
    private var fromPinSettingsNoReset: Boolean = false
    private var createEmployeePasscode: Boolean = false
    private var enterEmployeePasscode: Boolean = false
    private var hideSkipSetupButton: Boolean = false
    private var promptFrictionless: Boolean = false
    private var fromSwitchUser: Boolean = false

    /**
     * This is read in onCreate, before setupActivity, so requiresAuthentication can skip the login
     * redirect when an employee passcode entry was requested.
     */
    private val enterPasscodeRequested by lazy {
        intent.getBooleanExtra(ENTER_EMPLOYEE_PASSCODE, false)
    }

    private fun addPinFragment() {
        // The "pin" tag lets a fragment restored after recreation be reused instead of stacking a
        // second one; the result listener below is registered on whichever fragment is shown.
        var pinFragment = supportFragmentManager.findFragmentByTag("pin") as? PinFragment
        if (pinFragment == null) {
            val intent = intent
            // The flags taken from activity fields are filled in by setupActivity, so this must
            // run after those reads. fromTimeOut and the drawer and printer flags are read
            // straight from the intent instead.
            pinFragment = PinFragment().apply {
                fromSellActivity = this@PinActivity.fromSellActivity
                fromTimeOut = intent.getBooleanExtra("fromTimeOut", false)
                useCashDrawer = intent.getBooleanExtra(PinMode.USE_DRAWER.toString(), false)
                fromPrinterSettings = intent.getBooleanExtra(PinMode.PRINTER_SETTINGS.toString(), false)
                newFromPrinterSettings = intent.getBooleanExtra(PinMode.NEW_PRINTER_SETTINGS.toString(), false)
                pinReset = this@PinActivity.pinReset
                fromPinSettingsNoReset = this@PinActivity.fromPinSettingsNoReset
                forCashDrawer = intent.getBooleanExtra(FOR_CASH_DRAWER, false)
                createEmployeePasscode = this@PinActivity.createEmployeePasscode
                enterEmployeePasscode = this@PinActivity.enterEmployeePasscode
                hideSkipSetupButton = this@PinActivity.hideSkipSetupButton
                promptFrictionless = this@PinActivity.promptFrictionless
                fromSwitchUser = this@PinActivity.fromSwitchUser
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.root, pinFragment, "pin")
                    .commit()
        }

        // The request key matches the ENTER_EMPLOYEE_PASSCODE value. Success returns RESULT_OK
        // with no data. Any other outcome returns RESULT_CANCELED carrying three flags, each false
        // if the fragment did not set it. The activity finishes in both cases.
        pinFragment.setFragmentResultListener("enterEmployeePasscode") { _, data ->
            if (data.getBoolean(ENTER_EMPLOYEE_PASSCODE_SUCCESS, false)) {
                setResult(Activity.RESULT_OK)
            } else {
                val resultIntent = Intent().apply {
                    putExtra(
                            ENTER_EMPLOYEE_PASSCODE_INCORRECT_PIN,
                            data.getBoolean(ENTER_EMPLOYEE_PASSCODE_INCORRECT_PIN, false),
                    )
                    putExtra(
                            INTERNET_CONNECTION_ERROR,
                            data.getBoolean(INTERNET_CONNECTION_ERROR, false),
                    )
                    putExtra(
                            ENTER_EMPLOYEE_PASSCODE_DISMISSED,
                            data.getBoolean(ENTER_EMPLOYEE_PASSCODE_DISMISSED, false),
                    )
                }
                setResult(Activity.RESULT_CANCELED, resultIntent)
            }
            finish()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setupActivity() {
        if (deviceUtil.isTablet()) {
            // Each branch first asks for a fixed orientation and then its sensor variant. The
            // second call replaces the first, leaving landscape on tablets and portrait elsewhere,
            // each able to flip 180 degrees with the sensor.
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
        window.statusBarColor = ContextCompat.getColor(context, android.R.color.black)
        setContentView(R.layout.activity_security)

        val intent = intent
        accessMode = intent.getIntExtra(ACCESS_MODE, MODE_UNLOCK)
        fromSellActivity = intent.getBooleanExtra(FROM_SELL_ACTIVITY, false)
        createEmployeePasscode = intent.getBooleanExtra(CREATE_EMPLOYEE_PASSCODE, false)
        hideSkipSetupButton = intent.getBooleanExtra(HIDE_SKIP_SETUP_BUTTON, false)
        promptFrictionless = intent.getBooleanExtra(PROMPT_FRICTIONLESS, false)
        fromSwitchUser = intent.getBooleanExtra(SWITCH_USER, false)
        // RESET_PIN wins whenever its key is present, even when its value is false. For example,
        // extras {resetPin=false, fromPinSettingsNoReset=true} give pinReset=false and
        // fromPinSettingsNoReset=false.
        if (intent.extras?.containsKey(RESET_PIN) == true) {
            pinReset = intent.getBooleanExtra(RESET_PIN, false)
        } else {
            fromPinSettingsNoReset = intent.getBooleanExtra(FROM_PIN_SETTINGS_NO_RESET, false)
        }
        // The back callback is registered before the fragment is added, so back is intercepted
        // from the first frame.
        registerBackCallback()
        addPinFragment()
    }

    private fun registerBackCallback() {
        // This callback has no lifecycle owner and is never disabled, so the default back action
        // never runs; handleBackPress alone decides whether to close.
        onBackPressedDispatcher.addCallback { handleBackPress() }
    }

    // Back is swallowed unless the PIN is being changed or the screen was opened from selling.
    private fun handleBackPress() {
        if (accessMode == MODE_CHANGE || fromSellActivity) {
            finish()
        }
    }

    private fun requiresAuthentication(): Boolean {
        // Login is required only when all three conditions hold. For example, test drive with no
        // logged-in user gives false, so the PIN screen still shows.
        return !enterPasscodeRequested && !generalApi.isTestDrive && !loginApi.isUserLoggedIn
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterEmployeePasscode = intent.getBooleanExtra(ENTER_EMPLOYEE_PASSCODE, false)
        if (requiresAuthentication()) {
            // These flags clear the existing task so that login becomes its root.
            val intent = Intent(this, LoginActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
            )
            startActivity(intent)
            finish()
            // Returning here skips setupActivity, so no content, back callback or fragment is set
            // up on this path.
            return
        }
        setupActivity()
    }

    override fun onPause() {
        super.onPause()
        lockHandler.onPause()
    }

    override fun onResume() {
        super.onResume()
        lockHandler.onResume(this)
    }

    companion object {
        const val RESET_PIN = "resetPin"

        const val MODE_UNLOCK: Int = 0

        const val MODE_CHANGE: Int = 1

        const val ACCESS_MODE: String = "accessMode"
        const val FOR_CASH_DRAWER = "forCashDrawer"
        const val FROM_PIN_SETTINGS_NO_RESET = "fromPinSettingsNoReset"
        const val FROM_SELL_ACTIVITY = "FROM_SELL_ACTIVITY"
        const val CREATE_EMPLOYEE_PASSCODE = "createEmployeePasscode"
        const val ENTER_EMPLOYEE_PASSCODE: String = "enterEmployeePasscode"
        const val ENTER_EMPLOYEE_PASSCODE_SUCCESS: String = "enterEmployeePasscodeSuccess"
        const val ENTER_EMPLOYEE_PASSCODE_INCORRECT_PIN: String = "enterEmployeePasscodeIncorrectPin"
        const val ENTER_EMPLOYEE_PASSCODE_DISMISSED: String = "enterEmployeePasscodeDismissed"
        const val INTERNET_CONNECTION_ERROR: String = "internetConnectionError"
        const val HIDE_SKIP_SETUP_BUTTON: String = "hideSkipSetupButton"
        const val PROMPT_FRICTIONLESS: String = "promptForFrictionless"
        const val SWITCH_USER = "switchUser"

        private const val LOCKED_MODE_KEY = "KEY_IS_APP_IN_LOCKED_MODE"
        /**
         * This is resolved from Koin when the companion is first initialized, so Koin must be
         * started before any static PinActivity member is touched.
         */
        private val preferences: SharedPreferences = KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java)

        /**
         * Held in memory only, so it starts false in every process, while isAppInLockedMode reads
         * the persisted value. After a restart the two can differ until setAppInLockedMode runs
         * again.
         */
        private var locked = false
        /**
         * Starts at the time the companion is initialized and changes only in unlock.
         */
        var lastUnlockTime: Long = System.currentTimeMillis()
            private set

        fun isAppInLockedMode(): Boolean = preferences.getBoolean(LOCKED_MODE_KEY, false)

        fun isLocked(): Boolean = locked

        fun isUnLocked(): Boolean = !isLocked()

        fun lock() {
            NABLog.d(TAG, "lock()")
            setAppInLockedMode(true)
        }

        /**
         * The lock state is set before the screen opens. FLAG_ACTIVITY_NEW_TASK lets a
         * non-activity context, such as a service, start it.
         */
        fun lockAndLaunchPinActivity(context: Context, fromTimeOut: Boolean) {
            lock()
            context.startActivity(
                    Intent(context, PinActivity::class.java)
                            .putExtra(ACCESS_MODE, MODE_UNLOCK)
                            .putExtra("fromTimeOut", fromTimeOut)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }

        fun setAppInLockedMode(isLocked: Boolean) {
            NABLog.d(TAG, "setAppInLockedMode: App is in locked mode: $isLocked")
            locked = isLocked
            // apply() writes to disk asynchronously; the in-memory flag above changes at once.
            preferences.edit().putBoolean(LOCKED_MODE_KEY, isLocked).apply()
        }

        @JvmStatic
        fun unlock() {
            NABLog.d(TAG, "unlock()")
            setAppInLockedMode(false)
            lastUnlockTime = System.currentTimeMillis()
        }

        val TAG: String = PinActivity::class.java.getSimpleName()
    }
}
