/*
 * Provides the runtime permission list for the app and checks it against what the system has
 * granted, with the list varying by Android version and app flavor. appPermissions builds the
 * list. areAllRequiredPermsGranted walks that list through ContextCompat.checkSelfPermission and
 * isPermissionGranted. isBluetoothPermissionGranted checks only the Bluetooth subset for the
 * running version.
 */
package com.jalrorex.di.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.core.log.NABLog
import com.jalrorex.util.image.isAppBuildPaxFlavor

class PermissionProviderImpl(val context: Context) : PermissionProvider {
    override fun appPermissions(): Array<String> {
        mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SET_ALARM,
            Manifest.permission.BLUETOOTH_ADMIN,
        ).apply {
            // Reading and writing files
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Below API 33, storage access goes through these two permissions; from 33 the
                // media and notification permissions replace them.
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else { //Permission needed for API 33 or higher
                // READ_MEDIA_IMAGES is requested only in the Pax flavor build, while
                // POST_NOTIFICATIONS is requested for every build on API 33 and up.
                if (isAppBuildPaxFlavor()) add(Manifest.permission.READ_MEDIA_IMAGES)
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
            // Bluetooth
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 these runtime permissions are added alongside BLUETOOTH_ADMIN, which
                // stays in the base list on every version.
                add(Manifest.permission.BLUETOOTH_SCAN)
                add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }.also {
            // This return exits appPermissions itself, not just the also block.
            return it.toTypedArray()
        }
    }

    override fun missingPermissions(context: Context): List<String> {
        return super.missingPermissions(context)
    }

    override fun isPermissionGranted(result: Int) = result == PackageManager.PERMISSION_GRANTED
    override fun areAllRequiredPermsGranted(): Boolean {
        // Below API 23 permissions are granted at install, so the method falls through to true.
        // Otherwise it stops at the first missing permission, logs it and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appPermissions().forEach { permission ->
                when {
                    isPermissionGranted(
                        ContextCompat.checkSelfPermission(context, permission)
                    ) -> {
                    }

                    else -> {
                        NABLog.e("Permission $permission is NOT granted")
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun isBluetoothPermissionGranted(): Boolean {
        // From API 31 both SCAN and CONNECT must be granted; earlier versions only check
        // BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isPermissionGranted(
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
            ) && isPermissionGranted(
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            )
        } else {
            return isPermissionGranted(
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            )
        }
    }
}
