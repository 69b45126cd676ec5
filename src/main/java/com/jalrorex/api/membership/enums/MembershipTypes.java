/*
 * Enumerates membership kinds; getEntries exposes a single cached Kotlin EnumEntries list of the
 * five constants, in declaration order.
 */
package com.jalrorex.api.membership.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MembershipTypes { BALANCE,PROMOTION,DISCOUNT,SAVINGS,REWARDS;

    private static final EnumEntries<MembershipTypes> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MembershipTypes> getEntries() {
        return $ENTRIES;
    }
}
