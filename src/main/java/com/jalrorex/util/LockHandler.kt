/*
 * Decides when the app must be locked behind the PIN screen, either when an activity resumes or
 * when an inactivity timeout fires. The auto-lock flag, the one-shot skip flag and the last pause
 * time live in the companion object, so every LockHandler instance shares them. onPause stamps the
 * pause time, and isPinTimeoutExpired and isAppResumedFromBackground measure elapsed time against
 * it. shouldLockOnResume is the single gate that both activityResumed and
 * onInactivityTimeoutSession consult before locking.
 */
package com.jalrorex.util

import android.content.Context
import android.content.Intent
import android.util.Pair
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.NabException
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.ui.settings.security.PinActivity
import kotlin.Lazy
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject

class LockHandler : ILockHandler {
    companion object {
        const val EX_FORCE_TIME_OUT = "fromTimeOut"
        private const val RESUME_THRESHOLD_MS = 2000L // app considered "could have been in background" if paused longer than this
        private var autoLockEnabled: Boolean = false
        /**
         * One-shot flag: set by preventLockNextTime and cleared by the next check that reaches it
         * in shouldLockOnResume.
         */
        private var preventLockNextTime = false
        /**
         * Stays 0 until the first onPause, so before any pause the elapsed time is the full epoch
         * time and counts as a background resume.
         */
        private var lastPauseTimeMillis = 0L

        /**
         * 60,000 ms, the smallest PIN timeout that makes the app eligible for an inactivity
         * session.
         */
        private const val MIN_PIN_TIMEOUT_MS = 1 * 60 * 1000L // 1 minute
    }

    private val loginApiLazy: Lazy<LoginApi> = inject(LoginApi::class.java)
    fun getLoginApi(): LoginApi = loginApiLazy.value

    private val settingsApiLazy: Lazy<SettingsApi> = inject(SettingsApi::class.java)
    fun getSettingsApi(): SettingsApi = settingsApiLazy.value

    // Set when an activity resumes, cleared on pause.
    private var resumed = false

    private fun isPinTimeoutExpired(): Boolean {
        val pinTimeoutMs = getSettingsApi().pinTimeout.toLong()
        val backgroundElapsedMs = System.currentTimeMillis() - lastPauseTimeMillis
        // Both limits must be met. With a pinTimeout of 0 and a 1,500 ms pause, this returns false
        // because the 2,000 ms threshold is not passed. With a 300,000 ms timeout and a 400,000 ms
        // pause, it returns true.
        return backgroundElapsedMs >= pinTimeoutMs && backgroundElapsedMs > RESUME_THRESHOLD_MS
    }

    private fun shouldLockOnResume(timeOutSessionResumed: Boolean): Boolean {
        if (get<GeneralApi>(GeneralApi::class.java).isTestDrive) return false
        if (!getSettingsApi().isDbSettingsInitialized || !getSettingsApi().pinEnabled) return false
        // This is reached only after the test-drive and PIN checks pass, so the flag stays set
        // across resumes where those checks return early.
        if (preventLockNextTime) {
            preventLockNextTime = false
            return false
        }
        // An inactivity session passes true and skips the elapsed-time check entirely.
        val lockOnResumeNeeded = timeOutSessionResumed || isPinTimeoutExpired()
        val lockTimeoutExpired = getSettingsApi().isSecured(getLoginApi().currentUser)
                && !PinActivity.isLocked()
                && autoLockEnabled
                && lockOnResumeNeeded
        return lockTimeoutExpired
    }

    override fun activityResumed(context: Context, fromTimeOut: Boolean) {
        try {
            resumed = true
            // activityResumed always asks with false, so fromTimeOut never bypasses the timing
            // check and is only forwarded to the PIN screen. The lock also needs the warning
            // dialog flag to be unset, unless the app is already in locked mode.
            if (shouldLockOnResume(false) && (!BaseActivity.mHideDialogWarning || isAppInLockedMode())) {
                PinActivity.lock()
                context.startActivity(
                    Intent(
                        context,
                        PinActivity::class.java
                    ).putExtra("accessMode", 0)
                        .putExtra(EX_FORCE_TIME_OUT, fromTimeOut)
                )
            }
        } catch (e: NabException) {
            get<DialogCreator>(DialogCreator::class.java).showUserExceptionDialog(context, e.message!!)
        }
    }

    override fun getAppEligibilityForInActivityTimeoutSessionAndTimeOutLimit(): Pair<Boolean, Long> {
        // Defaults to (false, 0). For example, a 30,000 ms timeout with the PIN enabled still
        // yields (false, 0) because it is below the one-minute minimum.
        var autoLockEligibility = Pair(false, 0L)
        if (getSettingsApi().isDbSettingsInitialized) {
            val pinTimeout = getSettingsApi().pinTimeout.toLong()
            if (getSettingsApi().pinEnabled && pinTimeout >= MIN_PIN_TIMEOUT_MS) {
                autoLockEligibility = Pair(true, pinTimeout)
            }
        }
        return autoLockEligibility
    }

    override fun isAppInLockedMode(): Boolean {
        return PinActivity.isAppInLockedMode()
    }

    override fun isAppResumedFromBackground(): Boolean {
        val backgroundElapsedMs = System.currentTimeMillis() - lastPauseTimeMillis
        return backgroundElapsedMs > RESUME_THRESHOLD_MS
    }

    /**
     * Used when inactivity timeout session happened.
     */
    override fun onInactivityTimeoutSession(activityContext: Context, isFromTimeout: Boolean) {
        // Passes true so that the lock depends on the PIN, security, lock-state and auto-lock
        // checks but not on elapsed pause time.
        if (!shouldLockOnResume(true)) return
        PinActivity.lockAndLaunchPinActivity(activityContext, isFromTimeout);
    }

    override fun onPause() {
        lastPauseTimeMillis = System.currentTimeMillis()
        resumed = false
    }

    override fun onResume(activityContext: Context) {
        // Always forwards fromTimeOut = true, which only reaches PinActivity as an extra.
        activityResumed(activityContext,true)
    }

    override fun preventLockNextTime() {
        preventLockNextTime = true
    }

    override fun setAutoLock(autoLock: Boolean) {
        autoLockEnabled = autoLock
    }
}
