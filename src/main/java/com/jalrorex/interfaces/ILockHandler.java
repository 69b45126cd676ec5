package com.jalrorex.interfaces;

import android.content.Context;
import android.util.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * The `ILockHandler` interface provides methods for handling the lock mechanism
 * within an application. It includes functionality to manage locking the
 * application and determining if the application is locked.
 */
public interface ILockHandler {

    /**
     * Enables or disables automatic locking of the application.
     *
     * @param lock
     *   A boolean value indicating whether auto lock should be enabled (true)
     *   or disabled (false).
     */
    void setAutoLock(boolean lock);

    /**
     * Check if the application is locked.
     *
     * @return True if the application is locked, false otherwise.
     */
    boolean isAppInLockedMode();

    /**
     * Separates a resume that came from the background from one that came from another in-app
     * screen.
     */
    boolean isAppResumedFromBackground();

    /**
     * Suppresses the lock for one upcoming resume only, for example when returning from an
     * external screen the app opened itself.
     */
    void preventLockNextTime();

    void onResume(@NotNull Context context);

    /**
     * First value is eligibility, second is the timeout limit, matching the listener contract.
     */
    @NotNull Pair<Boolean, Long> getAppEligibilityForInActivityTimeoutSessionAndTimeOutLimit();

    void activityResumed(@NotNull Context context, boolean fromBackground);

    /**
     * Called when the inactivity timeout fires; the boolean's meaning is set by the
     * implementation.
     */
    void onInactivityTimeoutSession(@NotNull Context context, boolean isFromTimeout);

    void onPause();
}
