package com.jalrorex.util

import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback

/**
 * This class ensures all bugsnag metadata contains the brand name.
 */
class BrandBugsnagErrorCallback : OnErrorCallback {
    override fun onError(event: Event): Boolean {
        event.addMetadata("Brand", "brand", "CardDesk")
        // Returning true keeps the event, so every report is still sent with the brand attached.
        return true
    }
}
