/*
 * Six payment methods with no attached strings, so name() and toString() both return the constant
 * name, for example "GIFTCARD".
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PayMode {
    CREDIT,
    DEBIT,
    CASH,
    EBT,
    GIFTCARD,
    UNKNOWN;

    @NotNull
    public static EnumEntries<PayMode> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(PayMode.values());
}
