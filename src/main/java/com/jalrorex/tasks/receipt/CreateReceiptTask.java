/*
 * Turns the current cart into a receipt on a background thread and reports the result to a
 * callback. onPreExecute signals the start, and doInBackground saves the cart to the current
 * receipt. It then rejects totals over the transaction limit, or else creates the receipt with the
 * invoice, recurring and ticket-tab data held in fields. onPostExecute hands over the response and
 * signals completion.
 */
package com.jalrorex.tasks.receipt;

import android.os.AsyncTask;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

public class CreateReceiptTask extends AsyncTask<Void, Void, ReceiptResponse> {
	private GeneralApi generalApi;
    private TaskCallBackWithResponse callBack;
    private String invoiceNumber = "";
    private boolean isInvoice;
    private int invoiceCustomerId;
    private int invoicePayanywhereCustomerId;
    private String invoiceName;
    private boolean isRecurringInvoice;
    private RecurringInvoice recurringInvoice;
    private String invoiceDueDate;
	private TicketTab ticketTab;
	/**
	 * Holds the last result; it keeps its earlier value, null on a fresh task, when no receipt
	 * could be saved.
	 */
	private ReceiptResponse response;
	private boolean allowTip;
	private boolean addServiceFee;

    public CreateReceiptTask(TaskCallBackWithResponse callBack, String invoiceName, boolean isInvoice,
							 String invoiceDueDate, int invoiceCustomerId, int invoicePayanywhereCustomerId,
							 String invoiceNumber, boolean isRecurringInvoice, RecurringInvoice recurringInvoice,
							 TicketTab ticketTab, boolean allowTip) {
		this.callBack = callBack;
		// The general API is resolved from the Koin container at construction, so it must be
		// registered before the task is created.
		generalApi = KoinJavaComponent.get(GeneralApi.class);
		this.invoiceName = invoiceName; 
		this.isInvoice = isInvoice; 
    	this.invoiceDueDate = invoiceDueDate; 
		this.invoiceCustomerId = invoiceCustomerId;
		this.invoicePayanywhereCustomerId = invoicePayanywhereCustomerId;
        this.invoiceNumber = invoiceNumber;
        this.isRecurringInvoice = isRecurringInvoice;
        this.recurringInvoice = recurringInvoice;
        this.ticketTab = ticketTab;
        this.allowTip = allowTip;
	}

	public boolean isInvoice() {
		return isInvoice;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.callBack != null) {
			this.callBack.taskStart(); 
		}
	}

	/**
	 * Read in doInBackground for both the cart save and the receipt request, so it must be set
	 * before execute.
	 */
	public void setAddServiceFee(boolean addServiceFee) {
		this.addServiceFee = addServiceFee;
	}

	@Override
	protected ReceiptResponse doInBackground(Void... params) {
		Receipt receipt = generalApi.getSaleService().saveCartToCurrentReceipt(null, addServiceFee);
		if (receipt != null) {
			// An over-limit total returns a response holding only a TRANSACTION_LIMIT_EXCEEDED
			// exception, and no receipt creation is attempted.
			if (receipt.getReceiptTotal().isTransactionLimitExceeded()) {
				response = new ReceiptResponse();
				response.setException(new NabException(NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED));
				return response;
			}

			// Live mode sends a PaymentRequest that also carries allowTip, while the other branch
			// calls the positional overload, which takes no allowTip. Both pass external
			// notification false and an empty customer transaction id.
			if(generalApi.isLiveMode()) {
				PaymentRequest paymentRequest = new PaymentRequest.Builder()
						.receipt(receipt)
						.invoiceName(invoiceName)
						.isInvoice(isInvoice)
						.invoiceDueDate(invoiceDueDate)
						.invoiceCustomerId(invoiceCustomerId)
						.invoicePayanywhereCustomerId(invoicePayanywhereCustomerId)
						.invoiceNumber(invoiceNumber)
						.isRecurringInvoice(isRecurringInvoice)
						.recurringInvoice(recurringInvoice)
						.externalNotificationRequired(false)
						.customerTransactionId("")
						.ticketTab(ticketTab)
						.addServiceFee(addServiceFee)
						.allowTip(allowTip)
						.build();

				response = generalApi.getSaleService().createReceipt(null, paymentRequest);
			} else {
				response = generalApi.getSaleService().createReceipt(null, receipt, invoiceName, isInvoice,
						invoiceDueDate, invoiceCustomerId, invoicePayanywhereCustomerId, invoiceNumber,
						isRecurringInvoice, recurringInvoice, false, "", ticketTab, addServiceFee);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(ReceiptResponse response) {
		// The response is delivered before taskComplete, so the callback sees the result before
		// completion is signalled.
		if (this.callBack != null) {
			this.callBack.handleResponse(response); 
			this.callBack.taskComplete(); 
		}
		super.onPostExecute(response);
	}
}
