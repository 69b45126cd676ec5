/*
 * Loads transactions in one of two modes chosen at construction. By default it fetches them from
 * the service. If the service is also an OfflineTransactionHelper holding approved offline cash
 * sales, it deletes those local records and returns them merged ahead of the fetched list. In
 * proceed-offline mode it returns the helper's proceed-offline transactions instead, or null when
 * the service is not such a helper. The required callback gets taskStart before the work and the
 * possibly null list afterwards.
 */
package com.jalrorex.paengine.tasks.transaction;

import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.helpers.OfflineTransactionHelper;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.ArrayList;
import java.util.List;

public class AllTransactionsTask extends NabAsyncTask<Void, Void, List<TransactionInfo>> {

    private static final String logTag = "OFFLINE_TRANSACTIONS" + "." + AllTransactionsTask.class.getSimpleName();
    private ITransactionServiceCore transactionServiceCore;
    /**
     * False unless the three-argument constructor sets it; chooses which branch the background
     * step takes.
     */
    private boolean useProceedOffline;
    private TaskCallBackWithResponse callBack;

    public AllTransactionsTask(TaskCallBackWithResponse callBack, ITransactionServiceCore transactionService) {
        this.callBack = callBack;
        this.transactionServiceCore = transactionService;
    }

    public AllTransactionsTask(TaskCallBackWithResponse callBack, ITransactionServiceCore transactionService, boolean useProceedOffline) {
        this(callBack, transactionService);
        this.useProceedOffline = useProceedOffline;
    }

    @Override
    protected void onPreExecute() {
        callBack.taskStart();
        super.onPreExecute();
    }

    @Override
    protected List<TransactionInfo> doInNabAppBackground() throws Exception {
        List<TransactionInfo> apiTransactions;
        List<TransactionInfo> offLineTransactions = new ArrayList<>();
        if (!useProceedOffline) {
            apiTransactions = transactionServiceCore.getTransactions();
            // For any other service type the offline list stays empty, so the later cast to
            // OfflineTransactionHelper is never reached for it.
            if (transactionServiceCore instanceof OfflineTransactionHelper) {
                // Get the success cash transactions from Offline
                offLineTransactions = ((OfflineTransactionHelper)transactionServiceCore).getApprovedOfflineCashSales();
            }
            // Merging needs a non-null fetched list. If that list is null, the offline sales are
            // neither deleted nor returned, and null is passed on.
            if (apiTransactions != null && !offLineTransactions.isEmpty()) {
                NABLog.d(logTag, "doInNabAppBackground: Found and added Approved Offline Cash Transactions: " + offLineTransactions.size());
                // Delete Approved Offline Cash Transactions
                ((OfflineTransactionHelper) transactionServiceCore).deleteApprovedOfflineCashSales();
                NABLog.d(logTag, "doInNabAppBackground: Deleted Offline Cash Transactions: " + offLineTransactions.size());
                // If the Online API and the Local Offline DB has Transactions, merge
                offLineTransactions.addAll(apiTransactions);
                return offLineTransactions;
            }
            return apiTransactions;
        }

        if (transactionServiceCore instanceof OfflineTransactionHelper) {
            return ((OfflineTransactionHelper) transactionServiceCore).getProceedOfflineTransactions();
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<TransactionInfo> transactions) {
        callBack.handleResponse(transactions);
        callBack.taskComplete();
    }
}
