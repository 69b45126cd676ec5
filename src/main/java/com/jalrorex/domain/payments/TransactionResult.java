/*
 * Eight transaction outcomes, each with a display string that both getTransactionResult and
 * toString return.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TransactionResult {
    APPROVED("Approved"),
    SUCCESSFUL("Successful"),
    DECLINED("Declined"),
    DUPLICATE("Duplicate"),
    FAILED("Failed"),
    CANCELLED("Cancelled"),
    TRANSACTION_LIMIT_EXCEEDED("Transaction Limit Exceeded"),
    /**
     * GENERAL_ERROR's string is "GeneralError" with no space, unlike "Transaction Limit Exceeded",
     * so string matching has to use the exact form.
     */
    GENERAL_ERROR("GeneralError");

    @NotNull
    private final String transactionResult;
    TransactionResult(String transactionResult) {
        this.transactionResult = transactionResult;
    }

    @NotNull
    public final String getTransactionResult() {
        return this.transactionResult;
    }

    @NotNull
    public static EnumEntries<TransactionResult> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(TransactionResult.values());


    /**
     * Concatenating DECLINED gives "Declined"; name() gives "DECLINED".
     */
    @Override
    @NotNull
    public String toString() {
        return this.transactionResult;
    }
}
