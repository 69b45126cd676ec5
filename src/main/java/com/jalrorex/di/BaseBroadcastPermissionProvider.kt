/*
 * Supplies one constant permission name through the broadcast permission provider interface,
 * unchanged on every read.
 */
package com.jalrorex.di

import com.jalrorex.core.broadcast.BroadcastPermissionProvider

class BaseBroadcastPermissionProvider : BroadcastPermissionProvider {
    override val broadcastPermission: String
        get() = "ban.card.payanywhere.permission.BROADCAST"
}
