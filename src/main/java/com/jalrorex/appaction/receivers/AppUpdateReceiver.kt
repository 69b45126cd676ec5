/*
 * Hands app-update broadcasts to one process-wide listener: an intent carrying a parcelled
 * AppUpdateAction under the extra key is passed to whichever listener is set in the companion
 * object.
 */
package com.jalrorex.appaction.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jalrorex.appaction.model.AppAction

class AppUpdateReceiver : BroadcastReceiver() {

    companion object {

        @JvmStatic
        var listener: AppUpdateListener? = null

        const val APP_UPDATE_ACTION = "com.jalrorex.appaction.receivers.AppUpdateReceiver"
        const val EXTRA_APP_UPDATE_ACTION_DATA = "com.jalrorex.appaction.receivers.AppUpdateAction"

    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Nothing happens unless a listener is set, the intent is non-null and the extra is
        // present.
        listener?.let { appUpdateListener ->
            intent?.let {
                it.getParcelableExtra<AppAction.AppUpdateAction>(EXTRA_APP_UPDATE_ACTION_DATA)?.let { action ->
                    appUpdateListener.onAppUpdateRequest(action)
                }
            }
        }
    }
}
