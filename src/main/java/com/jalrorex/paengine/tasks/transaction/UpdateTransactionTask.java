/*
 * Writes one receipt transaction through the transaction service, bracketed by the required
 * callback's taskStart and taskComplete. Unlike the receipt update task, it never touches linked
 * refund or void records.
 */
package com.jalrorex.paengine.tasks.transaction;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.di.util.LegacyKoinProvider;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;

public class UpdateTransactionTask extends NabAsyncTask<Void, Void, Void> {
    private final TaskCallBack callBack;
    private final ReceiptTransaction transaction;

    /**
     * Resolved from the legacy Koin provider at construction; protected and non-final, so a
     * subclass can assign another service before execution.
     */
    protected ITransactionService mTransactionService = LegacyKoinProvider.getTransactionServiceFactory()
            .getTransactionService();

    public UpdateTransactionTask(TaskCallBack callBack, ReceiptTransaction transaction) {
        this.callBack = callBack;
        this.transaction = transaction;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callBack.taskStart();
    }

    @Override
    protected Void doInNabAppBackground() throws Exception {
        mTransactionService.updateTransaction(transaction);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        callBack.taskComplete();
    }
}
