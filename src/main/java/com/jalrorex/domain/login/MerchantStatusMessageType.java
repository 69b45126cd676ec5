/*
 * Pairs each of two merchant status message kinds with a lowercase string, and both getDisplayName
 * and toString return that string.
 */
package com.jalrorex.domain.login;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MerchantStatusMessageType {
    GENERIC("generic"),
    COLLECTION("collection");


    @NotNull
    private final String displayName;

    MerchantStatusMessageType(String displayName) {
        this.displayName = displayName;
    }

    @NotNull
    public static EnumEntries<MerchantStatusMessageType> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    /**
     * String concatenation therefore yields "generic" or "collection", while name() still gives
     * "GENERIC", and valueOf needs that uppercase form.
     */
    @Override
    @NotNull
    public String toString() {
        return this.displayName;
    }


    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(MerchantStatusMessageType.values());
}
