package com.jalrorex.inactivitytimeoutsession

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Manages an inactivity timeout session within an AppCompatActivity.
 *
 * This class monitors the activity's lifecycle and starts a timer on every resume.
 * When the activity is paused, the running session is cancelled.
 *
 * @property activity The AppCompatActivity instance to manage.
 */
class AppInactivityTimeoutSession(val activity: AppCompatActivity) :
    IAppInactivityTimeoutSession {

    // Tracks the currently active timeout job (null if no timeout is in progress)
    private var timeoutJob: Job? = null

    /**
     * The listener that gets called to determine if IDLE tracking is enabled for this component and if so what the idle timeout limit is
     */
    private val listener: AppInactivityTimeoutSessionListener

    // Validate and cast activity to the listener interface in one step
    init {
        // Construction fails with ClassCastException when the activity does not implement
        // AppInactivityTimeoutSessionListener. Every later call goes through this listener, so
        // checking here surfaces the mistake before any timer can start.
        listener =
            activity as? AppInactivityTimeoutSessionListener ?: throw ClassCastException(
                "Activity must implement onAppInactivitySessionTimeout"
            )
    }

    /**
     * This cancels any already running timeout session.
     */
    override fun cancelPreviousInactivityTimeoutSession() {
        // Cancel any previously running session
        timeoutJob?.cancel()
    }

    /**
     * Leaving the foreground cancels the running timer, so a timeout is never reported for a
     * paused activity. The job reference is kept, and cancelling an already finished or cancelled
     * job has no further effect.
     */
    override fun onPause(owner: LifecycleOwner) {
        // Activity is leaving the foreground, terminate the session timeout timer.
        timeoutJob?.cancel(
            CancellationException("Activity Stopped. Therefore this session timer is no longer needed")
        )
    }

    /**
     * Each resume re-reads eligibility and the limit from the listener and starts a fresh timer.
     * The full timeout therefore counts from the latest resume, not the first.
     */
    override fun onResume(owner: LifecycleOwner) {
        // Start the timer again.
        startAppInactivityTimeoutSession()
    }

    /**
     * Starts tracking user inactivity for the activity only if the listener indicates
     * that the app is eligible for inactivity timing.
     *
     * It retrieves a [android.util.Pair] from the listener containing:
     * - A [Boolean] flag indicating whether the app is eligible for inactivity timing.
     * - A [Long] representing the timeout limit in milliseconds.
     *
     * Result Handling:
     * 1. If eligibility returns `false`, the method exits early.
     * 2. If eligibility returns `true`, any previously running inactivity session
     * is canceled by calling `cancelPreviousInactivityTimeoutSession()`.
     *
     * The method then launches a coroutine, suspends until the inactivity timeout expires,
     * and then invokes `onAppInactivitySessionTimeout()` on the listener.
     */
    override fun startAppInactivityTimeoutSession() {
        // Get the eligibility result and timeout limit from the listener
        val eligibilityAndTimeout = listener.getAppEligibilityAndTimeoutLimit()

        // If the app is not eligible for inactivity timing, exit early
        if (!eligibilityAndTimeout.first) return

        // Cancel any existing inactivity session
        cancelPreviousInactivityTimeoutSession()

        // Launch a coroutine to handle the inactivity timeout
        timeoutJob = activity.lifecycleScope.launch {
            // The block is restarted each time the lifecycle moves up to CREATED, and it is
            // cancelled on DESTROYED. For one activity instance that means the timer runs at most
            // once per launch and never outlives the activity. The delay uses the listener's value
            // in milliseconds, so with 300000 the callback fires five minutes after resume, and a
            // zero or negative value fires at once.
            activity.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Suspend execution for the duration of the timeout
                delay(eligibilityAndTimeout.second)
                // Skips the callback when the coroutine was cancelled by the time the delay
                // returns.
                if (!isActive) return@repeatOnLifecycle
                // An activity that is already finishing gets no timeout callback, so the listener
                // is not asked to react on a screen that is closing.
                if (!activity.isFinishing) {
                    // Notify the listener that the inactivity session has timed out
                    listener.onAppInactivitySessionTimeout()
                }
            }
        }
    }
}
