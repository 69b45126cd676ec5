/*
 * Declares the permission checks an app supplies, with a default that reports which of its
 * permissions are still denied.
 */
package com.jalrorex.api.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface PermissionProvider {

    fun appPermissions(): Array<String>

    /**
     * Keeps the order of appPermissions(); an empty array gives an empty list.
     */
    fun missingPermissions(context: Context): List<String> =
        appPermissions().filter {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED
        }

    fun isPermissionGranted(permission: Int): Boolean

    fun areAllRequiredPermsGranted(): Boolean

    fun isBluetoothPermissionGranted(): Boolean
}
