/*
 * Deletes a list of identifiers through IdentifierSetsApi in the background and reports the API's
 * Vector result to the callback.
 */
package com.jalrorex.tasks.identifierSets;

import android.os.AsyncTask;

import com.jalrorex.api.IdentifierSetsApi;
import com.jalrorex.api.model.DbIdentifiers;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;
import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class DeleteIdentifierTask extends AsyncTask<Void, Void, Vector<Object>> {

    private List<DbIdentifiers> identifiers;
    private TaskCallBackWithResponse callback;

    public DeleteIdentifierTask(List<DbIdentifiers> identifiers, TaskCallBackWithResponse callback) {
        this.callback = callback;
        this.identifiers = identifiers;
    }

    @Override
    protected void onPreExecute() {
        callback.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Vector<Object> doInBackground(Void... params) {
        IdentifierSetsApi api = KoinJavaComponent.get(IdentifierSetsApi.class);
        // The whole list goes to the API in a single call.
        return api.deleteIdentifier(identifiers);
    }

    @Override
    protected void onPostExecute(Vector<Object> result) {
        super.onPostExecute(result);
        // Here taskComplete is sent before handleResponse, the reverse of the other identifier
        // tasks. A callback that resets its state in taskComplete will do so before it sees the
        // result.
        callback.taskComplete();
        callback.handleResponse(result);
        callback = null;
    }
}
