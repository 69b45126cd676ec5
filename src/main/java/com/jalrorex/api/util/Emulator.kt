/*
 * Treats the device as an emulator when any build fingerprint, model, manufacturer, brand/device
 * or product string matches a known emulator pattern.
 */
package com.jalrorex.api.util

import android.os.Build

object Emulator {
    fun isEmulator(): Boolean {
        // Since && binds tighter than ||, the brand test counts only when the device also starts
        // with "generic".
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                "google_sdk" == Build.PRODUCT ||
                Build.PRODUCT.contains("sdk_gphone")
    }
}
