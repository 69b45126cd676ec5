/*
 * Sends a two-factor setup code to LoginApi in the background and passes the Boolean result
 * straight to the callback, without wrapping it in a Vector as the terms task does.
 */
package com.jalrorex.tasks.login;

import android.os.AsyncTask;

import com.jalrorex.api.LoginApi;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

public class SetupTwoFactorTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The constructor always replaces this empty default with its argument.
     */
    private String code = "";
    private TaskCallBackWithResponse callback;
    private LoginApi loginApi;

    public SetupTwoFactorTask(final TaskCallBackWithResponse callback, String code) {
        this.loginApi = KoinJavaComponent.get(LoginApi.class);
        this.callback = callback;
        this.code = code;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.taskStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loginApi.setup2FAuth(code);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        callback.handleResponse(aBoolean);
        callback.taskComplete();
        // Cleared after notifying, so the finished task lets go of its caller.
        callback = null;
    }

}
