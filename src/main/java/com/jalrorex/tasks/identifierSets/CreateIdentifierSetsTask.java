/*
 * Creates a named identifier set with its identifiers through IdentifierSetsApi on a background
 * thread and reports to a TaskCallBackWithResponse. On the UI thread the callback gets taskStart
 * before the work starts. After the work it gets the API's Vector result through handleResponse,
 * then taskComplete.
 */
package com.jalrorex.tasks.identifierSets;

import android.os.AsyncTask;

import com.jalrorex.api.HttpHelper2;
import com.jalrorex.api.IdentifierSetsApi;
import com.jalrorex.api.model.DbIdentifiers;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class CreateIdentifierSetsTask extends AsyncTask<Void, Void, Vector<Object>> {

    /**
     * The constructor always replaces this empty list and the empty name below. Whatever the
     * caller passes, null included, is what reaches the API.
     */
    private List<DbIdentifiers> identifiers = new ArrayList<>();
    private String identifierSetName = "";
    private TaskCallBackWithResponse callback;

    public CreateIdentifierSetsTask(TaskCallBackWithResponse callback, String identifierSetName, List<DbIdentifiers> identifiers) {
        this.callback = callback;
        this.identifierSetName = identifierSetName;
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
        // A new HttpHelper2 is built for each call and passed to the API along with the name and
        // the list.
        return api.createIdentifierSet(identifierSetName, identifiers, new HttpHelper2());
    }

    @Override
    protected void onPostExecute(Vector<Object> result) {
        super.onPostExecute(result);
        callback.handleResponse(result);
        callback.taskComplete();
        callback = null;
    }
}
