/*
 * Background task that saves a customer and hands the resulting message to a callback. The
 * callback is told when the task starts, and the update then runs off the main thread through
 * either the test-drive helper or the connected helper. Finally the result string is delivered and
 * the callback released.
 */
package com.jalrorex.tasks.customer;

import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.helpers.CustomersHelper;
import com.jalrorex.api.helpers.CustomersTestDriveHelper;
import com.jalrorex.api.model.Customer;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class SaveCustomerTask extends NabAsyncTask<Void, Void, String>
{
  public SaveCustomerTask(ConnectionServiceUtil connectionServiceUtil, TaskCallBackWithResponse callback, Customer customer)
  {
    super();

    this.callback = callback;
    this.customer = customer;
    this.connectionServiceUtil= connectionServiceUtil;
  }

  @Override
  protected void onPreExecute()
  {
    callback.taskStart();
    super.onPreExecute();
  }

  @Override
  protected String doInNabAppBackground() throws Exception
  {
    final GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);

    String result = "";

    // Test-drive mode uses the helper that needs only the general API; otherwise the helper also
    // gets the login API and the connection utility.
    if (generalApi.isTestDrive()) {
      CustomersTestDriveHelper customersHelper = new CustomersTestDriveHelper(generalApi);
      result = customersHelper.updateCustomer(customer);
    }
     else {
      CustomersHelper customersHelper = new CustomersHelper(generalApi, loginApi,connectionServiceUtil);
      result = customersHelper.updateCustomer(customer);
    }

    return result;
  }
  ConnectionServiceUtil connectionServiceUtil;


  @Override
  protected void onPostExecute(String message)
  {
    // The callback receives a one-element vector holding the message, and the reference is cleared
    // afterwards so the finished task no longer holds it.
    Vector<Object> response = new Vector<>();
    response.add(message);

    callback.handleResponse(response);
    callback.taskComplete();

    callback = null;
  }

  private TaskCallBackWithResponse callback;
  private Customer customer;

  private final LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
}
