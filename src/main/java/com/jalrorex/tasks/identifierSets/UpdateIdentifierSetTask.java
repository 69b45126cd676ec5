/*
 * Sends an edited identifier set to IdentifierSetsApi on a background thread and hands the
 * returned Vector to the callback. It sends taskStart before the work and taskComplete after it.
 */
package com.jalrorex.tasks.identifierSets;

import android.os.AsyncTask;

import com.jalrorex.api.IdentifierSetsApi;
import com.jalrorex.api.model.DbIdentifierSets;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class UpdateIdentifierSetTask extends AsyncTask<Void, Void, Vector<Object>> {

    private TaskCallBackWithResponse callback;
    private DbIdentifierSets identifierSet;

    public UpdateIdentifierSetTask(DbIdentifierSets identifierSet, TaskCallBackWithResponse callback) {
        this.callback = callback;
        this.identifierSet = identifierSet;
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before doInBackground, so the caller can react before any API
        // work starts.
        callback.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Vector<Object> doInBackground(Void... params) {
        IdentifierSetsApi api = KoinJavaComponent.get(IdentifierSetsApi.class);
        return api.updateIdentifierSet(identifierSet);
    }

    @Override
    protected void onPostExecute(Vector<Object> result) {
        super.onPostExecute(result);
        callback.handleResponse(result);
        callback.taskComplete();
        // Releases the caller once it has been notified.
        callback = null;
    }
}
