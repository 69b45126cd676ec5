/*
 * Completes a previously authorized payment off the UI thread. The constructor and two setters
 * fill fields, and doInNabAppBackground builds a PreAuthCompleteRequest from them, adds the
 * inherited duplicate, invoice and notification flags, and sends it through the sale service. When
 * the completion is approved, it also picks the screen to open next. Any exception is logged and
 * turned into a null response.
 */
package com.jalrorex.tasks.payment;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.factory.ReceiptOptionsActivityFactory;
import com.jalrorex.factory.TipSignActivityFactory;
import com.jalrorex.paengine.tasks.payment.AbstractPaymentTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

public class ProcessCompletePreauthTask  extends AbstractPaymentTask {

    private static final String logTag = "ProcessCompletePreauthTask";
    /**
     * Optional restock data. It stays null unless the setter is called before the task runs, and
     * it is passed to the request as is.
     */
    private List<Long> restockItemIdList;
    private List<ItemQuantity> restockQuantityList;

    public void setRestockItemIdList(List<Long> restockItemIdList) {
        this.restockItemIdList = restockItemIdList;
    }

    public void setRestockQuantityList(List<ItemQuantity> restockQuantityList) {
        this.restockQuantityList = restockQuantityList;
    }

    /**
     * Stores the sale inputs in fields inherited from the base task; chargeAmount becomes the
     * pre-auth amount of the completion request.
     */
    public ProcessCompletePreauthTask(ReceiptTransaction mReceiptTransaction, Receipt mReceipt, Money chargeAmount, Money tipAmount, String note, TaskCallBackWithResponse taskCallBack, ISaleService saleService) {
        this.mTransaction = mReceiptTransaction;
        this.mChargeAmount = chargeAmount;
        this.mNote = note;
        this.mTipAmount = tipAmount;
        this.mReceipt = mReceipt;
        this.mCallBack = taskCallBack;
        this.mSaleService = saleService;
    }

    @Override
    protected TransactionResponse doInNabAppBackground() throws Exception {
        TransactionResponse transactionResponse;
        try {
            PreAuthCompleteRequest preAuthCompleteRequest = new PreAuthCompleteRequest.Builder()
                    .transaction(mTransaction)
                    .receipt(mReceipt)
                    .preAuthAmount(mChargeAmount)
                    .tipAmount(mTipAmount)
                    .note(mNote)
                    .ignoreDuplicateTransaction(mIgnoreDuplicateTrans)
                    .restockItemIdList(restockItemIdList)
                    .restockQuantityList(restockQuantityList)
                    .invoiceNumber(mInvoiceNumber)
                    .externalNotificationRequired(mIsExternalNotificationRequired)
                    .build();
            transactionResponse = mSaleService.processPreAuthComplete(preAuthCompleteRequest);
            // The next screen is chosen only for approved responses; on a decline mStartActivity
            // is left untouched. The on-screen signature screen takes priority over the receipt
            // options screen, and when neither applies no activity is set here.
            if (TransactionUtil.isTransactionApproved(transactionResponse)) {
                if (mGeneralApi.isSignatureOnScreenRequired()) {
                    mStartActivity = TipSignActivityFactory.getTipSignAfterPreAuthComplete();
                } else if (mSettingApi.isReceiptOptionsScreenDefault()) {
                    mStartActivity = ReceiptOptionsActivityFactory.getReceiptOptionsActivityByTheme();
                }
            }
        } catch (Exception ex) {
            // Failures from building or sending the request are swallowed, so callers must treat a
            // null response as a failure.
            NABLog.e(logTag,ex);
            return null;
        }
        return transactionResponse;
    }
}
