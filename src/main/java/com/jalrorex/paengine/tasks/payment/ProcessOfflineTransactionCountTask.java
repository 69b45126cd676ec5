/*
 * Counts offline transactions in the default sale status on a background task and hands the count
 * to the callback. The callback receives taskStart before the work and, after it, taskComplete
 * followed by handleResponse with the count.
 */
package com.jalrorex.paengine.tasks.payment;

import com.jalrorex.api.helpers.OfflineTransactionHelper;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class ProcessOfflineTransactionCountTask extends NabAsyncTask<Long, Void, Long> {
    private TaskCallBackWithResponse callBack;
    private ISaleService saleService;

    public ProcessOfflineTransactionCountTask(TaskCallBackWithResponse callBack, ISaleService saleService) {
        this.callBack = callBack;
        this.saleService = saleService;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callBack != null) {
            callBack.taskStart();
        }
    }

    @Override
    protected Long doInNabAppBackground() throws Exception {
        long offlineTransactionCount = 0;
        try {
            offlineTransactionCount = saleService.getTotalOfflineTxnCount(OfflineTransactionHelper.OFFLINE_DEFAULT_SALE_STATUS);
        } catch (Exception e) {
            NABLog.e(e);
        }
        return offlineTransactionCount;
    }

    @Override
    protected void onPostExecute(Long offlineTransactionCount) {
        super.onPostExecute(offlineTransactionCount);
        // A null callback is allowed; the count is then dropped.
        if (callBack != null) {
            callBack.taskComplete();
            callBack.handleResponse(offlineTransactionCount);
        }
    }
}
