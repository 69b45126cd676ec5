/*
 * Searches transactions by a query string in the background and hands the resulting list to a
 * callback. In test drive mode the search runs through TransactionTestDriveHelper; otherwise it
 * goes to the injected transaction service. The callback is optional: when null the search still
 * runs but reports nothing.
 */
package com.jalrorex.tasks.transaction;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.helpers.TransactionTestDriveHelper;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class TransactionSearchTask extends NabAsyncTask<Void, Void, List<TransactionInfo>> {

    private TaskCallBackWithResponse callback;
    private String searchQuery;
    private ITransactionServiceCore transactionService;

    public TransactionSearchTask(final TaskCallBackWithResponse transactionSearchResultsViewTask, final ITransactionServiceCore transactionService, final String searchQuery) {
        this.transactionService = transactionService;
        this.searchQuery = searchQuery;
        this.callback = transactionSearchResultsViewTask;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.taskStart();
        }
        super.onPreExecute();
    }

    @Override
    protected List<TransactionInfo> doInNabAppBackground() throws Exception {
        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
        // GeneralApi is read from Koin on each run, so the mode is checked when the search runs,
        // not when the task is built.
        if (generalApi.isTestDrive()) {
            return new TransactionTestDriveHelper(generalApi).getTransactionsBySearch(searchQuery);
        } else {
            return transactionService.getTransactionsBySearch(searchQuery);
        }
    }

    /**
     * The list is delivered before taskComplete, so the callback has its results by the time it is
     * told the task ended.
     */
    @Override
    protected void onPostExecute(List<TransactionInfo> result) {
        if (callback != null) {
            callback.handleResponse(result);
            callback.taskComplete();
        }
    }
}
