/*
 * Fetches plans through the CitiApi resolved from Koin and hands them to an optional callback:
 * taskStart before the background call, then handleResponse and taskComplete once the result is
 * back on the UI thread.
 */
package com.jalrorex.tasks.citi;

import android.os.AsyncTask;

import com.jalrorex.api.citi.CitiApi;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class RetrieveCitiPlansTask extends
    AsyncTask<Void, Void, Vector<Object>> {

  private
  TaskCallBackWithResponse callBack;


  public RetrieveCitiPlansTask(TaskCallBackWithResponse callBack) {
    this.callBack = callBack;
  }
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    TaskCallBack startCallBack = this.callBack;
    if(startCallBack != null) {
      startCallBack.taskStart();
    }
  }

  @Override
  protected Vector<Object> doInBackground( Void... voids) {
    // Resolved on the background thread on each run; because this is a plain AsyncTask, anything
    // getCitiPlans throws is not caught here.
    CitiApi citiApi = KoinJavaComponent.get(CitiApi.class);
    return citiApi.getCitiPlans();
  }

  @Override
  protected void onPostExecute( Vector<Object> citi) {
    super.onPostExecute(citi);
    if(callBack != null) {
      // The response goes out before taskComplete, and clearing the reference afterwards keeps
      // later events from reaching the caller.
      callBack.handleResponse(citi);
      callBack.taskComplete();
      callBack = null;
    }
  }
}
