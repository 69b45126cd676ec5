/*
 * Adds a list of identifiers to an existing identifier set via IdentifierSetsApi, off the UI
 * thread. The callback gets taskStart first, then the API's Vector result through handleResponse,
 * then taskComplete.
 */
package com.jalrorex.tasks.identifierSets;

import android.os.AsyncTask;

import com.jalrorex.api.IdentifierSetsApi;
import com.jalrorex.api.model.DbIdentifierSets;
import com.jalrorex.api.model.DbIdentifiers;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;
import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class CreateIdentifierTask extends AsyncTask<Void, Void, Vector<Object>> {

    private List<DbIdentifiers> identifiers;
    private DbIdentifierSets identifierSet;
    private TaskCallBackWithResponse callback;

    public CreateIdentifierTask(List<DbIdentifiers> identifiers, DbIdentifierSets identifierSet, TaskCallBackWithResponse callback) {
        this.identifiers = identifiers;
        this.identifierSet = identifierSet;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Vector<Object> doInBackground(Void... params) {
        // The API is looked up from Koin here, when the work runs on the background thread; the
        // task never keeps it in a field.
        IdentifierSetsApi api = KoinJavaComponent.get(IdentifierSetsApi.class);
        return api.createIdentifiers(identifiers, identifierSet);
    }

    @Override
    protected void onPostExecute(Vector<Object> result) {
        super.onPostExecute(result);
        callback.handleResponse(result);
        callback.taskComplete();
        // The callback is cleared after it is notified, so the finished task no longer keeps its
        // caller reachable. An AsyncTask cannot be executed a second time in any case.
        callback = null;
    }
}
