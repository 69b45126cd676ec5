package com.jalrorex.tasks;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.jalrorex.core.log.NABLog;

/**
 * This public class encapsulates a few other common parts that occur if something should happen in
 * doInBackground add a param to the params array. such as accessing a shared prefs value.
 */
public abstract class NabAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    private final String TAG = "NabAsyncTask";
    protected Params[] params;
    protected Throwable throwable;


    /**
     * Runs on the background thread; the arguments passed to execute are already in params here.
     * Anything thrown is logged, kept in throwable and the task is cancelled.
     */
    @Nullable
    protected abstract Result doInNabAppBackground() throws Exception;

    @Nullable
    @Override
    protected Result doInBackground(Params... params) {
        try {

            // Stored before the subclass runs so doInNabAppBackground can read the execute
            // arguments without taking them as a parameter.
            this.params = params;
            return doInNabAppBackground();
        } catch (Throwable e) {
            NABLog.e(TAG, "doInBackground exception", e);
            throwable = e;
            // Cancelling means onCancelled runs instead of onPostExecute, so callers see a failure
            // through the cancel path rather than a null result.
            cancel(true);
        }
        return null;
    }

}
