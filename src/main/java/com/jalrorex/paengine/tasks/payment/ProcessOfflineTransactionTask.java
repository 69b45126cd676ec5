/*
 * Records a sale locally as an offline transaction and builds a TransactionResponse for it, with
 * no server call made here. The current cart is saved into a receipt, then a cash or credit
 * offline record is created from it and the response's receipt and transaction id are filled in.
 * Credit sales also apply any positive tip and append an offline credit transaction to the
 * receipt. A null saved receipt, or a pay mode other than cash or credit, makes the task return
 * null.
 */
package com.jalrorex.paengine.tasks.payment;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.HasPk;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

public class ProcessOfflineTransactionTask extends AbstractPaymentTask {

    /**
     * Resolved from Koin when the task is constructed, not when it runs.
     */
    final IPrinterApi printerApi = (IPrinterApi) KoinJavaComponent.get(IPrinterApi.class);
    @Nullable
    private String offlineNote;

    public ProcessOfflineTransactionTask(Context context, TaskCallBackWithResponse callBack, PayMode payMode, TransactionMode saleMode,
                                         ISaleService saleService, @Nullable String offlineNote) {
        super(context, callBack, payMode, saleMode, saleService);
        this.offlineNote = offlineNote;
    }

    public ProcessOfflineTransactionTask(Context context, TaskCallBackWithResponse callBack, PayMode payMode, ISaleService saleService) {
        super(context, callBack, payMode, null, saleService);
        this.offlineNote = null;
    }

    @Override
    protected TransactionResponse doInNabAppBackground() throws Exception {
        NABLog.breadcrumb("doInNabAppBackground: " + mCurrentPayMode);
        if (mCurrentPayMode == null) {
            mCurrentPayMode = PayMode.CREDIT;
        }
        PayMode mPayMode = mCurrentPayMode;
        // Service fees are applied only to credit payments; cash receipts are saved without them.
        boolean isServiceFeeEnabled = mPayMode == PayMode.CREDIT
                ? mSettingApi.getServiceFeeEnabledPerCheckout() : false;
        try {
            NABLog.breadcrumb("Offline transaction Payment Method: " + mPayMode);
            // The saved cart replaces whatever receipt the task held, so later steps work on this
            // new receipt.
            mReceipt = mSaleService.saveCartToCurrentReceipt(null, isServiceFeeEnabled);
            if (mReceipt != null) {
                switch (mPayMode) {
                    case CASH:
                        // The tendered amount is stored on the receipt before the offline cash
                        // record is created from it.
                        mReceipt.setTenderAmount(mTenderedAmount);
                        mSaleService.updateReceipt(mReceipt);
                        HasPk transactionRecord = mSaleService.newOfflineCashSale(mReceipt, null, null);
                        TransactionResponse response = new TransactionResponse();
                        // A null cash record gives an Unknown response, but the cash drawer still
                        // opens below.
                        if (transactionRecord != null) {
                            NABLog.breadcrumb("Offline Sale is Approved");
                            response.mResponseCode = TransactionResponse.ResponseCode.Approved;
                            response.mOfflineReceipt = mReceipt;
                            response.mTransactionId = transactionRecord.getPk();
                        } else {
                            NABLog.breadcrumb("Offline Sale is Null");
                            response.mResponseCode = TransactionResponse.ResponseCode.Unknown;
                        }
                        if (printerApi.isCashDrawerReady()) {
                            printerApi.openDefaultCashDrawers();
                        }
                        return response;

                    case CREDIT:
                        // The card is replaced by the object the service returns before the
                        // offline credit record is created.
                        mCard = mSaleService.newCreditCard(mCard);
                        HasPk transactionCreditRecord = mSaleService.newOfflineCreditSale(mReceipt, mCard, null, null, offlineNote);
                        NABLog.breadcrumb("Offline Sale is Null: " + (transactionCreditRecord == null));
                        TransactionResponse transactionCreditResponse = new TransactionResponse();
                        transactionCreditResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                        transactionCreditResponse.mOfflineReceipt = mReceipt;
                        transactionCreditResponse.mTransactionId = transactionCreditRecord.getPk();
                        NABLog.breadcrumb("Offline Sale is Approved");
                        // Only a tip greater than zero is applied; when the tip call returns an
                        // offline receipt, that receipt replaces the one in the response.
                        if (mTipAmount != null && mTipAmount.isGreaterThanZero()) {
                            ReceiptTransaction ccReceiptTransaction = new ReceiptCreditCardTransaction(transactionCreditRecord.getPk(), mReceipt.getReceiptTotal(), mTipAmount);
                            ccReceiptTransaction.setReceipt(mReceipt);
                            TransactionResponse tipResponse = mSaleService.processCurrentTip(mReceipt, ccReceiptTransaction,
                                    mIsExternalNotificationRequired, mCustomerTransactionId, mIgnoreDuplicateTrans);
                            if (tipResponse != null && tipResponse.mOfflineReceipt != null) {
                                transactionCreditResponse.mOfflineReceipt = tipResponse.mOfflineReceipt;
                            }
                        }
                        // The offline credit transaction is appended to the receipt after the
                        // response is built, so the response's receipt gains it too unless the tip
                        // step swapped in another receipt.
                        ReceiptTransaction transaction = TransactionUtil.prepareCreditTransactionAsOffline(transactionCreditRecord.getPk(), mReceipt, mCard);
                        mReceipt.addTransaction(transaction);
                        return transactionCreditResponse;
                }
            }
        } catch (Exception e) {
            NABLog.e(e, true);
            TransactionResponse response = new TransactionResponse();
            response.mResponseCode = TransactionResponse.ResponseCode.Unknown;
            return response;
        }
        return null;
    }
}
