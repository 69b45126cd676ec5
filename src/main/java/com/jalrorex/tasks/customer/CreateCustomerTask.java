/*
 * Creates a customer through the supplied CustomerInterface on a background thread and reports a
 * CreateCustomerResult to the callback. The raw response is a Vector read by position: the
 * customer, a message, then an Integer status, where 409 marks a customer that already exists. The
 * callback gets taskStart before the call, then taskComplete followed by handleResponse
 * afterwards.
 */
package com.jalrorex.tasks.customer;

import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.model.Customer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.List;
import java.util.Vector;

public class CreateCustomerTask extends
    NabAsyncTask<Void, Void, CreateCustomerResult> {
  private final static int CUSTOMER_INDEX = 0;
  private final static int MESSAGE_INDEX = 1;
  private final static int STATUS_INDEX = 2;
  private static final int HTTP_CONFLICT = 409;

  /**
   * Both flags are read on the background thread, so they must be set before execute to affect the
   * request.
   */
  public boolean overwriteOnConflict = false;
  public boolean returnCustomerOnConflict = false;

  private final TaskCallBackWithResponse callBack;
  private final String firstName;
  private final String lastName;
  private final List<String> emailAddresses;
  private final String phoneNumber;
  private final CustomerInterface customerInterface;

  public CreateCustomerTask(CustomerInterface customerInterface,
                            TaskCallBackWithResponse callBack,
                            String firstName,
                            String lastName,
                            List<String> emailAddresses,
                            String phoneNumber) {
    this.callBack = callBack;
    this.firstName = firstName;
    this.lastName = lastName;
    this.emailAddresses = emailAddresses;
    this.phoneNumber = phoneNumber;
    this.customerInterface = customerInterface;
  }

  @Override
  protected void onPreExecute() {
    callBack.taskStart();
    super.onPreExecute();
  }

  @Override
  protected CreateCustomerResult doInNabAppBackground() throws Exception {
    // The fifth argument is always false; the two public flags are passed through last.
    Vector<Object> newCustomerResponse = customerInterface.newCustomer(
        firstName,
        lastName,
        emailAddresses,
        phoneNumber,
        false,
        overwriteOnConflict, returnCustomerOnConflict);
    if (newCustomerResponse != null) {
      Customer customer = (Customer) newCustomerResponse
          .get(CUSTOMER_INDEX);
      String message = (String) newCustomerResponse.get(MESSAGE_INDEX);
      // A status of 409 gives alreadyExists true; any other status, such as 201, gives false.
      boolean alreadyExists = ((Integer) newCustomerResponse
          .get(STATUS_INDEX)).intValue() == HTTP_CONFLICT;
      return new CreateCustomerResult(customer, message, alreadyExists);
    }else{
      NABLog.e("Unable to handle null response");
      // A null response yields a null result, which onPostExecute still hands to handleResponse.
      return null;
    }
  }


  @Override
  protected void onPostExecute(CreateCustomerResult
                                   createCustomerResult) {
    // If the background step throws, for example on a wrong element type in the Vector, the base
    // class cancels the task and this method is not run.
    callBack.taskComplete();
    callBack.handleResponse(createCustomerResult);
  }
}
