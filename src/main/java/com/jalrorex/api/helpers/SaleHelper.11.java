package com.jalrorex.api.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Request;
import com.jalrorex.api.Response;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.R;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.device.FeaturesApi;
import com.jalrorex.domain.payments.TransactionType;
import org.json.JSONObject;

public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();

    private final GeneralApi mGeneralApi;
    private final SettingsApi mSettingsApi;
    private final FeaturesApi mFeatureApi;
    private final Context mContext;
    private final ConnectivityVerifier connectivityVerifier;
    private final ConnectionServiceFactory connectionFactory;
    private final LoginApi loginApi;

    /**
     * Builds a PaymentRequest from the given values and processes it as a credit card sale.
     * When no status code comes back, the transaction is retried once if that is allowed.
     * @param instantFunding - true will try to fund instantly
     * @param autoRetry - true when this call is already a retry
     */
    private TransactionResponse processTransaction(Receipt receipt, CreditCard creditCard, Money chargeAmount,
                                                   Money tipAmount, String note, boolean ignoreDuplicateTransactions, boolean instantFunding, boolean splitTender,
                                                   boolean externalNotificationRequired, String customerTransactionId, TransactionType tranType,
                                                   RecurringPayment recurringPayment, String invoiceNumber, TicketTab ticketTab, PaymentInfo paymentInfo,
                                                   long paymentPlanId, String easyPayBric, boolean autoRetry, Customer customerSearched, @Nullable String requestId) throws NabException{
        TransactionResponse transactionResponse = new TransactionResponse();
        Response response = new Response();

        boolean isOfflineReceipt = (receipt != null && receipt.isOfflineReceipt());

        PaymentRequest.Builder builder = new PaymentRequest.Builder(paymentInfo).receipt(receipt)
                .creditCard(creditCard)
                .chargeAmount(chargeAmount)
                .tipAmount(tipAmount)
                .note(note)
                .ignoreDuplicateTransactions(ignoreDuplicateTransactions)
                .instantFunding(instantFunding)
                .splitTender(splitTender)
                .externalNotificationRequired(externalNotificationRequired)
                .customerTransactionId(customerTransactionId)
                .transactionType(tranType)
                .recurringPayment(recurringPayment)
                .invoiceNumber(invoiceNumber)
                .ticketTab(ticketTab)
                .paymentPlanId(paymentPlanId)
                .paymentBRIC(easyPayBric)
                .customer(customerSearched)
                .requestId(requestId);

        PaymentRequest request = builder.build();
        NABLog.d(TAG, "processTransaction(). PaymentRequest=" + request.toString());
        NabException exception = Validator.checkForException(request, loginApi.getIsMerchantCashier());

        if (exception != null) {
            throw exception;
        }

        // Create or modify the receipt, unless it is an existing named ticket without a tab.
        Receipt savedReceipt;
        // A new or modified receipt is needed when there is no receipt, the sale is split tender,
        // the receipt has no ticket name, or a ticket tab is given. Only a named ticket without a
        // tab is used as it stands.
        if (request.getReceipt() == null || request.isSplitTender() ||
                TextUtils.isEmpty(request.getReceipt().getTicketName()) || (request.getTicketTab() != null)) {
            savedReceipt = createOrModifyReceipt(receipt, chargeAmount, mFeatureApi.isAddServiceFeeRequired(request));
        } else {
            savedReceipt = receipt;
        }
        request.setReceipt(savedReceipt);

        ReceiptCCSaleAndPreAuthTransactionBase newTransaction = createCreditCardTransactionObject(request);

        // if we can't get a transaction object; initialization error. return general error
        if (newTransaction == null) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return transactionResponse;
        }

        // Create the receipt on the server if it has not been saved there yet
        if (savedReceipt != null) {
            try {
                // An id of zero or less, or an offline receipt, means the server has no copy yet.
                // The sale endpoints below need the receipt's server id.
                if (savedReceipt.getId() <= 0 || savedReceipt.isOfflineReceipt()) {
                    final String newInvoiceName = "";
                    ReceiptResponse receiptResponse = createReceipt(newTransaction, savedReceipt, newInvoiceName,
                            false, "", 0, 0,
                            invoiceNumber, false, null,
                            false, "", ticketTab, mFeatureApi.isAddServiceFeeRequired(request));
                    int id = receiptResponse.getReceiptId();
                    // A negative receipt id reports that creation failed. The sale is then not
                    // sent and the creation error is returned instead.
                    if (id < 0) {
                       return parseReceiptCreationErrorResponse(receiptResponse);
                    } else {
                        savedReceipt.setId(id);
                    }
                }
            } catch (Exception e) {
                // No request has been sent yet, so this parses the empty Response created at the
                // start of the method.
                transactionResponse = parseTransactionResponse(response);
                NABLog.e(TAG, e);
                return transactionResponse;
            }
        }

        // Send a request to server to create sale.
        try {
            JSONObject transactionJSON = makeCreditCardSaleRequest(request, newTransaction);
            String receiptId;
            String endPointUrl;

            IConnectionService connectionService = connectionFactory.getConnectionService();
            //checks if citi transaction
            if (tranType == TransactionType.CC_CITI_SALE){
                // Citi sales go to their own store-front endpoint keyed by the merchant's nab pk.
                // They skip the receipt-based endpoint selection below.
                receiptId = Vault.getCitiSaleUrl();
                endPointUrl = Vault.getStoreFrontUri() + receiptId.replace("{account}",Long.toString(loginApi.getLoggedInMerchantNabPk()));
            } else {
                // Endpoint precedence: a receipt with a pre-auth pk goes to pre-auth completion
                // first. Next, a QSR tip close or a split-tender payment on a receipt that already
                // has sale transactions goes to the pre-auth sale endpoint. Anything else goes to
                // the plain receipt credit card sale endpoint.
                boolean preAuthDetails = savedReceipt.getPaPk() != null;
                boolean tipScreen = mSettingsApi.getTipEnabled();
                // With tips enabled, a split-tender payment on a receipt that already holds sales
                // is finalised through the pre-auth sale endpoint.
                boolean qsrPreauthPayment = tipScreen && splitTender && !savedReceipt.getAllSaleTransactions().isEmpty();
                // this is to determine if it's closing ticket with tip adjustment for qsr
                boolean qsrTipSale = tipScreen && (ticketTab != null) && ticketTab.isCloseTicket();

                // if a pre-auth (sale or tip adjust), post to preAuth sale api
                if(preAuthDetails){
                    final String preauthCompleteUrl = Vault.getPreauthCompleteUrl();
                    endPointUrl = Vault.getStoreFrontUri() + preauthCompleteUrl.replace("{mea_pk}",
                            getMerchantNabPk())
                            .replace("{pk}", Integer.toString(savedReceipt.getPaPk()));

                }else {
                    // if a closing qsr tip or a preauth payment: finalSale
                    if(qsrTipSale || qsrPreauthPayment) {
                        endPointUrl = Vault.getPreauthSaleEndpoint(getMerchantNabPk(), Long.toString(savedReceipt.getId()));
                    }else{
                        // if not a pre-auth, just use normal transaction endpoint (use this by default).
                        final String receiptCreditCardSaleUrl = Vault.getReceiptCreditCardSaleUrl();
                        endPointUrl = Vault.getStoreFrontUri() + receiptCreditCardSaleUrl.replace("{id}",
                                Long.toString(savedReceipt.getId()));
                    }
                }
            }

            response = connectionService.sendRequest(new Request(endPointUrl,
                    transactionJSON.toString(),
                    Verb.Post,
                    mGeneralApi.isTestDrive()));

            transactionResponse = parseCreditCardOrPreAuthTransaction(request, response, newTransaction);
            // A response without a status code is retried at most once. The retry passes
            // autoRetry=true, so it cannot start another retry. It is skipped for offline
            // receipts, split tender, transaction types not allowed by shouldRetryTransactionType,
            // and when there is no internet connection.
            if (transactionResponse.getStatusCode().isEmpty()) { // no status code returned
                boolean retryTransaction = !isOfflineReceipt
                        && !splitTender && !autoRetry
                        && shouldRetryTransactionType(tranType) && connectivityVerifier.isConnectedToInternet();
                if (retryTransaction) {
                    NABLog.d(TAG, "Retrying transaction");
                    // The retry reuses savedReceipt, which by now has a server id, so the receipt
                    // is not created a second time. It also keeps the same requestId and passes
                    // false for ignoreDuplicateTransactions.
                    transactionResponse = processTransaction(savedReceipt, creditCard, chargeAmount,
                            tipAmount, note, false, instantFunding, splitTender, externalNotificationRequired,
                            customerTransactionId, tranType, recurringPayment, invoiceNumber, ticketTab,
                            paymentInfo, paymentPlanId, easyPayBric, true, customerSearched, request.getRequestId());
                } else {
                    NABLog.d(TAG, "Could have tried to reprocess transaction, but was not allowed.");
                }
            }

            // Assign the order id to the transaction if it is a tab receipt.
            if (mSettingsApi.getQsrMode() && savedReceipt != null && savedReceipt.isTicketTabNameExists()) {
                final String id = savedReceipt.getTicketOrderId();
                if (id != null) {
                    transactionResponse.ticketOrderId = id;
                } else {
                    final IllegalStateException ex = new IllegalStateException("No order id for tab receipt!");
                    NABLog.e(TAG, ex.getMessage(), ex);
                }
            }

            // Set the invoice number on the receipt that the transaction is for
            if (savedReceipt != null && !TextUtils.isEmpty(transactionResponse.invoiceNumber)) {
                savedReceipt.setInvoiceNumber(transactionResponse.invoiceNumber);
            }

        } catch (Exception e) {
            // The response parsed here is whatever was received before the failure. It is the
            // empty Response if sending itself threw.
            transactionResponse = parseTransactionResponse(response);
            NABLog.e(TAG, e);
            return transactionResponse;
        }

        // Errors while merging the sale response into the transaction are only logged. The
        // response already parsed above is still returned.
        try {
            String json = response.responseText;
            if(Validator.isJson(json)){
                // The raw response text is re-parsed to copy values returned by the sale onto the
                // transaction object.
                JSONObject copyJSON = (json != null) ? new JSONObject(json) : new JSONObject();

                if(transactionResponse != null){
                    // Update the transaction with the values returned by the sale.
                    transactionResponse.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(newTransaction, copyJSON);
                }
            }

        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

        return transactionResponse;
    }

    @Override
    public TransactionResponse processCreditCardSale(PaymentRequest request) throws NabException {
        // A null request returns null instead of a response.
        if (request != null) {
            TransactionResponse transactionResponse = processTransaction(request);
            // Mapped user actions are cleared only after processing returns normally. If a
            // NabException is thrown, they are left in place.
            mGeneralApi.clearMappedUserActions();
            return transactionResponse;
        }
        return null;
    }

    @VisibleForTesting
    public JSONObject getSalesTransReceiptAndCashSalesJSON(PaymentRequest request, ReceiptCashTransaction newTransaction) {
        // Add the create receipt JSONObject to the transaction JSON.
        JSONObject receiptJSON = makeReceiptCreationRequest(request, newTransaction);

        // Get JSON to POST
        JSONObject transactionJSON = makeCashSaleRequest(request, newTransaction);

        // Combines the receipt-creation JSON and the cash sale JSON into one body for the combined
        // receipt-and-sale endpoint.
        return getSalesTransReceiptAndCashSalesJSON(receiptJSON, transactionJSON);
    }

    /**
     * Sends the given JSON to the server to update the receipt.
     */
    @Nullable
    public ReceiptResponse updateReceipt(Receipt receipt, ReceiptResponse receiptResponse, JSONObject json) {
        try {
            String urlString = Vault.getStoreFrontUri() + Vault.getUpdateReceiptUrl()
                    // returns account nab pk
                    .replace("{mea_pk}", getMerchantNabPk())
                    // returns receipt nab pk
                    .replace("{id}", Long.toString(receipt.getId()));
            // The receipt update is sent as a PUT to the receipt's server id.
            String responseText = connectionFactory.getConnectionService().send(urlString,
                    Verb.Put, json.toString(), mGeneralApi.isTestDrive());

            return parseReceiptUpdateResponse(receipt, responseText, receiptResponse);
        } catch (Exception e) {
            // A missing current merchant is flagged to the logger separately from other failures.
            // Either way the method returns null.
            boolean isNoCurrentMerchantException = e instanceof NabException
                    && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, e, isNoCurrentMerchantException);
        }
        return null;
    }

    @NonNull
    @Override
    public ReceiptResponse createReceipt(ReceiptTransaction newTransaction, PaymentRequest request) {
        ReceiptResponse response = new ReceiptResponse();
        JSONObject receiptJSON = makeReceiptCreationRequest(newTransaction, request.getReceipt(),
                request.getInvoiceName(),
                request.isInvoice(), request.getInvoiceDueDate(), request.getInvoiceCustomerId(),
                request.getPaymentInfo().invoicePayAnywhereCustomerId,
                request.getInvoiceNumber(), request.isRecurringInvoice(), request.getRecurringInvoice(), request.isExternalNotificationRequired(),
                request.getCustomerTransactionId(), request.getTicketTab(), mFeatureApi.isAddServiceFeeRequired(request), request);
        // A null receipt JSON means the request body could not be built, so the generic invoice
        // error is reported.
        if (receiptJSON == null) {
            response.setErrorMessage(mContext.getString(R.string.invoice_error));
        } else {
            // If there are no items in the invoice, the populated JSONObject will have an "error"
            // element.
            if (receiptJSON.isNull("error")) {
                JSONObject salesBundleReceiptJSON = getSalesTransReceiptJSON(receiptJSON);
                try {
                    String responseText = connectionFactory.getConnectionService()
                            .send(Vault.getStoreFrontUri() + Vault.getSalesTransReceiptAndSaleUrl()
                                    .replace("{id}", Long.toString(loginApi.getLoggedInMerchantNabPk()))
                                    // returns account nab pk
                                    .replace("{mea_pk}", getMerchantNabPk()),
                                    Verb.Post,
                                    salesBundleReceiptJSON.toString(),
                                    mGeneralApi.isTestDrive());

                    // invalid response: report the server's error
                    if (!Validator.isValidResponse(responseText)) {
                        response.setErrorMessage(getResponseError(responseText));
                    } else {
                        JSONObject salesJSON = new JSONObject(responseText);
                        if (!salesJSON.isNull("sale_type") && salesJSON.getString("sale_type").equals("receipt") && !salesJSON.isNull("receipt")) {
                            JSONObject jsonObject = salesJSON.getJSONObject("receipt");
                            // A positive invoice PayAnywhere customer id takes precedence over the
                            // invoice customer id.
                            boolean hasInvoicePayAnyWhereId = request.getPaymentInfo().invoicePayAnywhereCustomerId > 0;

                            int paType = hasInvoicePayAnyWhereId ? request.getPaymentInfo().invoicePayAnywhereCustomerId : request.getInvoiceCustomerId();

                            response = parseReceiptCreationRequestResponse(jsonObject, request.getReceipt(), paType, hasInvoicePayAnyWhereId, request.getTicketTab(), mFeatureApi.isAddServiceFeeRequired(request));
                        }

                        // getJSONObject("receipt") throws if the response has no receipt. The
                        // catch below then reports the generic invoice error.
                        if (salesJSON != null && !salesJSON.getJSONObject("receipt").isNull("invoice")) {
                            if (!salesJSON.getJSONObject("receipt").getJSONObject("invoice").isNull("qr_code_url")) {
                                response.setQrCodeLink(salesJSON.getJSONObject("receipt").getJSONObject("invoice").get("qr_code_url").toString());
                            }
                        }
                    }
                } catch (Exception ex) {
                    response.setErrorMessage(mContext.getString(R.string.invoice_error));
                    NABLog.e(TAG, ex);
                }
            } else {
                response.setErrorMessage(mContext.getString(R.string.invoice_error_no_items));
            }
        }

        return response;
    }

    @Override
    public TransactionResponse processSignature(@NonNull SignRequest signRequest) {
        try {

            JSONObject signatureJSON = getSignatureRequestJSONData(signRequest);
            // The signature is sent as a PATCH to the existing credit card sale identified by the
            // transaction id.
            Response response = processSignature(signRequest.getTransaction(), signatureJSON);
            return processSignatureResponse(response, signRequest.getTransaction());
        } catch (Exception e) {
            boolean isNoCurrentMerchantException = e instanceof NabException
                    && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(SaleHelper.class.getSimpleName(), "processSignature", e, isNoCurrentMerchantException);
        }

        // Any failure while building, sending or parsing the signature request ends here with
        // GeneralError.
        return new TransactionResponse(TransactionResponse.ResponseCode.GeneralError);
    }

    /**
     * submit signature data to the API
     */
    private Response processSignature(ReceiptTransaction transaction, JSONObject json) throws NabException {
        Request creditCardSale = new Request(Vault.getStoreFrontUri() +
                Vault.getCreditCardSaleUrl()
                        .replace("{pk}", Long.toString(transaction.getId()))
                        .replace("{mea_pk}", getMerchantNabPk()),
                json.toString(), Verb.Patch);
        Response response = connectionFactory.getConnectionService().sendRequest(creditCardSale);
        return response;
    }

    /**
     * processes a cash transaction
     */
    @SuppressLint("VisibleForTests")
    @Override
    public TransactionResponse processCashSale(PaymentRequest request) throws NabException {
        if (request != null) {
            TransactionResponse transactionResponse = new TransactionResponse();
            Response response = new Response();

            NabException exception = Validator.checkForException(request, loginApi.getIsMerchantCashier());
            if(exception != null){
                throw exception;
            }

            Receipt receipt = request.getReceipt();
            Money tenderAmount = request.getTenderAmount();

            // Cash sales build the receipt from the tender amount and always pass false for the
            // service fee flag.
            Receipt savedReceipt = createOrModifyReceipt(receipt, tenderAmount, false);
            request.setReceipt(savedReceipt);

            ReceiptCashTransaction newTransaction = createCashTransactionObject(request);

            if (newTransaction == null) {
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            } else
            {
                try {
                    JSONObject salesBundleReceiptAndSaleTransactionData = getSalesTransReceiptAndCashSalesJSON(request, newTransaction);
                    IConnectionService connectionService = connectionFactory.getConnectionService();

                    Request newSalesTransReceiptAndSaleRequest = new Request(Vault.getStoreFrontUri() +
                            Vault.getSalesTransReceiptAndSaleUrl()
                                    .replace("{id}", Long.toString(loginApi.getLoggedInMerchantNabPk()))
                                    // returns account nab pk
                                    .replace("{mea_pk}", getMerchantNabPk()),
                            salesBundleReceiptAndSaleTransactionData.toString(),
                            Verb.Post, mGeneralApi.isTestDrive());

                    response = connectionService.sendRequest(newSalesTransReceiptAndSaleRequest);



                    // A null response skips this block and ends with GeneralError below.
                    if (response != null) {
                        // An unreachable server is reported through the unable-to-connect path
                        // before any parsing is tried.
                        if (response.isUnreachableResponse()) {
                            return parseUnableToConnectResponse(response, newTransaction);
                        } else if (Validator.isValidResponse(response.responseText)) {
                            JSONObject jsonObject = response.responseText != null ? new JSONObject(response.responseText) : new JSONObject();
                            // Save the id of the receipt created on the server
                            if (!jsonObject.isNull("receipt")){
                                ReceiptResponse creationResponse = parseReceiptCreationRequestResponse(jsonObject.getJSONObject("receipt"), request.getReceipt(), 0, false, request.getTicketTab(), mFeatureApi.isAddServiceFeeRequired(request));
                                int id = creationResponse.getReceiptId();
                                // A negative id from the created receipt reports a creation error.
                                // In that case the cash sale result is not parsed.
                                if (id < 0) {
                                    return parseReceiptCreationErrorResponse(creationResponse);
                                }  else
                                if (receipt != null) {
                                    // The server id is set on the caller's receipt object, not on
                                    // savedReceipt.
                                    receipt.setId(id);
                                }
                            }

                            // Without a "response" element the default TransactionResponse is
                            // returned.
                            if (!jsonObject.isNull("response")) {
                                return parseTransResponseAndSetCashTransObject(request, jsonObject.getJSONObject("response"), newTransaction);
                            }
                        } else {
                            if(response.responseText != null && Validator.isJson(response.responseText)){
                                JSONObject jsonObj = new JSONObject(response.responseText);
                                String responseError = jsonObj.optString("error");
                                // Only a "Transaction Limit Exceeded" error gets a specific code.
                                // Other invalid responses return the default TransactionResponse.
                                if(responseError.contains("Transaction Limit Exceeded")){
                                    transactionResponse.mErrorMessage = responseError;
                                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.TransactionLimitExceeded;
                                }

                            }
                        }

                        return transactionResponse;
                    }

                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
                } catch (Exception e) {
                    // The response parsed here is the one received before the failure, or the
                    // empty Response if nothing arrived.
                    transactionResponse = parseTransactionResponse(response);
                    boolean isNoCurrentMerchantException = e instanceof NabException
                            && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
                    NABLog.e(TAG, e, isNoCurrentMerchantException);
                    return transactionResponse;
                }
            }

            return transactionResponse;
        }
        return null;
    }

    /**
     * Parses the server response of a cash sale into a TransactionResponse.
     */
    protected TransactionResponse parseTransResponseAndSetCashTransObject(PaymentRequest request, Response response, ReceiptCashTransaction transaction) {
        TransactionResponse transactionResponse = new TransactionResponse();

        try {
            // An unreachable response is reported as such. A null response or missing text is
            // parsed as an empty JSON object.
            if (response != null && response.isUnreachableResponse()) {
                return parseUnableToConnectResponse(response, transaction);
            } else {
                JSONObject jsonObject = (response != null && response.responseText != null) ? new JSONObject(response.responseText) : new JSONObject();
                transactionResponse = parseTransResponseAndSetCashTransObject(request, jsonObject, transaction);
            }
        } catch (Exception e) {
            // Parse failures are only logged, and the default TransactionResponse is returned.
            NABLog.e(TAG, e);
        }
        return transactionResponse;
    }

}
