package com.jalrorex.api.helpers;
import android.text.TextUtils;
import androidx.annotation.Nullable;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionLegacy;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.RefundRequest;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Processes refunds: builds the refund request for pre-auth, credit card and cash sales,
// sends it, and applies the response to the refund receipt.
public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final ConnectionServiceFactory connectionFactory;
    private final GeneralApi mGeneralApi;
    private final AppSourceProvider appSourceProvider;
    private final JsonUtil mJsonUtil;
    private final LoginApi loginApi;

    @Override
    @Nullable
    public TransactionResponse processRefund(RefundRequest refundRequest) throws NabException {
        ReceiptTransaction transaction = refundRequest.getTransaction();
        String comment = refundRequest.getNote();
        Money refundAmount = refundRequest.getRefundTotal();
        boolean externalNotificationRequired = refundRequest.getExternalNotificationRequired();
        boolean restockItem = refundRequest.getRestockItem();
        boolean ignoreDuplicateTransaction = refundRequest.getIgnoreDuplicateTransaction();
        String customerTransactionId = refundRequest.getCustomerTransactionId();
        CreditCard creditCard = refundRequest.getCreditCard();
        List<Long> restockItemIdList = refundRequest.getRestockItemIdList();
        List<ItemQuantity> restockQuantityList = refundRequest.getRestockQuantityList();
        //target refund transaction
        ReceiptRefundTransaction refundTransaction = new ReceiptRefundTransaction();
        if (transaction != null) {
            refundTransaction.setCustomer(transaction.getCustomer());
            refundTransaction.setEmailList(transaction.getEmailList());
        }
        refundTransaction.setRefundAmount(refundAmount);
        refundTransaction.setComment(comment);

        Money refundableAmount = null;
        TransactionResponse.CancellationType cancellationType = TransactionResponse.CancellationType.Refund;
        boolean isCreditCardTransaction = (transaction instanceof ReceiptCreditCardTransaction);

        if (isCreditCardTransaction) {
            ReceiptCreditCardTransaction creditCardTransaction = (ReceiptCreditCardTransaction) transaction;
            refundableAmount = creditCardTransaction.getRefundableAmount();
            //target refund transaction parent
            refundTransaction.setCreditCardParentTransaction(creditCardTransaction);
        } else if (transaction instanceof ReceiptCashTransaction) {
            ReceiptCashTransaction cashTransaction = (ReceiptCashTransaction) transaction;
            refundableAmount = cashTransaction.getRefundableAmount();
            //target refund transaction parent
            refundTransaction.setCashParentTransaction(cashTransaction);
        }
        refundTransaction.parentTransaction = transaction;
        final String url;
        JSONObject requestParam;
        String response = "";
        TransactionResponse transactionResponse = null;
        JSONObject transactionJSON = null;
        Verb verb = Verb.Post;
        int entityId = 0;
        //if pre auth transaction
        if (transaction instanceof ReceiptPreAuthTransaction) {
            ReceiptPreAuthTransaction preAuthTransaction = (ReceiptPreAuthTransaction) transaction;
            //check if pre auth was created with a card sale
            if (preAuthTransaction.isCardSale() == false) {
                NABLog.e(TAG, "PreAuth refunds are not supported");
                return null;
            }

            Money refundableAmount1 = preAuthTransaction.getRefundableAmount();

            try {
                requestParam = new JSONObject();


                requestParam.put("transaction_source", appSourceProvider.getAppSource());
                requestParam.put("refund_amount", refundAmount != null ? refundAmount.toBigDecimal() : new Money().toBigDecimal());
                requestParam.put("comment", comment);
                addCommonPaymentRequestParam(preparePaymentInfo(externalNotificationRequired, customerTransactionId), requestParam);


                JSONObject transactionData = new JSONObject();
                transactionData.put("ignore_duplicate_transactions", ignoreDuplicateTransaction);
                transactionData.put("ignore_duplicate", ignoreDuplicateTransaction);
                if (creditCard != null) {
                    transactionData.put("swiper_serial_number", creditCard.getKsn() != null ? creditCard.getKsn() : "");
                    transactionData.put("reader_serial_number", creditCard.getReaderSerialNumber());
                    transactionData.put("is_external_notification", true);
                }

                requestParam.put("transaction_data", transactionData);

                String amount = Money.ZERO.toPlainString();
                if (refundAmount != null) {
                    amount = refundAmount.toPlainString();
                }


                requestParam.put("request_id", refundRequest.getRequestId());
                //set location lat,long if available
                mJsonUtil.putLocationIfValid(requestParam, preAuthTransaction.getLatitude(), preAuthTransaction.getLongitude());

                if (restockItem) {
                    Receipt parentReceipt = preAuthTransaction.getReceipt(); //retrieve receipt  for item from parent transaction
                    addStockOrRestockJSONData(parentReceipt, requestParam, true, restockItemIdList, restockQuantityList);
                }

                if (creditCard != null) {
                    JSONObject creditCardJSON = new JSONObject();
                    creditCardJSON.put("magnetic_stripe_data", creditCard.getEncryptedTrack());
                    creditCardJSON.put("epb", creditCard.getEncryptedPinBlock());
                    creditCardJSON.put("pin_key", creditCard.getPinKey());
                    creditCardJSON.put("input_type", InputType.SWIPED);
                    creditCardJSON.put("credit_card_network", CreditCardNetwork.EBT.getLabel());
                    creditCardJSON.put("device", creditCard.getReaderBrand());
                    requestParam.put("credit_card", creditCardJSON);
                }
                //send request
                IConnectionLegacy connectionService = connectionFactory.getConnectionService();
                String storeFrontUri = Vault.getStoreFrontUri();

                //if refund amount is same as refundable amount and nothing was refunded yet
                if (refundAmount != null && refundAmount.equals(refundableAmount1) && preAuthTransaction.refundTransactions.isEmpty()) {
                    //if pre auth created on citiBank use put instead post
                    if (preAuthTransaction.getCreditCardNetwork() != null && preAuthTransaction.getCreditCardNetwork() == CreditCardNetwork.CITI) {
                        requestParam.put("card_sale_id", preAuthTransaction.getId());
                        requestParam.put("amount", amount);
                        url = storeFrontUri + Vault.getCitiSaleUrl().replace("{account}", Long.toString(loginApi.getLoggedInMerchantNabPk()));
                        verb = Verb.Put;
                        // The expected cancellation type becomes Void only when the sale is still
                        // voidable; otherwise it stays Refund. The server's own cancellation type,
                        // if present, takes precedence later.
                        if (preAuthTransaction.isVoidable()) {
                            cancellationType = TransactionResponse.CancellationType.Void;
                        }
                    } else {
                        url = storeFrontUri + Vault.getPreauthVoidUrl()
                                .replace("{mea_pk}", getMerchantNabPk())
                                .replace("{pk}", Long.toString(transaction.getId()));
                    }
                } else {
                    //if not full refund
                    url = storeFrontUri + Vault.getPreAuthSaleRefundUrl(getMerchantNabPk(), Long.toString(preAuthTransaction.getId()));
                }

                response = connectionService.send(url, verb, requestParam.toString(), mGeneralApi.isTestDrive());

                if (!TextUtils.isEmpty(response)) {
                    transactionJSON = new JSONObject(response);
                    //parse entity id from response
                    if (!transactionJSON.isNull("entity") && !transactionJSON.getJSONObject("entity").isNull("id")) {
                        entityId = transactionJSON.getJSONObject("entity").getInt("id");
                    } else if (!transactionJSON.isNull("entity_id")) {
                        entityId = transactionJSON.getInt("entity_id");
                    }
                }
                //parse transaction response
                transactionResponse = parseTransactionResponse(response);
            } catch (SSLPeerUnverifiedException | JSONException ex) {
                transactionResponse = new TransactionResponse();
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
                NABLog.e(TAG, ex);
            }
        } else if (isCreditCardTransaction) {
            // Credit Card Sale is being refunded
            try {
                requestParam = new JSONObject();

                requestParam.put("transaction_source", appSourceProvider.getAppSource());
                BigDecimal refundDecimal = refundAmount != null ? refundAmount.toBigDecimal() : new Money().toBigDecimal();
                requestParam.put("refund_amount", refundDecimal);
                requestParam.put("comment", comment);

                addCommonPaymentRequestParam(preparePaymentInfo(externalNotificationRequired, customerTransactionId), requestParam);

                JSONObject transactionData = new JSONObject();
                transactionData.put("ignore_duplicate_transactions", ignoreDuplicateTransaction);
                transactionData.put("ignore_duplicate", ignoreDuplicateTransaction);
                if (creditCard != null) {
                    transactionData.put("swiper_serial_number", creditCard.getKsn() != null ? creditCard.getKsn() : "");
                    transactionData.put("reader_serial_number", creditCard.getReaderSerialNumber());
                    transactionData.put("is_external_notification", true);
                }

                requestParam.put("transaction_data", transactionData);
                String amount = Money.ZERO.toPlainString();
                if (refundAmount != null) {
                    amount = refundAmount.toPlainString();
                }
                requestParam.put("request_id", refundRequest.getRequestId());
                mJsonUtil.putLocationIfValid(requestParam, transaction.getLatitude(), transaction.getLongitude());

                if (restockItem) {
                    Receipt parentReceipt = transaction.getReceipt(); //retrieve receipt  for item from parent transaction
                    addStockOrRestockJSONData(parentReceipt, requestParam, true, restockItemIdList, restockQuantityList);
                }

                if (creditCard != null) {
                    JSONObject creditCardJSON = new JSONObject();
                    creditCardJSON.put("magnetic_stripe_data", creditCard.getEncryptedTrack());
                    creditCardJSON.put("epb", creditCard.getEncryptedPinBlock());
                    creditCardJSON.put("pin_key", creditCard.getPinKey());
                    creditCardJSON.put("input_type", InputType.SWIPED);
                    creditCardJSON.put("credit_card_network", CreditCardNetwork.EBT.getLabel());
                    creditCardJSON.put("device", creditCard.getReaderBrand());
                    requestParam.put("credit_card", creditCardJSON);
                }

                IConnectionLegacy connectionService = connectionFactory.getConnectionService();
                String storeFrontUri = Vault.getStoreFrontUri();
                // Same full-versus-partial rule as the pre-auth path, measured against the credit
                // card sale's refundable amount and its list of earlier refunds.
                if (refundAmount != null && refundAmount.equals(refundableAmount) && ((ReceiptCreditCardTransaction) transaction).getRefundTransactions().size() == 0) {
                    if (((ReceiptCreditCardTransaction) transaction).getCreditCardNetwork() != null && ((ReceiptCreditCardTransaction) transaction).getCreditCardNetwork() == CreditCardNetwork.CITI) {
                        requestParam.put("card_sale_id", transaction.getId());
                        requestParam.put("amount", amount);
                        url = storeFrontUri + Vault.getCitiSaleUrl().replace("{account}", Long.toString(loginApi.getLoggedInMerchantNabPk()));
                        verb = Verb.Put;
                        if (transaction.isVoidable()) {
                            cancellationType = TransactionResponse.CancellationType.Void;
                        }
                    } else {
                        url = storeFrontUri + Vault.getCreditCardSaleCancelUrl()
                                .replace("{mea_pk}", getMerchantNabPk())
                                .replace("{pk}", Long.toString(transaction.getId()));
                    }
                } else {
                    //for partial refund
                    url = storeFrontUri + Vault.getCreditCardSaleRefundUrl()
                            .replace("{mea_pk}", getMerchantNabPk())
                            .replace("{pk}", Long.toString(transaction.getId()));
                }

                response = connectionService.send(url, verb, requestParam.toString(), mGeneralApi.isTestDrive());

                if (!TextUtils.isEmpty(response)) {
                    transactionJSON = new JSONObject(response);

                    if (!transactionJSON.isNull("entity") && !transactionJSON.getJSONObject("entity").isNull("id")) {
                        entityId = transactionJSON.getJSONObject("entity").getInt("id");
                    } else if (!transactionJSON.isNull("entity_id")) {
                        entityId = transactionJSON.getInt("entity_id");
                    }

                    // Only the credit card and cash paths copy the created date, subtotal and tax
                    // onto the refund receipt; the pre-auth path leaves them unset. A missing
                    // sub_total_amount or tax_amount throws JSONException and turns the whole
                    // result into GeneralError, even after the server accepted the refund.
                    if (!transactionJSON.isNull("entity")) {
                        JSONObject refundTransactionJSONObject = transactionJSON.getJSONObject("entity");
                        Date createdDate = getCreatedDate(refundTransactionJSONObject.toString());
                        refundTransaction.setDate(createdDate);
                        refundTransaction.setRefundSubtotal(new Money(refundTransactionJSONObject.getString("sub_total_amount")));
                        refundTransaction.setRefundTaxAmount(new Money(refundTransactionJSONObject.getString("tax_amount")));
                    }
                }

                transactionResponse = parseTransactionResponse(response);
            } catch (SSLPeerUnverifiedException | JSONException ex) {
                transactionResponse = new TransactionResponse();
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
                NABLog.e(TAG, ex);
            }
        } else {
            // Cash Sale is being refunded

            try {
                requestParam = new JSONObject();
                requestParam.put("transaction_source", appSourceProvider.getAppSource());
                BigDecimal refundDecimal = refundAmount != null ? refundAmount.toBigDecimal() : new Money().toBigDecimal();
                requestParam.put("refund_amount", refundDecimal);
                requestParam.put("comment", comment);
                // Cash refunds place is_external_notification and customer_transaction_id directly
                // into the request instead of calling addCommonPaymentRequestParam, and they never
                // include card data.
                if (externalNotificationRequired) {
                    requestParam.put("is_external_notification", true);
                }

                if (!TextUtils.isEmpty(customerTransactionId)) {
                    JSONObject extraJSON = new JSONObject();
                    extraJSON.put("customer_transaction_id", customerTransactionId);
                    requestParam.put("extra", extraJSON);
                }

                JSONObject transactionData = new JSONObject();
                transactionData.put("ignore_duplicate_transactions", ignoreDuplicateTransaction);
                transactionData.put("ignore_duplicate", ignoreDuplicateTransaction);
                requestParam.put("transaction_data", transactionData);
                requestParam.put("request_id", refundRequest.getRequestId());
                if (transaction != null) {
                    mJsonUtil.putLocationIfValid(requestParam, transaction.getLatitude(), transaction.getLongitude());
                }
                if (restockItem && transaction != null) {
                    Receipt parentReceipt = transaction.getReceipt(); //retrieve receipt  for item from parent transaction
                    addStockOrRestockJSONData(parentReceipt, requestParam, true, restockItemIdList, restockQuantityList);

                }

                // A null transaction reaches this branch too and fails here on
                // transaction.getId(); the NullPointerException is not caught by the JSON/SSL
                // handler.
                String responseString = response = connectionFactory.getConnectionService().send(
                        Vault.getStoreFrontUri() + Vault.getCashSaleRefundUrl()
                                .replace("{mea_pk}", getMerchantNabPk())
                                .replace("{pk}", Long.toString(transaction.getId())),
                        Verb.Post, requestParam.toString(), mGeneralApi.isTestDrive());

                // Unlike the card paths, an empty response is not checked first; it fails JSON
                // parsing and is reported as GeneralError.
                transactionJSON = new JSONObject(response);

                transactionResponse = new TransactionResponse();
                // Without an id the body is treated as an error or status reply and handled by the
                // shared parser. With an id the refund was created, and it counts as Approved
                // unless an explicit response_code says otherwise.
                if (transactionJSON.isNull("id")) {
                    transactionResponse = parseTransactionResponse(responseString);
                } else {
                    if (!transactionJSON.isNull("auth_code")) {
                        transactionResponse.mAuthCode = transactionJSON.getString("auth_code");
                    }

                    entityId = transactionJSON.getInt("id");
                    if (!transactionJSON.isNull("response_code")) {
                        transactionResponse.mResponseCode = parseResponseCode(transactionJSON);
                    } else {
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                    }
                    Date createdDate = getCreatedDate(transactionJSON.toString());
                    refundTransaction.setDate(createdDate);
                    refundTransaction.setRefundSubtotal(new Money(transactionJSON.getString("sub_total_amount")));
                    refundTransaction.setRefundTaxAmount(new Money(transactionJSON.getString("tax_amount")));
                }
                if (!transactionJSON.isNull("unique_id")) {
                    transactionResponse.mTransactionUniqueId = transactionJSON.getString("unique_id");
                }

            } catch (SSLPeerUnverifiedException | JSONException ex) {
                transactionResponse = new TransactionResponse();
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
                NABLog.e(TAG, ex);
            }
        }
        //check transaction response
        if (transactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
            long refundId = entityId;
            refundTransaction.setId(refundId);
            //if cancellation type is not available use the one chosen for the request
            if (transactionResponse.mCancellationType == null) {
                transactionResponse.mCancellationType = cancellationType;
            }

            Receipt parentReceipt;
            if (isCreditCardTransaction) {
                if (transactionResponse.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    ((ReceiptCreditCardTransaction) transaction).addRefundTransaction(refundTransaction);
                    parentReceipt = refundTransaction.getCreditCardParentTransaction().getReceipt();
                    refundTransaction.setReceipt(parentReceipt);
                    transactionResponse.mTransaction = refundTransaction;
                } else {
                    // The void wraps the refund receipt and replaces the sale's void slot; the
                    // refund is not added to the sale's refund list, so later full-refund checks
                    // do not see it.
                    ReceiptVoidTransaction voidTransaction = new ReceiptVoidTransaction(refundTransaction);
                    ((ReceiptCreditCardTransaction) transaction).setVoidTransaction(voidTransaction);
                    voidTransaction.setTransactionResponse(transactionResponse.getResponseCode());
                    transactionResponse.mTransaction = voidTransaction;
                }
            } else if (transaction instanceof ReceiptPreAuthTransaction) {
                ReceiptPreAuthTransaction preAuthTransaction = (ReceiptPreAuthTransaction) transaction;
                if (transactionResponse.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    preAuthTransaction.refundTransactions.add(refundTransaction);
                    parentReceipt = refundTransaction.parentTransaction.getReceipt();
                    refundTransaction.setReceipt(parentReceipt);
                    transactionResponse.mTransaction = refundTransaction;
                } else {
                    preAuthTransaction.voidTransaction = new ReceiptVoidTransaction(refundTransaction);
                    preAuthTransaction.voidTransaction.setTransactionResponse(transactionResponse.getResponseCode());
                    transactionResponse.mTransaction = preAuthTransaction.voidTransaction;
                }
            } else {
                // Cash refunds are always recorded as refunds, with no void case. The refund id is
                // also copied to mTransactionId, which the card paths do not do.
                if (transaction instanceof ReceiptCashTransaction) {
                    ((ReceiptCashTransaction) transaction).addRefundTransaction(refundTransaction);
                }
                // getCashParentTransaction() is set only when the parent is a
                // ReceiptCashTransaction; for any other parent type this call fails after the
                // server has already approved the refund.
                parentReceipt = refundTransaction.getCashParentTransaction().getReceipt();
                refundTransaction.setReceipt(parentReceipt);
                transactionResponse.mTransaction = refundTransaction;
                transactionResponse.mTransactionId = refundId;
            }


            // A restock array in the response overrides the caller's restock lists: they are
            // cleared in place, which also changes the lists held by the RefundRequest, or created
            // when the caller passed null. If the id list was given but the quantity list was
            // null, only ids are filled and quantities stay null.
            if (transactionJSON != null && !transactionJSON.isNull("restock")) {
                //set restock item list
                if (restockItemIdList == null) {
                    restockItemIdList = new ArrayList<>();
                    restockQuantityList = new ArrayList<>();
                } else {
                    restockItemIdList.clear();
                    if (restockQuantityList != null) {
                        restockQuantityList.clear();
                    }
                }

                // A malformed restock entry stops the loop and is only logged, so the lists keep
                // whatever entries were read before it and the refund still counts as approved.
                try {
                    JSONArray restockJSONArray = transactionJSON.getJSONArray("restock");
                    for (int i = 0; i < restockJSONArray.length(); i++) {
                        JSONObject restockObj = restockJSONArray.getJSONObject(i);
                        restockItemIdList.add(restockObj.getLong("line_item_id"));
                        if (restockQuantityList != null) {
                            restockQuantityList.add(new ItemQuantity(restockObj.getDouble("quantity")));
                        }
                    }
                } catch (JSONException ex) {
                    NABLog.e(TAG, ex);
                }
            }
            // When the response has no restock array, the caller's lists are stored unchanged,
            // including null.
            refundTransaction.setRestockItemIdList(restockItemIdList);
            refundTransaction.setRestockQuantityList(restockQuantityList);
            // The cart is cleared only after an approved refund, so a failed attempt can be
            // retried from the same cart.
            CartApi.destroyCart();
        }
        // At this point transactionResponse is never null: each branch either assigns it or has
        // already returned null before sending.
        refundTransaction.setTransactionResponse(transactionResponse.getResponseCode());
        return transactionResponse;
    }
}
