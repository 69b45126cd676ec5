package com.jalrorex.tasks.interfaces;

/**
 * Lifecycle hooks shared by all background task callbacks.
 */
public interface TaskCallBack {
    public void taskStart();
    public void taskComplete();
    public void taskCancelled();
}
