package com.jalrorex.timeout;

import android.os.AsyncTask;

import com.jalrorex.core.log.NABLog;

/**
 * Task Object to be used as a timeout mechanism to have a given function be
 * called after a given time period has expired unless it is cancelled.
 */
public class TimeoutTask extends AsyncTask<TimeoutTask.TimeoutTaskListener, Void, Void> {
    private static final String TAG = TimeoutTask.class.getSimpleName();

    TimeoutTaskListener listener;
    private boolean cancelled;

    public TimeoutTask() {
    }

    /**
     * Only suppresses the timedOut call in onPostExecute; the background sleep still runs to the
     * end.
     */
    public void cancelTimeout() {
        this.cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        // Resets the flag so a cancel from an earlier run does not carry over into this execution.
        cancelled = false;
    }

    @Override
    protected Void doInBackground(TimeoutTaskListener... timeoutTaskListeners) {
        // Only the first listener is used; passing none throws before any sleep.
        listener = timeoutTaskListeners[0];
        try {
            Thread.sleep(listener.getTimeoutPeriodInMillis());
        } catch (InterruptedException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // A cancel that arrives before onPostExecute runs stops the timeout call even after the
        // full sleep.
        if (!cancelled) {
            listener.timedOut();
        }
    }

    public interface TimeoutTaskListener {
        void timedOut();
        int getTimeoutPeriodInMillis();
    }
}
