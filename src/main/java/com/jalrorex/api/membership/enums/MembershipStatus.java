/*
 * Lists membership states; getEntries returns Kotlin's immutable list of the three constants in
 * declaration order, built once from values().
 */
package com.jalrorex.api.membership.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MembershipStatus { ACTIVE,INACTIVE,EXPIRED;

    private static final EnumEntries<MembershipStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MembershipStatus> getEntries() {
        return $ENTRIES;
    }
}
