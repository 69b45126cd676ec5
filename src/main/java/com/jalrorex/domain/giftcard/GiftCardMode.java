/*
 * Enumerates the gift card operations the code tells apart, from accepting and loading through
 * balance inquiry and split payment to TICKET; getEntries returns the cached list.
 */
package com.jalrorex.domain.giftcard;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GiftCardMode {
    ACCEPT,
    LOAD,
    BALANCE_INQUIRY,
    SPLIT_PAYMENT,
    TICKET;

    private static final EnumEntries<GiftCardMode> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<GiftCardMode> getEntries() {
        return entries;
    }
}
