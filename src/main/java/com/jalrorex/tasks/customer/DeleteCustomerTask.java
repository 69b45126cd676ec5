/*
 * Deletes one customer on a background thread, choosing CustomersTestDriveHelper when GeneralApi
 * reports test-drive mode and CustomersHelper otherwise. The callback gets taskStart before and
 * taskComplete after, and is then released.
 */
package com.jalrorex.tasks.customer;

import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.helpers.CustomersHelper;
import com.jalrorex.api.helpers.CustomersTestDriveHelper;
import com.jalrorex.api.model.Customer;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;

import org.koin.java.KoinJavaComponent;

public class DeleteCustomerTask extends NabAsyncTask<Void, Void, Void> {
  private final Customer customer;
  ConnectionServiceUtil connectionUtil;
  private TaskCallBack callBack;
  /**
   * Resolved from Koin when the task is constructed, while GeneralApi is resolved anew on each
   * background run.
   */
  private final LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);


  public DeleteCustomerTask(ConnectionServiceUtil connectionUtil, TaskCallBack callBack,
                            Customer customer) {
    this.callBack = callBack;
    this.customer = customer;
    this.connectionUtil = connectionUtil;
  }

  @Override
  protected void onPreExecute() {
    // Called without a null check, so callBack must be non-null.
    callBack.taskStart();
    super.onPreExecute();
  }

  @Override
  protected Void doInNabAppBackground() throws Exception {
    GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
    if (generalApi.isTestDrive()) {
      CustomersTestDriveHelper testDriveHelper = new
          CustomersTestDriveHelper(generalApi);
      testDriveHelper.deleteCustomer(customer);
    } else {
      CustomersHelper helper = new CustomersHelper(generalApi,
          loginApi, connectionUtil);
      helper.deleteCustomer(customer);
    }

    return null;
  }




  @Override
  protected void onPostExecute( Void aVoid) {
    // Runs only if the delete did not throw; an exception makes the base class cancel the task, so
    // taskComplete is not sent.
    callBack.taskComplete();
    callBack = null;
  }
}
