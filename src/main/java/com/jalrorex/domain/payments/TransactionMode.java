/*
 * Lists thirteen transaction kinds, covering sales, payments, pre-authorization stages, refunds,
 * voids, tips, recurring payment changes and gift card loads, with no attached values.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TransactionMode {
    SALE,
    PAYMENT,
    PREAUTH,
    PREAUTH_COMPLETE,
    PREAUTH_ADJUST,
    REFUND,
    VOID,
    TIPS,
    RECURRING_PAYMENT_UPDATE,
    RECURRING_PAYMENT_DEACTIVATE,
    CITI,
    GIFT_CARD_LOAD,
    VT;

    @NotNull
    public static EnumEntries<TransactionMode> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(TransactionMode.values());
}
