/*
 * Receives screen on and off broadcasts and logs both. On screen-on, it also reinitializes the
 * reader factory's second screen on an IO coroutine.
 */
package com.jalrorex.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.reader.core.UniversalReaderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScreenStateReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = ScreenStateReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent) {
        var action = intent.action
        if (Intent.ACTION_SCREEN_ON == action) {
            // Re-initialize the second screen when the screen turns on.
            val paxFactory: UniversalReaderFactory =
                UniversalReaderFactory.getInstance()
            // Runs initScreen on the IO dispatcher, away from the main thread that onReceive uses.
            // The ?. skips the call when secondScreenService is null.
            ApplicationScope.launch(Dispatchers.IO) {
                paxFactory.secondScreenService?.initScreen()
            }

            NABLog.d(TAG, "The Screen came ON")
        } else if (Intent.ACTION_SCREEN_OFF == action) {
            NABLog.d(TAG, "The Screen went OFF")
        }
    }
}
