/*
 * Turns a period string into a RecurringPaymentPeriod by comparing it, ignoring case, with the
 * four words that enum's toString produces.
 */
package com.jalrorex.domain.payments;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class RecurringPaymentPeriodKt {
    @Nullable
    public static final RecurringPaymentPeriod toRecurringPaymentPeriod(@Nullable String period) {
        if (period == null) return null;

        // The true argument makes the comparison ignore case, so "DAYS" and "Days" both map to
        // DAYS.
        if (StringsKt.equals(period, "days", true)) {
            return RecurringPaymentPeriod.DAYS;
        } else if (StringsKt.equals(period, "weeks", true)) {
            return RecurringPaymentPeriod.WEEKS;
        } else if (StringsKt.equals(period, "months", true)) {
            return RecurringPaymentPeriod.MONTHS;
        } else if (StringsKt.equals(period, "years", true)) {
            return RecurringPaymentPeriod.YEARS;
        } else {
            // Any other input returns null rather than throwing, including an empty string, padded
            // text such as " days" or a singular such as "day".
            return null;
        }
    }
}
