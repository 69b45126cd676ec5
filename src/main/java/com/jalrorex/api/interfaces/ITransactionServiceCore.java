/*
 * Declares batch and transaction queries: open, closed, tip-adjustable and instant-funding
 * transactions, batch close, deposit and receipt detail loading. Grouped results come as lists of
 * lists. getOpenTransactions and getAdjustTipsTransactions are NonNull, so callers may iterate
 * them without a null check, while the other list readers may return null. getReceipt is a default
 * that delegates to getTransactionDetails.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.ClosedBatch;
import com.jalrorex.api.Response;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.model.Receipt;

import java.util.List;

public interface ITransactionServiceCore {
    long getAdjustTipsTransactionsCount();

    long getOpenTransactionsCount();
    @NonNull
    List<List<TransactionInfo>> getOpenTransactions();
    @Nullable
    List<TransactionInfo> getTransactions();
    @Nullable
    List<TransactionInfo> getInstantFundingSupportedTransactions();

    @Nullable
    TransactionInfo getLastTransaction();
    @NonNull
    List<TransactionInfo> getAdjustTipsTransactions(boolean remote);

    @Nullable
    List<TransactionInfo> getTransactionsBySearch(String searchText);
    /**
     * A null deviceId is accepted.
     */
    @Nullable
    List<ClosedBatch> getAllClosedTransactions(@Nullable String deviceId);
    @Nullable
    List<List<TransactionInfo>> getAutoCloseClosedTransactions(@Nullable String deviceId);
    @Nullable
    List<List<TransactionInfo>> getManualCloseClosedTransactions();

    @Nullable
    List<List<TransactionInfo>> getClosedBatchesWithDetails(Long[] ids);
    @Nullable
    List<ClosedBatch> getAutoCloseClosedTransactionsAsClosedBatches(@Nullable String deviceId);

    /**
     * Takes the batch ids as an array, as getClosedBatchesWithDetails does, and returns a nullable
     * String rather than a response object.
     */
    @Nullable
    String getBatchClose(Long[] ids);
    @Nullable
    Response depositInstantFundingTransactions(List<TransactionInfo> instantFundingTransactions);
    @Nullable
    Receipt getTransactionDetails(long fullReceiptId);

    /** The receipt with this id and its transactions, as {@link #getTransactionDetails} loads it. */
    @Nullable
    default Receipt getReceipt(long receiptId) {
        // Passes the id unchanged, so an override of getTransactionDetails also changes what
        // getReceipt returns.
        return getTransactionDetails(receiptId);
    }

    void resetTransactionSummaryState();
}
