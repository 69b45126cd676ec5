/*
 * Applies details entered for a receipt to one transaction, or to every sale transaction on a
 * receipt, in the background: a note, phone number, contact email, customer name and an optional
 * invoice number. Callers fill the fields through the setters before running the task.
 * doInNabAppBackground then calls applyTransactionDetails, which may create or update a customer
 * through customerInterface, attaches the email and customer to the transaction or its parent, and
 * saves through mTransactionService. The customer-creation failure flag is shared between these
 * two methods and ends up in SaveTransactionResult, which onPostExecute maps onto whichever
 * callback kind the constructor received.
 */
package com.jalrorex.tasks.transaction;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.di.util.LegacyKoinProvider;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.SaveTransactionCallbackWithCustomerError;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.koin.java.KoinJavaComponent;

public class SaveTransactionTask extends NabAsyncTask<Void, Integer, SaveTransactionResult> {

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 2;

    /**
     * Status read from index 2 of the vector returned by newCustomer; this value makes
     * applyTransactionDetails stop before it touches the transaction.
     */
    private static final int STATUS_BAD_REQUEST = 400;

    private ReceiptTransaction transaction;
    private String note;
    private String phoneNumber;
    private Receipt receipt;
    private Customer customer;
    private String contactedEmail;
    private String customerFirstName;
    private String customerLastName;
    /**
     * Starts empty, so the invoice step in doInNabAppBackground is skipped unless setInvoiceNumber
     * supplied a non-empty value.
     */
    private String invoiceNumber = "";

    /**
     * Only one of these two callbacks is set, depending on the constructor used; resultsCallback
     * is cleared at the end of onPostExecute.
     */
    private TaskCallBackWithResults resultsCallback;
    private TaskCallBack taskCallback;

    /**
     * Counted down once in onPostExecute, after taskComplete and only when a results callback is
     * set, so a thread awaiting it blocks until then.
     */
    final CountDownLatch completionLatch = new CountDownLatch(1);
    protected ITransactionService mTransactionService;
    protected ConnectionServiceUtil connectionServiceUtil;
    private final ConnectivityVerifier connectivityVerifier;
    private final LoginApi loginApi;

    CustomerInterface customerInterface;

    /**
     * When true, needsCustomerUpdate asks for an update unless creation is skipped, and the flag
     * is passed to both newCustomer and updateCustomer.
     */
    public Boolean enrollCustomerInLoyaltyProgram = Boolean.FALSE;

    /**
     * When set, no customer is created or updated, but the chosen customer is still attached to
     * the transaction.
     */
    private boolean skipCustomerCreation = false;
    /**
     * Set by applyTransactionDetails when the API rejects a new customer; reset at the start of
     * each background run and checked after every applyTransactionDetails call.
     */
    private boolean customerCreationFailed = false;

    private String errorMessage = null;

    /**
     * Both constructors get the same services from Koin and differ only in which callback field
     * they fill.
     */
    public SaveTransactionTask(final ConnectionServiceUtil connectionServiceUtil, final TaskCallBackWithResults resultsCallback, final ReceiptTransaction transaction) {
        this.mTransactionService = LegacyKoinProvider.getTransactionServiceFactory().getTransactionService();
        this.connectivityVerifier = KoinJavaComponent.get(ConnectivityVerifier.class);
        this.loginApi = KoinJavaComponent.get(LoginApi.class);
        this.customerInterface = KoinJavaComponent.get(CustomerInterface.class);

        this.resultsCallback = resultsCallback;
        this.transaction = transaction;
        this.connectionServiceUtil = connectionServiceUtil;
    }

    /**
     * Variant for a plain TaskCallBack, which gets taskStart and taskComplete but never a positive
     * or negative result.
     */
    public SaveTransactionTask(final ConnectionServiceUtil connectionServiceUtil, final TaskCallBack resultsCallback, final ReceiptTransaction transaction) {
        this.mTransactionService = LegacyKoinProvider.getTransactionServiceFactory().getTransactionService();
        this.connectivityVerifier = KoinJavaComponent.get(ConnectivityVerifier.class);
        this.loginApi = KoinJavaComponent.get(LoginApi.class);
        this.customerInterface = KoinJavaComponent.get(CustomerInterface.class);

        this.taskCallback = resultsCallback;
        this.transaction = transaction;
        this.connectionServiceUtil = connectionServiceUtil;
    }

    /**
     * Runs in four steps: route the email, create or update the customer, attach the customer,
     * then save. Void transactions send all of this to their parent. A refund uses its cash parent
     * first, then its credit card parent, then parentTransaction. A null transaction is logged and
     * ignored.
     */
    private void applyTransactionDetails(ReceiptTransaction transaction) {
        if (transaction == null) {
            NABLog.e("Unable to update null transaction since!");
            return;
        }

        ArrayList<String> emails = new ArrayList<>();
        // A customer set on the task takes priority; the transaction's own customer is the
        // fallback.
        Customer cust = customer;
        if (cust == null) {
            cust = transaction.getCustomer() != null ? transaction.getCustomer() : null;
        }

        transaction.setComment(note);

        if (!TextUtils.isEmpty(phoneNumber)) {
            transaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(phoneNumber);
        }

        // An empty string still counts as a contact email here; only null skips this step.
        if (contactedEmail != null) {
            emails.add(contactedEmail);

            if (transaction instanceof ReceiptVoidTransaction) {
                ReceiptTransaction tmp = ((ReceiptVoidTransaction)transaction).getParentTransaction();
                if (tmp != null) {
                    tmp.setEmailList(emails);
                }
            } else if (transaction instanceof ReceiptRefundTransaction) {
                ReceiptRefundTransaction rrt = (ReceiptRefundTransaction) transaction;

                if (rrt.getCashParentTransaction() != null) {
                    rrt.getCashParentTransaction().setEmailList(emails);
                } else if (rrt.getCreditCardParentTransaction() != null) {
                    rrt.getCreditCardParentTransaction().setEmailList(emails);
                } else {
                    // A refund with neither a cash nor a credit card parent uses its generic parent.
                    rrt.parentTransaction.setEmailList(emails);
                }
            } else {
                transaction.setEmailList(emails);
            }
        }

        boolean isNewCustomer = false;
        int customerID = 0;
        boolean createNewCustomer = needsToCreateCustomer(cust, customerFirstName, customerLastName);

        if (createNewCustomer) {
            // Possible that customer has entered their name instead of searching for their account.
            String firstName = (cust == null) ? customerFirstName : cust.getFirstName();
            String lastName = (cust == null) ? customerLastName : cust.getLastName();

            // The customer comes back at index 0 and a status code at index 2; emails holds at
            // most the one contact email.
            Vector<Object> customer = customerInterface.newCustomer(firstName, lastName, emails, phoneNumber, enrollCustomerInLoyaltyProgram, false, true);
            if (customer != null) {
                if ((int) customer.get(2) == STATUS_BAD_REQUEST) {
                    // The API rejected the new customer; stop before this txn is updated
                    customerCreationFailed = true;
                    return;
                }

                Customer tmpNewCustomer = (Customer) customer.get(0);
                // A null customer in the response leaves cust null, so nothing is attached below,
                // and isNewCustomer still keeps the update branch from running.
                if (tmpNewCustomer != null) {
                    cust = tmpNewCustomer;
                } else {
                    cust = null;
                }
                isNewCustomer = true;
            } else {
                // Something went wrong with the API. Not sure if it will come back, so let's not update.
                cust = null;
            }
        }
        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
        CustomerInterface customerInterface = KoinJavaComponent.get(CustomerInterface.class);
        // Only a customer that existed before this step is updated, and never in test drive mode;
        // a customer created just above is skipped because newCustomer already received the names,
        // email and phone number.
        if (!generalApi.isTestDrive() && !isNewCustomer && cust != null && needsCustomerUpdate(cust, customerFirstName, customerLastName, contactedEmail, phoneNumber)) {
            // Only overwrite the name when the customer already has one and a new one was entered
            if (!TextUtils.isEmpty(cust.getFirstName()) && !TextUtils.isEmpty(cust.getLastName())
                    && !TextUtils.isEmpty(customerFirstName) && !TextUtils.isEmpty(customerLastName)) {
                cust.setFirstName(customerFirstName);
                cust.setLastName(customerLastName);
            }

            // Only populate email if it's provided, otherwise it will erase whatever email
            // the customer may have previously been enrolled with
            if (!emails.isEmpty()) {
                cust.addEmail(emails.get(0));
            }

            // Only populate phone number if it's provided, otherwise we will erase any previous
            // data entered with the phone number
            if (!TextUtils.isEmpty(phoneNumber)) {
                cust.setPhoneNumber(phoneNumber);
            }

            customerInterface.updateCustomer(cust, enrollCustomerInLoyaltyProgram);
        }

        // Attaches the customer to the same target the email was routed to.
        if (cust != null) {
            if (transaction instanceof ReceiptVoidTransaction) {
                ReceiptTransaction tmp = ((ReceiptVoidTransaction)transaction).getParentTransaction();
                if (tmp != null) {
                    tmp.setCustomer(cust);
                }
            } else if (transaction instanceof ReceiptRefundTransaction) {
                ReceiptRefundTransaction rrt = (ReceiptRefundTransaction) transaction;

                if (rrt != null && rrt.getCashParentTransaction() != null) {
                    rrt.getCashParentTransaction().setCustomer(cust);
                } else if (rrt != null && rrt.getCreditCardParentTransaction() != null) {
                    rrt.getCreditCardParentTransaction().setCustomer(cust);
                } else {
                    rrt.parentTransaction.setCustomer(cust);
                }
            } else {
                transaction.setCustomer(cust);
            }
        }

        boolean issuingCredit = false;

        // With no receipt set, credit is never treated as issued.
        if (receipt != null) {
            issuingCredit = receipt.isIssueCredit();
        }

        // Saving happens only when credit is issued or the transaction now carries a customer
        // email, phone or comment. The transaction itself is saved only for an online receipt, so
        // without a receipt only a void or refund parent is saved. Parents are not saved when
        // credit is issued.
        if (issuingCredit || transaction.isTxnHasCustomerEmailPhoneOrComment()) {
            if (receipt != null && !receipt.isOfflineReceipt()) {
                mTransactionService.updateTransaction(transaction);
            }

            if (!issuingCredit) {
                if (transaction instanceof ReceiptVoidTransaction) {
                    ReceiptTransaction tmp = ((ReceiptVoidTransaction)transaction).getParentTransaction();
                    if (tmp != null) {
                        mTransactionService.updateTransaction(tmp);
                    }
                } else if (transaction instanceof ReceiptRefundTransaction) {
                    ReceiptRefundTransaction rrt = (ReceiptRefundTransaction) transaction;

                    if (rrt.getCashParentTransaction() != null) {
                        mTransactionService.updateTransaction(rrt.getCashParentTransaction());
                    } else if (rrt.getCreditCardParentTransaction() != null) {
                        mTransactionService.updateTransaction(rrt.getCreditCardParentTransaction());
                    } else {
                        mTransactionService.updateTransaction(rrt.parentTransaction);
                    }
                }
            }
        }
    }

    /**
     * Decides whether an existing customer must be sent back to the server. The skip flag wins,
     * then the loyalty flag. After that, a changed name or phone forces an update, and the email
     * is compared only when both match. Example: stored name Ann Lee with phone "", entered Ann
     * Lee with a null phone: name and phone match, because null is compared as "". The result is
     * then false if the first stored email equals the entered one, and true if none is stored. The
     * customer's name and phone must be non-null.
     */
    @VisibleForTesting
    boolean needsCustomerUpdate(@NonNull Customer customer, @NonNull String customerFirstName, @NonNull String customerLastName, @Nullable String contactedEmail, @Nullable String phoneNumber) {
        if (skipCustomerCreation) {
            return false;
        }

        if (enrollCustomerInLoyaltyProgram) {
            return true;
        }

        boolean needsCustomerUpdate = false;
        // is the changed name different than what we already had?
        boolean isCustomerNameTheSame = customer.getFirstName().equals(customerFirstName) && customer.getLastName().equals(customerLastName);
        // Phone numbers will default to null, but we do not want to force a customer update for a
        // null change when the value is already null (no need to update it)
        boolean isPhoneNumberTheSame = isCustomerNameTheSame && customer.getPhoneNumber().equals(phoneNumber == null ? "" : phoneNumber);

        if (!isCustomerNameTheSame || !isPhoneNumberTheSame) {
            needsCustomerUpdate = true;
        }

        // See if we need to set customer's email yet
        // Nothing to update if we don't have an email
        if (needsCustomerUpdate || contactedEmail == null || contactedEmail.isEmpty()) {
            return needsCustomerUpdate;
        }
        if (customer.getEmails().isEmpty()) {
            // we always want to update if customer does not have an email
            needsCustomerUpdate = true;
        } else {
            // Only update email if it is different than the one we are sending
            needsCustomerUpdate = !customer.getEmails().get(0).equals(contactedEmail);
        }

        return needsCustomerUpdate;
    }


    /**
     * Cases: the skip flag gives false. With no customer, the result is true only when both names
     * are non-null and non-empty. A customer without a remote id gives true, and any other
     * customer gives false.
     */
    public boolean needsToCreateCustomer(@Nullable Customer customer, @Nullable String customerFirstName, @Nullable String customerLastName) {
        if (skipCustomerCreation) {
            return false;
        } else if (customerFirstName != null && customerLastName != null && !customerFirstName.isEmpty() && !customerLastName.isEmpty() && customer == null) {
            return true;
        } else if (customer == null) {
            // if txn does not have a customer set, let's use the customerFirstName/LastName just in case they are not empty
            return customerFirstName != null && customerLastName != null && !customerFirstName.isEmpty() && !customerLastName.isEmpty();
        } else if (!customer.hasRemoteId()) {
            // If customer does not have a cloud ID, we can assume they are not a customer on the cloud
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only one callback is told that the task started; resultsCallback is checked first.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (resultsCallback != null) {
            resultsCallback.taskStart();
        } else if (taskCallback != null) {
            taskCallback.taskStart();
        }
    }

    public void setContactedEmail(String contactedEmail) {
        this.contactedEmail = contactedEmail;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    /**
     * Affects both the create path and the update path; see needsToCreateCustomer and
     * needsCustomerUpdate.
     */
    public void setSkipCustomerCreation(boolean skipCustomerCreation) {
        this.skipCustomerCreation = skipCustomerCreation;
    }

    /**
     * Offline, nothing is applied and a successful result is returned. Online, a task built with
     * no transaction but with a receipt handles each sale transaction of that receipt in order and
     * leaves the last one in transaction. The first customer rejection stops the loop. The invoice
     * number is then set on the receipt of transaction, and a SQLException there turns the result
     * into a failure.
     */
    @Override
    protected SaveTransactionResult doInNabAppBackground() throws Exception {
        boolean result = true;

        // Reset any errors
        customerCreationFailed = false;
        errorMessage = null;

        // Update transaction...if we are online
        if (connectivityVerifier.isConnectedToInternet()) {
            if (transaction == null && receipt != null) {
                NABLog.breadcrumb("Loading transaction from receipt");
                List<ReceiptTransaction> saleTransactions = receipt.getAllSaleTransactions();
                for (ReceiptTransaction receiptTransaction : saleTransactions) {
                    transaction = receiptTransaction;
                    applyTransactionDetails(transaction);

                    if (customerCreationFailed) {
                        return new SaveTransactionResult(false, true);
                    }
                }
            } else {
                applyTransactionDetails(transaction);
                if (customerCreationFailed) {
                    return new SaveTransactionResult(false, true);
                }
            }

            // On the receipt path this is the last sale transaction handled by the loop above.
            if (!TextUtils.isEmpty(invoiceNumber) && transaction.getReceipt() != null) {
                try {
                    mTransactionService.setInvoiceNumTransactionReceipt(transaction.getReceipt(), invoiceNumber);
                } catch (SQLException e) {
                    result = false;
                }
            }
        }

        return new SaveTransactionResult(result);
    }

    /**
     * On cancellation only a results callback hears anything, through negativeResults, and the
     * latch is not counted down.
     */
    @Override
    protected void onCancelled(SaveTransactionResult result) {
        if (resultsCallback != null) {
            resultsCallback.negativeResults();
        }
    }

    /**
     * taskComplete always comes before the result callback. A customer rejection goes to
     * onCustomerCreationFailed when the callback implements it, and to negativeResults otherwise.
     * In all other cases success picks positiveResults or negativeResults.
     */
    @Override
    protected void onPostExecute(SaveTransactionResult result) {
        super.onPostExecute(result);

        if (resultsCallback != null) {
            resultsCallback.taskComplete();
            completionLatch.countDown();

            if (result.getCustomerCreationFailed()) {
                // If we need to handle the customer error differently, a callback that implements
                // the SaveTransactionCallbackWithCustomerError is needed.
                if (resultsCallback instanceof SaveTransactionCallbackWithCustomerError) {
                    SaveTransactionCallbackWithCustomerError callback = (SaveTransactionCallbackWithCustomerError) resultsCallback;
                    callback.onCustomerCreationFailed();
                } else {
                    resultsCallback.negativeResults();
                }
            } else if (result.getSuccess()) {
                resultsCallback.positiveResults();
            } else {
                resultsCallback.negativeResults();
            }
        } else if (taskCallback != null) {
            taskCallback.taskComplete();
        }
        // Drops the reference so the callback is not held after completion.
        resultsCallback = null;
    }
}
