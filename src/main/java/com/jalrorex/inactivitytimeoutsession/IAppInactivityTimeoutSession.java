/*
 * Declares starting and cancelling an inactivity timeout session, and receives Lifecycle callbacks
 * as a DefaultLifecycleObserver.
 */
package com.jalrorex.inactivitytimeoutsession;

import androidx.lifecycle.DefaultLifecycleObserver;

public interface IAppInactivityTimeoutSession extends DefaultLifecycleObserver {

    void startAppInactivityTimeoutSession();

    void cancelPreviousInactivityTimeoutSession();

}
