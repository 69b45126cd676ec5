package com.jalrorex.tasks.interfaces;

/**
 * Simple callback for async tasks whose outcome is positive, negative or empty.
 */
public interface TaskCallBackWithResults extends TaskCallBack{
    /**
     * Outcome hooks; an implementer handles each of the three cases.
     */
    public void positiveResults();

    public void negativeResults();

    public void noResults();
}
