package com.jalrorex.imagechooser;

/**
 * Told when a background task (the copy of the chosen image) starts and when it ends.
 */
public interface TaskCallBack {
    /**
     * Called before the task's work begins; taskComplete follows once it ends.
     */
    void taskStart();

    void taskComplete();
}
