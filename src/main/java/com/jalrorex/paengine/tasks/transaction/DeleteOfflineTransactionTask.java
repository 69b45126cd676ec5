/*
 * Deletes stored offline sales by response code through the sale service. The Boolean result goes
 * to an optional callback, with taskStart before the work and handleResponse then taskComplete
 * after it.
 */
package com.jalrorex.paengine.tasks.transaction;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class DeleteOfflineTransactionTask extends NabAsyncTask<Void, Void, Boolean> {
    private TaskCallBackWithResponse callBack;
    private TransactionResponse.ResponseCode responseCode;
    /**
     * True selects deleteOfflineSaleWithStatus and false selects
     * deleteOfflineSaleWithStatusNotEqual; both get the same responseCode.
     */
    private boolean matchStatus;

    private ISaleService saleService;


    public DeleteOfflineTransactionTask(TaskCallBackWithResponse callBack, ISaleService saleService, TransactionResponse.ResponseCode responseCode, boolean matchStatus) {
        this.callBack = callBack;
        this.saleService = saleService;
        this.responseCode = responseCode;
        this.matchStatus = matchStatus;
    }

    @Override
    protected void onPreExecute() {
        if (callBack != null) {
            callBack.taskStart();
        }

        super.onPreExecute();
    }

    @Override
    protected Boolean doInNabAppBackground() throws Exception {
        // The Boolean is passed unchanged to the callback, and its meaning is set by the sale
        // service.
        Boolean result = matchStatus ? saleService.deleteOfflineSaleWithStatus(responseCode) : saleService.deleteOfflineSaleWithStatusNotEqual(responseCode);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callBack != null) {
            callBack.handleResponse(result);
            callBack.taskComplete();
        }
    }
}
