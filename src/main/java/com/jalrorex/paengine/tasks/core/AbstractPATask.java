package com.jalrorex.paengine.tasks.core;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

/**
 * A payment step run in the background (tip, signature, sale, void...) on one transaction; the
 * callback hears when it starts, ends or is cancelled, and gets the TransactionResponse.
 */
public abstract class AbstractPATask extends NabAsyncTask<Void, Void, TransactionResponse> {

    protected TaskCallBackWithResponse mCallBack;
    protected ReceiptTransaction mTransaction;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback is optional; a task without one runs silently.
        if (mCallBack != null) {
            mCallBack.taskStart();
        }
    }

    @Override
    protected void onPostExecute(TransactionResponse response) {
        super.onPostExecute(response);
        if (mCallBack != null) {
            // taskComplete comes before handleResponse, so listeners see the task end before they
            // get the response.
            mCallBack.taskComplete();
            mCallBack.handleResponse(response);
        }
    }

    @Override
    protected void onCancelled(TransactionResponse response) {
        // A cancelled task reports only taskCancelled; handleResponse is never called for it.
        super.onCancelled(response);
        if (mCallBack != null) {
            mCallBack.taskCancelled();
        }
    }
}
