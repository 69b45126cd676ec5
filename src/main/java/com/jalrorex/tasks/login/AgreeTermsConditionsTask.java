/*
 * Submits the user's acceptance of the terms and conditions through LoginApi in the background.
 * The outcome reaches the callback as a one-element Vector holding the Boolean.
 */
package com.jalrorex.tasks.login;

import android.os.AsyncTask;

import com.jalrorex.api.LoginApi;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class AgreeTermsConditionsTask extends AsyncTask<Void,Void,Boolean> {

    private LoginApi loginApi;
    private final TaskCallBackWithResponse callback;

    public AgreeTermsConditionsTask(final TaskCallBackWithResponse callback){
        // LoginApi is resolved from Koin when the task is constructed, on the thread that
        // constructs it, not in the background step.
        loginApi = KoinJavaComponent.get(LoginApi.class);
        this.callback = callback;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        callback.taskStart();
    }

    protected Boolean doInBackground(Void... params) {
        boolean success = loginApi.submitTermsAndConditionsAcceptance();
        return Boolean.valueOf(success);
    }

    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Vector<Object> results = new Vector<Object>();
        results.add(aBoolean);
        callback.handleResponse(results);
        callback.taskComplete();
    }
}
