package com.jalrorex.tasks.interfaces;

/**
 * Task callback with added functionality for progress reporting.
 */
public interface TaskCallbackWithProgress extends TaskCallBackWithResponse {
    /**
     * Progress hook receiving one Integer update value.
     */
    public void taskProgressUpdate(Integer values);
}
