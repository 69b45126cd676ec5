/*
 * Pairs each of eight ACH account types with a display string, which for most entries is the
 * constant name with the underscore replaced by a space.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AchInputType {
    ACH("ACH"),
    BUSINESS_CHECKING("BUSINESS CHECKING"),
    CHECKING("CHECKING"),
    PERSONAL_CHECKING("PERSONAL CHECKING"),
    BUSINESS_SAVINGS("BUSINESS SAVINGS"),
    SAVINGS("SAVINGS"),
    PERSONAL_SAVINGS("PERSONAL SAVINGS"),
    /**
     * OTHER is the only mixed-case display string, "Other", so a case-sensitive comparison with
     * "OTHER" does not match it.
     */
    OTHER("Other");

    @NotNull
    private final String displayName;

    AchInputType (String displayName){
        this.displayName=displayName;
    }

    @NotNull
    public static EnumEntries<AchInputType> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }


    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(AchInputType.values());
}
