package com.jalrorex.api.helpers;
import androidx.annotation.Nullable;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PreAuthAdjustRequest;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.CustomerTransactionState;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;
import com.jalrorex.api.helpers.SaleOperations;

/**
 * Serves the credit-card sale, tip, invoice and pre-auth requests of ISaleService. Each request is
 * sent through the connection service to a store-front URL built from Vault, scoped to the current
 * merchant.
 */
public class SaleHelper implements ISaleService {

    private final String TAG = SaleHelper.class.getSimpleName();

    private final GeneralApi mGeneralApi;
    private final JsonUtil mJsonUtil;
    private final ConnectionServiceFactory connectionFactory;
    private final AppSourceProvider appSourceProvider;

    @Override
    @Deprecated
    public TransactionResponse processCurrentTip(Receipt receipt, ReceiptTransaction transaction,
                                                 boolean isTipIncluded, String transactionId, boolean sendTipToCustomer) {
        // Only sale or pre-auth card transactions can carry a tip. Any other type, including null,
        // gets a GeneralError response without a request being sent.
        if (transaction instanceof ReceiptCCSaleAndPreAuthTransactionBase) {
            Money transactionTip = getTipAmount(transaction);
            // A missing tip is sent as an empty Money, not null.
            if (transactionTip == null) {
                transactionTip = new Money();
            }
            final TipsRequest tipsRequest = new TipsRequest((ReceiptCCSaleAndPreAuthTransactionBase) transaction, transactionTip, isTipIncluded, transactionId, sendTipToCustomer, receipt);
            return processTips(tipsRequest);
        } else {
            final TransactionResponse res = new TransactionResponse();
            res.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return res;
        }
    }

    @Override
    public boolean processInvoiceNumber(Receipt receipt, String invoiceNumber) {
        // A null receipt returns false without a request being sent.
        if (receipt == null) {
            return false;
        }
        try {
            final JSONObject jInvoiceData = new JSONObject();
            jInvoiceData.put("invoice_number", invoiceNumber);
            String response = connectionFactory.getConnectionService().send(
                    Vault.getStoreFrontUri() + Vault.getReceiptInvoiceUrl().replace("{pk}", Long.toString(receipt.getId())).replace("{mea_pk}", getMerchantNabPk()), Verb.Put,
                    jInvoiceData.toString(), mGeneralApi.isTestDrive());
            // Success is only a response body that is exactly the string "null". Any other body
            // returns false.
            final boolean isDone = response.equals("null");
            if (isDone) {
                mGeneralApi.clearMappedUserActions();
                return true;
            }
        } catch (final Exception e) {
            // The final flag is true only when the error is a NabException for having no current
            // merchant.
            NABLog.e(TAG, e, e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION));
        }
        return false;
    }

    @Nullable
    @Override
    public TransactionResponse processPreAuthAdjust(PreAuthAdjustRequest request) {
        String responseBody = "";
        ReceiptTransaction transaction = request.getTransaction();
        // The cast runs before the null check below. A null transaction falls through to
        // GeneralError, but a transaction of any other type throws ClassCastException here
        // instead.
        ReceiptPreAuthTransaction preAuthTransaction = (ReceiptPreAuthTransaction) transaction;
        Receipt receipt = request.getReceipt();
        Money preauthAmount = request.getPreAuthAmount();
        Money tipAmount = request.getTipAmount();
        List<Long> stockItemIdList = request.getRestockItemIdList();
        List<ItemQuantity> stockItemQuantityList = request.getRestockQuantityList();
        TransactionResponse res;
        if (preAuthTransaction != null) {
            // The null amount and missing cart are rejected with exceptions, not a response code,
            // so callers must check both first.
            if (preauthAmount == null) {
                throw new IllegalArgumentException("null preauthAmount");
            }
            if (!CartApi.cartExists()) {
                throw new IllegalArgumentException("no cart");
            }
            ReceiptCreditCardTransaction ccTrx = new ReceiptCreditCardTransaction();
            // -1 means no new receipt id. It is replaced only when the receipt update below
            // returns a non-null "id", and only then is it copied to mCompletePreauthNewReceiptId.
            long receiptId = -1;
            try {
                // adjusted the receipt if needed
                if (isPreauthReceiptUpdateRequired(receipt, preAuthTransaction, preauthAmount, stockItemIdList)) {
                    JSONObject preauthData = new JSONObject();
                    if (isItemizedPreAuth(receipt, preauthAmount, stockItemIdList)) {
                        addStockOrRestockJSONData(receipt, preauthData, false, stockItemIdList, stockItemQuantityList);
                    }
                    // With the fee on, the receipt amount is the pre-auth amount plus the fee
                    // computed on it. For example, 100.00 with a 3.00 fee is sent as 103.00.
                    if (shouldAddCDForPreAuth(receipt)) {
                        BigDecimal serviceFeeBigDecimal = Money.add(CartApi.getServiceFeeForPreAuthComplete(new Money(preauthAmount.toBigDecimal())), preauthAmount).toBigDecimal();
                        preauthData.put("amount", serviceFeeBigDecimal);
                    } else {
                        BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                        preauthData.put("amount", preauthAmountBigDecimal);
                    }
                    preauthData.put("request_id", request.getRequestId());
                    try {
                        String receiptResponseBody = connectionFactory.getConnectionService().send(Vault.getStoreFrontUri() +
                                        Vault.getUpdateReceiptUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{id}", Long.toString(receipt.getId())), Verb.Put, preauthData.toString(),
                                mGeneralApi.isTestDrive());
                        if (Validator.isJson(receiptResponseBody)) {
                            final JSONObject receiptDataJson = new JSONObject(receiptResponseBody);
                            if (!receiptDataJson.isNull("id")) {
                                receiptId = receiptDataJson.getLong("id");
                            }
                        }
                    } catch (Exception e) {
                        NABLog.e(TAG, e, e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION));
                    }
                }

                JSONObject jsonData = new JSONObject();
                // The fee is added to the adjust amount only for a custom-amount pre-auth that
                // also needs the fee. In every other case the raw pre-auth amount is sent.
                if (isCustomAmountPreAuth(receipt, preauthAmount, stockItemIdList)) {
                    if (shouldAddCDForPreAuth(receipt)) {
                        BigDecimal serviceFeeBigDecimal = Money.add(CartApi.getServiceFeeForPreAuthComplete(new Money(preauthAmount.toBigDecimal())), new Money(preauthAmount.toBigDecimal())).toBigDecimal();
                        jsonData.put("amount", serviceFeeBigDecimal);
                    } else {
                        BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                        jsonData.put("amount", preauthAmountBigDecimal);
                    }
                } else {
                    BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                    jsonData.put("amount", preauthAmountBigDecimal);
                }
                if (tipAmount != null) {
                    jsonData.put("tip_amount", tipAmount.toBigDecimal());
                }
                mJsonUtil.putLocationIfValid(jsonData, transaction.getLatitude(), transaction.getLongitude());
                jsonData.put("tax_info", mJsonUtil.putTaxBreakdownIfValid());
                jsonData.put("transaction_source", appSourceProvider.getAppSource());
                PaymentInfo paymentInfo = preparePaymentInfo(request.getExternalNotificationRequired(), request.getCustomerTransactionId());
                addCommonPaymentRequestParam(paymentInfo, jsonData);

                // The same flag is sent under both keys, so either field name the server reads
                // gets the same value.
                jsonData.put("ignore_duplicate_transactions", request.getIgnoreDuplicateTransaction());
                jsonData.put("ignore_duplicate", request.getIgnoreDuplicateTransaction());

                // The same request id goes with the receipt update and the adjust call.
                jsonData.put("request_id", request.getRequestId());
                responseBody = connectionFactory.getConnectionService().send(
                        Vault.getStoreFrontUri() + Vault.getPreauthAdjustUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{pk}", Long.toString(transaction.getId())), Verb.Patch, jsonData.toString(), mGeneralApi.isTestDrive());
                final Date created = getCreatedDate(responseBody);
                ccTrx.setDate(created);
                res = parseTransactionResponse(responseBody);
                if (receiptId != -1) {
                    res.mCompletePreauthNewReceiptId = receiptId;
                }
                // Everything below, including clearing cached user actions and changing the
                // receipt and cart, happens only on an approved response. A decline leaves the
                // receipt and cart untouched.
                boolean isDone = TransactionUtil.isTransactionApproved(res);
                if (isDone) {
                    mGeneralApi.clearMappedUserActions();
                    if (res.getTransactionId() > 0) {
                        ccTrx.setId(res.getTransactionId());
                    }
                    if (res.mRecurringPaymentId > 0) {
                        ccTrx.setRecurringPaymentId(res.mRecurringPaymentId);
                    }

                    setTransactionLocationData(ccTrx);
                    ccTrx.setPreauthTransaction((ReceiptPreAuthTransaction) transaction);
                    ccTrx.setAuthCode(res.getAuthCode());
                    ccTrx.setCreditCardNetwork(preAuthTransaction.getCreditCardNetwork());
                    ccTrx.setLastFour(preAuthTransaction.getLastFour());
                    ccTrx.setNameOnCard(preAuthTransaction.getNameOnCard());
                    ccTrx.setRequestedAmount(preauthAmount);
                    ccTrx.setComment(request.getNote());
                    ccTrx.setInputType(preAuthTransaction.getInputType());
                    ccTrx.setTipAmount(tipAmount);
                    ccTrx.setAuthorizedAmount(preAuthTransaction.getAuthorizedAmount());
                    ccTrx.setEmailList(preAuthTransaction.getEmailList());

                    if (ccTrx.isContactEmvOrContactlessEmv()) {
                        setEMVSaleResponseToCreditCardTransaction(ccTrx, res);
                    }

                    if (receipt != null) {
                        // The receipt is marked fully paid before the cart is destroyed and the
                        // new transaction is attached. A null receipt skips all three, and the
                        // cart stays alive.
                        receipt.setUnpaidAmount(Money.ZERO);
                        ccTrx.setReceipt(receipt);

                        CartApi.destroyCart();
                        //for preAuth
                        receipt.addTransaction(ccTrx);

                    }
                    res.mTransaction = ccTrx;
                    // Enriching from the raw JSON is best effort. On a parse failure, res keeps
                    // the ccTrx built above.
                    try {
                        boolean isJson = Validator.isJson(responseBody);
                        if (isJson) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (res.isResponseNotNullOrEmpty()) {
                                res.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(ccTrx, responseObject);
                            }
                        }
                    } catch (Exception e) {
                        NABLog.e(TAG, e);
                    }
                }
            } catch (final Exception e) {
                NABLog.e(TAG, e, e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION));

                // If the failure came before the adjust call returned, responseBody is still "",
                // so the parsed response carries no approval. Any later failure, even after
                // approval, rebuilds res from the body and drops the ccTrx already attached.
                res = parseTransactionResponse(responseBody);
            }
            // The response code is stored on ccTrx on every path through the try, approved or not.
            ccTrx.setTransactionResponse(res.getResponseCode());
        } else {
            res = new TransactionResponse();
            res.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }
        return res;
    }

    @Nullable
    @Override
    public TransactionResponse processPreAuthComplete(PreAuthCompleteRequest request) {
        String responseBody = "";
        ReceiptTransaction transaction = request.getTransaction();
        ReceiptPreAuthTransaction preAuthTransaction = (ReceiptPreAuthTransaction) transaction;
        Receipt receipt = request.getReceipt();

        Money preauthAmount = request.getPreAuthAmount();
        Money tipAmount = request.getTipAmount();

        List<Long> stockItemIdList = request.getRestockItemIdList();
        List<ItemQuantity> stockItemQuantityList = request.getRestockQuantityList();

        TransactionResponse res;
        if (preAuthTransaction != null) {
            if (preauthAmount == null) {
                throw new IllegalArgumentException("null preauthAmount");
            }
            if (!CartApi.cartExists()) {
                throw new IllegalArgumentException("no cart");
            }
            // The cart-total check is skipped for a partial authorization or a split tender, since
            // the pre-auth may cover only part of the cart there. Otherwise an amount below the
            // cart total throws.
            if (!preAuthTransaction.isPartialAuthorization() && !request.splitTender) {
                // For example, a 40.00 pre-auth against a 50.00 cart throws, while 50.00 or more
                // passes.
                if (preauthAmount.isLessThan(CartApi.getTotal())) {
                    throw new IllegalArgumentException("not enough money for cart");
                }
            }
            ReceiptCreditCardTransaction ccTrx = new ReceiptCreditCardTransaction();
            long receiptId = -1;
            try {
                // adjusted the receipt if needed
                if (!request.splitTender && isPreauthReceiptUpdateRequired(receipt, preAuthTransaction, preauthAmount, stockItemIdList)) {
                    JSONObject preauthData = new JSONObject();
                    if (isItemizedPreAuth(receipt, preauthAmount, stockItemIdList)) {
                        addStockOrRestockJSONData(receipt, preauthData, false, stockItemIdList, stockItemQuantityList);
                    }
                    if (shouldAddCDForPreAuth(receipt)) {
                        BigDecimal serviceFeeBigDecimal = Money.add(CartApi.getServiceFeeForPreAuthComplete(new Money(preauthAmount.toBigDecimal())), preauthAmount).toBigDecimal();
                        preauthData.put("amount", serviceFeeBigDecimal);
                    } else {
                        BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                        preauthData.put("amount", preauthAmountBigDecimal);
                    }

                    preauthData.put("request_id", request.getRequestId());
                    try {
                        String receiptResponseBody = connectionFactory.getConnectionService().send(Vault.getStoreFrontUri() +
                                        Vault.getUpdateReceiptUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{id}", Long.toString(receipt.getId())), Verb.Put, preauthData.toString(),
                                mGeneralApi.isTestDrive());
                        if (Validator.isJson(receiptResponseBody)) {
                            final JSONObject receiptDataJson = new JSONObject(receiptResponseBody);
                            if (!receiptDataJson.isNull("id")) {
                                receiptId = receiptDataJson.getLong("id");
                            }
                        }
                    } catch (Exception e) {
                        NABLog.e(TAG, e, e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION));
                    }
                }

                JSONObject jsonData = new JSONObject();
                if (isCustomAmountPreAuth(receipt, preauthAmount, stockItemIdList)) {
                    if (shouldAddCDForPreAuth(receipt)) {
                        BigDecimal serviceFeeBigDecimal = Money.add(CartApi.getServiceFeeForPreAuthComplete(new Money(preauthAmount.toBigDecimal())), new Money(preauthAmount.toBigDecimal())).toBigDecimal();
                        jsonData.put("amount", serviceFeeBigDecimal);
                    } else {
                        BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                        jsonData.put("amount", preauthAmountBigDecimal);
                    }
                } else {
                    BigDecimal preauthAmountBigDecimal = preauthAmount.toBigDecimal();
                    jsonData.put("amount", preauthAmountBigDecimal);
                }

                if (tipAmount != null) {
                    jsonData.put("tip_amount", tipAmount.toBigDecimal());
                }
                mJsonUtil.putLocationIfValid(jsonData, transaction.getLatitude(), transaction.getLongitude());
                jsonData.put("tax_info", mJsonUtil.putTaxBreakdownIfValid());
                jsonData.put("transaction_source", appSourceProvider.getAppSource());
                // putOpt leaves "signature" out entirely when it is null.
                jsonData.putOpt("signature", request.getSignature());
                PaymentInfo paymentInfo = preparePaymentInfo(request.getExternalNotificationRequired(), request.getCustomerTransactionId());
                addCommonPaymentRequestParam(paymentInfo, jsonData);

                jsonData.put("ignore_duplicate_transactions", request.getIgnoreDuplicateTransaction());
                jsonData.put("ignore_duplicate", request.getIgnoreDuplicateTransaction());

                jsonData.put("request_id", request.getRequestId());

                responseBody = connectionFactory.getConnectionService().send(Vault.getStoreFrontUri() +
                                Vault.getPreauthCompleteUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{pk}", Long.toString(transaction.getId())), Verb.Post,
                        jsonData.toString(), mGeneralApi.isTestDrive());
                final Date created = getCreatedDate(responseBody);
                ccTrx.setDate(created);
                res = parseTransactionResponse(responseBody);
                if (receiptId != -1) {
                    res.mCompletePreauthNewReceiptId = receiptId;
                }
                boolean isDone = TransactionUtil.isTransactionApproved(res);
                if (isDone) {
                    // Once completed, the pre-auth is flagged as no longer a card sale.
                    preAuthTransaction.setIsCardSale(false);
                    mGeneralApi.clearMappedUserActions();

                    if (res.getTransactionId() > 0) {
                        ccTrx.setId(res.getTransactionId());
                    }
                    if (res.mRecurringPaymentId > 0) {
                        ccTrx.setRecurringPaymentId(res.mRecurringPaymentId);
                    }

                    setTransactionLocationData(ccTrx);
                    ccTrx.setPreauthTransaction((ReceiptPreAuthTransaction) transaction);
                    ccTrx.setAuthCode(res.getAuthCode());
                    ccTrx.setCreditCardNetwork(preAuthTransaction.getCreditCardNetwork());
                    ccTrx.setLastFour(preAuthTransaction.getLastFour());
                    ccTrx.setNameOnCard(preAuthTransaction.getNameOnCard());
                    ccTrx.setRequestedAmount(preauthAmount);
                    ccTrx.setComment(request.getNote());
                    ccTrx.setInputType(preAuthTransaction.getInputType());
                    ccTrx.setTipAmount(tipAmount);
                    ccTrx.setSignatureImageId(res.signatureId);
                    ccTrx.setEmailList(preAuthTransaction.getEmailList());

                    if (ccTrx.isContactEmvOrContactlessEmv()) {
                        setEMVSaleResponseToCreditCardTransaction(ccTrx, res);
                    }

                    if (receipt != null) {
                        // In a split tender the receipt keeps its unpaid amount and the cart
                        // survives for the remaining tenders.
                        if (!request.splitTender) {
                            receipt.setUnpaidAmount(Money.ZERO);
                            CartApi.destroyCart();
                        }
                        ccTrx.setReceipt(receipt);
                        //for preAuth
                        receipt.addTransaction(ccTrx);
                        // The pre-auth is replaced on the receipt by the completed transaction
                        // just added.
                        receipt.removeCompletedPreauthSale(preAuthTransaction);
                    }

                    res.mTransaction = ccTrx;

                    // A signatureId of -1 means the server stored no signature, so nothing is
                    // written locally.
                    if (request.getSignature() != null && !(res.signatureId == -1)) {
                        updateSignatureInDB(ccTrx, res.signatureId);
                    }

                    try {
                        boolean isJson = Validator.isJson(responseBody);
                        if (isJson) {
                            JSONObject responseObject = new JSONObject(responseBody);
                            if (res.isResponseNotNullOrEmpty()) {
                                res.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(ccTrx, responseObject);
                            }
                        }
                    } catch (Exception e) {
                        NABLog.e(TAG, e);
                    }
                    // The linked customer is reloaded by id. The first match replaces the customer
                    // on the shared state, the pre-auth and the new transaction, and no match
                    // leaves all three unchanged.
                    Customer customer = transaction.getCustomer();
                    if (customer != null) {
                        CustomerInterface customerLegacy = KoinJavaComponent.get(CustomerInterface.class);
                        Vector<Object> customers = customerLegacy.getCustomerById(customer.selectRelevantId(),
                                customer.isPayAnywhereCustomer());
                        if (!customers.isEmpty()) {
                            Customer returnedCustomer = (Customer) customers.get(0);
                            CustomerTransactionState customerTransactionState = KoinJavaComponent.get(CustomerTransactionState.class);
                            customerTransactionState.setLinkedCustomer(returnedCustomer);
                            transaction.setCustomer(returnedCustomer);
                            ccTrx.setCustomer(returnedCustomer);
                        }
                    }
                }
            } catch (final Exception e) {
                NABLog.e(TAG, e, e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION));
                res = parseTransactionResponse(responseBody);
            }
            ccTrx.setTransactionResponse(res.getResponseCode());
        } else {
            res = new TransactionResponse();
            res.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }
        return res;
    }

    @Override
    public TransactionResponse processPreauth(Receipt receipt, CreditCard creditCard,
                                              Money amount, String signature,
                                              boolean getVisualReceipt, boolean rememberMe, String email,
                                              String note, TicketTab tab, PaymentInfo paymentInfo) {
        // The pre-auth itself is handled by SaleOperations, with this helper passed in for its
        // shared request methods.
        return SaleOperations.processPreauth(this, receipt, creditCard, amount,
                signature, getVisualReceipt, rememberMe, email, note, tab, paymentInfo);
    }

}
