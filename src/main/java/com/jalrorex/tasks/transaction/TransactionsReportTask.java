/*
 * Loads the transactions for one date range, together with a header, in the background and passes
 * them to a required callback. The range arrives as the single execute parameter. includeDetails
 * is fixed at construction and passed through to the lookup. Test drive mode reads from
 * TransactionTestDriveHelper, and any other mode reads from the transaction service. The callback
 * gets taskStart, then handleResponse, then taskComplete.
 */
package com.jalrorex.tasks.transaction;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.TransactionListWithHeader;
import com.jalrorex.api.helpers.TransactionTestDriveHelper;
import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

public class TransactionsReportTask extends NabAsyncTask<TransactionListWithHeader.TransactionListRange, Void, TransactionListWithHeader> {
    private static final String TAG = "TransactionsReportTask";
    /**
     * The callback to provide events to
     */
    private final TaskCallBackWithResponse callback;
    /**
     * Decides whether the lookup returns details along with the list; it is passed unchanged to
     * either source.
     */
    boolean includeDetails;
    protected ITransactionService mTransactionService;

    /**
     * Creates a new task with all the required callbacks
     *
     * @param callback The callback implementation
     */
    public TransactionsReportTask(final TaskCallBackWithResponse callback, final ITransactionService transactionService, final boolean includeDetails) {
        this.callback = callback;
        this.mTransactionService = transactionService;
        this.includeDetails = includeDetails;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        callback.taskStart();

    }

    /**
     * Returns null without any lookup unless exactly one range was passed to execute.
     */
    @Override
    protected TransactionListWithHeader doInNabAppBackground() throws Exception {
        TransactionListWithHeader result = null;

        if (params.length != 1) {
            return result;
        }

        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);

        // Test drive mode is read from Koin on each run, so it reflects the mode when the task
        // executes.
        if (generalApi.isTestDrive()) {
            TransactionTestDriveHelper testDriveHelper = new TransactionTestDriveHelper(generalApi);

            result = testDriveHelper.getTransactionsByDateRange(params[0], includeDetails);
        } else {
            result = mTransactionService.getTransactionsByDateRange(params[0], includeDetails);
        }

        return result;
    }

    @Override
    protected void onPostExecute(final TransactionListWithHeader result) {
        super.onPostExecute(result);

        // handleResponse may receive null when the parameter count was wrong; taskComplete follows
        // in every case.
        callback.handleResponse(result);
        callback.taskComplete();
    }
}
