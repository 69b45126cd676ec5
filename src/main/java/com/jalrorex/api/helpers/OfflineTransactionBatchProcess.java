/*
 * Uploads stored offline sales as one batch on its own thread, using four worker threads that pull
 * from a shared queue until it is empty. The caller sets up the batch through the setters or the
 * list constructor, then starts the thread. run picks which lists feed the queue, reports the
 * total, starts and joins the workers, and reports the processed count. Each worker sends a cash
 * or credit sale through the sale service. It then records approvals and declines on the stored
 * transaction, or leaves host and connection failures untouched so they can be sent again later.
 */
package com.jalrorex.api.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.OfflineSaleServiceFactory;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineTxnBatchProcessCallback;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.DbMultimediaItem;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.transaction.factory.TransactionServiceFactory;
import com.jalrorex.core.bitmap.BitmapExtKt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.payments.TransactionType;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.koin.java.KoinJavaComponent;

/**
 * Lists and flags must be set before start, because run and the workers read them once the batch
 * begins.
 */
public class OfflineTransactionBatchProcess extends Thread {
    private static final String TAG = "OfflineTransactionBatchProcess";
    /**
     * Minutes a worker waits for mLock before giving up on the increment; on timeout that
     * transaction is left out of mProcessedTxnCount.
     */
    private static final int TRY_LOCK_TIMEOUT = 2;
    /**
     * Number of workers started per batch; they share one queue, so with fewer transactions than
     * this some workers find it empty and exit at once.
     */
    private static final int MAX_THREADS = 4;
    /**
     * These three flags are copied into every sale request the workers build; mInstantFunding
     * reaches only credit sales.
     */
    protected boolean mIgnoreDuplicateTrans;
    protected boolean mIsExternalNotificationRequired;
    protected boolean mInstantFunding;

    private final IOfflineTxnBatchProcessCallback mCallback;
    /**
     * Guards only the increment of mProcessedTxnCount; the queue is guarded by the synchronized
     * getTransactionFromQueue.
     */
    private final Lock mLock;
    private final ISaleService mSaleService = KoinJavaComponent.get(ISaleService.class);
    private final SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
    /**
     * Used only to persist status changes on stored cash and credit sales.
     */
    private final ISaleService mOfflineSaleService = OfflineSaleServiceFactory.getOfflineSaleService();
    /**
     * retrievePendingOfflineSales casts this to OfflineTransactionHelper, so the injected core
     * must be that type or the cast throws ClassCastException.
     */
    private final ITransactionServiceCore mOfflineTransactionService = KoinJavaComponent.<TransactionServiceFactory>get(TransactionServiceFactory.class).getTransactionServiceCore(true);
    private final GeneralApi mGeneralApi = KoinJavaComponent.get(GeneralApi.class);

    private OfflineTransactionSingleProcess[] totalProcessThreads;
    /**
     * getTransactionFromQueue removes from the front of this same list object, so a list handed to
     * the constructor is emptied as the batch runs.
     */
    private List<DBOfflineTransaction> mOfflineSales;
    /**
     * Total announced outside cash-only mode: the general list size, plus the preset credit list
     * size that run adds.
     */
    private int mTotalTxn;
    protected String mCustomerTransactionId;

    private List<DBOfflineCashSaleTransaction> mOfflineCashSales;
    private List<DBOfflineCreditSaleTransaction> mOfflineCreditSales;

    /**
     * Counts each transaction a worker finishes without a NabException, whatever the outcome, so
     * declines and retryable failures are included.
     */
    private int mProcessedTxnCount;
    private int mTotalCashTxn;
    private int mTotalCreditTxn;

    /**
     * Set only by setOfflineCashTxns and never cleared, so after that call this instance draws
     * from the cash list instead of the credit list and reports mTotalCashTxn.
     */
    private boolean isProcessingOnlyCashOfflineTransactions;

    public OfflineTransactionBatchProcess(IOfflineTxnBatchProcessCallback callback) {
        this.mCallback = callback;
        this.mLock = new ReentrantLock();
    }

    /**
     * Synchronized on this instance, so two workers never take the same element; remove(0) shifts
     * the remaining elements forward.
     */
    public synchronized DBOfflineTransaction getTransactionFromQueue() {
        DBOfflineTransaction txn = null;

        // The general list is drained first, then any credit list preset through
        // setOfflineCreditTxns outside cash-only mode; the cash list is used only when cash-only
        // mode was set through setOfflineCashTxns. Returns null once nothing is left, which ends
        // each worker loop.
        if (mOfflineSales != null && !mOfflineSales.isEmpty()) {
            txn = mOfflineSales.remove(0);
        } else if (!isProcessingOnlyCashOfflineTransactions && mOfflineCreditSales != null && !mOfflineCreditSales.isEmpty()) {
            txn = mOfflineCreditSales.remove(0);
        } else if(isProcessingOnlyCashOfflineTransactions && mOfflineCashSales != null && !mOfflineCashSales.isEmpty()){
            txn = mOfflineCashSales.remove(0);
        }

        return txn;
    }

    /**
     * Replaces the general list with the helper's pending sales; on null the list stays null and
     * mTotalTxn keeps its earlier value.
     */
    public void retrievePendingOfflineSales() {
        mOfflineSales = ((OfflineTransactionHelper) mOfflineTransactionService).getPendingOfflineSales();

        if (mOfflineSales != null) {
            mTotalTxn = mOfflineSales.size();
        }
    }

    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.onLoadingTransactions();
        }
        // Load pending sales unless only cash sales or preset credit sales are processed
        if((!isProcessingOnlyCashOfflineTransactions) && mOfflineCreditSales == null){
            retrievePendingOfflineSales();
        }
        if (!isProcessingOnlyCashOfflineTransactions && mOfflineCreditSales != null) {
            // Example: a constructor list of 3 and a preset credit list of 2 give a total of 5.
            mTotalTxn += mTotalCreditTxn;
        }
        if (mCallback != null) {
            // The announced total is the cash list size in cash-only mode, otherwise the general
            // list size plus any preset credit list size, which stays 0 if the pending-sales
            // lookup returned null.
            mCallback.onBatchProcessStart(isProcessingOnlyCashOfflineTransactions ? mTotalCashTxn : mTotalTxn);
        }

        // Create and Run all threads
        totalProcessThreads = new OfflineTransactionSingleProcess[MAX_THREADS];

        // All workers are started before any join, so they drain the queue in parallel.
        for (int i = 0; i < totalProcessThreads.length; i++) {
            totalProcessThreads[i] = new OfflineTransactionSingleProcess();
            totalProcessThreads[i].start();
        }

        // Joining each worker keeps onBatchProcessComplete from firing until every worker has left
        // its loop; an interrupt is only logged, and the loop moves on to the next worker.
        for (Thread processThread : totalProcessThreads) {
            try {
                processThread.join();
            } catch (InterruptedException ex) {
                NABLog.e(TAG, ex);
            }
        }

        if (mCallback != null) {
            mCallback.onBatchProcessComplete(mProcessedTxnCount, isProcessingOnlyCashOfflineTransactions ? mTotalCashTxn : mTotalTxn);
        }
    }

    /**
     * Inner class, so each worker shares the outer queue, lock, counter, flags and services.
     */
    private class OfflineTransactionSingleProcess extends Thread {
        //Handles a single request transaction
        @Override
        public void run() {
            DBOfflineTransaction transaction;

            // Loop to next transaction until reached end
            while ((transaction = getTransactionFromQueue()) != null) {
                try {
                    // Stays Unknown when no response or no code comes back; such a transaction is
                    // still counted and reported, but its stored status is not changed.
                    TransactionResponse.ResponseCode responseCode = TransactionResponse.ResponseCode.Unknown;
                    TransactionResponse partialResponse = new TransactionResponse();

                    if (transaction instanceof DBOfflineCreditSaleTransaction) {
                        partialResponse = processOfflineCreditSale(transaction);
                    } else if (transaction instanceof DBOfflineCashSaleTransaction) {
                        partialResponse = processOfflineCashSale(transaction);
                    }

                    if (partialResponse != null && partialResponse.getResponseCode() != null) {
                        responseCode = partialResponse.getResponseCode();

                        // A 201 Created status counts as processed, whatever the response code
                        // says.
                        if (partialResponse.responseStatusCode != null && partialResponse.responseStatusCode == HttpURLConnection.HTTP_CREATED) {
                            handleTransactionProcessed(transaction, partialResponse);
                        } else {
                            switch (responseCode) {
                                case Approved:
                                case AvsCheckFailed:
                                    handleTransactionProcessed(transaction, partialResponse);
                                    break;
                                case HostError:
                                case GeneralError:
                                case UnableToConnect:
                                case UnableToGoOnline:
                                    /// There is something wrong with either host or connection
                                    /// DO NOT update status.
                                    break;
                                default:
                                    // requests got decline
                                    // Update status, so that it won't be processed again.
                                    updateTransactionStatusUpdate(transaction, responseCode);
                                    break;
                            }
                        }
                    }

                    try {
                        // Increase processed txn count
                        if (mLock.tryLock(TRY_LOCK_TIMEOUT, TimeUnit.MINUTES)) {
                            mProcessedTxnCount++;
                            mLock.unlock();
                        } else {
                            NABLog.d(TAG, "Cannot Get Locked on shared mProcessedTxnCount ");
                        }
                    } catch (Exception ex) {
                        NABLog.e(TAG, ex);
                    }

                    // The count passed here is read after the unlock, so with several workers it
                    // may already include increments from others.
                    if (mCallback != null) {
                        mCallback.onSingleTxnComplete(transaction,
                                responseCode,
                                mProcessedTxnCount,
                                isProcessingOnlyCashOfflineTransactions ? mTotalCashTxn: mTotalTxn);
                    }
                } catch (NabException e) {
                    // A NabException here leaves the transaction uncounted and unreported, with
                    // its stored status unchanged; the loop then takes the next one.
                    NABLog.e(TAG, e);
                }
            }
        }

        /**
         * The tender is the stored tender when it is non-null and above zero, otherwise the
         * receipt total. Example: a total of 15.50 with a tender of 20.00 sends 20.00, and a
         * tender of 0 sends 15.50.
         */
        private TransactionResponse processOfflineCashSale(DBOfflineTransaction transaction) throws NabException {
            return mSaleService.processCashSale(
                    transaction.getReceiptOffline(),
                    transaction.getReceiptOffline().getReceiptTotal(),
                    transaction.getReceiptOffline().getTenderAmount() != null &&
                            transaction.getReceiptOffline().getTenderAmount().isGreaterThanZero() ?
                            transaction.getReceiptOffline().getTenderAmount() : transaction.getReceiptOffline().getReceiptTotal(),
                    null, false, null, mIsExternalNotificationRequired, mCustomerTransactionId,
                    null, mIgnoreDuplicateTrans, null, null, null);
        }

        @Nullable
        private TransactionResponse processOfflineCreditSale(DBOfflineTransaction transaction) throws NabException {
            // shouldUseCombinedReceiptCreditSaleEndPoint returns true here, so the builder path
            // runs; the positional call below runs only if a subclass makes it return false.
            if (shouldUseCombinedReceiptCreditSaleEndPoint()) {
                final boolean isTipEnabled = settingsApi.getTipEnabled();
                // The tip setting is read as each transaction is sent. With tips on, the sale goes
                // out as a preauth with cardSale set; otherwise it is a plain card sale with
                // cardSale false.
                final TransactionType transactionType = isTipEnabled ? TransactionType.PREAUTH : TransactionType.CC_SALE;

                final PaymentRequest paymentRequest = new PaymentRequest.Builder()
                        .receipt(transaction.getReceiptOffline())
                        .creditCard(((DBOfflineCreditSaleTransaction) transaction).getCreditCard())
                        .chargeAmount(transaction.getReceiptOffline().getReceiptTotal())
                        .ignoreDuplicateTransactions(mIgnoreDuplicateTrans)
                        .instantFunding(mInstantFunding)
                        .externalNotificationRequired(mIsExternalNotificationRequired)
                        .customerTransactionId(mCustomerTransactionId)
                        .transactionType(transactionType)
                        .paymentPlanId(-1L)
                        .requestId(transaction.getPaymentRequestId())
                        .tipAmount(transaction.getReceiptOffline().getTipTotal())
                        .cardSale(isTipEnabled)
                        .build();

                return isTipEnabled
                        ? mSaleService.processPreauth(paymentRequest)
                        : mSaleService.processCreditCardSale(paymentRequest);
            }

            return mSaleService.processCreditCardSale(
                    transaction.getReceiptOffline(),
                    ((DBOfflineCreditSaleTransaction) transaction).getCreditCard(),
                    transaction.getReceiptOffline().getReceiptTotal(),
                    transaction.getReceiptOffline().getTipTotal(),
                    "", mIgnoreDuplicateTrans, mInstantFunding, false,
                    mIsExternalNotificationRequired, mCustomerTransactionId,
                    null, "",
                    null,
                    null, null);
        }

        /**
         * Returns early when the response has no code. Otherwise it sends any stored signature, or
         * completes a card-sale preauth with or without one, then writes the response code to the
         * stored transaction.
         */
        void handleTransactionProcessed(@NonNull final DBOfflineTransaction transaction,
                                        @NonNull final TransactionResponse response) {

            final TransactionResponse.ResponseCode responseCode = response.getResponseCode();

            if (responseCode == null) {
                return;
            }

            if (transaction instanceof DBOfflineCreditSaleTransaction) {
                final DBOfflineCreditSaleTransaction offlineCreditSale = (DBOfflineCreditSaleTransaction) transaction;

                // A card-sale response enters processSignature even without a stored signature, so
                // the preauth completion can still be sent.
                if (offlineCreditSale.containsSignature() || response.isCardSale) {
                    processSignature(response, offlineCreditSale);
                }
            }
            // Runs after processSignature, which catches its own exceptions, so the status is
            // written even when the signature or completion step fails.
            updateTransactionStatusUpdate(transaction, responseCode);
        }

        private void processSignature(final TransactionResponse response, final DBOfflineCreditSaleTransaction transaction) {
            NABLog.d(TAG, "processSignature()");
            final DbMultimediaItem signature = transaction.getSignature();

            try {
                final String filePath = signature != null ? signature.getFilePath() : null;
                final boolean hasSignatureFile = !TextUtils.isEmpty(filePath);
                if (hasSignatureFile || response.isCardSale) {
                    // The decoded bitmap can be null if the file cannot be read; it is passed on
                    // as is. Without a signature file it is null.
                    final Bitmap bitmap = hasSignatureFile ? BitmapFactory.decodeFile(filePath) : null;
                    // In test-drive mode the receipt is built from the response receipt; otherwise
                    // it comes from the response transaction, and when there is none nothing more
                    // is sent.
                    final Receipt receipt = mGeneralApi.isTestDrive()
                            ? new Receipt(response.getReceipt())
                            : response.getTransaction() != null
                                ? response.getTransaction().getReceipt()
                                : null;
                    if (receipt != null) {
                        final ReceiptTransaction receiptTransaction = receipt.getTransactionById(response.getTransactionId());

                        if (receiptTransaction instanceof ReceiptPreAuthTransaction) {
                            final ReceiptCCSaleAndPreAuthTransactionBase preAuthTransaction = (ReceiptPreAuthTransaction) receiptTransaction;

                            // For a card-sale preauth the completion carries the signature, so the
                            // method returns here and no separate signature upload follows;
                            // without a file, the signature string is built from a null bitmap.
                            if (response.isCardSale) {
                                final PreAuthCompleteRequest preAuthCompleteRequest = new PreAuthCompleteRequest.Builder()
                                        .receipt(receipt)
                                        .transaction(preAuthTransaction)
                                        .preAuthAmount(preAuthTransaction.getAuthorizedAmount())
                                        .tipAmount(transaction.getReceiptOffline().getTipTotal())
                                        .isCardSale(true)
                                        .signature(BitmapExtKt.toBase64String(bitmap))
                                        .build();
                                // The split-tender flag comes from the receipt the preauth
                                // transaction belongs to.
                                preAuthCompleteRequest.splitTender = receiptTransaction.getReceipt().isSplitTender();

                                mSaleService.processPreAuthComplete(preAuthCompleteRequest);
                                return;
                            }
                        }

                        // Reached for non-preauth transactions and for non-card-sale responses; a
                        // card-sale response with no file and no preauth transaction sends
                        // nothing.
                        if (hasSignatureFile) {
                            mSaleService.processSignature(receipt,
                                    receiptTransaction,
                                    bitmap);
                        }
                    }
                } else {
                    NABLog.d(TAG, "empty signature file");
                }
            } catch (Exception ex) {
                // Failures are logged and not rethrown, so handleTransactionProcessed still goes
                // on to write the status.
                NABLog.e(TAG, ex);
            }
        }
    }

    public void setCustomerTransactionId(String mCustomerTransactionId) {
        this.mCustomerTransactionId = mCustomerTransactionId;
    }

    /**
     * Returns true, so processOfflineCreditSale builds a PaymentRequest; a subclass that overrides
     * this to return false gets the positional call instead.
     */
    public boolean shouldUseCombinedReceiptCreditSaleEndPoint() {
        return true;
    }

    public void setIgnoreDuplicateTransaction(boolean ignoreDuplicateTrans) {
        this.mIgnoreDuplicateTrans = ignoreDuplicateTrans;
    }

    public void setInstantFunding(boolean instantFunding) {
        this.mInstantFunding = instantFunding;
    }

    /**
     * Turns on cash-only mode for good: run skips loading pending sales, and the total becomes
     * this list's size. A null list keeps the mode on, with the total left at 0 or an earlier
     * size.
     */
    public void setOfflineCashTxns(List<DBOfflineCashSaleTransaction> cashTxns){
        this.isProcessingOnlyCashOfflineTransactions = true;
        this.mOfflineCashSales = cashTxns;

        if (mOfflineCashSales != null) {
            mTotalCashTxn = mOfflineCashSales.size();
        }
    }

    /**
     * Presets the credit queue; a non-null list stops run from loading pending sales and adds its
     * size to mTotalTxn. In cash-only mode the queue and the total both ignore it.
     */
    public void setOfflineCreditTxns(List<DBOfflineCreditSaleTransaction> creditTxns){
        this.mOfflineCreditSales = creditTxns;

        if (mOfflineCreditSales != null) {
            mTotalCreditTxn = mOfflineCreditSales.size();
        }
    }

    /**
     * Sets the status in memory, then persists it for the two known subtypes; any other subtype
     * gets only the in-memory change. In this class it runs for approvals, 201 responses and
     * declines, but not for host or connection errors.
     */
    public void updateTransactionStatusUpdate(DBOfflineTransaction dbOfflineTransaction, TransactionResponse.ResponseCode responseCode) {

        dbOfflineTransaction.setStatus(responseCode);

        if (dbOfflineTransaction instanceof DBOfflineCreditSaleTransaction) {
            mOfflineSaleService.updateOfflineCreditSale((DBOfflineCreditSaleTransaction) dbOfflineTransaction);
        } else if (dbOfflineTransaction instanceof DBOfflineCashSaleTransaction) {
            mOfflineSaleService.updateOfflineCashSale((DBOfflineCashSaleTransaction) dbOfflineTransaction);
        }
    }

    /**
     * Presets the general queue and its total; the workers drain this list in place.
     */
    public OfflineTransactionBatchProcess(IOfflineTxnBatchProcessCallback callback, List<DBOfflineTransaction> offlineTxns) {
        this(callback);
        mOfflineSales = offlineTxns;

        if (mOfflineSales != null) {
            mTotalTxn = mOfflineSales.size();
        }
    }
}
