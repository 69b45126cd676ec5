/*
 * Lists six order modes, each marked for Moshi JSON mapping, and exposes them as a cached entries
 * list.
 */
package com.jalrorex.kds.model;

import com.squareup.moshi.Json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum KitchenDisplayOrderMode {
    @Json ForHere,
    @Json ToGo,
    @Json Pickup,
    @Json DriveThru,
    @Json Delivery,
    @Json Curbside;

    @NotNull
    public final static EnumEntries<KitchenDisplayOrderMode> getEntries() {
        return allEntries;
    }

    /**
     * Built once from values() when the class loads, so getEntries returns the same list on every
     * call.
     */
    private final static EnumEntries<KitchenDisplayOrderMode> allEntries = EnumEntriesKt.enumEntries(values());
}
