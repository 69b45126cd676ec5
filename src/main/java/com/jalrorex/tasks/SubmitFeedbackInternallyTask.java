/*
 * Sends a feedback text and rating through the GeneralApi resolved from Koin on a background
 * thread, then tells the callback on the UI thread that the task is complete.
 */
package com.jalrorex.tasks;

import android.os.AsyncTask;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.tasks.interfaces.TaskCallBack;

import org.koin.java.KoinJavaComponent;

public class SubmitFeedbackInternallyTask extends AsyncTask<Void, Void, Void> {

  private String feedbackText;

  private float rating;

  private TaskCallBack callBack;

  public SubmitFeedbackInternallyTask(TaskCallBack callBack,
                                      String feedbackText,
                                      float rating) {
      this.callBack = callBack;
      this.feedbackText = feedbackText;
      this.rating = rating;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground( Void... voids) {
    GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
      generalApi.sendFeedbackInfo(feedbackText, rating);
      return null;
  }



  @Override
  protected void onPostExecute(Void aVoid) {
    // There is no null check here, so the callback passed to the constructor must be non-null.
    callBack.taskComplete();
    // Cleared so the finished task no longer holds the caller.
    callBack = null;
  }
}
