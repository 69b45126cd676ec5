/*
 * Eight kinds of volume totals for reports: discounts, gross and net sales, refunds, taxes, tips,
 * unpaid and voided amounts.
 */
package com.jalrorex.domain.reports;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ReportsVolumeTotalTypes {
    DISCOUNT,
    GROSS_SALES,
    NET_SALES,
    REFUNDS,
    TAXES,
    TIPS,
    UNPAID,
    VOID;

    @NotNull
    public static EnumEntries<ReportsVolumeTotalTypes> getEntries() {
        return entries;
    }

    /**
     * Cached once, so every getEntries call returns the same list.
     */
    private static final EnumEntries<ReportsVolumeTotalTypes> entries = EnumEntriesKt.enumEntries(values());
}
