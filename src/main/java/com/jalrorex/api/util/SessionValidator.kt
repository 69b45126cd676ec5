package com.jalrorex.api.util

import android.content.Context
import android.content.Intent
import com.jalrorex.core.broadcast.sendSafeBroadcast
import com.jalrorex.core.log.NABLog

/**
 * This class is used by the library to indicate user session validity.
 */
class SessionValidator(private val applicationContext: Context) : ISessionValidator {
    companion object {
        private val TAG = SessionValidator::class.java.simpleName
    }
    /**
     * Invalidates session if the deviceToken is received as null or empty, by logging the user out.
     *
     * @param deviceToken the deviceToken that got received.
     */
    override fun validateSession(deviceToken: String?) {
        NABLog.d(TAG, "validateSession: ")
        // Only a null or empty token triggers logout; removeData asks the receiver to clear stored
        // data too.
        if (deviceToken.isNullOrEmpty()) {
            NABLog.breadcrumb(
                "Creating or refreshing session failed and valid token was not received. Logging user out"
            )

            val intent = Intent("com.jalrorex.ui.LOGOUT")
            intent.putExtra("removeData", true)

            applicationContext.sendSafeBroadcast(intent)
        }
    }
}
