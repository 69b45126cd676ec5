/*
 * Looks up customers whose given name and surname match exactly, through the test-drive helper or
 * CustomersHelper depending on GeneralApi, and delivers the list to an optional callback. Start,
 * response and completion go to the callback on the UI thread; a cancellation sends taskCancelled
 * instead and detaches it. The callback can be swapped or cleared with setCallBack while the task
 * runs.
 */
package com.jalrorex.tasks.customer;

import androidx.annotation.Nullable;

import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.helpers.CustomersHelper;
import com.jalrorex.api.helpers.CustomersTestDriveHelper;
import com.jalrorex.api.model.Customer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class FindCustomerByExactNameTask extends
    NabAsyncTask<Void,
        Void, List<Customer>> {

  private static final String TAG = "FindCustomerByExactNameTask";
  private TaskCallBackWithResponse callBack;
  @SuppressWarnings("SpellCheckingInspection")
  private String surname = "";
  @SuppressWarnings({"SpellCheckingInspection", "FieldCanBeLocal"})
  private String givenName = "";
  private final LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
  ConnectionServiceUtil connectionUtil;

  public FindCustomerByExactNameTask(ConnectionServiceUtil connectionUtil, TaskCallBackWithResponse callBack,
                                     String[] names) {
    this.connectionUtil = connectionUtil;
    this.callBack = callBack;
    // Names are ordered surname first: {"Smith", "Anna"} gives surname Smith and given name Anna,
    // a single entry becomes the given name with an empty surname, and a null or empty array
    // leaves both empty.
    if (names != null && names.length > 0) {
      if (names.length > 1) {
        givenName = names[1];
        surname = names[0];
      } else {
        givenName = names[0];
      }
    }
  }

  @Override
  protected void onPreExecute() {
    TaskCallBack startCallBack = this.callBack;
    if(startCallBack != null) {
      startCallBack.taskStart();
    }
    super.onPreExecute();
  }

  public void setCallBack(
      TaskCallBackWithResponse callBack) {
    this.callBack = callBack;
  }

  @Nullable
  @Override
  protected List<Customer> doInNabAppBackground() {
    try {
      GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
      if (generalApi.isTestDrive()) {
        CustomersTestDriveHelper testDriveHelper = new
            CustomersTestDriveHelper(generalApi);
        return testDriveHelper.getCustomersByFullName(givenName, surname);
      } else {
        CustomersHelper customersHelper = new CustomersHelper(generalApi, loginApi, connectionUtil);
        return customersHelper.getCustomersByFullName(givenName, surname);
      }
    } catch (Exception e) {
        // Errors are caught here rather than in the base class, so a failed lookup does not cancel
        // the task but reaches onPostExecute as a null list.
        NABLog.e(TAG,e);
        return null;
    }
  }





  @Override
  protected void onCancelled( List<Customer> customers) {
    TaskCallBack cancelCallBack = this.callBack;
    if(cancelCallBack != null) {
      cancelCallBack.taskCancelled();
      // Cleared so nothing further reaches the caller after cancellation.
      callBack = null;
    }
  }

  @Override
  protected void onPostExecute(List<Customer> customers) {
    super.onPostExecute(customers);
    if(callBack != null) {
      // Unlike onCancelled, this path keeps the callback reference.
      callBack.handleResponse(customers);
      callBack.taskComplete();
    }
  }
}
