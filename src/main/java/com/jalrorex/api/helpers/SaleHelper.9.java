package com.jalrorex.api.helpers;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionLegacy;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.AchTransaction;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.RefundRequest;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.bitmap.BitmapExtKt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.CustomerTransactionState;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.TransactionType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Implements the sale-side operations of ISaleService: ACH refunds, credit card reversals, tips,
 * pre-auth completion and voids. Each public method turns every caught failure into a
 * TransactionResponse rather than throwing.
 */
public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();

    private final GeneralApi mGeneralApi;
    private final AppSourceProvider appSourceProvider;
    private final JsonUtil mJsonUtil;
    private final LoginApi loginApi;

    private final ConnectionServiceFactory connectionFactory;

    @Nullable
    @Override
    public TransactionResponse processRefundAch(@NonNull RefundRequest request) {
        // The cast assumes the request only ever carries an ACH transaction; any other type fails
        // here, before the try block, so it is not turned into a GeneralError response.
        AchTransaction transaction = (AchTransaction) request.getTransaction();
        String note = request.getNote();
        // The duplicate-transaction and restock flags are read but never sent. The restock array
        // in the body is always empty, and the restock lists are filled only from the server's
        // reply.
        request.getIgnoreDuplicateTransaction();
        boolean externalNotificationRequired = request.getExternalNotificationRequired();
        request.getRestockItem();
        String customerTransactionId = request.getCustomerTransactionId();
        List<Long> restockItemIdList = request.getRestockItemIdList();
        List<ItemQuantity> restockQuantityList = request.getRestockQuantityList();

        ReceiptRefundTransaction refundTransaction = new ReceiptRefundTransaction();
        TransactionResponse result;
        int refundId = 0;
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();
        try {
            JSONObject requestBody = new JSONObject();
            // A null transaction still builds a request with a null transaction_id. If that
            // request is approved, the dereferences further down throw, and the catch block
            // returns GeneralError.
            if (transaction != null) {
                mJsonUtil.putLocationIfValid(requestBody, transaction.getLatitude(), transaction.getLongitude());
            }

            Money amount = request.getRefundTotal();
            requestBody.putOpt("type", "ach_refund");
            requestBody.putOpt("transaction_id", (transaction != null) ? transaction.getId() : null);
            requestBody.putOpt("comment", note);
            requestBody.putOpt("restock", new JSONArray());
            // putOpt leaves out keys whose value is null, so a missing refund total sends no
            // amount field at all.
            requestBody.putOpt("amount", (amount != null) ? amount.toBigDecimal() : null);
            requestBody.putOpt("username", loginApi.getLoggedInUserName());
            requestBody.put("transaction_source", appSourceProvider.getAppSource());

            addCommonPaymentRequestParam(preparePaymentInfo(externalNotificationRequired, customerTransactionId), requestBody);


            // Attach the parent transaction reference before the network call.
            refundTransaction.setAchParentTransaction(transaction);

            // The ACH endpoint uses the {mea_id} placeholder, while the card endpoints below use
            // {mea_pk}. Both are filled with the same merchant key.
            String refundUrl = Vault.getPAApiForProxyUri() + Vault.getAchTransactionUrlV4().replace("{mea_id}", getMerchantNabPk());
            String responseJson = connectionService.send(refundUrl, Verb.Post, requestBody.toString(), mGeneralApi.isTestDrive());

            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject newResponseJson = new JSONObject(responseJson);
                // A body that has error_type, or a non-empty error_message, counts as a failure.
                // It is handed straight to the generic parser and the refund receipt is never
                // built.
                if ((!newResponseJson.isNull("error_type")) || (!newResponseJson.optString("error_message").isEmpty())) {
                    return parseTransactionResponse(responseJson);
                } else {
                    // The id defaults to 0 when missing. getInt throws if the value is not
                    // numeric, which sends control to the catch block.
                    refundId = (!newResponseJson.isNull("id")) ? newResponseJson.getInt("id") : 0;
                    refundTransaction.setDate(new Date());

                    // getString throws when response_code is missing, so an otherwise successful
                    // body without it ends as GeneralError.
                    String responseCode = newResponseJson.getString("response_code");
                    result = new TransactionResponse(parseStringResponse(responseCode));
                    result.mStatusMessage = newResponseJson.optString("status_message", "");
                }
            } else {
                // An empty or null response goes to the generic parser, which decides what failure
                // code to report.
                result = parseTransactionResponse(responseJson);
            }


            if (result.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                // The refund path defaults to Refund. If the server reports a different
                // cancellation type, the result is recorded on the parent as a void instead.
                if (result.mCancellationType == null)
                    result.mCancellationType = TransactionResponse.CancellationType.Refund;
                refundTransaction.setId(refundId);
                refundTransaction.setComment(note);
                refundTransaction.setCustomer(transaction.getCustomer());
                refundTransaction.setEmailList(transaction.getEmailList());
                if (refundTransaction.getAchParentTransaction() != null)
                    refundTransaction.setReceipt(refundTransaction.getAchParentTransaction().getReceipt());


                // The response is parsed a second time here. The earlier parse object lives only
                // inside the branch above.
                JSONObject deduceJson = new JSONObject(responseJson);
                if (!deduceJson.isNull("restock")) {
                    // Lists passed in by the caller are cleared and refilled, so the caller sees
                    // the server's restock data in its own lists. A null quantity list next to a
                    // non-null id list stays null and is skipped.
                    if (restockItemIdList == null) {
                        restockItemIdList = new ArrayList<>();
                        restockQuantityList = new ArrayList<>();
                    } else {
                        restockItemIdList.clear();
                        if (restockQuantityList != null) restockQuantityList.clear();
                    }
                    JSONArray jsonRestockArray = deduceJson.getJSONArray("restock");
                    for (int i = 0; i < jsonRestockArray.length(); i++) {
                        JSONObject jsonRestockObj = jsonRestockArray.getJSONObject(i);
                        restockItemIdList.add(jsonRestockObj.getLong("line_item_id"));
                        if (restockQuantityList != null)
                            restockQuantityList.add(new ItemQuantity(jsonRestockObj.getDouble("quantity")));
                    }
                }

                if (!deduceJson.isNull("tax_amount")) {
                    String taxAmount = deduceJson.getString("tax_amount");
                    // The server's tax_amount is stored as the refund amount, and sub_total_amount
                    // as the subtotal.
                    refundTransaction.setRefundAmount(new Money(taxAmount));
                }
                if (!deduceJson.isNull("sub_total_amount")) {
                    String subTotalAmount = deduceJson.getString("sub_total_amount");
                    refundTransaction.setRefundSubtotal(new Money(subTotalAmount));
                }


                refundTransaction.setRestockItemIdList(restockItemIdList);
                refundTransaction.setRestockQuantityList(restockQuantityList);
                if (result.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    transaction.addRefundTransaction(refundTransaction);
                    result.mTransaction = refundTransaction;
                } else {
                    // Set void transaction
                    ReceiptVoidTransaction voidTransaction = new ReceiptVoidTransaction(refundTransaction);
                    transaction.setVoidTransaction(voidTransaction);
                    voidTransaction.setTransactionResponse(result.mResponseCode);

                    result.mTransaction = refundTransaction;
                }
            }

            // This runs on every non-exception path, so even declined refunds carry a response
            // code on the local receipt.
            refundTransaction.setTransactionResponse(result.getResponseCode());

            return result;
        } catch (Exception e) {
            // Only a missing current merchant is flagged separately in the log. Every exception,
            // of any type, returns GeneralError.
            boolean noCurrentMerchant = e instanceof NabException && ((NabException) e).getReason()
                    .equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, e, noCurrentMerchant);

            result = new TransactionResponse();
            result.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return result;
        }
    }

    @Nullable
    @Override
    public TransactionResponse processReverse(ReceiptTransaction transaction, String comment, boolean ignoreDuplicateTransaction) {
        ReceiptVoidTransaction reverseReceipt = new ReceiptVoidTransaction();
        TransactionResponse transactionResponse;
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();

        int voidId = 0;

        try {

            JSONObject jsonVoid = new JSONObject();
            mJsonUtil.putLocationIfValid(jsonVoid, transaction.getLatitude(), transaction.getLongitude());
            jsonVoid.put("comment", comment);
            jsonVoid.put("transaction_source", appSourceProvider.getAppSource());
            jsonVoid.put("is_reversal", true);
            // Create and add transaction_data object
            JSONObject jsonTransactionData = new JSONObject();
            // The same flag is sent under two key names, both inside transaction_data.
            jsonTransactionData.put("ignore_duplicate_transactions", ignoreDuplicateTransaction);
            jsonTransactionData.put("ignore_duplicate", ignoreDuplicateTransaction);
            jsonVoid.put("transaction_data", jsonTransactionData);

            // Only credit card transactions are reversible.
            if (transaction instanceof ReceiptCreditCardTransaction) {
                reverseReceipt.setParentTransaction((ReceiptCreditCardTransaction) transaction);
            } else {
                // This is thrown before any network call, so nothing is sent for an unsupported
                // type.
                throw new IllegalArgumentException("Only credit card sales are reversible. " +
                        "TransactionType=" + transaction.getClass().getSimpleName());
            }

            String reverseTransactionUrl = Vault.getStoreFrontUri() +
                    Vault.getCreditCardReverseUrl().replace("{pk}", Long.toString(transaction.getId()));
            String responseJson = connectionService.send(reverseTransactionUrl, Verb.Post, jsonVoid.toString(), mGeneralApi.isTestDrive());
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject newDeduceJson = new JSONObject(responseJson);
                // The id defaults to 0 when absent. Body fields are applied even before the
                // approval check, so a declined reply can still set the type, amounts and date on
                // the unused receipt.
                voidId = (!newDeduceJson.isNull("id")) ? newDeduceJson.getInt("id") : 0;
                if (!newDeduceJson.isNull("is_reversal") && newDeduceJson.getBoolean("is_reversal")) {
                    reverseReceipt.setType(TransactionType.REVERSAL);
                }
                if (!newDeduceJson.isNull("sub_total")) {
                    String subTotal = newDeduceJson.getString("sub_total");
                    reverseReceipt.setVoidSubtotal(new Money(subTotal));
                }
                if (!newDeduceJson.isNull("tax_amount")) {
                    String taxAmount = newDeduceJson.getString("tax_amount");
                    reverseReceipt.setVoidTaxAmount(new Money(taxAmount));
                }
                if (!newDeduceJson.isNull("tip_amount")) {
                    String tipAmount = newDeduceJson.getString("tip_amount");
                    reverseReceipt.setVoidTipAmount(new Money(tipAmount));
                }
                if (!newDeduceJson.isNull("datetime")) {
                    // Only the first 19 characters are parsed, for example "2020-01-02T03:04:05".
                    // A fractional-second or zone suffix is dropped, and the time is read in the
                    // device's default time zone. A shorter string makes substring throw
                    // StringIndexOutOfBoundsException, which is not caught here.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    // If parsing fails, the current time is used as the fallback.
                    Date createdDate = new Date(Calendar.getInstance().getTimeInMillis());
                    try {
                        createdDate = format.parse(newDeduceJson.getString("datetime").substring(0, 19));
                    } catch (ParseException e) {
                        NABLog.e(TAG, e);
                    }
                    reverseReceipt.setDate(createdDate);
                }
            } else {
                NABLog.d(getClass().getSimpleName(), "Reverse API Response is NULL");
            }
            transactionResponse = parseReverseTransactionResponse(responseJson);

            if (TransactionUtil.isTransactionApproved(transactionResponse)) {
                reverseReceipt.setId(voidId);
                reverseReceipt.setComment(comment);
                reverseReceipt.setCustomer(transaction.getCustomer());
                reverseReceipt.setEmailList(transaction.getEmailList());
                if (reverseReceipt.getParentTransaction() != null) {
                    reverseReceipt.setReceipt(reverseReceipt.getParentTransaction().getReceipt());
                }

                if (transactionResponse.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    // When the server says Refund, the reversal is returned wrapped as a refund
                    // receipt and is not attached to the parent sale as its void.
                    transactionResponse.mTransaction = new ReceiptRefundTransaction(reverseReceipt);
                } else {
                    ((ReceiptCreditCardTransaction) transaction).setVoidTransaction(reverseReceipt);
                    transactionResponse.mTransaction = reverseReceipt;
                }
            }
            reverseReceipt.setTransactionResponse(transactionResponse.getResponseCode());

            return transactionResponse;

        } catch (SSLPeerUnverifiedException | JSONException e) {
            NABLog.e(TAG, e);
        }

        transactionResponse = new TransactionResponse();
        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        return transactionResponse;
    }

    @Override
    @Deprecated
    @Nullable
    public TransactionResponse processSignature(Receipt receipt, ReceiptTransaction transaction, Bitmap signatureBitmap)
    {
        TransactionResponse result;
        if (transaction instanceof ReceiptCreditCardTransaction)
        {
            ReceiptCreditCardTransaction ccSaleReceipt = (ReceiptCreditCardTransaction) transaction;

            if (transaction.isSignatureSupportedSale())
            {
                SignRequest request = new SignRequest(ccSaleReceipt, signatureBitmap, receipt);
                result = processSignature(request);
            }
            else
            {
                result = new TransactionResponse(TransactionResponse.ResponseCode.GeneralError);
            }
        }
        else if (transaction instanceof ReceiptPreAuthTransaction)
        {
            ReceiptPreAuthTransaction preAuthReceipt = (ReceiptPreAuthTransaction) transaction;
            if (preAuthReceipt.isCardSale())
            {
                PreAuthCompleteRequest request = new PreAuthCompleteRequest.Builder()
                        .receipt(receipt)
                        .transaction(preAuthReceipt)
                        .preAuthAmount(preAuthReceipt.getAuthorizedAmount())
                        .tipAmount(preAuthReceipt.getTipAmount())
                        .isCardSale(true)
                        .signature(BitmapExtKt.toBase64String(signatureBitmap))
                        .build();

                // getReceipt() is assumed to be non-null here; a null receipt throws before
                // completion.
                request.splitTender = transaction.getReceipt().isSplitTender();
                result = processPreAuthComplete(request);
            }
            else
            {
                SignRequest request = new SignRequest(preAuthReceipt, signatureBitmap, receipt);
                result = processSignature(request);
            }

        }
        else
        {
            result = new TransactionResponse(TransactionResponse.ResponseCode.GeneralError);
        }

        return result;
    }

    @Nullable
    @Override
    public TransactionResponse processTipByPreAuthComplete(PreAuthCompleteRequest request) {
        ReceiptTransaction transaction = request.getTransaction();
        ReceiptPreAuthTransaction preAuthReceipt = (ReceiptPreAuthTransaction) transaction;
        Receipt receipt = request.getReceipt();
        Money tipAmount = request.getTipAmount();

        // This starts as an empty string so the catch block can still parse whatever arrived, or
        // nothing, if the send itself throws.
        String responseJson = "";
        TransactionResponse result;
        if (preAuthReceipt == null) {
            result = new TransactionResponse();
            result.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return result;

        }

        ReceiptCreditCardTransaction ccSaleReceipt = new ReceiptCreditCardTransaction();

        try {
            JSONObject jsonPreauth = new JSONObject();
            // With no tip, the field is omitted, which leaves the tip up to the server.
            if (tipAmount != null) {
                jsonPreauth.put("tip_amount", tipAmount.toBigDecimal());
            }
            mJsonUtil.putLocationIfValid(jsonPreauth, transaction.getLatitude(), transaction.getLongitude());

            jsonPreauth.put("transaction_source", appSourceProvider.getAppSource());

            addCommonPaymentRequestParam(preparePaymentInfo(request.getExternalNotificationRequired(),
                    request.getCustomerTransactionId()), jsonPreauth);

            jsonPreauth.put("ignore_duplicate_transactions", request.getIgnoreDuplicateTransaction());
            jsonPreauth.put("ignore_duplicate", request.getIgnoreDuplicateTransaction());
            jsonPreauth.put("request_id", request.getRequestId());
            IConnectionLegacy connectionService = connectionFactory.getConnectionService();
            String preauthCompleteUrl = Vault.getStoreFrontUri() +
                    Vault.getPreauthCompleteUrl()
                            .replace("{mea_pk}", getMerchantNabPk())
                            .replace("{pk}", Long.toString(transaction.getId()));
            responseJson = connectionService.send(preauthCompleteUrl, Verb.Post, jsonPreauth.toString(), mGeneralApi.isTestDrive());
            // The date is taken from the raw response before approval is known, so even declined
            // attempts get a date.
            ccSaleReceipt.setDate(getCreatedDate(responseJson));
            result = parseTransactionResponse(responseJson);

            if (TransactionUtil.isTransactionApproved(result)) {
                // Mapped user actions are cleared only after approval; they survive a decline.
                mGeneralApi.clearMappedUserActions();
                if (result.getTransactionId() > 0) {
                    ccSaleReceipt.setId(result.getTransactionId());
                }
                if (result.mRecurringPaymentId > 0) {
                    ccSaleReceipt.setRecurringPaymentId(result.mRecurringPaymentId);
                }

                setTransactionLocationData(ccSaleReceipt);

                ccSaleReceipt.setPreauthTransaction((ReceiptPreAuthTransaction) transaction);
                ccSaleReceipt.setAuthCode(result.getAuthCode());
                ccSaleReceipt.setCreditCardNetwork(preAuthReceipt.getCreditCardNetwork());
                ccSaleReceipt.setLastFour(preAuthReceipt.getLastFour());
                ccSaleReceipt.setNameOnCard(preAuthReceipt.getNameOnCard());
                ccSaleReceipt.setComment(request.getNote());
                ccSaleReceipt.setInputType(preAuthReceipt.getInputType());
                ccSaleReceipt.setTipAmount(tipAmount);
                ccSaleReceipt.setEmailList(preAuthReceipt.getEmailList());

                // update transaction with EMV data
                if (ccSaleReceipt.isContactEmvOrContactlessEmv()) setEMVSaleResponseToCreditCardTransaction(ccSaleReceipt, result);

                // On approval the receipt is marked fully paid and the current cart is destroyed
                // before the new sale is added. This ordering drops the cart only once payment has
                // succeeded.
                if (receipt != null) {
                    receipt.setUnpaidAmount(Money.ZERO);
                    ccSaleReceipt.setReceipt(receipt);
                    CartApi.destroyCart();
                    receipt.addTransaction(ccSaleReceipt);
                }
                result.mTransaction = ccSaleReceipt;

                // A signature is saved only when the request carried one and the server returned a
                // signature id other than -1.
                if (request.getSignature() != null && result.signatureId != -1) {
                    updateSignatureInDB(ccSaleReceipt, result.signatureId);
                }

                // update credit card transaction with the sale response
                try {
                    if (Validator.isJson(responseJson)) {
                        // update transaction by JSON
                        JSONObject jsonObject = new JSONObject(responseJson);
                        if (result.isResponseNotNullOrEmpty()) {
                            result.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(ccSaleReceipt, jsonObject);
                        }
                    }
                } catch (Exception ex) {
                    NABLog.e(TAG, ex);
                }
                // Maybe set the customer
                Customer customer = transaction.getCustomer();
                // Replaces the customer with the stored copy when one is found, and links it to
                // the current customer transaction state. If nothing is found, the original
                // customer is kept.
                if (customer != null) {
                    CustomerInterface db = KoinJavaComponent.get(CustomerInterface.class);
                    Vector<Object> customersVector = db.getCustomerById(customer.selectRelevantId(), customer.isPayAnywhereCustomer());
                    if (!customersVector.isEmpty()) {
                        Customer foundCustomer = (Customer) customersVector.get(0);
                        CustomerTransactionState customerTransactionState = KoinJavaComponent.get(CustomerTransactionState.class);
                        customerTransactionState.setLinkedCustomer(foundCustomer);
                        transaction.setCustomer(foundCustomer);
                    }
                }
            }
        } catch (Exception e) {
            boolean noCurrentMerchant = e instanceof NabException && ((NabException) e).getReason()
                    .equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, e, noCurrentMerchant);
            // Even after an exception, the response text, if any arrived, decides the result code.
            // With nothing received, the empty string goes to the parser.
            result = parseTransactionResponse(responseJson);
        }

        ccSaleReceipt.setTransactionResponse(result.getResponseCode());

        return result;
    }

    @Override
    public TransactionResponse processTips(@NonNull TipsRequest TipRequest) {
        try {
            ReceiptCCSaleAndPreAuthTransactionBase saleReceipt = TipRequest.getTransaction();

            if (saleReceipt instanceof ReceiptPreAuthTransaction) {
                ReceiptPreAuthTransaction preauthTransaction = (ReceiptPreAuthTransaction) saleReceipt;
                if (preauthTransaction.isCardSale()) {
                    return processPreAuthComplete(new PreAuthCompleteRequest.Builder()
                            .receipt(TipRequest.getReceipt())
                            .preAuthAmount(preauthTransaction.getAuthorizedAmount())
                            .transaction(preauthTransaction)
                            .tipAmount(TipRequest.getTipsAmount())
                            .externalNotificationRequired(TipRequest.getExternalNotificationRequired())
                            .customerTransactionId(TipRequest.getCustomerTransactionId())
                            .ignoreDuplicateTransaction(TipRequest.getIgnoreDuplicateTrans())
                            .isCardSale(true)
                            .build());
                }
            }

            JSONObject jsonTips = new JSONObject();
            // getTipsAmount() must not be null; a null tip throws and ends as GeneralError.
            jsonTips.put("amount", TipRequest.getTipsAmount().toPlainString());
            jsonTips.put("transaction_source", appSourceProvider.getAppSource());
            addCommonPaymentRequestParam(preparePaymentInfo(TipRequest.getExternalNotificationRequired(),
                    TipRequest.getCustomerTransactionId()), jsonTips);

            // Create and add transaction_data object
            JSONObject jsonTransactionData = new JSONObject();
            jsonTransactionData.put("ignore_duplicate_transactions", TipRequest.getIgnoreDuplicateTrans());
            jsonTransactionData.put("ignore_duplicate", TipRequest.getIgnoreDuplicateTrans());
            jsonTips.put("transaction_data", jsonTransactionData);
            jsonTips.put("request_id", TipRequest.getRequestId());
            mJsonUtil.putLocationIfValid(jsonTips, TipRequest.getTransaction().getLatitude(), TipRequest.getTransaction().getLongitude());
            IConnectionLegacy connectionService = connectionFactory.getConnectionService();
            String creditCardTipUrl = Vault.getStoreFrontUri() +
                    Vault.getCreditCardTipUrl().replace("{mea_pk}", getMerchantNabPk())
                            .replace("{pk}", Long.toString(TipRequest.getTransaction().getId()));
            String responseJson = connectionService.send(creditCardTipUrl, Verb.Put, jsonTips.toString(), mGeneralApi.isTestDrive());
            return parseTransactionResponse(responseJson);

        } catch (Exception e) {
            TransactionResponse result = new TransactionResponse();
            result.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            boolean noCurrentMerchant = e instanceof NabException && ((NabException) e).getReason()
                    .equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, e, noCurrentMerchant);
            return result;
        }
    }

    @Override
    public TransactionResponse processTipsWithSignature(TipsSignRequest tipsSignRequest) {
        ReceiptCCSaleAndPreAuthTransactionBase saleReceipt = tipsSignRequest.getTipsRequest().getTransaction();
        if (saleReceipt instanceof ReceiptPreAuthTransaction) {
            ReceiptPreAuthTransaction preauthTransaction = (ReceiptPreAuthTransaction) saleReceipt;
            // The receipt on the tips request wins, and the one on the sign request is used only
            // as a fallback.
            Receipt receipt = tipsSignRequest.getTipsRequest().getReceipt() == null ?
                    tipsSignRequest.getSignRequest().getReceipt() : tipsSignRequest.getTipsRequest().getReceipt();
            boolean isCardSale = ((ReceiptPreAuthTransaction) tipsSignRequest.getTipsRequest().getTransaction()).isCardSale();
            PreAuthCompleteRequest preAuthCompleteRequest = new PreAuthCompleteRequest.Builder()
                    .receipt(receipt)
                    .transaction(preauthTransaction)
                    .preAuthAmount(preauthTransaction.getAuthorizedAmount())
                    .tipAmount(tipsSignRequest.getTipsRequest().getTipsAmount())
                    .isCardSale(isCardSale)
                    .signature(BitmapExtKt.toBase64String(tipsSignRequest.getSignRequest().getSignBitmap()))
                    .build();
            // The pre-auth's own receipt is assumed to be non-null, even when the receipt above
            // came from the sign request.
            preAuthCompleteRequest.splitTender = preauthTransaction.getReceipt().isSplitTender();
            return processPreAuthComplete(preAuthCompleteRequest);
        }

        return new TransactionResponse(TransactionResponse.ResponseCode.GeneralError);
    }

    @Nullable
    @Override
    public TransactionResponse processVoid(VoidRequest request) {
        TransactionResponse voidedSaleResponse = null;

        if (request.getTransaction() instanceof ReceiptCreditCardTransaction) {
            voidedSaleResponse = processVoidCreditCard(request);
        } else if (request.getTransaction() instanceof ReceiptPreAuthTransaction) {
            voidedSaleResponse = processPreAuthVoid(request);
        } else if (request.getTransaction() instanceof AchTransaction) {
            voidedSaleResponse = processVoidAch(request);
        }
        return voidedSaleResponse;
    }


}
