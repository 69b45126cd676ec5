/*
 * Interface for a refund record that exposes its parent record, receipt, refunded amount and type,
 * each of which may be null, and lets a note be set.
 */
package com.jalrorex.api.model;

import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public interface RefundTransaction {
    @Nullable
    DbTransaction getParent();

    @Nullable
    SaleTransactionReceipt getReceipt();

    @Nullable
    BigDecimal getRefundAmount();

    @Nullable
    TransactionType getType();

    void setNote(@Nullable String note);
}
