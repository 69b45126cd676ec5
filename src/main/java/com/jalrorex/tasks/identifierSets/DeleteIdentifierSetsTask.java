/*
 * Deletes one identifier set through IdentifierSetsApi in the background and passes the API's
 * Vector result to the callback. The UI thread sends taskStart before the work and taskComplete
 * after the result.
 */
package com.jalrorex.tasks.identifierSets;

import android.os.AsyncTask;

import com.jalrorex.api.IdentifierSetsApi;
import com.jalrorex.api.model.DbIdentifierSets;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class DeleteIdentifierSetsTask extends AsyncTask<Void, Void, Vector<Object>> {

    private DbIdentifierSets identifierSet;
    private TaskCallBackWithResponse callback;

    public DeleteIdentifierSetsTask(TaskCallBackWithResponse callback, DbIdentifierSets identifierSet) {
        this.callback = callback;
        this.identifierSet = identifierSet;
    }

    @Override
    protected void onPreExecute() {
        callback.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Vector<Object> doInBackground(Void... params) {
        IdentifierSetsApi api = KoinJavaComponent.get(IdentifierSetsApi.class);
        // This task passes the result to handleResponse unchanged and never checks whether the
        // delete succeeded.
        return api.deleteIdentifierSet(identifierSet);
    }

    @Override
    protected void onPostExecute(Vector<Object> result) {
        super.onPostExecute(result);
        callback.handleResponse(result);
        callback.taskComplete();
        // Cleared so the finished task no longer references its caller.
        callback = null;
    }
}
