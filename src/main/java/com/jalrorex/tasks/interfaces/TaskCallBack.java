package com.jalrorex.tasks.interfaces;

/**
 * Lifecycle hooks shared by all background task callbacks.
 */
public interface TaskCallBack {
    public void taskStart();
    public void taskComplete();
    /**
     * Callbacks with nothing to do on cancel need not implement it.
     */
    default void taskCancelled() {
    }
}
