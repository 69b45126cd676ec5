/*
 * Drives offline sales over the base sale helper: it runs one stored cash or credit sale through
 * the inherited payment task, starts batch runs over stored offline transactions, and writes
 * response codes back into stored records. The inherited mIsPaymentProcessing flag gates batches:
 * each batch method sets it before starting, and the default batch callback clears it on
 * completion. That callback turns progress into processing-dialog text on the UI thread, then
 * closes the dialog and notifies the response callback.
 */
package com.jalrorex.paengine.sale.services;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.jalrorex.api.OfflineSaleServiceFactory;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.helpers.OfflineTransactionBatchProcess;
import com.jalrorex.api.interfaces.IOfflineCashSaleHelper;
import com.jalrorex.api.interfaces.IOfflineCreditSaleHelper;
import com.jalrorex.api.interfaces.IOfflineTxnBatchProcessCallback;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.paengine.R;
import com.jalrorex.paengine.interfaces.IPACoreActivity;
import com.jalrorex.paengine.sale.interfaces.IPAOfflineSaleHelper;
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

/**
 * The fields mPACoreActivity, mSaleService, mTransactionResponseCallback and mIsPaymentProcessing
 * used below are inherited.
 */
public class PAOfflineSaleHelper extends PASaleHelper implements IPAOfflineSaleHelper {

    private static final String TAG = "PAOfflineSaleHelper";

    /**
     * Current cash sale record, set by the cash executePaymentTask overload or its setter and
     * returned by its getter.
     */
    protected DBOfflineCashSaleTransaction mOfflineCashTransaction;
    /**
     * Current credit sale record, set by the credit overload or by
     * setDBOfflineCreditSaleTransaction.
     */
    protected DBOfflineCreditSaleTransaction mOfflineTransaction;
    /**
     * Default batch callback given to each batch run started here. A replacement set through
     * setOfflineTxnBatchProcessCallback takes over the dialog updates and must clear
     * mIsPaymentProcessing itself, or later batch calls are ignored.
     */
    protected IOfflineTxnBatchProcessCallback mOfflineTxnBatchProcessCallback =
            new IOfflineTxnBatchProcessCallback() {

                // Final batch step: closes the processing dialog, then notifies the response
                // callback only when one is set.
                private void finishBatchProgress() {
                    mPACoreActivity.dismissProcessingDialog();
                    if (mTransactionResponseCallback != null) {
                        mTransactionResponseCallback.onBatchProcessComplete();
                    }
                }

                private void showBatchCompleteProgress(int processed, int total) {
                    // For processed 5 of total 5, the format resource gets "5" and "5"; the "" + n
                    // concatenation turns each int into a String.
                    mPACoreActivity.updateProcessingDialog(mPACoreActivity.getContext().getString(R.string.processing_txn_s_s, "" + processed, "" + total));
                    // Keeps the final count visible for 500 ms. new Handler() binds to the current
                    // thread's looper, which is the UI thread here because this runs inside
                    // runOnUiThread.
                    new Handler().postDelayed(this::finishBatchProgress, 500);
                }

                private void showBatchStartProgress(int total) {
                    mPACoreActivity.updateProcessingDialog(mPACoreActivity.getContext().getString(R.string.processing_txn_s_s, "1", "" + total));
                }

                private void showLoadingTransactionsDialog() {
                    // Opens the dialog whose text the other steps later change through
                    // updateProcessingDialog.
                    mPACoreActivity.showProcessingDialog(mPACoreActivity.getContext().getString(R.string.loading_transactions));
                }

                private void updateSingleTxnProgress(int processed, int total) {
                    mPACoreActivity.updateProcessingDialog(mPACoreActivity.getContext().getString(R.string.processing_txn_s_s, "" + processed, "" + total));
                }

                @Override
                public void onBatchProcessComplete(int s, int e) {
                    // The flag is cleared before the activity check, so a new batch can start even
                    // when no activity is attached to show the result.
                    mIsPaymentProcessing = false;
                    // Each callback shows nothing when no activity is attached. It posts dialog
                    // work with runOnUiThread, so the batch may report from any thread, and s and
                    // e are passed on as processed and total.
                    if (mPACoreActivity != null) {
                        mPACoreActivity.runOnUiThread(() -> showBatchCompleteProgress(s, e));
                    }
                }

                @Override
                public void onBatchProcessStart(int size) {
                    if (mPACoreActivity != null) {
                        mPACoreActivity.runOnUiThread(() -> showBatchStartProgress(size));
                    }
                }

                @Override
                public void onLoadingTransactions() {
                    if (mPACoreActivity != null) {
                        mPACoreActivity.runOnUiThread(() -> showLoadingTransactionsDialog());
                    }
                }

                @Override
                public void onSingleTxnComplete(DBOfflineTransaction dbOfflineTransaction, TransactionResponse.ResponseCode responseCode, int s, int e) {
                    if (mPACoreActivity != null) {
                        mPACoreActivity.runOnUiThread(() -> updateSingleTxnProgress(s, e));
                    }
                }
            };

    public PAOfflineSaleHelper(IPACoreActivity coreActivity) {
        super(coreActivity);
    }

    public PAOfflineSaleHelper(IPACoreActivity coreActivity, ITransactionResponseCallback callback) {
        super(coreActivity, callback);
    }

    @Override
    public void executePaymentTask(DBOfflineCreditSaleTransaction offlineTransaction, boolean isManualEntry,
                                   TaskCallBackWithResponse taskCallback) {
        // Stored before the task starts, so getDBOfflineCreditSaleTransaction returns this record
        // while the task runs.
        mOfflineTransaction = offlineTransaction;
        // Runs the stored receipt and card as a CREDIT SALE with no extra tip, payment info or
        // response callback, using the helper's sale service and the application context.
        executePaymentTask(offlineTransaction.getReceiptOffline(), offlineTransaction.getCreditCard(),
                PayMode.CREDIT, TransactionMode.SALE, null, null, mSaleService,
                isManualEntry, taskCallback,
                null, mPACoreActivity.getApplicationContext());
    }

    @Override
    public void executePaymentTask(DBOfflineCashSaleTransaction offlineTransaction, boolean isManualEntry,
                                   TaskCallBackWithResponse taskCallback) {
        mOfflineCashTransaction = offlineTransaction;
        // Same flow for cash: no card, pay mode CASH, and getContext() instead of the application
        // context.
        executePaymentTask(offlineTransaction.getReceiptOffline(), null,
                PayMode.CASH, TransactionMode.SALE, null, null, mSaleService,
                isManualEntry, taskCallback,
                null, mPACoreActivity.getContext());
    }

    @Override
    public DBOfflineCashSaleTransaction getDBOfflineCashSaleTransaction() {
        return mOfflineCashTransaction;
    }

    @Override
    public DBOfflineCreditSaleTransaction getDBOfflineCreditSaleTransaction() {
        return mOfflineTransaction;
    }

    @Override
    public IOfflineTxnBatchProcessCallback getOfflineTxnBatchProcessCallback() {
        return mOfflineTxnBatchProcessCallback;
    }

    @Override
    public void processAllOfflineCashTxnInBatch(List<DBOfflineCashSaleTransaction> dbOfflineCashTransactionList) {
        // Ignored while a batch is running; because the flag is set before start(), a repeat call
        // after that point is dropped.
        if (!mIsPaymentProcessing) {
            mIsPaymentProcessing = true;
            // Each run is built with the current batch callback, so a replacement set earlier is
            // the one that reports progress.
            OfflineTransactionBatchProcess processBatchRunnable =
                    new OfflineTransactionBatchProcess(mOfflineTxnBatchProcessCallback);
            processBatchRunnable.setOfflineCashTxns(dbOfflineCashTransactionList);
            processBatchRunnable.start();
        }
    }

    @Override
    public void processAllOfflineCreditTxnInBatch(List<DBOfflineCreditSaleTransaction> dbOfflineCreditTransactionList) {
        if (!mIsPaymentProcessing) {
            mIsPaymentProcessing = true;
            OfflineTransactionBatchProcess processBatchRunnable =
                    new OfflineTransactionBatchProcess(mOfflineTxnBatchProcessCallback);
            processBatchRunnable.setOfflineCreditTxns(dbOfflineCreditTransactionList);
            processBatchRunnable.start();
        }
    }

    @Override
    public void processAllOfflineTxnInBatch() {
        if (!mIsPaymentProcessing) {
            mIsPaymentProcessing = true;
            OfflineTransactionBatchProcess processBatchRunnable =
                    new OfflineTransactionBatchProcess(mOfflineTxnBatchProcessCallback);
            // No list is supplied here, so OfflineTransactionBatchProcess decides which stored
            // transactions the run covers.
            processBatchRunnable.start();
        }
    }

    @Override
    public void processAllOfflineTxnInBatch(List<DBOfflineTransaction> dbOfflineTransactionList) {
        if (!mIsPaymentProcessing) {
            mIsPaymentProcessing = true;
            OfflineTransactionBatchProcess processBatchRunnable =
                    new OfflineTransactionBatchProcess(mOfflineTxnBatchProcessCallback, dbOfflineTransactionList);
            processBatchRunnable.start();
        }
    }

    @Override
    public void setDBOfflineCashSaleTransaction(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction) {
        mOfflineCashTransaction = dbOfflineCashSaleTransaction;
    }

    @Override
    public void setDBOfflineCreditSaleTransaction(DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction) {
        mOfflineTransaction = dbOfflineCreditSaleTransaction;
    }

    @Override
    public void setOfflineTxnBatchProcessCallback(@NonNull IOfflineTxnBatchProcessCallback offlineTxnBatchProcessCallback) {
        // Affects only runs started after this call, because each run takes the callback when it
        // is built.
        mOfflineTxnBatchProcessCallback = offlineTxnBatchProcessCallback;
    }

    @Override
    public void updateTransactionStatus(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction,
                                         TransactionResponse.ResponseCode responseCode) {
        // Looks up the offline sale service, stores the response code as the record's status, then
        // saves the record through that service.
        IOfflineCashSaleHelper helper = OfflineSaleServiceFactory.getOfflineSaleService();
        dbOfflineCashSaleTransaction.setStatus(responseCode);
        helper.updateOfflineCashSale(dbOfflineCashSaleTransaction);
    }

    @Override
    public void updateTransactionStatus(DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction,
                                         TransactionResponse.ResponseCode responseCode) {
        IOfflineCreditSaleHelper helper = OfflineSaleServiceFactory.getOfflineSaleService();
        dbOfflineCreditSaleTransaction.setStatus(responseCode);
        helper.updateOfflineCreditSale(dbOfflineCreditSaleTransaction);
    }
}
