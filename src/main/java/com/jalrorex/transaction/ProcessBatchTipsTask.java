/*
 * Sends a list of transactions to the sale service's batch tip call on a background thread and
 * hands the response to a required callback. Callers may set an earlier request body before
 * executing; otherwise an empty string is sent.
 */
package com.jalrorex.transaction;

import android.os.AsyncTask;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class ProcessBatchTipsTask extends AsyncTask<Void, Void, TransactionResponse> {
    private TaskCallBackWithResponse callback;
    private List<TransactionInfo> transactions;
    /**
     * Passed unchanged to processBatchTips; call setPrevReqBody before execute so the background
     * thread reads the intended value.
     */
    private String prevReqBody = "";

    public ProcessBatchTipsTask(List<TransactionInfo> transactions, TaskCallBackWithResponse callback) {
        this.callback = callback;
        this.transactions = transactions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // callback is used without a null check, so it must be non-null.
        callback.taskStart();
    }

    public void setPrevReqBody(String prevReqBody) {
        this.prevReqBody = prevReqBody;
    }

    @Override
    protected TransactionResponse doInBackground(Void... voids) {
        // GeneralApi is looked up from Koin on each run, on the background thread.
        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
        return generalApi.getSaleService().processBatchTips(transactions, prevReqBody);
    }

    @Override
    protected void onPostExecute(TransactionResponse transactionResponse) {
        super.onPostExecute(transactionResponse);
        // handleResponse runs before taskComplete here.
        callback.handleResponse(transactionResponse);
        callback.taskComplete();
    }
}
