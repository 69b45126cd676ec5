/*
 * Extends the sale helper with offline sales. It runs payment tasks for stored cash or credit sale
 * records, keeps the current record of each kind, and starts batch runs over all stored records or
 * over given lists. It also writes a response code back to a record, and batch progress reaches
 * callers through a settable batch callback.
 */
package com.jalrorex.paengine.sale.interfaces;

import androidx.annotation.NonNull;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineTxnBatchProcessCallback;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

public interface IPAOfflineSaleHelper extends IPASaleHelper {

    /**
     * The cash and credit overloads differ only in record type; each takes a manual-entry flag and
     * a task callback.
     */
    void executePaymentTask(DBOfflineCashSaleTransaction offlineTransaction, boolean handleManualEntryCard,
                            TaskCallBackWithResponse taskCallBack);

    void executePaymentTask(DBOfflineCreditSaleTransaction offlineTransaction, boolean handleManualEntryCard,
                            TaskCallBackWithResponse taskCallBack);

    DBOfflineCashSaleTransaction getDBOfflineCashSaleTransaction();

    DBOfflineCreditSaleTransaction getDBOfflineCreditSaleTransaction();

    IOfflineTxnBatchProcessCallback getOfflineTxnBatchProcessCallback();

    void processAllOfflineCashTxnInBatch(List<DBOfflineCashSaleTransaction> dbOfflineCashTransactionList);

    void processAllOfflineCreditTxnInBatch(List<DBOfflineCreditSaleTransaction> dbOfflineCreditTransactionList);

    /**
     * This form names no transactions, so which records it covers is left to the implementation.
     */
    void processAllOfflineTxnInBatch();

    void processAllOfflineTxnInBatch(List<DBOfflineTransaction> dbOfflineTransactionList);

    void setDBOfflineCashSaleTransaction(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction);

    void setDBOfflineCreditSaleTransaction(DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction);

    void setOfflineTxnBatchProcessCallback(@NonNull IOfflineTxnBatchProcessCallback offlineTxnBatchProcessCallback);

    /**
     * Stores the given response code as the record's status; overloaded for cash and credit
     * records.
     */
    void updateTransactionStatus(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction,
                                 TransactionResponse.ResponseCode responseCode);

    void updateTransactionStatus(DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction,
                                 TransactionResponse.ResponseCode responseCode);
}
