package com.jalrorex.api.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Request;
import com.jalrorex.api.Response;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Util;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.LoyaltyDiscountWrapper;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptDiscount;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.data.R;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.device.FeaturesApi;

import j$.time.ZonedDateTime;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Sale service that builds receipt-creation JSON and runs card and pre-auth sales against the
 * store-front endpoints. It also parses the results into TransactionResponse objects.
 */
public class SaleHelper implements ISaleService {

    private final String TAG = SaleHelper.class.getSimpleName();

    private final JsonUtil mJsonUtil;
    private final GeneralApi mGeneralApi;
    private final LoginApi loginApi;
    private final InventoryApi inventoryApi;
    private final SettingsApi mSettingsApi;
    private final FeaturesApi mFeatureApi;
    private final ConnectivityVerifier connectivityVerifier;
    private final ConnectionServiceFactory connectionFactory;
    private final ConnectionServiceUtil connectionServiceUtil;

    /**
     * Builds the receipt-creation body. Any exception inside is logged and swallowed, so callers
     * can get back a partly filled object instead of an error. If there are no regular and no
     * express line items, the result is a different object that holds only "error":
     * "missing_items". Callers must check for that key. The receipt must not be null, because its
     * totals are read with no check.
     */
    @VisibleForTesting
    public JSONObject makeReceiptCreationRequest(final ReceiptTransaction transaction,
                                                 final Receipt receipt,
                                                 final String invoiceName,
                                                 final boolean isInvoice,
                                                 final String dueDate,
                                                 int customerId,
                                                 int paCustomerId,
                                                 final String invoiceNumber,
                                                 final boolean isRecurringInvoice,
                                                 final RecurringInvoice recurringInvoice,
                                                 boolean isExternalNotification,
                                                 String customerTransactionId,
                                                 final TicketTab ticketTab,
                                                 boolean addServiceFee,
                                                 PaymentRequest request) {
        JSONObject object = new JSONObject();

        try {

            JSONArray lineItemsArray = new JSONArray();
            JSONArray expressLineItems = new JSONArray();
            JSONArray discounts = new JSONArray();
            JSONArray expressDiscounts = new JSONArray();

            JSONObject salesTransactionsReceipt = new JSONObject();

            // The receipt location is only used when the receipt is not for an invoice
            if (!isInvoice && transaction != null) {
                mJsonUtil.putLocationIfValid(salesTransactionsReceipt, transaction.getLatitude(), transaction.getLongitude());
            }
            
            // Read once per call. "cd_activated" is written only when cash discount is on, so with
            // it off the key is left out altogether rather than sent as false.
            final boolean isCashDiscountEnabled = mSettingsApi.getCashDiscountEnabled();
            
            //sales_transaction_receipt
            salesTransactionsReceipt.put("invoice_number", invoiceNumber);
            // A service fee amount is sent only when the caller asks for it and the receipt has
            // one. Cash receipts always pass false, so they never carry this field.
            if (addServiceFee && receipt.isServiceFeeExist()) {
                salesTransactionsReceipt.put("service_fee_amount", receipt.getServiceFee().toPlainString());
            }
            salesTransactionsReceipt.put("sub_total_amount", receipt.getSubtotal().toPlainString());
            salesTransactionsReceipt.put("tax_amount", receipt.getTaxTotal().toPlainString());
            salesTransactionsReceipt.put("total_amount", receipt.getReceiptTotal().toPlainString());

            if (isCashDiscountEnabled) {
                // Java binds && before ||, so this is true when the receipt has a positive fee or
                // when addServiceFee is set. Either one is enough.
                salesTransactionsReceipt.put("cd_activated", receipt.getServiceFee() != null && receipt.getServiceFee().isGreaterThanZero() || addServiceFee);
            }
            if (request != null) {
                // putOpt skips a null value. With no override, the key is left out instead of
                // being sent as null.
                object.putOpt("sold_by_override", request.getSoldByOverride());
            }
            if(request!=null ) {
                if(request.getOrderName()!=null) {
                    salesTransactionsReceipt.put("order_name", request.getOrderName());
                }
                if(request.getOrderType()!=null){
                    salesTransactionsReceipt.put("order_type", request.getOrderType());
                }
            }
            //line_items
            final List<ReceiptItem> receiptItems = receipt.getRegularReceiptItems();
            //use the inventoryApi to generate the JSON
            if (receiptItems != null && !receiptItems.isEmpty()) {
                for (final ReceiptItem item : receiptItems) {
                    lineItemsArray.put(inventoryApi.getReceiptLineItemAddJSON(receipt, item));
                }
            }
            //express_line_items
            final List<ReceiptItem> expressReceiptItems = receipt.getExpressReceiptItems();

            // Express items go through a separate creation JSON. Their price names are then
            // adjusted for this request, so the same item can serialize differently per request.
            if ((expressReceiptItems != null) && !expressReceiptItems.isEmpty()) {
                for (final ReceiptItem item : expressReceiptItems) {
                    final SaleTransactionItem saleTransactionItem = new SaleTransactionItem(item);
                    final JSONObject expressLineItemJson = inventoryApi.getExpressItemCreationJSON(saleTransactionItem);
                    expressLineItems.put(inventoryApi.adjustPriceNamesInExpressLineItems(expressLineItemJson, request));
                }
            }
            //discounts and express_discounts
            final List<ReceiptDiscount> receiptDiscounts = receipt.getReceiptLevelDiscounts();

            if (receiptDiscounts != null && !receiptDiscounts.isEmpty()) {
                // The Context is looked up only when there are receipt-level discounts. It is
                // needed only to get the default express discount name.
                Context context = (Context) KoinJavaComponent.get(Context.class);
                for (final ReceiptDiscount receiptDiscount : receiptDiscounts) {
                    // Regular discounts carry only id and amount. Every other discount goes into
                    // express_discounts with its full description.
                    if (receiptDiscount.isRegularDiscount()) {
                        final JSONObject discount = new JSONObject();
                        discount.put("id", receiptDiscount.getId());
                        discount.put("amount", receiptDiscount.getDiscountAmount().toBigDecimal());
                        discounts.put(discount);
                    } else {
                        final JSONObject expressdiscount = new JSONObject();

                        if (receiptDiscount.isNameExists()) {
                            expressdiscount.put("name", receiptDiscount.getName());
                        } else {
                            expressdiscount.put("name", context.getResources().getString(R.string.express_discount));
                        }

                        if (receiptDiscount.getDiscount() instanceof LoyaltyDiscountWrapper) {
                            LoyaltyDiscountWrapper loyaltyDiscount = (LoyaltyDiscountWrapper) receiptDiscount.getDiscount();

                            expressdiscount.put("type", "loyalty");
                            expressdiscount.put("reward_code", loyaltyDiscount.getRewardCode());

                            if (receiptDiscount.isPercentDiscount()) {
                                expressdiscount.put("percentage", receiptDiscount.getDiscountRate());
                            }
                            expressdiscount.put("amount", receiptDiscount.getDiscountAmount().toPlainString());

                        } else {
                            // This type may be overwritten below: by PERCENT or FLAT, and later by
                            // the coupon brand name. The last put wins.
                            expressdiscount.put("type", receiptDiscount.getDiscountType().toString());

                            if (receiptDiscount.isPercentDiscount()) {
                                expressdiscount.put("type", Discount.DiscountType.PERCENT);
                                expressdiscount.put("percentage", receiptDiscount.getDiscountRate());
                            } else if (receiptDiscount.isAmountDiscount()) {
                                expressdiscount.put("type", Discount.DiscountType.FLAT);
                            }

                            expressdiscount.put("amount", receiptDiscount.getDiscountAmount().toPlainString());
                        }

                        // Coupon handling runs after the loyalty and plain branches. Its type,
                        // when a brand exists, replaces whatever type was set above, and its
                        // amount is written again.
                        if (receiptDiscount.isCouponDiscount()) {
                            if (receiptDiscount.getCoupon().getBrand() != null) {
                                expressdiscount.put("type", receiptDiscount.getCoupon().getBrand().getBrandName());
                            }
                            expressdiscount.put("lava_id", receiptDiscount.getCoupon().getMembershipProfileId());
                            expressdiscount.put("amount", receiptDiscount.getDiscountAmount().toPlainString());
                            if (receiptDiscount.getCoupon().getFlatValue() != null && receiptDiscount.getCoupon().containsFlatValue()) {
                                expressdiscount.put("redeem_amount", receiptDiscount.getCoupon().getFlatValue().toPlainString());
                            }
                        }
                        expressDiscounts.put(expressdiscount);
                    }
                }
            }


            object.put("sales_transaction_receipt", salesTransactionsReceipt);
            object.put("line_items", lineItemsArray);
            object.put("express_line_items", expressLineItems);

            // Empty discount arrays are left out of the body. Line item arrays are always sent,
            // even when empty.
            if (discounts.length() != 0) {
                object.put("discounts", discounts);
            }
            if (expressDiscounts.length() != 0) {
                object.put("express_discounts", expressDiscounts);
            }

            //ticket information
            if (ticketTab != null) {
                object.put("is_ticket", ticketTab.isTicketTab());
                object.put("ticket_name", ticketTab.getTicketName());
                String ticketOrderId = ticketTab.getTicketOrderId();

                // In QSR mode a ticket with no order id is only logged. The request still goes
                // out, without a ticket_order_id.
                if (mSettingsApi.getQsrMode() && TextUtils.isEmpty(ticketOrderId)) {
                    // Log a missing ticket order id in QSR mode
                    IllegalStateException illegalStateException = new IllegalStateException("TicketTab is expected to have have an Order Id!");
                    NABLog.e(TAG, "Error creating ticket", illegalStateException);
                }

                object.putOpt("ticket_order_id", ticketOrderId);
                object.put("is_qsr", ticketTab.isQsr());
                // When both are present, the ticket's sold_by_override replaces the one taken from
                // the payment request above.
                object.putOpt("sold_by_override", ticketTab.getSoldByOverride());
                object.put("note", ticketTab.getTicketNote());
                // -1 means no identifier, so the key is left out.
                if (ticketTab.getIdentifierNabPk() != -1) {
                    object.put("identifier", ticketTab.getIdentifierNabPk());
                }
            }

            object.put("is_invoice", isInvoice);

            // This check runs after the body is filled in. The error object replaces it, and none
            // of the fields built above are returned.
            if (lineItemsArray.length() == 0 && expressLineItems.length() == 0) {
                JSONObject response = new JSONObject();
                response.put("error", "missing_items");
                return response;
            } else {
                if (isInvoice) {

                    final String todayDate = Util.getTodayDate();
                    String dateToCheck = dueDate;

                    // A due date outside the valid range, checked against today with the
                    // yyyy-MM-dd pattern, falls back to today. The receipt is also updated, so it
                    // shows the date that was actually sent.
                    if (!Util.isDateRangeValid(todayDate, dueDate, "yyyy-MM-dd")) {
                        dateToCheck = Util.getTodayDate();
                    }

                    receipt.setInvoiceDueDate(dateToCheck);

                    object.put("invoice_name", invoiceName);
                    object.put("brand", mGeneralApi.getAppBrand().getAbbreviation().toLowerCase());
                    object.put("due_date", dateToCheck);

                    object.put("customer_id", customerId);
                    object.put("pa_customer_id", paCustomerId);

                    // With no payment request, the invoice is always emailed and no QR code or
                    // send date is set. With a request, send_invoice and with_qr_code are always
                    // opposite values.
                    if (request != null) {
                        object.put("send_invoice", !request.isRequestQrCode());
                        object.put("with_qr_code", request.isRequestQrCode());
                        object.put("send_date", DateTimeUtilKt.iso8601DateTimeString(ZonedDateTime.now()));
                    } else {
                        object.put("send_invoice", true);
                    }

                    object.put("is_recurring", isRecurringInvoice);

                    if (request != null) {
                        object.put("inv_allow_tip", request.getAllowTip());
                    }

                    // The recurring block needs both the flag and the object. An empty end date is
                    // left out.
                    if (isRecurringInvoice && recurringInvoice != null) {
                        final JSONObject recurringInvoiceObject = new JSONObject();
                        recurringInvoiceObject.put("start_date", recurringInvoice.getRecurringStart());
                        if (!TextUtils.isEmpty(recurringInvoice.getRecurringEnd())) {
                            recurringInvoiceObject.put("end_date", recurringInvoice.getRecurringEnd());
                        }
                        recurringInvoiceObject.put("length", recurringInvoice.getRecurringLength());
                        recurringInvoiceObject.put("period", recurringInvoice.getRecurringPeriod());

                        object.put("recurring_invoice", recurringInvoiceObject);
                    }

                    addCommonPaymentRequestParam(preparePaymentInfo(isExternalNotification, customerTransactionId), object);
                }
            }
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }
        return object;
    }

    /**
     * Turns a raw Response into a TransactionResponse. An unreachable response takes the
     * connection-failure path. A null response or a null body is parsed as an empty JSON object.
     * On a parse error, the empty default response is returned.
     */
    protected TransactionResponse parseCreditCardOrPreAuthTransaction(PaymentRequest request, Response response, ReceiptCCSaleAndPreAuthTransactionBase transObj) {
        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            if (response != null && response.isUnreachableResponse()) {
                return parseUnableToConnectResponse(response, transObj);
            }

            JSONObject json;
            if (response != null && response.responseText != null) {
                json = new JSONObject(response.responseText);
            } else {
                json = new JSONObject();
            }
            transactionResponse = parseCreditCardOrPreAuthTransaction(request, json, transObj);
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }
        return transactionResponse;
    }

    @Nullable
    private TransactionResponse processTransaction(PaymentRequest request) throws NabException {
        return processTransaction(request, false);
    }

    /**
     * Creates & update {@link ReceiptTransaction} with receipt creation response also updates {@link TransactionResponse#ticketOrderId}.
     *
     * @param request payment request to process
     * @param isRetry sale request was an automatic retry
     * @return transaction response
     */
    @SuppressLint("VisibleForTests")
    @Nullable
    private TransactionResponse processTransaction(PaymentRequest request, boolean isRetry) throws NabException {

        // The whole request is logged, using the request's own toString.
        NABLog.d(TAG, "processTransaction(): " + request.toString());

        boolean isOfflineTransaction = (request.getReceipt() != null && request.getReceipt().isOfflineReceipt());

        TransactionResponse transactionResponse = new TransactionResponse();
        Response response = new Response();

        // Validation happens before anything is sent. A failing request throws without touching
        // the receipt.
        NabException ex = Validator.checkForException(request, loginApi.getIsMerchantCashier());
        if (ex != null) {
            throw ex;
        }

        Receipt receipt = null;
        // A receipt is rebuilt for split tender, for ticket requests, and when there is no receipt
        // or its ticket name is empty. An existing named ticket receipt is reused as is.
        boolean receiptCreationNeeded = request.getReceipt() == null || request.isSplitTender() || TextUtils.isEmpty(request.getReceipt().getTicketName()) || request.getTicketTab() != null;
        if (receiptCreationNeeded) {

            // Creates receipt based on receipt payments if it has already been set
            if (request.isNonEBTSale()) {
                boolean isServiceFee = mFeatureApi.isAddServiceFeeRequired(request);
                receipt = createOrModifyReceipt(request.getReceipt(), request.getChargeAmount(), isServiceFee);
            } else if (request.isEBTSale()) {
                boolean isServiceFee = request.getPaymentInfo() != null && request.getPaymentInfo().isAddServiceFee();
                receipt = createOrModifyReceipt(request.getReceipt(), request.getChargeAmount(), isServiceFee);
            }

            // Set the tip on the receipt when one was given
            if (request.getTipAmount() != null && request.getTipAmount().isGreaterThanZero()) {
                receipt.setTipTotal(request.getTipAmount());
            }

            // Updates PaymentRequest with the updated receipt
            request.setReceipt(receipt);
        }

        ReceiptCCSaleAndPreAuthTransactionBase transObj = createCreditCardTransactionObject(request);

        if (transObj != null) {

            try {
                JSONObject salesTransReceiptAndCreditCardSalesJSON = getSalesTransReceiptAndCreditCardOrPreAuthSalesJSON(request, transObj);

                IConnectionService connectionService = connectionFactory.getConnectionService();

                boolean isPreauthTransaction = false;
                Receipt receiptPreauth = request.getReceipt();

                if (receiptPreauth != null && !receiptPreauth.isOfflineReceipt()) {
                    // The pre-auth completion endpoint is used only for a server-side receipt,
                    // meaning online with a positive id.
                    if ((receiptPreauth.getId() > 0) && request.isPreauthSale()) {
                        isPreauthTransaction = true;
                    }
                }

                String rUri;
                String jsonPayload;

                // The pre-auth and CITI paths send only the card sale body. The default path sends
                // the combined receipt-and-sale body that was built above.
                if (isPreauthTransaction) {
                    rUri = Vault.getPreauthSaleEndpoint(getMerchantNabPk(), Long.toString(request.getReceipt().getId()));
                    jsonPayload = makeCreditCardSaleRequest(request, transObj).toString();
                } else if (request.isCITISale()) {
                    String citiSaleUrl = Vault.getCitiSaleUrl();
                    JSONObject citiRequest = makeCreditCardSaleRequest(request, transObj);
                    rUri = Vault.getStoreFrontUri() + citiSaleUrl.replace("{account}", Long.toString(loginApi.getLoggedInMerchantNabPk()));
                    jsonPayload = citiRequest.toString();
                } else {

                    String salesUrl = Vault.getSalesTransReceiptAndSaleUrl();
                    rUri = Vault.getStoreFrontUri() + salesUrl.replace("{id}", Long.toString(loginApi.getLoggedInMerchantNabPk())).replace("{mea_pk}", getMerchantNabPk());

                    /**
                     * Throw into the request the other API call too and have it handled as a transaction.
                     */
                    jsonPayload = salesTransReceiptAndCreditCardSalesJSON.toString();
                }
                response = connectionService.sendRequest(new Request(rUri, jsonPayload, Verb.Post, mGeneralApi.isTestDrive()));

                // A null response returns at once, with no retry and no updates after the parse.
                if (response == null) {
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
                    return transactionResponse;
                } else if (response.isUnreachableResponse()) {
                    transactionResponse = parseUnableToConnectResponse(response, transObj);
                } else {

                    ReceiptResponse receiptResponse = null;

                    if (response.responseText != null && Validator.isValidResponse(response.responseText)) {
                        JSONObject jsonBody = new JSONObject(response.responseText);

                        if (!jsonBody.isNull("receipt")) {
                            receiptResponse = parseReceiptCreationRequestResponse(jsonBody.getJSONObject("receipt"),
                                    request.getReceipt(),
                                    0, false, request.getTicketTab(),
                                    mFeatureApi.isAddServiceFeeRequired(request));

                            // A negative receipt id means receipt creation failed. This returns an
                            // error before the card result is parsed.
                            if (receiptResponse.getReceiptId() < 0) {
                                return parseReceiptCreationErrorResponse(receiptResponse);
                            } else {
                                //receipt created successfully !!!
                                request.setReceipt(receiptResponse.getReceipt());
                            }
                        }

                        if (!jsonBody.isNull("response")) {
                            transactionResponse = parseCreditCardOrPreAuthTransaction(request, jsonBody.getJSONObject("response"), transObj);
                        }

                        // For pre-auth, the whole body is the transaction result. This replaces
                        // any result parsed from a "response" key.
                        if (isPreauthTransaction) {
                            transactionResponse = parseCreditCardOrPreAuthTransaction(request, jsonBody, transObj);
                        }

                        if (receiptResponse != null) {
                            transactionResponse.ticketOrderId = receiptResponse.getReceipt().getTicketOrderId();
                        }
                    }
                }

                // An empty status code means no usable result. At most one automatic retry is
                // made, because the retry call passes isRetry=true.
                if (transactionResponse.getStatusCode().isEmpty()) {
                    // No retry when offline, for split tender, when already retrying
                    // OR when not connected to the internet
                    //noinspection ConstantConditions
                    if (!isOfflineTransaction && (!request.isSplitTender() && !isRetry) &&
                            shouldRetryTransactionType(request.getTransactionType()) && connectivityVerifier.isConnectedToInternet()) {
                        NABLog.d(TAG, "Retrying transaction");

                        // The retry reuses the receipt that may have just been created, which
                        // keeps a second receipt from being made. Fields not copied here, such as
                        // split tender and order info, fall back to the builder's defaults.
                        PaymentRequest retryRequest = new PaymentRequest.Builder(request.getPaymentInfo())
                                .creditCard(request.getCreditCard())
                                .receipt(request.getReceipt())
                                .chargeAmount(request.getChargeAmount())
                                .payMode(request.getPayMode())
                                .tenderAmount(request.getTenderAmount())
                                .tipAmount(request.getTipAmount())
                                .transactionType(request.getTransactionType())
                                .recurringPayment(request.getRecurringPayment())
                                .recurringInvoice(request.getRecurringInvoice())
                                .ticketTab(request.getTicketTab())
                                .requestId(request.getRequestId())
                                .build();

                        transactionResponse = processTransaction(retryRequest, true);
                    } else {
                        NABLog.d(TAG, "Could have tried to reprocess transaction, but was not allowed.");
                    }
                }

            } catch (Exception ex) {
                // On an exception, the result comes from whatever response was received. This is
                // an empty Response if sendRequest never returned.
                transactionResponse = parseTransactionResponse(response);
                // Only a missing current merchant is flagged as corrupt for logging.
                boolean isCorrupt = ex instanceof NabException && ((NabException) ex).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
                NABLog.e(TAG, ex, isCorrupt);
            }

            try {
                if (transactionResponse != null) {
                    // The error message and the transaction update are mutually exclusive. The
                    // transaction is updated only when the body holds no error.
                    if (Validator.isJson(response.responseText) && response.responseText != null) {
                        JSONObject jsonBody = new JSONObject(response.responseText);

                        // get error message if any
                        if (connectionServiceUtil.hasError(response.responseText)) {
                            transactionResponse.mErrorMessage = connectionServiceUtil.getErrorMessageFromJson(response.responseText);
                        }

                        // update Transaction as you must if there's no error in transaction response
                        // So , if transaction was failed , do not need to update...
                        if (!connectionServiceUtil.hasError(response.responseText)) {
                            transactionResponse.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(transObj, jsonBody);
                        }
                    }
                }
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
            }

            // This runs outside the try blocks. If response is null here, such as a null result
            // from the retry path, it throws.
            transactionResponse.responseStatusCode = response.responseStatusCode;
        } else {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }

        return transactionResponse;
    }

    @NonNull
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public TransactionResponse parseTransactionResponse(String jsonResponse) {
        TransactionResponse transResponse = new TransactionResponse();
        transResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;

        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject entity = new JSONObject();

            if (!json.isNull("entity")) {
                entity = json.getJSONObject("entity");
            }

            transResponse = parseTransactionResponse(json, entity);
        } catch (Exception ex) {
            NABLog.e(ex);
        }

        return transResponse;
    }

    /**
     * Same as the String overload, except that a null response or empty body returns GeneralError
     * without parsing.
     */
    protected TransactionResponse parseTransactionResponse(Response response) {
        TransactionResponse transResponse = new TransactionResponse();
        transResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;

        try {
            if (response != null && !TextUtils.isEmpty(response.responseText)) {
                JSONObject json = new JSONObject(response.responseText);
                JSONObject entity = new JSONObject();

                if (!json.isNull("entity")) {
                    entity = json.getJSONObject("entity");
                }

                transResponse = parseTransactionResponse(json, entity);
            }
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }
        return transResponse;
    }

    /**
     * A card sale receipt: never an invoice, with no customer ids. The service fee follows the
     * feature rules for this request.
     */
    protected JSONObject makeReceiptCreationRequest(final PaymentRequest request, ReceiptCCSaleAndPreAuthTransactionBase transaction) {
        final String invoiceName = "";
        final boolean isInvoice = false;
        final String dueDate = "";
        final int customerId = 0;
        final int paCustomerId = 0;

        return makeReceiptCreationRequest(transaction, request.getReceipt(),
                invoiceName,
                isInvoice,
                dueDate,
                customerId,
                paCustomerId,
                request.getInvoiceNumber(),
                request.isRecurringInvoice(),
                request.getRecurringInvoice(),
                request.isExternalNotificationRequired(),
                request.getCustomerTransactionId(),
                request.getTicketTab(),
                mFeatureApi.isAddServiceFeeRequired(request),
                request);
    }

    /**
     * A cash receipt: never an invoice, and never with a service fee.
     */
    protected JSONObject makeReceiptCreationRequest(PaymentRequest request, ReceiptCashTransaction transaction) {
        final String invoiceName = "";
        final boolean isInvoice = false;
        final String dueDate = "";
        final int customerId = 0;
        final int paCustomerId = 0;
        final boolean hasServiceFee = false;

        return makeReceiptCreationRequest(transaction, request.getReceipt(),
                invoiceName,
                isInvoice,
                dueDate,
                customerId,
                paCustomerId,
                request.getInvoiceNumber(),
                request.isRecurringInvoice(),
                request.getRecurringInvoice(),
                request.isExternalNotificationRequired(),
                request.getCustomerTransactionId(),
                request.getTicketTab(),
                hasServiceFee,
                request);
    }

    /**
     * Valid channels are 0 through 34, plus 99. For example, 34 and 99 pass, while 35 and -1 fail.
     */
    @VisibleForTesting
    public boolean isValidPaymentInputChannel(final int paymentInputChannel) {
        return (paymentInputChannel >= 0 && paymentInputChannel <= 34) || paymentInputChannel == 99;
    }
}
