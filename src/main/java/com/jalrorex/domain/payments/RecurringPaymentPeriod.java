/*
 * Four recurring payment intervals, each paired with its lowercase plural word.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RecurringPaymentPeriod {
    DAYS("days"),
    WEEKS("weeks"),
    MONTHS("months"),
    YEARS("years");

    @NotNull
    private final String value;
    RecurringPaymentPeriod(String value) {this.value = value;}

    @NotNull
    public static EnumEntries<RecurringPaymentPeriod> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(RecurringPaymentPeriod.values());


    /**
     * The word has no getter, so toString is the only way to read it; toRecurringPaymentPeriod
     * parses the same four words back while ignoring case.
     */
    @Override
    @NotNull
    public String toString() {
        return this.value;
    }
}
