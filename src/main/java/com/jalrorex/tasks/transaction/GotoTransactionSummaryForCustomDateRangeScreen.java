/*
 * Stateless ViewEffect whose private constructor makes INSTANCE its only value, so observers can
 * match it by identity.
 */
package com.jalrorex.tasks.transaction;

import com.jalrorex.presentation.viewmodels.ViewEffect;

import org.jetbrains.annotations.NotNull;

public final class GotoTransactionSummaryForCustomDateRangeScreen implements ViewEffect {
    @NotNull
    public static final GotoTransactionSummaryForCustomDateRangeScreen INSTANCE = new GotoTransactionSummaryForCustomDateRangeScreen();

    private GotoTransactionSummaryForCustomDateRangeScreen() {
    }
}
