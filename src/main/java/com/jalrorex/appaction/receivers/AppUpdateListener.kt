package com.jalrorex.appaction.receivers

import com.jalrorex.appaction.model.AppAction

/**
 * Told by [AppUpdateReceiver] that the backend offers a newer app version.
 */
interface AppUpdateListener {
    /**
     * Gets the update action describing the version the backend offers.
     */
    fun onAppUpdateRequest(appUpdate: AppAction.AppUpdateAction)
}
