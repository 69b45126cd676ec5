/*
 * Fetches the receipt for one transaction id, passed as the first execute parameter, from the
 * transaction service. The receipt goes to the required callback between taskStart and
 * taskComplete.
 */
package com.jalrorex.paengine.tasks.transaction;

import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class TransactionsDetailsTask extends NabAsyncTask<Long, Void, Receipt> {

    private TaskCallBackWithResponse callBack;
    private ITransactionServiceCore transactionService;

    /**
     * The one-argument constructor leaves the service null, so this one must be used for the
     * background step to have a service to call.
     */
    public TransactionsDetailsTask(TaskCallBackWithResponse callBack, ITransactionServiceCore transactionService) {
        this(callBack);
        this.transactionService = transactionService;
    }

    public TransactionsDetailsTask(TaskCallBackWithResponse callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Receipt doInNabAppBackground() throws Exception {

        if (params.length == 0) {
            try {
                // Throwing and catching at once routes the missing-id message through NABLog as an
                // exception.
                throw new Exception("Did you remember to pass in a receipt id?");
            } catch (Exception e) {
                NABLog.e(e);
            }
        }
        // Only the first id is read; any further execute parameters are ignored.
        Long txnId = params[0];
        return transactionService.getTransactionDetails(txnId);
    }

    @Override
    protected void onPostExecute(Receipt result) {
        callBack.handleResponse(result);
        callBack.taskComplete();
    }

}
