package com.jalrorex.core.broadcast

/** The permission that senders and receivers of the app's broadcasts share. */
interface BroadcastPermissionProvider {
    /**
     * Senders and receivers must use this exact permission name.
     */
    val broadcastPermission: String
}
