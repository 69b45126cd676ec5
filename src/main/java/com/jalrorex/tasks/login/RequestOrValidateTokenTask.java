/*
 * Runs one two-factor token request or validation off the main thread and reports the Boolean
 * outcome through the callback. onPreExecute signals start on the UI thread, doInBackground calls
 * the login API with the stored fields, and onPostExecute signals completion and then hands over
 * the result.
 */
package com.jalrorex.tasks.login;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.jalrorex.api.LoginApi;
import com.jalrorex.domain.login.TwoFactorActions;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class RequestOrValidateTokenTask extends AsyncTask<Void, Void, Boolean> {

    @NonNull
    private final String username;
    private final TwoFactorActions action;
    @NonNull
    private final String code;
    @NonNull
    private final String deviceId;
    /**
     * Resolved from Koin when the task is constructed, so LoginApi must be registered before then.
     */
    private LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
    private final TaskCallBackWithResponse callback;
    private boolean rememberDevice;

    public RequestOrValidateTokenTask(@NonNull String username, TwoFactorActions action, @NonNull String code, Boolean isRememberDevice, @NonNull String deviceId, TaskCallBackWithResponse callback) {
        this.username = username;
        this.action = action;
        this.code = code;
        this.callback = callback;
        // Unboxing: a null isRememberDevice throws NullPointerException here.
        this.rememberDevice = isRememberDevice;
        this.deviceId =  deviceId;
    }

    @Override
    protected void onPreExecute() {
        callback.taskStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isRequestOrValidationSuccess = loginApi.requestOrValidateTwoFactorToken(username, action, code, rememberDevice, deviceId);
        return isRequestOrValidationSuccess;
    }

    @Override
    protected void onPostExecute(Boolean strings) {
        Vector<Object> response = new Vector<>();
        response.add(strings);
        // taskComplete is called before handleResponse; the response's only element is the Boolean
        // result.
        callback.taskComplete();
        callback.handleResponse(response);
        super.onPostExecute(strings);
    }
}
