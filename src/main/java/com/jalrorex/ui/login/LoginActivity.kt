/*
 * Runs the sign-in screen. It takes credentials from typed fields, a scanned QR code, an employee
 * passcode screen or stored session data, and passes each attempt through LoginUseCase into
 * handleLoginResponse. From there finishHandling either reports an error or moves on through the
 * app-update check, the second-factor step and merchant-account selection. A chosen account is
 * signed into, and the flow then continues to notices, terms, PIN setup or the sync screen. Shared
 * flags such as loggingIn, isAuthNavigationMode, isMerchantSelectionPending and the 2FA fields
 * carry state between these asynchronous steps. The onCreate, onResume and onPause callbacks
 * decide what restarts each time the screen comes back into view.
 */
package com.jalrorex.ui.login

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.BuildConfig
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CloudMessagingToken
import com.jalrorex.api.Consts
import com.jalrorex.api.LoginApi
import com.jalrorex.api.PAProxyApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.NabApplication
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.push.PushNotification
import com.jalrorex.data.util.IntentUtils
import com.jalrorex.data.util.JWTManager
import com.jalrorex.data.util.LockoutManager
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.ServerTypes
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.domain.login.LoginResult
import com.jalrorex.domain.login.LoginResultBundle
import com.jalrorex.domain.login.LoginUseCase
import com.jalrorex.domain.login.UserRole
import com.jalrorex.domain.push.PushRegistration
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.user.GetEmployeeSettingsResult
import com.jalrorex.domain.user.LoginFrictionlessPinResult
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.isWebViewAvailable
import com.jalrorex.presentation.util.showSafely
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.ResetPasswordBottomSheet
import com.jalrorex.presentation.views.login.promptActivateAccount
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.login.TranslucentSyncActivity
import com.jalrorex.ui.interfaces.OnMerchantSelectedListener
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.util.Extensions
import com.jalrorex.util.Version
import com.jalrorex.util.listeners.GenericNextFieldActionListener
import com.jalrorex.util.showConfirmLogoutDialog
import com.jalrorex.util.showMerchantSelectionDialog
import com.jalrorex.util.showUpdateAppDialog
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

/**
 * Declared open, and several helpers are internal, so subclasses and sibling code can reach the
 * same dialogs, lockout state and sign-in use case.
 */
open class LoginActivity : CoreActivity() {
    /**
     * Set once in setUpListeners; taskStart shows the inventory progress dialog and taskComplete
     * closes it and opens the sync screen.
     */
    private var taskCallBack: TaskCallBack? = null

    private val loginUseCase: LoginUseCase by inject()
    internal val merchantSignInUseCase: MerchantAccountsSignInUseCase by inject()
    private val userRepository: UserRepository by inject()
    private val noticeApi: NoticeApi by inject()
    private val pushRegistration: PushRegistration by inject()
    private val sharedPreferences: SharedPreferences by inject()
    internal val jwtManager: JWTManager by inject()
    internal val lockoutManager: LockoutManager by inject()
    internal open val dialogCreator: DialogCreator by inject()
    private val logoutController: ILogoutController by inject()
    private val cloudMessagingToken: CloudMessagingToken by inject()
    private val lockHandler: ILockHandler by inject()
    val dispatchers: CoroutineDispatchers by inject()
    private val locationProvider: LocationProvider by inject()
    internal val connectivityVerifier: ConnectivityVerifier by inject()
    internal val credentialManager: PACredentialManager by inject()
    internal val barcodeScannerApi: BarcodeScannerFactory by inject()

    /**
     * Held by checkAutomaticLogin around each automatic call to loginWithStoredSession, so two
     * automatic attempts cannot run that call at the same moment.
     */
    val mutex = Mutex()

    /**
     * When false, a login attempt resets cloudMessagingTokenSent, finishHandling may set
     * promptForFrictionlessCreation, and startNextActivity asks lockHandler to skip the next lock.
     */
    var isManualLogin = false
    private var isAppUpdateDialogShown = false
    /**
     * Set when more than one merchant account needs a choice and cleared once one is picked, so
     * navigateOnResume can show the selection dialog again after onPause has dismissed it.
     */
    private var isMerchantSelectionPending = false
    private var isDebuggable = false
    private var isTaxIdEntry = false
    /**
     * Copied from the last login result bundle in finishHandling; together with
     * is2FADeviceRemembered it decides whether the token screen is shown instead of account
     * selection.
     */
    private var is2FAEnabled = false
    var is2FADeviceRemembered = false
    /**
     * True only after a non-manual login whose bundle reports no frictionless passcode;
     * startNextActivity and startPinActivity read it to offer passcode creation.
     */
    private var promptForFrictionlessCreation = false
    private var lockoutSnackbar: Snackbar? = null
    /**
     * Guard against overlapping attempts: startLogin and loginWithStoredSession return at once
     * while it is true, and each clears it only after handleLoginResponse has finished.
     */
    var loggingIn = false
    /**
     * Recorded by startLogin from whether a QR code was given, and passed on to
     * handleLoginResponse so QR logins never store typed credentials and get their own failure
     * dialog.
     */
    private var isTinLogin = false
    /**
     * Read from the launching intent; while true, checkAutomaticLogin does nothing and the flag is
     * passed on to PinActivity under SWITCH_USER.
     */
    var fromSwitchUser = false

    /**
     * While true, navigateOnResume skips server restore, permission checks and automatic login. It
     * is set before opening the QR camera or the terms screen so that returning from them does not
     * restart login; within this class only onDestroy clears it.
     */
    @JvmField
    protected var isAuthNavigationMode = false

    /**
     * Inflated lazily through the viewBinding delegate; onCreate passes binding.root to
     * setContentView before any listener reads the views.
     */
    private val binding: ActivityLoginBinding by viewBinding { ActivityLoginBinding.inflate(layoutInflater) }

    /** The login screen's views, for the login steps kept in the files beside this one. */
    internal val loginBinding: ActivityLoginBinding get() = binding

    // this should be used only for Q10 device currently
    private fun setUpUsbDevices() {
        // Checks the attached USB devices and asks the user for permission on each one whose
        // vendor and product ids equal PAX_VENDOR_ID and PAX_PRODUCT_ID; with no devices it only
        // logs and returns.
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        val list = usbManager.getDeviceList()
        if (list.isEmpty()) {
            NABLog.d(TAG, "No USB devices found")
            return
        } else {
            NABLog.d(TAG, "List of ${list.size} USB devices")
        }
        for ((key, value) in list) {
            NABLog.d(TAG, "USB device Name = $key, info = $value")

            // Both ids must match; a device with the right vendor but another product is only
            // logged.
            if (value.vendorId == PAX_VENDOR_ID && value.productId == PAX_PRODUCT_ID) {
                NABLog.d(TAG, "Found PAX Q10 USB device, requesting permission")
                // The grant result is sent as a broadcast with the custom permission action;
                // FLAG_IMMUTABLE is needed because recent Android versions reject a PendingIntent
                // without a mutability flag.
                usbManager.requestPermission(
                    value,
                    PendingIntent.getBroadcast(
                        this,
                        0,
                        Intent("com.jalrorex.usbpermissions.USB_PERMISSION"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
        }
    }

    /**
     * Sets up flags, orientation and views, may open the passcode screen at once, and starts the
     * lockout watcher; the orientation calls need the SourceLockedOrientationActivity lint
     * suppression.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        isDebuggable = Extensions.isDebuggable(this)
        NabApplication.mIsAppRunning = true

        // Runs the push-registration foreground call on the IO dispatcher so it never blocks the
        // main thread during creation.
        lifecycleScope.launch(dispatchers.io) {
            pushRegistration.onForground()
        }
        // Each branch first sets a fixed orientation and then its sensor variant; the second call
        // replaces the first, so tablets end up in either landscape and phones in either portrait.
        if (deviceUtil.isTablet()) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }

        val loginIntent = intent
        // A launch with LOGIN_WITH_EMPLOYEE_PASSCODE goes straight to the passcode screen, and its
        // result comes back through passcodeLauncher; SWITCH_USER is stored first because
        // checkAutomaticLogin reads it later.
        if (loginIntent.getBooleanExtra(LOGIN_WITH_EMPLOYEE_PASSCODE, false)) {
            fromSwitchUser = loginIntent.getBooleanExtra(SWITCH_USER, false)
            startPinActivity(true, fromSwitchUser = fromSwitchUser)
        }

        // The content view must be set before setUpViews and setUpListeners, because both work on
        // the binding's views.
        setContentView(binding.root)
        setUpViews()
        setUpListeners()
        collectWhileResumed()

        // USB permission is requested only on the terminal type flagged by deviceUtil; other
        // devices only log.
        if(deviceUtil.isPaxE600MTerminal) {
            setUpUsbDevices()
        } else {
            NABLog.d(TAG, "Not a Q10 based device, skipping USB setup")
        }

    }



    /**
     * Clears the navigation guard so a new instance of the screen does not inherit it.
     */
    override fun onDestroy() {
        isAuthNavigationMode = false
        super.onDestroy()
    }

    /**
     * Dismisses any dialog owned by dialogCreator, so a pending merchant-selection dialog is
     * closed here and reopened by navigateOnResume.
     */
    override fun onPause() {
        killDialog()
        isRequestPermsDialogShowing = false
        super.onPause()
    }

    /**
     * The barcode scanner is initialized again on every resume with this screen's listener and
     * launcher, and then navigateOnResume decides whether to prompt or log in.
     */
    override fun onResume() {
        super.onResume()

        barcodeScannerApi.initialize(
            false,
            CameraBarcodeCaptureActivity::class.java,
            barcodeListener,
            barcodeScanLauncher
        )

        navigateOnResume()
    }

    /**
     * Unless isAuthNavigationMode is set, it restores the debug server choice, then stops at the
     * first blocking step: a permission request or the app-updated dialog. Otherwise it tries
     * automatic login and reopens merchant selection if a choice is still pending.
     */
    private fun navigateOnResume() {

        NABLog.d(
            TAG,
            "navigateOnResume() isAuthNavigationMode=$isAuthNavigationMode isDebuggable=$isDebuggable"
        )
        if (!isAuthNavigationMode) {

            // On debuggable builds the spinner is moved to the stored server. Names are compared
            // in lower case, so a stored value matches the ServerTypes entry whose toString
            // differs only in case.
            if (isDebuggable) {
                val server = sharedPreferences.getString(
                    "last_used_server",
                    BuildConfig.DEFAULT_SERVER.toString()
                )
                    ?.lowercase(Locale.getDefault())
                val spinnerPosition = ServerTypes.entries
                    .map { it.toString().lowercase(Locale.getDefault()) }.indexOf(server)
                binding.serverSpinner.setSelection(spinnerPosition)
            }
            // While any required permission is missing, the request is launched and the rest of
            // the method is skipped; the steps below run on a later resume.
            if (!LegacyKoinProvider.getPermissionProvider().areAllRequiredPermsGranted()){
                if (!isRequestPermsDialogShowing) {
                    permissionsLauncher.launch(requiredPermissions)
                    return
                }
            }
            // The app-updated dialog is shown once per instance; its OK button calls
            // checkAutomaticLogin, so login waits until the user has read it.
            if (generalApi.isAppUpdated && !isAppUpdateDialogShown) {
                showAppUpdatedDialog()
                return
            } else {
                checkAutomaticLogin()
            }
            // A merchant choice still waiting from an earlier resume is shown again, unless the
            // token screen is active because 2FA is enabled.
            if (!is2FAEnabled && isMerchantSelectionPending) {
                showMerchantSelection()
            }
        }
    }

    /**
     * Starts a login without user input when a session can be reused. Stored credentials are tried
     * first, then an available employee passcode; both paths end in loginWithStoredSession and
     * differ only in their breadcrumb.
     */
    private fun checkAutomaticLogin() {
        NABLog.d(TAG, "checkAutomaticLogin fromSwitchUser=$fromSwitchUser")
        // no automatic login when arriving from a user switch
        if (!fromSwitchUser) {
            // With no connection the screen shows a centred snackbar and stays on the form;
            // nothing is retried automatically.
            if (!connectivityVerifier.isConnectedToInternet()) {
                NABLog.d(TAG, "checkAutomaticLogin - No internet connection")
                showSnackBarInCenter(R.string.no_internet)
                return
            }
            if (loginApi.isUserCredentialsAvailable()) {
                NABLog.breadcrumb("Automatically logging in with username and password")
                lifecycleScope.launch {
                    showLoggingInDialog()
                    withContext(dispatchers.io) {
                        // The call runs on the IO dispatcher while holding mutex;
                        // loginWithStoredSession itself launches on lifecycleScope, so the lock
                        // covers only the start of the attempt.
                        mutex.withLock {
                            loginWithStoredSession()
                        }
                    }
                }
                return
            }
            if (credentialManager.passcodeAvailable()) {
                NABLog.breadcrumb("Automatically logging in with employee passcode")
                lifecycleScope.launch {
                    showLoggingInDialog()
                    withContext(dispatchers.io) {
                        mutex.withLock {
                            loginWithStoredSession()
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for typed credentials and QR logins. Empty strings are passed for the unused
     * fields, for example ("", "", "", qr) for a plain QR scan or (user, pass, "", "") from the
     * form.
     */
    fun startLogin(username: String, password: String, tin: String, qrCode: String) {
        // The loggingIn flag makes a second tap or scan during an attempt a no-op that only logs.
        if (loggingIn) {
            NABLog.d(TAG, "Already logging in ...")
            return
        }

        loggingIn = true
        generalApi.isTestDrive = false
        // The in-login error counter is reset for each new attempt; passcodeLauncher increments it
        // and locks the user out at MAX_LOGIN_ATTEMPTS.
        loginApi.resetErrorCountDuringLogin()
        if (!isManualLogin) {
            cloudMessagingToken.cloudMessagingTokenSent = false
        }
        // Any non-empty QR code marks the attempt as a QR login; this value is also read later by
        // loginWithStoredSession and the 2FA submit.
        isTinLogin = qrCode.isNotNullAndNotEmpty()

        lifecycleScope.launch {
            showLoggingInDialog()
            // The stored login JWT is cleared on IO before the use case runs, so the new attempt
            // does not start with an earlier token.
            withContext(dispatchers.io) {
                jwtManager.clearLoginJWT()
            }
            val loginRequest = LoginUseCase.LoginRequest(username, password, tin, qrCode)
            val loginResultBundle = loginUseCase.run(loginRequest)

            handleLoginResponse(loginResultBundle, isTinLogin)

            // loggingIn is cleared only after handleLoginResponse returns, so dialogs opened
            // during result handling cannot start a parallel attempt.
            loggingIn = false
        }
    }

    /**
     * Same guard and reset steps as startLogin, but the request carries no username, password, TIN
     * or QR code and the JWT is not cleared first.
     */
    fun loginWithStoredSession() {
        if (loggingIn) {
            NABLog.d(TAG, "Already logging in ...")
            return
        }

        loggingIn = true
        generalApi.isTestDrive = false
        loginApi.resetErrorCountDuringLogin()
        if (!isManualLogin) {
            cloudMessagingToken.cloudMessagingTokenSent = false
        }

        lifecycleScope.launch {
            showLoggingInDialog()
            val loginRequest = LoginUseCase.LoginRequest(null, null, null, null)
            val loginResultBundle = loginUseCase.run(loginRequest)

            // isTinLogin is not recomputed here; it keeps the value from the last startLogin call,
            // which is false if none has run.
            handleLoginResponse(loginResultBundle, isTinLogin)

            loggingIn = false
        }
    }


    // 0: signed in, 1: terms not verified, 2: sign-in failed
    private fun processLoginResult(loginResult: Int, selectedMerchantAccount: MerchantAccount? = null) {
        // Result 0 goes on to handleAccountSelection only when an account is given; any value
        // other than 0, 1 or 2 does nothing.
        when (loginResult) {
            0 -> {
                selectedMerchantAccount?.let { handleAccountSelection(it) }
            }
            // Both failure dialogs cannot be cancelled, and their only button dismisses the dialog
            // and logs out through Extensions.logout.
            1 -> {
                dialogCreator.showBasicDialog(
                    this,
                    getString(R.string.verify_terms_error),
                    false
                ) { dialog, _ ->
                    dialog.dismiss()
                    Extensions.logout(this, false)
                }
            }
            2 -> {
                dialogCreator.showBasicDialog(
                    this,
                    getString(R.string.login_failed_dialog_title),
                    getString(R.string.login_failed_dialog_message),
                    false
                ) { dialog, _ ->
                    dialog.dismiss()
                    Extensions.logout(this, false)
                }
            }
        }
    }

    /**
     * Shows the text from Version.getVersion in the versionNumber view; setUpViews calls it once.
     */
    private fun showVersionNumber() {
        binding.versionNumber.text = Version.getVersion(this)
    }

    /**
     * Must be registered while the activity is being constructed, because
     * registerForActivityResult fails after the activity has started. The camera result is
     * forwarded to the camera scanner with the Consts.RESULT_BARCODE_CAPTURE code.
     */
    private val barcodeScanLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            barcodeScannerApi.cameraBarcodeScanner?.handleOnActivityResult(
                Consts.RESULT_BARCODE_CAPTURE,
                it.resultCode,
                it.data
            )

    }

    // permissions
    private val requiredPermissions: Array<String> = LegacyKoinProvider.getPermissionProvider().appPermissions()
    /**
     * Also registered at construction time. The launcher returns a map of permission to granted
     * flag, and any false entry brings up the system-permissions alert; for example {camera=true,
     * location=false} shows the alert.
     */
    private val permissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                isGranted ->
            var allGranted = true
            for (entry in isGranted.entries) {
                if (!entry.value) {
                    allGranted = false
                }
            }
            if (!allGranted) {
                showSystemPermissionsAlert()
            }

    }
    /**
     * Receives scanner events from both the camera and hardware scanners; a successful scan either
     * logs in with the QR data or first asks for the last digits of a tax id or SSN.
     */
    private val barcodeListener = object : BarcodeScannerListener {
        override fun onBarcodeScanSuccessful(data: String?, scanner: BarcodeScanner?, fromBTScan: Boolean) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $data from BTScan $fromBTScan")
            if (data.isNotNullAndNotEmpty()) {
                // Data with the "&tin=" marker is split on it. For "abc&tin=y" the parts are
                // ["abc", "y"]; without the marker the list is empty and the data goes straight to
                // startLogin as the QR code.
                val tin = if (data?.contains("&tin=") == true) {
                    data.split("&tin=")
                } else listOf()
                // A second part must exist. "abc&tin=Y" gives isTaxIdEntry true, because the
                // comparison ignores case, while "abc&tin=" gives an empty second part, so
                // isTaxIdEntry is false and the dialog asks for SSN digits.
                val isTinRequired = tin.isNotEmpty() && (tin.size >= 2)
                if (isTinRequired) {
                    tin[1].apply {
                        isTaxIdEntry = this.isNotEmpty() && (equals("y", true))
                    }
                    // The whole scanned string, marker included, is kept as the QR code and passed
                    // to startLogin once the digits are entered.
                    showTaxIdOrSsnDialog(data ?: "")
                } else {
                    isManualLogin = false
                    startLogin("", "", "", data ?: "")
                }
            }
        }

        override fun onInitialize() {
            NABLog.d(TAG, "onInitialize")
        }

        override fun onConnected() {
            NABLog.d(TAG, "onConnected")
            // The counters live on barcodeScannerApi and are incremented before the check, so only
            // the first connect or disconnect while the counter is at most 1 shows a snackbar.
            barcodeScannerApi.scannerReadyMsgCount++
            if (barcodeScannerApi.scannerReadyMsgCount <= 1) {
                showSnackBarMessageShort(R.string.scanner_ready)
            }
        }

        override fun onDisconnected() {
            NABLog.d(TAG, "onDisconnected")
            barcodeScannerApi.scannerDiscMsgCount++
            if (barcodeScannerApi.scannerDiscMsgCount <= 1) {
                showSnackBarMessageShort(R.string.scanner_disconnected)
            }
        }

        // Scanner errors are shown to the user as a long snackbar with the scanner's message.
        override fun onError(message: String?) {
            NABLog.d(TAG, "barcodeScannerListener onError $message")
            showSnackBarMessageLong(message)
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled")
        }
    }

    /**
     * The default argument is evaluated on each call, so callers without an argument get the
     * current lockout state. A lockout disables both input fields, the passcode button and Log In,
     * and shows an indefinite snackbar with the end time.
     */
    private fun updateLockoutUI(isLockedOut: Boolean = lockoutManager.isLockedOut()) {
        binding.run {
            userNameTextInputLayout.isEnabled = !isLockedOut
            passwordTextInputLayout.isEnabled = !isLockedOut
            loginWithPin.isEnabled = !isLockedOut
            logIn.isEnabled = !isLockedOut
        }

        // The old snackbar is dismissed before a new one is made, so repeated calls never stack
        // messages; unlocking dismisses it and drops the reference.
        if (isLockedOut) {
            currentFocus?.hideSoftKeyboard()
            lockoutSnackbar?.dismiss()
            lockoutSnackbar = Snackbar.make(
                binding.root,
                getString(R.string.lock_out_with_time, lockoutManager.lockoutEndTime),
                Snackbar.LENGTH_INDEFINITE
            )
            lockoutSnackbar?.show()
        } else {
            lockoutSnackbar?.dismiss()
            lockoutSnackbar = null
        }
    }

    /**
     * Wires every control on the screen. It also detaches card-reader listeners so reader events
     * are not delivered while this screen is shown.
     */
    private fun setUpListeners() {
        UniversalReaderFactory.getInstance().setReaderListener(null)
        readerHelper.setReaderListener(null)
        // The end icon starts QR login. It is only a custom icon when setUpViews found camera
        // scanning supported; confirming sets the navigation guard before launching the camera
        // screen.
        binding.userNameTextInputLayout.setEndIconOnClickListener {
            appendMappedUserAction(UserActions.ACTION_QR_LOGIN)
            showAlertDialog(
                R.string.qr_code_message,
                R.string.yes,
                R.string.no,
                false,
                { dialog, which ->
                    isAuthNavigationMode = true
                    lifecycleScope.launch {
                        barcodeScanLauncher.launch(Intent(this@LoginActivity, CameraBarcodeCaptureActivity::class.java))
                    }
                },
                null
            )
        }

        // Progress callbacks for an inventory task: the start shows a progress dialog and
        // completion dismisses it and opens the sync screen.
        taskCallBack = object : TaskCallBack {
            override fun taskStart() {
                dialogCreator.showProgressDialog(
                    context,
                    getString(R.string.initialize_inventory)
                )
            }

            override fun taskComplete() {
                killDialog()
                startSyncActivity()
            }
        }

        binding.run {
            // The keyboard's next action on the username field moves focus to the password field.
            userNameEditText.setOnEditorActionListener(GenericNextFieldActionListener(this@LoginActivity, R.id.passwordEditText))
            userNameEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // A change that inserts no characters, such as a deletion, clears the error
                    // and enables Log In without validating. Otherwise an address that fails
                    // Validator.validateEmail shows invalid_email and disables the button.
                    if (count == 0) {
                        binding.userNameTextInputLayout.error = null
                        binding.logIn.isEnabled = true
                        return
                    }

                    if (!Validator.validateEmail(s.toString())) {
                        binding.userNameTextInputLayout.error = getString(R.string.invalid_email)
                        binding.logIn.isEnabled = false
                        return
                    }

                    binding.userNameTextInputLayout.error = null
                    binding.logIn.isEnabled = true
                }

                override fun afterTextChanged(s: Editable){}
            })

            passwordEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Changes made before the screen is resumed, such as text restored on
                    // recreation, leave the password error untouched.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        return
                    }
                    binding.passwordTextInputLayout.error = null
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        binding.run {
            // The keyboard's done action runs the same checks as the Log In button; returning
            // false leaves the action unconsumed, so default handling still happens.
            passwordEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkLoginInput()
                }
                false
            }
        }

        binding.run {
            // The recorded user actions are cleared first, so the action trail starts with this
            // login tap.
            logIn.setOnClickListener {
                generalApi.clearMappedUserActions()
                appendMappedUserAction(UserActions.ACTION_LOGIN)
                checkLoginInput()
            }

            createAccount.run {
                // The listener is attached only if the button is visible at this point; setUpViews
                // runs earlier and makes it visible, so the sign-up link is normally active.
                if (visibility == View.VISIBLE) {
                    setOnClickListener {
                        appendMappedUserAction(UserActions.ACTION_CREATE_ACCOUNT)
                        startActivity(Intent(baseContext, WebActivity::class.java).putExtra("url", Vault.getSignUpUrl()))
                    }
                }
            }
            forgotPassword.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_FORGOT_PASSWORD)
                ResetPasswordBottomSheet().showSafely(supportFragmentManager, ResetPasswordBottomSheet::class.simpleName)
            }

            // Test-drive mode is flagged before setup, and checkTermsAndContinue skips the terms
            // screen while it is set; startLogin and loginWithStoredSession turn it off again.
            testDrive.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_TEST_DRIVE)
                generalApi.isTestDrive = true

                lifecycleScope.launch {
                    setUpTestDrive()
                }
            }
            token2FATextInput.addTextChangedListener(object : TextWatcher {
                // After each edit the submit control is enabled only for non-empty input, and any
                // earlier token error is cleared.
                override fun afterTextChanged(s: Editable) {
                    binding.token2FAInputLayout.error = null
                    binding.submit2faLayout.isEnabled = s.toString().isNotEmpty()
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.toString().isEmpty()) {
                        binding.submit2faLayout.isEnabled = false
                        binding.token2FAInputLayout.error = null
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            })
            // Requests a new token on IO and redraws the 2FA views with the response, so a sent
            // token replaces the request button with the sent-to instruction.
            requestToken.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_REQUEST_NEW_TOKEN)
                lifecycleScope.launch {
                    val response = withContext(dispatchers.io) {
                        loginApi.requestToken(deviceUtil.getSystemWithDeviceModelName())
                    }
                    setViewsFor2FA(response)
                }
            }

            submit2fa.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_SUBMIT_TOKEN)
                val token2FACode = token2FATextInput.text
                // An empty field only shows enter_code. Otherwise the token and the
                // remember-device switch are checked on IO, and the result goes through
                // handleLoginResponse like any other login result.
                if (token2FACode?.isEmpty() == true) {
                    binding.token2FAInputLayout.error = getString(R.string.enter_code)
                } else {
                    binding.token2FAInputLayout.error = null
                    lifecycleScope.launch {
                        val tokenValidationResult = withContext(dispatchers.io) {
                            loginApi.validate2FAToken(token2FACode.toString(), rememberDeviceSwitch.isChecked)
                        }
                        handleLoginResponse(tokenValidationResult, isTinLogin)
                    }
                }
            }
            // Available only on the 2FA screen, where setViewsFor2FA makes it visible; it asks for
            // confirmation before logging out.
            logOutButton.setOnClickListener {
                dialogCreator.showConfirmLogoutDialog(this@LoginActivity)
            }

            serverSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                    val server = Vault.getServer()
                    val selectedServer = serverSpinner.getItemAtPosition(arg2) as? ServerTypes
                    // Choosing the server already in use does nothing. A different choice is
                    // stored under last_used_server and the application is reinitialized; commit
                    // writes synchronously, so the value is saved before reinitApplication runs.
                    if (server != selectedServer) {
                        val editor = sharedPreferences.edit()
                        editor.putString("last_used_server", selectedServer.toString())
                        editor.commit()
                        Extensions.reinitApplication(this@LoginActivity, true)
                    }
                }

                override fun onNothingSelected(arg0: AdapterView<*>?) {}
            }

            // The passcode button is shown only on frictionless-capable devices; pressing it opens
            // PinActivity in employee-passcode mode with its result handled by passcodeLauncher.
            if (deviceUtil.isFrictionlessCapableDevice()) {
                loginWithPin.visibility = View.VISIBLE
            }
            loginWithPin.setOnClickListener {
                NABLog.breadcrumb("Selected manual login with employee passcode")
                startPinActivity(true)
            }
        }
    }

    /**
     * Sets up what the views show before listeners are attached: the QR icon depends on camera
     * support from IHardwareApi, both text fields use the bundled Roboto font, and the server
     * spinner appears only on debuggable builds.
     */
    private fun setUpViews() {
        val hardwareApi: IHardwareApi = getDefaultScope().get(IHardwareApi::class)
        binding.run {
            createAccount.visibility = View.VISIBLE
            if (hardwareApi.isCameraScannerSupported) {
                binding.userNameTextInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
            } else {
                binding.userNameTextInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
            }
        }

        val typeface = Typeface.createFromAsset(assets, "Roboto-Regular.ttf")
        binding.userNameEditText.typeface = typeface
        binding.passwordEditText.typeface = typeface

        showVersionNumber()

        // The spinner lists every ServerTypes entry in declaration order; navigateOnResume depends
        // on this order when it turns a stored name into a position.
        if (isDebuggable) {
            binding.serverSpinner.visibility = View.VISIBLE
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, ServerTypes.entries.toTypedArray())
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.serverSpinner.adapter = adapter
        }
    }

    /**
     * Applies the lockout to the UI at once, then starts a watcher that restores the controls when
     * the lockout ends.
     */
    fun lockOutUser() {
        updateLockoutUI()
        resetLockoutState()
    }

    /**
     * Turns a login result into the next step. Any result other than success first clears the
     * login JWT and the proxy info; error cases return through finishHandling with a message, and
     * only success reaches the final call that passes the bundle on.
     */
    private suspend fun handleLoginResponse(loginResultBundle: LoginResultBundle, isTinLogin: Boolean) {
        // Starts with the no-internet text, which is what the certificate-pinning and
        // unknown-result branches pass on, since neither sets its own message.
        var errorCode: String? = getString(R.string.no_internet)

        if (loginResultBundle.loginResult !== LoginResult.LOGIN_SUCCESSFUL) {
            withContext(dispatchers.io) {
                jwtManager.clearLoginJWT()
            }
            KoinJavaComponent.get<PAProxyApi>(PAProxyApi::class.java).clearPAProxyInfo()
        }

        binding.root.hideSoftKeyboard()

        NABLog.d(TAG, "LoginResult=${loginResultBundle.loginResult}")
        // ALREADY_LOGGED_IN skips the bundle and goes straight to account handling with no error
        // message.
        when (loginResultBundle.loginResult) {
            LoginResult.NO_INTERNET -> {
                NABLog.d(TAG, "handleResponse - No internet connection")
                errorCode = getString(R.string.no_internet)
                return finishHandling(errorCode)
            }

            LoginResult.JWT_FETCH_UNSUCCESSFUL -> {
                errorCode = getString(R.string.login_unsuccesful) + getString(R.string.or_with_spaces) + getString(R.string.internet_access_error)
                return finishHandling(errorCode)
            }

            LoginResult.ALREADY_LOGGED_IN -> {
                errorCode = null
                processSuccessfulLogin()
                return finishHandling(errorCode)
            }

            // Only typed logins store credentials: spaces are removed from the username, and both
            // values must be non-empty; a QR login or a stored-session login with empty fields
            // stores nothing.
            LoginResult.LOGIN_SUCCESSFUL -> {
                if (!isTinLogin) {
                    val loginUsername = binding.userNameEditText.text.toString().replace(" ", "")
                    val loginPassword = binding.passwordEditText.text.toString()
                    if (loginUsername.isNotNullAndNotEmpty() && loginPassword.isNotNullAndNotEmpty()) {
                        withContext(dispatchers.io) {
                            loginApi.storeUserCredentials(loginUsername, loginPassword)
                        }
                    }
                }
            }

            // Lockout, staff role, no merchant accounts, initialize error and unsuccessful login
            // first log out through the logout controller with false, then show their message.
            LoginResult.LOCK_OUT -> {
                NABLog.breadcrumb("Force Logout due to ${loginResultBundle.loginResult}")
                logoutController.loginApiLogout(false)
                errorCode = getString(R.string.lock_out)
                return finishHandling(errorCode)
            }

            LoginResult.ACCESS_DENIED -> {
                errorCode = getString(R.string.reporter_permission_denied_message)
                return finishHandling(errorCode)
            }

            LoginResult.CERTIFICATE_PINNING_ERROR -> {
                showAlertDialog(R.string.certificate_pin_error)
                return finishHandling(errorCode)
            }

            LoginResult.STAFF_ROLE -> {
                NABLog.breadcrumb("Force Logout due to ${loginResultBundle.loginResult}")
                logoutController.loginApiLogout(false)
                errorCode = getString(R.string.staff_role_error_msg)
                return finishHandling(errorCode)
            }

            LoginResult.LOGIN_UNSUCCESSFUL -> {
                NABLog.breadcrumb("Force Logout due to ${loginResultBundle.loginResult}")
                logoutController.loginApiLogout(false)
                // With no server message the generic failure text is used. A QR login shows a
                // verification-failed alert instead of a snackbar; otherwise the server's message
                // is shown as is.
                if (loginResultBundle.loginErrorMessage.isEmpty()) {
                    errorCode = getString(R.string.login_unsuccesful)
                    return finishHandling(errorCode)
                } else if (isTinLogin) {
                    showAlertDialog(R.string.qrcode_verification_failed)
                    errorCode = null
                    return finishHandling(errorCode)
                } else {
                    errorCode = loginResultBundle.loginErrorMessage
                    return finishHandling(errorCode)
                }
            }
            // A demo account closes the progress dialog and prompts for activation; it returns
            // without finishHandling, so no version or 2FA handling follows.
            LoginResult.DEMO_ACCOUNT -> {
                dialogCreator.dismissCurrentDialog()
                promptActivateAccount(this@LoginActivity.getContext(), dialogCreator)
                return
            }
            LoginResult.REQUEST_EXPIRED -> {
                errorCode = getString(R.string.request_expired)
                return finishHandling(errorCode)
            }

            // The message includes the brand's support phone number from generalApi.
            LoginResult.NO_MERCHANT_ACCOUNTS -> {
                NABLog.breadcrumb("Force Logout due to ${loginResultBundle.loginResult}")
                logoutController.loginApiLogout(false)
                errorCode = getString(R.string.no_merchant_accounts, generalApi.cSPhoneByBrand)
                return finishHandling(errorCode)
            }

            LoginResult.INITIALIZE_ERROR -> {
                loginApi.isDatabaseOutOfSync
                errorCode = getString(R.string.initialize_error)
                NABLog.breadcrumb("Force Logout due to ${loginResultBundle.loginResult}")
                logoutController.loginApiLogout(false)
                return finishHandling(errorCode)
            }

            else -> {
                NABLog.e(TAG, "Unknown handleResponse - ${loginResultBundle.loginResult}")
                return finishHandling(errorCode)
            }
        }
        // Reached only after LOGIN_SUCCESSFUL. The no-internet text from the top is still passed,
        // but finishHandling discards it because a bundle is given.
        return finishHandling(errorCode, loginResultBundle)
    }

    /**
     * Ends every result path. With a bundle it records 2FA and passcode flags, runs the version
     * check and continues to 2FA or account handling; it then shows a server response error as a
     * dialog, or any remaining message as a snackbar.
     */
    private fun finishHandling(errorCode: String?, loginResultBundle: LoginResultBundle? = null) {
        var errorMessage = errorCode
        loginResultBundle?.let { loginResultBundle ->
            val targetAppVersion = loginResultBundle.targetAppVersion
            val targetAppVersionCode = loginResultBundle.targetAppVersionCode
            val appVersion = VersionUtil.getAppVersion()
            val appVersionCode = VersionUtil.getAppVersionCode()

            // These fields are set before the update dialog appears, so the dialog's callback into
            // showAuthenticationOrLogin sees this login's values.
            is2FAEnabled = loginResultBundle.is2FAEnabled
            is2FADeviceRemembered = loginResultBundle.is2FADeviceRemembered
            // Example: a login with isManualLogin false whose bundle says no frictionless passcode
            // exists gives true.
            promptForFrictionlessCreation = !isManualLogin && !loginResultBundle.frictionlessExists

            NABLog.d(
                TAG,
                "promptForFrictionlessPinCreation=$promptForFrictionlessCreation"
            )

            NABLog.d(
                TAG,
                "Target App Version $targetAppVersion Current App Version $appVersion"
            )
            NABLog.d(
                TAG,
                "Target App Version Code $targetAppVersionCode Current App Version Code $appVersionCode"
            )
            // Nothing continues once the activity is finishing or destroyed, though the 2FA fields
            // above are already updated.
            if (!isDestroyed && !isFinishing) {
                Glide.with(this).resumeRequests()
                // When an update is required, the flow pauses on the update dialog; its callback
                // continues to showAuthenticationOrLogin and returns true. The isForceUpgrade
                // value from the bundle is handed to the dialog through AppAction.AppUpdateAction.
                if (
                    VersionUtil.isAppUpdateRequired(
                        targetAppVersion,
                        appVersion,
                        targetAppVersionCode,
                        appVersionCode
                    )
                ) {
                    NABLog.d(
                        TAG,
                        "App Update found, target version $targetAppVersion version code $targetAppVersionCode"
                    )
                    val appUpgradeAction = AppAction.AppUpdateAction(
                        targetAppVersion,
                        targetAppVersionCode,
                        loginResultBundle.isForceUpgrade
                    )
                    dialogCreator.showUpdateAppDialog(this, appUpgradeAction) {
                        showAuthenticationOrLogin(loginResultBundle)
                        true
                    }
                } else {
                    showAuthenticationOrLogin(loginResultBundle)
                }
            }
            // A bundle means the login went through, so no snackbar is shown for it.
            errorMessage = null
        }
        // A non-blank server response message takes priority over any other message: the progress
        // dialog is closed and a password-related alert is shown instead.
        if (!loginApi.responseErrorMessage.isBlank()) {
            errorMessage = null
            lifecycleScope.launch {
                dismissDialogIfShowing()
                showResponseErrorMessage(loginApi.responseErrorMessage)
            }
        }
        val message = errorMessage
        // The snackbar is posted only while the screen is resumed and alive; a message arriving in
        // the background is dropped.
        if (message != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isFinishing && !isDestroyed) {
            lifecycleScope.launch(dispatchers.main) {
                dismissDialogIfShowing()
                showSnackBarInCenter(message)
            }
        }
    }

    /**
     * Button handler for the login-denied dialog: closes it and any progress dialog, then logs out
     * through Extensions.logout with false.
     */
    private fun onLoginDeniedConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        killDialog()
        Extensions.logout(this, false)
    }

    /**
     * Wipes all of the app's user data through ActivityManager.clearApplicationUserData.
     */
    private fun onClearUserDataConfirmed(dialog: DialogInterface, which: Int) {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }

    /**
     * Handles the employee passcode screen. RESULT_OK logs in with the stored session;
     * RESULT_CANCELED reads the reason flags from the returned intent, and a missing intent counts
     * every flag as false.
     */
    private val passcodeLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
            when (it.resultCode) {
                RESULT_OK -> {
                    lifecycleScope.launch {
                        loginWithStoredSession()
                    }
                }
                RESULT_CANCELED -> {

                    val internetConnectionError = it.data?.getBooleanExtra("internetConnectionError", false) ?: false
                    val passCodeDialogCancelled = it.data?.getBooleanExtra("enterEmployeePasscodeDismissed", false) ?: false
                    val passcodeLoginFailed= it.data?.getBooleanExtra("enterEmployeePasscodeIncorrectPin", false) ?: false
                    val settingsInitialized = settingsApi.isDbSettingsInitialized

                    // Uninitialized database settings are logged with a locally made exception so
                    // the log has a stack trace; the exception is not thrown, and it makes
                    // isUserLoggedIn false below.
                    if(!settingsInitialized){
                        class EnterEmployeePasscodeSettingsNotInitialized : Exception()
                        val err = EnterEmployeePasscodeSettingsNotInitialized()
                        NABLog.e(TAG, "dbSettings is not initialized.", err, true)
                    }

                    val isUserLoggedIn = loginApi.isUserLoggedIn
                            && settingsInitialized

                    // The branches below are tested in order. For a logged-in user, a result that
                    // is neither cancelled nor a wrong PIN, including a no-internet result, goes
                    // home; only a cancel or wrong PIN while logged in reaches the logout branch.
                    val isUserLoggedOut = isUserLoggedIn && (passcodeLoginFailed || passCodeDialogCancelled || internetConnectionError)

                    val isUserLoggedInAndPasscodePageDismissed = (!passCodeDialogCancelled && !passcodeLoginFailed) && isUserLoggedIn


                    NABLog.d(TAG,
                        """
                        passcode Dismissed: $passCodeDialogCancelled
                        incorrect pin : $passcodeLoginFailed
                        no internet: $internetConnectionError
                        Navigate back to App: $isUserLoggedInAndPasscodePageDismissed
                        Should log out user: $isUserLoggedOut
                        is user logged in: $isUserLoggedIn
                    """.trimIndent())


                    // Home is opened with the task cleared, so the passcode screen and this screen
                    // are not left behind.
                    if (isUserLoggedInAndPasscodePageDismissed) {
                        startHomeActivityClearTask()
                    } else if (isUserLoggedOut) {
                        Extensions.logout(this, true)
                    } else if(passcodeLoginFailed){

                        // Wrong PINs from a user who is not logged in count toward the lockout.
                        // Starting from 0, the third failure reaches MAX_LOGIN_ATTEMPTS of 3,
                        // locks out through lockoutManager and disables the form.
                        loginApi.incrementErrorCounterDuringLogin()
                        if (loginApi.errorCounterDuringLogin >=
                            MAX_LOGIN_ATTEMPTS) {
                            lockoutManager.lockout()
                            lockOutUser()
                        }

                    }else if(internetConnectionError){
                        NABLog.d(TAG, "Frictionless Login - No internet connection")
                        showSnackBarMessageShort(R.string.no_internet)
                    }

                }
                else -> {
                    NABLog.d(
                        TAG,
                        "Employee Passcode Result :${it.resultCode}"
                    )
                }
            }
    }

    /**
     * Chooses between the token screen and account handling. The token screen is shown only when
     * 2FA is on and this device is not remembered; the progress dialog is closed first so the form
     * can be used.
     */
    fun showAuthenticationOrLogin(loginResultBundle: LoginResultBundle) {
        NABLog.d(TAG, "showAuthenticationOrLogin(loginResultBundle=$loginResultBundle) is2FAEnabled=$is2FAEnabled is2FADeviceRemembered=$is2FADeviceRemembered")
        if (is2FAEnabled && !is2FADeviceRemembered) {
            lifecycleScope.launch {  dismissDialogIfShowing() }
            setViewsFor2FA(loginResultBundle)
        } else {
            processSuccessfulLogin()
        }
    }

    /**
     * Switches the screen to the token layout by hiding the credential form, sign-up, test drive,
     * forgot-password and server controls and showing the token input, submit and log-out
     * controls.
     */
    private fun setViewsFor2FA(loginResultBundle: LoginResultBundle) {
        NABLog.d(TAG, "setViewsFor2FA(lrb=$loginResultBundle)")
        binding.run {
            logOutButton.visibility = View.VISIBLE
            createAccount.visibility = View.GONE
            testDrive.visibility = View.GONE
            token2FALayout.visibility = View.VISIBLE
            credentialsLayout.visibility = View.GONE
            submit2faLayout.visibility = View.VISIBLE
            // Submit starts enabled only if a token was already sent and the field has text; a
            // null text also passes the first check.
            submit2faLayout.isEnabled = token2FATextInput.text?.isEmpty() != true && loginResultBundle.is2FATokenSent
            logIn.visibility = View.GONE
            forgotPassword.visibility = View.GONE
            serverSpinner.visibility = View.GONE
        }
        // With a token sent, the instruction includes the bundle's twoFactorAuthMessage and the
        // request button is hidden; without one, the user is told to request a code and the button
        // is shown.
        if (loginResultBundle.is2FATokenSent) {
            binding.tokenInstructionOne.text =
                getString(
                    R.string.token_instruction_one,
                    loginResultBundle.twoFactorAuthMessage
                )
            binding.requestToken.visibility = View.GONE
        } else {
            binding.tokenInstructionOne.text = getString(R.string.request_code)
            binding.requestToken.visibility = View.VISIBLE
        }
    }

    private fun shouldDenyLogin(account: MerchantAccount, loginApi: LoginApi): Boolean {
        // Kotlin binds && tighter than ||, so a report-role account is always denied, and any
        // other account is denied only when it is not the owner and the terms are not accepted.
        return account.isReportRole() || !account.isOwnerRole() && !loginApi.isTCAccepted
    }

    /**
     * OK button of the app-updated dialog: records the action, then resumes the automatic login
     * that navigateOnResume held back.
     */
    private fun onAppUpdatedConfirmed(dialog: DialogInterface, which: Int) {
        appendMappedUserAction(UserActions.ACTION_APP_UPDATED_ALERT)

        checkAutomaticLogin()
    }

    private fun showAppUpdatedDialog() {
        if (isFinishing) {
            return
        }

        // Marked before showing, so a later resume in the same instance goes on to
        // checkAutomaticLogin instead of showing the dialog again.
        isAppUpdateDialogShown = true

        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.app_updated)
            setMessage(R.string.app_updated_features)
            setCancelable(false)
            setPositiveButton(R.string.ok, ::onAppUpdatedConfirmed)
        }

        builder.create().show()
    }

    /**
     * Shows every notice as one English text in a dialog that cannot be cancelled. A
     * locked-account notice logs out on OK; otherwise the flow continues to the terms check.
     */
    private fun showNoticeDialog() {
        if (isFinishing) {
            return
        }

        dialogCreator.showBasicDialog(
            this,
            getString(R.string.warning),
            noticeApi.getNotices().toAllNoticeAsReadableEnglishString(),
            false
        ) { dialog, which ->
            dialog.dismiss()
            killDialog()
            if (noticeApi.isLockedAccountNotice()) {
                Extensions.logout(this, false)
            } else {
                checkTermsAndContinue()
            }
        }
    }

    /**
     * Builds a dialog that asks for the last digits of a tax id or SSN for a QR login, with the
     * prompt text chosen by isTaxIdEntry from the scanned data.
     */
    private fun showTaxIdOrSsnDialog(qrCode: String) {
        with(AlertDialog.Builder(this)) {
            val ssnLayout = LinearLayout(this@LoginActivity)
            ssnLayout.orientation = LinearLayout.VERTICAL
            val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // LayoutParams margins are in pixels, so DIALOG_MARGIN is 50 px on each side whatever
            // the screen density.
            lp.setMargins(DIALOG_MARGIN, DIALOG_MARGIN, DIALOG_MARGIN, DIALOG_MARGIN)
            val ssnEditText = EditText(this@LoginActivity)
            ssnEditText.id = R.id.editTextSSNOrTID
            ssnEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP)
            // Input is limited to TIN_SSN_LENGTH, so at most 4 characters, and the number input
            // type brings up a numeric keyboard.
            ssnEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(TIN_SSN_LENGTH))
            ssnEditText.inputType = InputType.TYPE_CLASS_NUMBER
            setTitle(generalApi.appBrand.toString())
            if (isTaxIdEntry) {
                setMessage(R.string.qrcode_ask_taxid)
                ssnEditText.setHint(R.string.enter_l4_taxid)
            } else {
                setMessage(R.string.qrcode_ask_ssn)
                ssnEditText.setHint(R.string.enter_l4_ssn)
            }

            ssnLayout.addView(ssnEditText, lp)
            setView(ssnLayout)
            setCancelable(false)
            // Submit starts a QR login with the entered digits as the TIN and the full scanned
            // string as the QR code; with an empty field nothing is submitted.
            setPositiveButton(
                R.string.submit
            ) { dialog, _ ->
                if (ssnEditText.text.isNotEmpty()) {
                    appendMappedUserAction(UserActions.ACTION_SUBMIT_TIN_SSN)
                    dialog.dismiss()
                    isManualLogin = false
                    startLogin("", "", ssnEditText.text.toString(), qrCode)
                }

            }
            setNegativeButton(
                R.string.cancel
            ) { _, _ ->
                appendMappedUserAction(UserActions.ACTION_CANCEL_TIN_SSN)
            }
            try {
                // The dialog is shown on the UI thread with the soft keyboard kept hidden, and a
                // failure while showing it is only logged.
                runOnUiThread { show().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) }
            } catch (e: Exception) {
                NABLog.e(
                    TAG,
                    "Unable to show SSN / TID dialog",
                    e
                )
            }
        }
    }

    /**
     * Signs into the chosen merchant account. It marks sync as not yet performed and starts
     * location updates, then runs runMerchantSignIn on IO and passes its result code and the
     * account to processLoginResult.
     */
    private fun signInToMerchantAccount(selectedMerchantAccount: MerchantAccount) {
        NABLog.d(TAG, "signInToMerchantAccount")

        generalApi.setSyncPerformed(false)
        locationProvider.startLocationUpdates()

        lifecycleScope.launch {
            showLoggingInDialog()
            val signInResult = withContext(dispatchers.io) {
                runMerchantSignIn(this@LoginActivity, selectedMerchantAccount)
            }
            processLoginResult(signInResult, selectedMerchantAccount)
        }
    }

    companion object {
        const val SWITCH_USER = "switchUser"
        const val NEW_2FA_PHONE = "2FANewPh"
        const val EXISTING_2FA_PHONE = "2FAExistingPh"
        const val SETUP_2FA_FROM_LOGIN = "2FAfromlogin"
        const val LOGIN_WITH_EMPLOYEE_PASSCODE = "loginWithEmployeePasscode"
        /**
         * Wrong passcode entries allowed before passcodeLauncher locks the user out.
         */
        private const val MAX_LOGIN_ATTEMPTS = 3
        /**
         * Polling interval used by resetLockoutState while it waits for a lockout to end.
         */
        private const val MILLIS_PER_SECOND = 1000L
        private const val DIALOG_MARGIN = 50
        private const val TEXT_SIZE_SP = 16f
        /**
         * Passed to InputFilter.LengthFilter in showTaxIdOrSsnDialog.
         */
        private const val TIN_SSN_LENGTH = 4
        internal val TAG = LoginActivity::class.java.simpleName
        private const val PAX_VENDOR_ID = 12216
        private const val PAX_PRODUCT_ID = 0x2398
    }

    /**
     * Shows the logging-in dialog, which switches to the main thread itself, then runs the
     * passcode login on IO and returns the repository's result to the caller.
     */
    suspend fun loginWithEmployeePasscode(pin: String): LoginFrictionlessPinResult {
        return withContext(dispatchers.io) {
            showLoggingInDialog()
            userRepository.loginFrictionlessPin(pin)
        }
    }

    /**
     * isDialogShowing keeps overlapping calls from stacking progress dialogs; nothing is shown
     * once the activity is finishing or destroyed.
     */
    private suspend fun showLoggingInDialog() {
        withContext(dispatchers.main){
            if (!isFinishing && !isDestroyed && !isDialogShowing){
                isDialogShowing = true
                dialogCreator.showProgressDialog(
                    context,
                    getString(R.string.logging_in)
                )
            }
        }
    }

    /**
     * Closes the progress dialog on the main thread only if this screen opened it; an error while
     * dismissing is recorded as a breadcrumb instead of propagating.
     */
    internal suspend fun dismissDialogIfShowing() {
        withContext(dispatchers.main) {
            try {
                if (isDialogShowing) {
                    killDialog()
                    isDialogShowing = false
                }
            } catch (e: Exception) {
                NABLog.breadcrumb("Error dismissing dialog: ${e.message}")
            }
        }
    }

    /**
     * repeatOnLifecycle runs the block each time the screen reaches RESUMED, so the lockout UI is
     * refreshed on every return to the screen.
     */
    private fun collectWhileResumed() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updateLockoutUI()
            }
        }
    }

    /**
     * Validates the form before a typed login. With no connection a connection-error fragment is
     * shown; otherwise an empty username or password sets the field error and stops.
     */
    private fun checkLoginInput() {
        if (!connectivityVerifier.isConnectedToInternet()) {
            NABLog.e(TAG, "checkLoginInput(): No internet connection.")
            val transactionFragment =
                BaseProcessTaskPromptsFragment.newInstance(BaseProcessTaskPromptsFragment.DialogId.CONNECTION_ERROR, null as TransactionResponse?)
            transactionFragment.show(supportFragmentManager, "connectionError")
            return
        }
        val userName = binding.userNameEditText.text.toString().replace(" ", "")
        val userPass = binding.passwordEditText.text.toString()

        if (userName.trim { it <= ' ' }.isEmpty()) {
            binding.userNameTextInputLayout.error = getString(R.string.username_empty)
            return
        }
        if (userPass.trim { it <= ' ' }.isEmpty()) {
            binding.passwordTextInputLayout.error = getString(R.string.password_empty)
            return
        }

        NABLog.breadcrumb("Selected manual login with username and password")
        isManualLogin = false
        startLogin(userName, userPass, "", "")
    }

    /**
     * Runs after a successful merchant sign-in. A generic notice comes first, then the role and
     * terms check; only an allowed account reaches name loading and the terms check.
     */
    private fun handleAccountSelection(selectedMerchantAccount: MerchantAccount) {
        if (noticeApi.isGenericNoticeAvailable()) {
            showNoticeDialog()
        } else if (shouldDenyLogin(selectedMerchantAccount, loginApi)) {
            val userRole = selectedMerchantAccount.getRole()
            showLoginDeniedMessage(userRole)
        } else {
            killDialog()
            loadEmployeeNameSettings()
            checkTermsAndContinue()
        }
    }

    /**
     * Runs in ApplicationScope, so the request finishes even if this screen is closed. With no
     * current user, or any result other than Success, the stored first and last names stay as they
     * were.
     */
    private fun loadEmployeeNameSettings() {
        ApplicationScope.launch(dispatchers.io) {
            val settingsResult = loginApi.currentUser?.let{
                userRepository.getEmployeeSettings(it.nabPk.toString())
            }
            if(settingsResult is GetEmployeeSettingsResult.Success){
                loginApi.currentUserFirstName = settingsResult.settings.firstName
                loginApi.currentUserLastName = settingsResult.settings.lastName
            }
        }
    }

    /**
     * Terms are required unless already accepted or in test-drive mode. Without a WebView an error
     * dialog is shown whose dismissal logs out; otherwise the terms screen opens with the
     * navigation guard set so returning does not restart login.
     */
    private fun checkTermsAndContinue() {
        if (!loginApi.isTCAccepted && !generalApi.isTestDrive) {
            if (!isWebViewAvailable(this)) {
                dialogCreator.showBasicDialog(this, getString((R.string.terms_js_error)), true) { dialog, which ->
                    onTermsJsErrorDismiss(dialog, which)
                }
            } else {
                isAuthNavigationMode = true
                startActivity(Intent(this, TermsAgreementActivity::class.java))
            }
        } else {
            startNextActivity()
        }
    }

    private fun onTermsJsErrorDismiss(
        dialog: DialogInterface?,
        which: Int
    ) {
        logoutController.loginApiLogout(true)
    }

    /**
     * Returns early only when the activity is both finishing and destroyed; otherwise it dismisses
     * the current dialog and clears isDialogShowing.
     */
    fun killDialog() {
        if (isFinishing && isDestroyed) {
            return
        }

        dialogCreator.dismissCurrentDialog()
        isDialogShowing = false
    }

    /**
     * Picks the merchant account after login. A saved default, unless the setting is
     * ask-every-time, is used directly; otherwise several accounts open the selection dialog and a
     * single account is signed into automatically.
     */
    fun processSuccessfulLogin() {
        NABLog.d(TAG, "processSuccessfulLogin")
        val defaultLoginSettings = settingsApi.getLoginSetting(loginApi.currentUser)
        val defaultMerchantAccount = loginApi.defaultMerchantAccount
        // If the accounts cannot be read, the error is logged with the raw account data and result
        // code 2 shows the failure dialog, which logs out.
        val merchantAccounts = try {
            loginApi.getMerchantAccounts()
        } catch (e: Exception) {
            NABLog.e(TAG, loginApi.accounts.toString(), e)
            processLoginResult(2)
            return
        }

        if (defaultLoginSettings != null && defaultLoginSettings != SettingKey.LOGIN_ASK_EVERY_TIME && defaultMerchantAccount != null) {
            // With a saved default but no connection, nothing else happens and the screen stays as
            // it is.
            if (connectivityVerifier.isConnectedToInternet()) {
                val selectedMerchantAccount = merchantAccounts.firstOrNull { selectedMerchantAccount ->
                    selectedMerchantAccount.nabPk == defaultMerchantAccount.nabPk
                }
                // If the saved default account is no longer in the list, the setting is reset to
                // ask every time and the user is told; no sign-in starts.
                if (selectedMerchantAccount == null) {
                    settingsApi.setLoginSetting(loginApi, SettingKey.LOGIN_ASK_EVERY_TIME)
                    showSnackBarMessageLong(R.string.login_default_account_missing)
                } else {
                    signInToMerchantAccount(selectedMerchantAccount)
                }
            }
        } else {
            // if there is only one merchant account do not request for account selection
            if (merchantAccounts.size > 1) {
                // The pending flag lets navigateOnResume show the dialog again if the screen is
                // paused before a choice is made.
                isMerchantSelectionPending = true
                showMerchantSelection()
            } else if (merchantAccounts.size == 1) { // Auto select account for single merchant account
                signInToMerchantAccount(merchantAccounts[0])
            }
        }
    }

    /**
     * Denial dialog by role. Report roles get permission_denied with OK; other non-owner roles get
     * a terms message with a Logout button; owners get a dialog with only OK. Every button logs
     * out.
     */
    fun showLoginDeniedMessage(userRole: UserRole) {
        if (isFinishing) {
            return
        }

        val builder = AlertDialog.Builder(this)
        var positiveButtonText = R.string.ok
        if (userRole == UserRole.ROLE_REPORT) {
            builder.setTitle(R.string.permission_denied)
            builder.setMessage(R.string.reporter_permission_denied_message)
        } else if (userRole != UserRole.ROLE_OWNER) {
            positiveButtonText = R.string.logout
            builder.setTitle(R.string.action_required)
            builder.setMessage(getString(R.string.login_denied_for_terms, generalApi.appBrand))
        }
        builder.setCancelable(false)
        builder.setPositiveButton(positiveButtonText, ::onLoginDeniedConfirmed)
        builder.create().show()
    }

    /**
     * Lists the merchant accounts for a choice. A report-role pick shows the denial dialog and
     * leaves the selection pending; any other pick clears the pending flag and signs in.
     */
    private fun showMerchantSelection(): Dialog {
        return dialogCreator.showMerchantSelectionDialog(
            this,
            loginApi.getMerchantAccounts(),
            object : OnMerchantSelectedListener {
                override fun onMerchantSelected(selectedMerchantAccount: MerchantAccount) {
                    if(selectedMerchantAccount.isReportRole()){
                        showLoginDeniedMessage(UserRole.ROLE_REPORT)
                    } else {
                        isMerchantSelectionPending = false
                        signInToMerchantAccount(selectedMerchantAccount)
                    }
                }
            }
        )
    }

    /**
     * Maps server error keys to a title: pwned and weak passwords get password_update, and every
     * other key gets password_expired. The body always asks the user to check email for a password
     * reset.
     */
    private fun showResponseErrorMessage(message: String) {
        val title = when (message) {
            "password_pwned" -> getString(R.string.password_update)
            "password_weak" -> getString(R.string.password_update)
            "password_manually_forced_to_be_reset" -> getString(R.string.password_expired)
            "password_expired" -> getString(R.string.password_expired)
            else -> getString(R.string.password_expired)
        }
        val verifyMessage = getString(R.string.check_email_password_reset)
        val btnTxt = getString(R.string.ok)
        showAlertDialog(title, verifyMessage, btnTxt, null, false, null, null)
    }

    /**
     * Opens PinActivity with CLEAR_TOP and CLEAR_TASK, carrying any pushMsg notification over.
     * Employee-passcode login on a frictionless-capable device waits for a result through
     * passcodeLauncher; every other case opens it in unlock mode without a result.
     */
    private fun startPinActivity(
        employeePasscodeLogin: Boolean,
        promptEmployeePasscodeCreation: Boolean = true,
        promptForFrictionless: Boolean = false,
        fromSwitchUser: Boolean = false
    ) {
        val pinIntent =
            Intent(this, PinActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentUtils.carryOverParcelableIfPresent(intent, pinIntent, "pushMsg", PushNotification::class.java)
        if (employeePasscodeLogin && deviceUtil.isFrictionlessCapableDevice()) {
            NABLog.d(
                TAG,
                "startNextActivity frictionless login PinActivity"
            )
            pinIntent.putExtra("enterEmployeePasscode", true)
            pinIntent.putExtra(
                SWITCH_USER,
                fromSwitchUser
            )
            passcodeLauncher.launch(pinIntent)
        } else {
            NABLog.d(
                TAG,
                "startNextActivity new login PinActivity"
            )
            pinIntent.putExtra("accessMode", PinActivity.MODE_UNLOCK)
            // Passcode creation takes priority; the frictionless prompt is added only when
            // creation is not requested, and its value comes from promptForFrictionlessCreation
            // rather than from the parameter.
            if (promptEmployeePasscodeCreation && deviceUtil.isFrictionlessCapableDevice()) {
                pinIntent.putExtra("createEmployeePasscode", true)
            } else if (promptForFrictionless && deviceUtil.isFrictionlessCapableDevice()) {
                pinIntent.putExtra(
                    "promptForFrictionless",
                    promptForFrictionlessCreation
                )
            }
            startActivity(pinIntent)
        }
    }
    /**
     * Waits off the main thread, checking once per second until the lockout ends, then re-enables
     * the form on the main thread through lifecycleScope.
     */
    private fun resetLockoutState() {
        lifecycleScope.launch {
            withContext(dispatchers.io) {
                while (lockoutManager.isLockedOut()) {
                    delay(MILLIS_PER_SECOND)
                }
            }
            updateLockoutUI()
        }
    }

    /**
     * Opens the sync screen as the new task root, so this screen is removed from the back stack; a
     * pushMsg notification from the launching intent is passed along.
     */
    fun startSyncActivity() {
        val syncIntent = Intent(this, TranslucentSyncActivity::class.java)
        IntentUtils.carryOverParcelableIfPresent(
            intent,
            syncIntent,
            "pushMsg",
            PushNotification::class.java
        )
        syncIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(syncIntent)
    }
    protected fun startNextActivity() {
        // Goes to sync when the user's settings are secured, or when PIN setup was skipped and no
        // frictionless prompt is due. Otherwise PinActivity opens in unlock mode, with the skip
        // flag deciding whether to offer passcode creation.
        if (settingsApi.isSecured(loginApi.currentUser) || (generalApi.isSkipPinSetupSelected && !promptForFrictionlessCreation)) {
            NABLog.d(TAG, "startNextActivity reuse login")
            // After a non-manual login the lock handler is told to skip the next lock, so the user
            // is not asked to unlock right after signing in.
            if (!isManualLogin) {
                lockHandler.preventLockNextTime()
            }
            startSyncActivity()
        } else {
            startPinActivity(
                false,
                generalApi.isSkipPinSetupSelected,
                promptForFrictionlessCreation
            )
        }
    }
}
