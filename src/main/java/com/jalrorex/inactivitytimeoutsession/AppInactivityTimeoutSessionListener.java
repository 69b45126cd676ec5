package com.jalrorex.inactivitytimeoutsession;

import android.util.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Defines a contract for listening to user inactivity timeout session events within the application.
 */
public interface AppInactivityTimeoutSessionListener {

    /**
     * Determines whether the application is eligible for an inactivity timeout session and specifies
     * the timeout limit.
     *
     * @return Pair object where the first value indicates eligibility (true if eligible, false otherwise)
     * and the second value specifies the timeout limit.
     */
    @NotNull
    Pair<Boolean, Long> getAppEligibilityAndTimeoutLimit();

    /**
     * Called when an inactivity timeout session is triggered.
     */
    void onAppInactivitySessionTimeout();
}
