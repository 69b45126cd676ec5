/*
 * Receives a logout broadcast and, only while the given activity is at least started, passes the
 * intent's removeData flag to the callback.
 */
package com.jalrorex.core.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

class LogoutReceiver(
    val activity: AppCompatActivity,
    private val onAlertLogOut: (removeData: Boolean) -> Unit
) : BroadcastReceiver() {

    companion object {
        const val EXTRA_REMOVE_DATA = "removeData"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.apply {
            // Broadcasts arriving before start or after stop are dropped, not queued.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A null intent or missing extra gives false.
                val clearData = intent?.getBooleanExtra(EXTRA_REMOVE_DATA, false) ?: false
                onAlertLogOut(clearData)
            }
        }
    }
}
