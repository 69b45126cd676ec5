/*
 * Reports progress through a batch of offline transactions: the start with a total count, a
 * loading notice, each finished transaction with its status and the remaining and total counts,
 * and final success and failure tallies.
 */
package com.jalrorex.api.interfaces;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.DBOfflineTransaction;

import org.jetbrains.annotations.Nullable;

public interface IOfflineTxnBatchProcessCallback {

    void onBatchProcessStart(int totalTransactions);

    void onLoadingTransactions();

    /**
     * Both the transaction and its status may be null.
     */
    void onSingleTxnComplete(@Nullable DBOfflineTransaction responseTxn, @Nullable TransactionResponse.ResponseCode responseStatus, int remainingTransactions, int totalTransactions);

    void onBatchProcessComplete(int totalSuccessTxn, int failureTxnAmount);

}
