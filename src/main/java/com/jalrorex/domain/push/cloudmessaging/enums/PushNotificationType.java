/*
 * Three push notification categories, with getEntries exposing a cached list of them in
 * declaration order.
 */
package com.jalrorex.domain.push.cloudmessaging.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PushNotificationType {
    PAYMENT_NOTIFICATION,
    SYNC_NOTIFICATION,
    UNKNOWN;

    @NotNull
    public static EnumEntries<PushNotificationType> getEntries() {
        return entries;
    }

    /**
     * Built once when the enum class initialises, so getEntries never copies the values() array
     * again.
     */
    private static final EnumEntries<PushNotificationType> entries = EnumEntriesKt.enumEntries(values());

}
