/*
 * Persists a receipt transaction and its linked records through the transaction service. The main
 * transaction is always updated first. For a cash transaction, each refund follows. For a credit
 * card transaction, each refund follows and then its void transaction, if one exists. Callback
 * taskStart and taskComplete bracket the work, and no result is returned.
 */
package com.jalrorex.paengine.tasks.receipt;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.di.util.LegacyKoinProvider;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;

public class UpdateReceiptTask extends NabAsyncTask<Void, Void, Void> {
    /**
     * Required: it is called without a null check, so a null callback fails in onPreExecute.
     */
    private final TaskCallBack callBack;
    /**
     * Resolved from the legacy Koin provider when the task is constructed; protected and
     * non-final, so a subclass can assign another service before execution.
     */
    protected ITransactionService mTransactionService = LegacyKoinProvider.getTransactionServiceFactory()
            .getTransactionService();
    private final ReceiptTransaction receiptTransaction;

    public UpdateReceiptTask(TaskCallBack callBack, ReceiptTransaction receiptTransaction) {
        this.callBack = callBack;
        this.receiptTransaction = receiptTransaction;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callBack.taskStart();
    }

    @Override
    protected Void doInNabAppBackground() throws Exception {
        mTransactionService.updateTransaction(receiptTransaction);

        // Children are written only after the parent. Example: a cash sale with two refunds makes
        // three update calls.
        if (receiptTransaction instanceof ReceiptCashTransaction
                && !((ReceiptCashTransaction) receiptTransaction).getRefundTransactions().isEmpty()) {
            for (ReceiptRefundTransaction trans : ((ReceiptCashTransaction) receiptTransaction).getRefundTransactions()) {
                mTransactionService.updateTransaction(trans);
            }
        }

        if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
            if (!((ReceiptCreditCardTransaction) receiptTransaction).getRefundTransactions().isEmpty()) {
                for (ReceiptRefundTransaction trans : ((ReceiptCreditCardTransaction) receiptTransaction).getRefundTransactions()) {
                    mTransactionService.updateTransaction(trans);
                }
            }
            // A credit card transaction with two refunds and a void makes four calls, in the order
            // parent, refunds, void.
            if (((ReceiptCreditCardTransaction) receiptTransaction).getVoidTransaction() != null) {
                mTransactionService.updateTransaction(((ReceiptCreditCardTransaction) receiptTransaction).getVoidTransaction());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        callBack.taskComplete();
    }
}
