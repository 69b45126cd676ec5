package com.jalrorex.base

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.core.broadcast.LogoutReceiver
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.inactivitytimeoutsession.AppInactivityTimeoutSession
import com.jalrorex.inactivitytimeoutsession.AppInactivityTimeoutSessionListener
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.util.showAlertDialog
import org.koin.android.ext.android.getKoin
import org.koin.core.error.NoBeanDefFoundException

/**
 * Base for screens that need a signed-in or test-drive session. Subclasses supply the binding and
 * view model, and this class handles inactivity timeout, lock handling and the LOGOUT broadcast.
 */
abstract class BaseViewBindingActivity<B: ViewBinding, VM: ViewModel>: AppCompatActivity(),
    AppInactivityTimeoutSessionListener
{

    // Lazy-initialized dependencies injected via Koin.
    // lockHandler: Manages lock/timeout behavior during the activity lifecycle.
    private val lockHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ILockHandler>() }
    // timeoutSession: Tracks user inactivity.
    private val timeoutSession by lazy { createTimeoutSession(this) }
    // generalApi: Provides access to general app state such as test drive mode.
    private val generalApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<GeneralApi>() }
    // loginApi: Provides authentication state (whether the user is logged in).
    private val loginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<LoginApi>() }
    // logoutController: Handles the logout flow when a logout broadcast is received.
    private val logoutController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ILogoutController>() }

    private fun createTimeoutSession(activity: BaseViewBindingActivity<*, *>): AppInactivityTimeoutSession {
        return AppInactivityTimeoutSession(activity)
    }

    private fun showInvalidCredentialsDialog(
        baseActivity: BaseViewBindingActivity<*, *>,
        disconnectDeviceImmediately: Boolean
    ) {
        // Showing a dialog on a finishing activity can leak its window or throw, so it is skipped.
        if(!baseActivity.isFinishing) {
            baseActivity.showAlertDialog(
                titleRes = R.string.invalid_credentials_title,
                messageRes = R.string.invalid_credentials_message,
                cancelable = false,
                positiveButtonRes = R.string.ok,
                onPositiveClick = { logoutUser(baseActivity, disconnectDeviceImmediately) }
            )
        }
    }

    // Delegates the logout to the logout controller.
    private fun logoutUser(baseActivity: BaseViewBindingActivity<*, *>, disconnectDeviceImmediately: Boolean) {
        logoutController.logout(baseActivity, disconnectDeviceImmediately)
    }

    // Receives the LOGOUT broadcast and shows the invalid credentials dialog, which then
    // delegates the actual logout to the logout controller.
    private lateinit var logoutReceiver: LogoutReceiver

    override fun getAppEligibilityAndTimeoutLimit(): Pair<Boolean, Long> {
        return lockHandler.getAppEligibilityForInActivityTimeoutSessionAndTimeOutLimit()
    }

    override fun onAppInactivitySessionTimeout() {
        lockHandler.onInactivityTimeoutSession(this,true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This check runs before setContentView, so an unauthenticated user never inflates the
        // subclass layout. Returning early also leaves logoutReceiver unassigned. The activity is
        // finishing in that case, so onResume is not expected to reach it.
        if (requiresAuthentication()) {
            NABLog.breadcrumb(
                "BaseViewBindingActivity: User is not logged in. Sending them to Login Screen."
            )
            val intent = Intent(
                this,
                Class.forName("com.jalrorex.ui.login.LoginActivity")
            )
            // CLEAR_TASK together with the new task started by startActivity drops the whole back
            // stack, so Back from login cannot return to a protected screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }

        setContentView(binding.root)

        // The timeout session follows this activity's lifecycle and is added only after the
        // authentication check passes.
        lifecycle.addObserver(timeoutSession)

        // Register the LOGOUT broadcast listener with the handler callback wired in.
        logoutReceiver = LogoutReceiver(this) { disconnectDeviceImmediately ->
            showInvalidCredentialsDialog(this, disconnectDeviceImmediately)
        }
    }

    override fun onPause() {
        super.onPause()
        lockHandler.onPause()
        // Unregister the broadcast receiver so it does not fire while the activity is not visible.
        unregisterSafely(logoutReceiver)
    }

    // Wraps unregisterReceiver to ignore the IllegalArgumentException thrown when the receiver
    // is not registered.
    private fun unregisterSafely(receiver: BroadcastReceiver) {
        try {
            // onPause can run when onResume's registration did not happen, and unregistering an
            // unknown receiver throws IllegalArgumentException.
            unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Not registered — no action needed.
        }
    }

    override fun onResume() {
        super.onResume()
        lockHandler.onResume(this)
        // Register the LOGOUT broadcast receiver so this activity responds to logout events.
        val filter = IntentFilter("com.jalrorex.ui.LOGOUT")
        // The receiver is registered in onResume and removed in onPause, so only the foreground
        // activity reacts to LOGOUT.
        registerSafeReceiver(logoutReceiver, filter)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key restarts the inactivity countdown.
        timeoutSession.startAppInactivityTimeoutSession()
    }

    /**
     * Returns true when the current session requires a login screen and the activity should be
     * redirected there.
     *
     * A session requires authentication when it is neither a test-drive session nor an authenticated
     * session. If an unexpected DI error prevents the presence of the [GeneralApi] or [LoginApi] the
     * strictest behaviour (requires authentication = true) is returned.
     */
    protected fun requiresAuthentication(): Boolean {
        // Test drive mode bypasses login. Only a session that is neither test drive nor logged in
        // is sent to the login screen.
        return try {
            !generalApi.isTestDrive && !loginApi.isUserLoggedIn()
        } catch (e: NoBeanDefFoundException) {
            NABLog.e(e)
            true
        }
    }

    abstract val binding: B

    abstract val viewModel: VM

}
