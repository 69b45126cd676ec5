@file:JvmName("BroadcastExtension")

package com.jalrorex.core.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import org.koin.java.KoinJavaComponent

/**
 * Registers a receiver safely on a given Context.
 */
fun Context.registerSafeReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
    // The receiver is registered as exported, guarded by the permission that the Koin provider
    // supplies; senders must hold that permission.
    return ContextCompat.registerReceiver(
        /* context = */ this,
        /* receiver = */ receiver,
        /* filter = */ filter,
        /* broadcastPermission = */ KoinJavaComponent.getKoin().get<BroadcastPermissionProvider>().broadcastPermission,
        /* scheduler = */ null,
        /* flags = */ ContextCompat.RECEIVER_EXPORTED
    )
}

/**
 * Unregisters the receiver, passing an [IllegalArgumentException] to [errorAction]; ignored by default.
 */
fun Context.attemptUnregisterReceiver(
    receiver: BroadcastReceiver,
    errorAction: (IllegalArgumentException) -> Unit = {}
) {
    // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
    // handed to errorAction instead of crashing.
    try {
        unregisterReceiver(receiver)
    } catch (e: IllegalArgumentException) {
        errorAction(e)
    }
}

/**
 * Sends a broadcast safely on a given Context using 'getKoin()' for [BroadcastPermissionProvider].
 */
fun Context.sendSafeBroadcast(intent: Intent) {
    // Only receivers that hold the same permission from the Koin provider get this broadcast.
    sendBroadcast(intent, KoinJavaComponent.getKoin().get<BroadcastPermissionProvider>().broadcastPermission)
}
