package com.jalrorex.api.helpers;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionLegacy;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.AchTransaction;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DbCustomer;
import com.jalrorex.api.model.DbMultimediaItem;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.CCDataDeviceType;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final JsonUtil mJsonUtil;
    private final AppSourceProvider appSourceProvider;
    private final LocationProvider locationProvider;
    private final ConnectionServiceFactory connectionFactory;
    private final LoginApi loginApi;
    private final GeneralApi mGeneralApi;
    private final SettingsApi mSettingsApi;

    private TransactionResponse processVoidAch(@NonNull VoidRequest request) {
        AchTransaction transaction = (AchTransaction) request.getTransaction();
        String comment = request.getNote();
        request.getIgnoreDuplicateTransaction();
        boolean externalNotificationRequired = request.getExternalNotificationRequired();
        request.getRestockItem();
        String customerTransactionId = request.getCustomerTransactionId();
        List<Long> restockItemIdList = request.getRestockItemIdList();
        List<ItemQuantity> restockQuantityList = request.getRestockQuantityList();
        ReceiptVoidTransaction voidTransaction = new ReceiptVoidTransaction();
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();
        TransactionResponse response;
        try {
            JSONObject obj = new JSONObject();
            if (transaction != null) {
                //Add Location data
                mJsonUtil.putLocationIfValid(obj, transaction.getLatitude(),
                        transaction.getLongitude());
            }
            obj.putOpt("type", "ach_void");
            // A null transaction gets past the location guard above and fails here with a
            // NullPointerException; the catch below turns that into a GeneralError response.
            obj.putOpt("transaction_id", transaction.getId());

            obj.putOpt("comment", comment);

            //restocked items
            obj.putOpt("restock", new JSONArray());
            obj.putOpt("amount", transaction.getRefundableAmount().toBigDecimal());

            obj.putOpt("username", loginApi.getLoggedInUserName());

            obj.put("transaction_source", appSourceProvider.getAppSource());

            PaymentInfo paymentInfo = preparePaymentInfo(externalNotificationRequired,
                    customerTransactionId);
            addCommonPaymentRequestParam(paymentInfo, obj);

            voidTransaction.setParentTransaction(transaction);
            int transactionId;
            String url = Vault.getPAApiForProxyUri() + Vault.getAchTransactionUrlV4()
                    .replace("{mea_id}", getMerchantNabPk());
            String apiResponse = connectionService.send(url, Verb.Post, obj.toString(),
                    mGeneralApi.isTestDrive());
            if (!TextUtils.isEmpty(apiResponse)) {
                JSONObject jsonObject = new JSONObject(apiResponse);
                // An error is signalled either by a non-null error_type or by a non-empty
                // error_message, and either one ends the void here with the parsed error response
                // and nothing set on the receipt objects.
                if (!jsonObject.isNull("error_type")
                        || !jsonObject.optString("error_message", "").isEmpty()) {
                    return parseTransactionResponse(apiResponse);
                }
                // A missing or null id becomes 0, which is also the value used when the response
                // body is empty.
                transactionId = jsonObject.isNull("id") ? 0
                        : jsonObject.getInt("id");
                voidTransaction.setDate(new Date());
                response = new TransactionResponse(parseStringResponse(
                        jsonObject.getString("response_code")));
                response.mStatusMessage = jsonObject.optString("status_message", "");
            } else {
                response = parseTransactionResponse(apiResponse);
                transactionId = 0;
            }

            if (response.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                if (response.mCancellationType == null) {
                    response.mCancellationType = TransactionResponse.CancellationType.Void;
                }
                // The condition is true for every int, so the id from the response is always
                // copied, including 0 when the response carried none.
                if (transactionId != 0 || transactionId != -1) {
                    response.mTransactionId = transactionId;
                }
                voidTransaction.setId(transactionId);
                voidTransaction.setComment(comment);
                voidTransaction.setCustomer(transaction.getCustomer());
                voidTransaction.setEmailList(transaction.getEmailList());
                ReceiptTransaction parentTransaction = voidTransaction.getParentTransaction();
                if (parentTransaction != null) {
                    voidTransaction.setReceipt(parentTransaction.getReceipt());
                }

                // The body is parsed again here; if it was empty this throws JSONException and an
                // approved response still ends as GeneralError.
                JSONObject jObject = new JSONObject(apiResponse);
                // When the server reports restocked lines, its list replaces the caller's lists:
                // given lists are cleared and refilled, so the caller's objects are mutated in
                // place.
                if (!jObject.isNull("restock")) {
                    if (restockItemIdList == null) {
                        restockItemIdList = new ArrayList<Long>();
                        restockQuantityList = new ArrayList<>();
                    } else {
                        restockItemIdList.clear();
                        if (restockQuantityList != null) {
                            restockQuantityList.clear();
                        }
                    }
                    JSONArray restockJSONArray = jObject.getJSONArray("restock");
                    for (int i = 0; i < restockJSONArray.length(); i++) {
                        JSONObject restockEntry = restockJSONArray.getJSONObject(i);
                        restockItemIdList.add(restockEntry.getLong("line_item_id"));
                        // If the caller passed an item list but a null quantity list, only ids are
                        // collected and the two lists stop lining up one to one.
                        if (restockQuantityList != null) {
                            restockQuantityList.add(new ItemQuantity(
                                    restockEntry.getDouble("quantity")));
                        }
                    }
                }

                if (!jObject.isNull("tax_amount")) {
                    voidTransaction.setVoidTaxAmount(new Money(
                            jObject.getString("tax_amount")));
                }
                if (!jObject.isNull("sub_total_amount")) {
                    voidTransaction.setVoidSubtotal(new Money(
                            jObject.getString("sub_total_amount")));
                }
                if (!jObject.isNull("tip_amount")) {
                    voidTransaction.setVoidTipAmount(new Money(
                            jObject.getString("tip_amount")));
                }

                voidTransaction.setRestockItemIdList(restockItemIdList);
                voidTransaction.setRestockQuantityList(restockQuantityList);
                ReceiptTransaction receiptTransaction;
                // The server may turn a void into a refund through the cancellation type; then a
                // refund receipt wraps the void and the parent is not marked as voided.
                if (response.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    receiptTransaction = new ReceiptRefundTransaction(voidTransaction);
                    receiptTransaction.setTransactionResponse(response.getResponseCode());
                    response.mTransaction = receiptTransaction;
                } else {
                    transaction.setVoidTransaction(voidTransaction);
                    receiptTransaction = voidTransaction;
                    response.mTransaction = receiptTransaction;
                }
            }
            // Runs for every non-exception outcome, approved or not, so the void object always
            // records the final code even when it is not returned.
            voidTransaction.setTransactionResponse(response.getResponseCode());
            return response;
        } catch (Exception e) {
            // Only the missing-merchant reason is shown to the user; every other exception is just
            // logged.
            boolean showToast = false;
            if (e instanceof NabException) {
                if (((NabException) e).getReason().equals(
                        NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION)) {
                    showToast = true;
                }
            }
            NABLog.e(TAG, e, showToast);

            response = new TransactionResponse();
            response.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return response;
        }
    }

    private TransactionResponse processVoidCreditCard(VoidRequest request) {
        ReceiptTransaction transaction = request.getTransaction();

        String comment = request.getNote();
        boolean ignoreDuplicateTransaction = request.getIgnoreDuplicateTransaction();
        boolean externalNotificationRequired = request.getExternalNotificationRequired();
        boolean restockItem = request.getRestockItem();
        CreditCard creditCard = request.getCreditCard();
        String customerTransactionId = request.getCustomerTransactionId();
        List<Long> restockItemIdList = request.getRestockItemIdList();
        List<ItemQuantity> restockQuantityList = request.getRestockQuantityList();
        ReceiptVoidTransaction voidTransaction = new ReceiptVoidTransaction();
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();
        try {
            JSONObject obj = new JSONObject();
            if (transaction != null) {
                //Add Location data
                mJsonUtil.putLocationIfValid(obj, transaction.getLatitude(),
                        transaction.getLongitude());
            }
            //Add Cancellation data
            obj.put("comment", comment);

            obj.put("transaction_source", appSourceProvider.getAppSource());

            // adding transaction_data with 'ignore_duplicate' flag
            JSONObject transData = new JSONObject();
            // Both keys carry the same flag so either name the server reads gets the value.
            transData.put("ignore_duplicate_transactions",
                    ignoreDuplicateTransaction);
            transData.put("ignore_duplicate",
                    ignoreDuplicateTransaction);

            if (null != creditCard) {
                String swiperSerialNumber = creditCard.getKsn();
                // A card without a KSN still sends the key, as an empty string rather than null.
                if (swiperSerialNumber == null) {
                    swiperSerialNumber = "";
                }
                transData.put("swiper_serial_number",
                        swiperSerialNumber);
                transData.put("reader_serial_number",
                        creditCard.getReaderSerialNumber());

                transData.put("is_external_notification", true);

            }

            obj.put("transaction_data", transData);

            PaymentInfo paymentInfo = preparePaymentInfo(externalNotificationRequired,
                    customerTransactionId);
            addCommonPaymentRequestParam(paymentInfo, obj);

            // This check runs after the request body is built, so any other transaction kind fails
            // here and ends in GeneralError through the catch.
            if (!(transaction instanceof ReceiptCreditCardTransaction)) {
                throw new IllegalArgumentException("Only credit card sales are voidable");
            }

            // A null authorized amount is sent as zero in plain form; it is only used on the CITI
            // path below.
            String authorizedAmount = Money.ZERO.toPlainString();
            if (((ReceiptCreditCardTransaction) transaction).getAuthorizedAmount() != null) {
                authorizedAmount = ((ReceiptCreditCardTransaction) transaction)
                        .getAuthorizedAmount().toPlainString();
            }

            obj.put("request_id", request.getRequestId());

            voidTransaction.setParentTransaction(
                    (ReceiptCreditCardTransaction) transaction);

            if (creditCard != null) {
                JSONObject cardData = new JSONObject();

                cardData.put("magnetic_stripe_data",
                        creditCard.getEncryptedTrack());
                cardData.put("epb", creditCard.getEncryptedPinBlock());
                cardData.put("pin_key", creditCard.getPinKey());

                // A card given for the void is always described as swiped on the EBT network,
                // whatever the original sale used.
                cardData.put("input_type", InputType.SWIPED);
                cardData.put("credit_card_network",
                        CreditCardNetwork.EBT.getLabel());

                cardData.put("device", creditCard.getReaderBrand());

                obj.put("credit_card", cardData);

            }

            if (restockItem) {
                addStockOrRestockJSONData(transaction.getReceipt(), obj, true,
                        restockItemIdList, restockQuantityList);
            }

            String url = Vault.getStoreFrontUri() + Vault.getCreditCardSaleCancelUrl()
                    .replace("{mea_pk}", getMerchantNabPk())
                    .replace("{pk}", Long.toString(transaction.getId()));
            Verb verb = Verb.Post;
            // CITI sales use a different endpoint and verb (PUT) and need the sale id and amount
            // in the body in place of the id in the path.
            if (((ReceiptCreditCardTransaction) transaction).getCreditCardNetwork() != null
                    && ((ReceiptCreditCardTransaction) transaction).getCreditCardNetwork()
                    == CreditCardNetwork.CITI) {
                obj.put("card_sale_id", transaction.getId());
                obj.put("amount", authorizedAmount);
                url = Vault.getStoreFrontUri() + Vault.getCitiSaleUrl().replace("{account}",
                        Long.toString(loginApi.getLoggedInMerchantNabPk()));
                verb = Verb.Put;
            }

            String apiResponse = connectionService.send(url, verb, obj.toString(),
                    mGeneralApi.isTestDrive());

            int transactionId;
            if (!TextUtils.isEmpty(apiResponse)) {
                JSONObject jsonObject = new JSONObject(apiResponse);
                if (!jsonObject.isNull("error_type")
                        || !jsonObject.optString("error_message", "").isEmpty()) {
                    return parseTransactionResponse(apiResponse);
                }
                // The new id comes from entity.id when present, otherwise from entity_id,
                // otherwise 0.
                if (jsonObject.isNull("entity")
                        || jsonObject.getJSONObject("entity").isNull(
                        "id")) {
                    if (!jsonObject.isNull("entity_id")) {
                        transactionId = jsonObject.getInt("entity_id");
                    } else {
                        transactionId = 0;
                    }
                } else {
                    transactionId = jsonObject.getJSONObject("entity")
                            .getInt("id");
                }

                if (!jsonObject.isNull("entity")) {
                    JSONObject respondedTransaction = jsonObject.getJSONObject(
                            "entity");
                    // tax_amount and sub_total_amount are read with getString, so an entity
                    // missing either throws and the whole void reports GeneralError.
                    voidTransaction.setDate(getDateTime(respondedTransaction.toString()));
                    voidTransaction.setVoidTaxAmount(new Money(
                            respondedTransaction.getString("tax_amount")));
                    voidTransaction.setVoidSubtotal(new Money(
                            respondedTransaction.getString("sub_total_amount")));
                    if (!respondedTransaction.isNull("tip_amount")) {
                        voidTransaction.setVoidTipAmount(new Money(
                                respondedTransaction.getString("tip_amount")));
                    }

                    if (!respondedTransaction.isNull("is_reversal")) {
                        voidTransaction.setIsReversal(
                                respondedTransaction.getBoolean("is_reversal"));
                    }
                }
            } else {
                transactionId = 0;
            }

            // Unlike the ACH path, the response code is always parsed from the raw body, even
            // after it was read above.
            TransactionResponse response = parseTransactionResponse(apiResponse);
            if (response.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                if (response.mCancellationType == null) {
                    response.mCancellationType = TransactionResponse.CancellationType.Void;
                }
                voidTransaction.setId(transactionId);
                voidTransaction.setComment(comment);
                voidTransaction.setCustomer(transaction.getCustomer());
                voidTransaction.setEmailList(transaction.getEmailList());
                if (voidTransaction.getParentTransaction() != null) {
                    voidTransaction.setReceipt(
                            voidTransaction.getParentTransaction().getReceipt());
                }

                JSONObject jObject = new JSONObject(apiResponse);
                if (!jObject.isNull("restock")) {
                    // An empty caller list is swapped for new lists instead of being cleared, so
                    // the caller's empty list is left untouched.
                    if (restockItemIdList == null || restockItemIdList.isEmpty()) {
                        restockItemIdList = new ArrayList<Long>();
                        restockQuantityList = new ArrayList<>();
                    } else {
                        restockItemIdList.clear();
                        if (restockQuantityList != null) {
                            restockQuantityList.clear();
                        }
                    }
                    JSONArray restockJSONArray = jObject.getJSONArray("restock");
                    for (int i = 0; i < restockJSONArray.length(); i++) {
                        JSONObject restockEntry = restockJSONArray.getJSONObject(i);
                        restockItemIdList.add(restockEntry.getLong("line_item_id"));
                        if (restockQuantityList != null) {
                            restockQuantityList.add(new ItemQuantity(
                                    restockEntry.getDouble("quantity")));
                        }
                    }
                }

                // A top-level tip_amount overrides the one read from the entity.
                if (!jObject.isNull("tip_amount")) {
                    voidTransaction.setVoidTipAmount(new Money(
                            jObject.getString("tip_amount")));
                }

                voidTransaction.setRestockItemIdList(restockItemIdList);
                voidTransaction.setRestockQuantityList(restockQuantityList);
                ReceiptTransaction receiptTransaction;
                if (response.mCancellationType == TransactionResponse.CancellationType.Refund) {
                    receiptTransaction = new ReceiptRefundTransaction(voidTransaction);
                    receiptTransaction.setTransactionResponse(response.getResponseCode());
                    response.mTransaction = receiptTransaction;
                } else {
                    ((ReceiptCreditCardTransaction) transaction).setVoidTransaction(voidTransaction);
                    receiptTransaction = voidTransaction;
                    response.mTransaction = receiptTransaction;
                }
            }
            voidTransaction.setTransactionResponse(response.getResponseCode());
            return response;
        } catch (Exception e) {
            boolean showToast = false;
            if (e instanceof NabException) {
                if (((NabException) e).getReason().equals(
                        NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION)) {
                    showToast = true;
                }
            }
            NABLog.e(TAG, e, showToast);

            TransactionResponse response = new TransactionResponse();
            response.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return response;
        }
    }

    private void putLinkedCustomerIfAvailable(PaymentRequest paymentRequest, JSONObject jsonObject)
            throws JSONException {
        DbCustomer customer = paymentRequest.getCustomer();
        if (null != customer) {
            // A positive pa id wins; otherwise the merchant's own customer id is sent, which may
            // be a customer with no pa record.
            if (customer.payAnywhereId > 0) {
                jsonObject.put("pa_customer_id", customer.payAnywhereId);
            } else {
                jsonObject.put("customer_id", customer.getMerchantCustomerId());
            }
        }
    }

    private void setTransactionLocationData(ReceiptTransaction transaction) {
        Location location = locationProvider.currentLocation();

        if (null != location) {
            // Converting through a string yields the same double; the values only move to the
            // transaction when a location is known.
            transaction.setLatitude(Double.parseDouble(Double.toString(location.getLatitude())));
            transaction.setLongitude(Double.parseDouble(Double.toString(location.getLongitude())));
        }
    }

    private boolean shouldAddCDForPreAuth(Receipt receipt) {
        // Cash discount goes on a pre-auth only for receipts with a service fee that are not
        // custom pre-auths and not on cd version 4.
        return mSettingsApi.getCashDiscountEnabled()
                && receipt.isServiceFeeExist()
                && !receipt.isCustomPreAuth()
                && receipt.getCdVersion() != 4;
    }

    private boolean shouldRetryTransactionType(TransactionType type) {
        // Only card sales and cash count for retry; every other type returns false.
        return type == TransactionType.CC_SALE || type == TransactionType.CASH;
    }

    private void updateSignatureInDB(ReceiptCCSaleAndPreAuthTransactionBase transaction,
            long dbSignatureId)
            throws SQLException {
        String uri = "nab://" + transaction.getId();
        DbMultimediaItem signatureItem = new DbMultimediaItem(uri);
        signatureItem.setNabPk(dbSignatureId);
        transaction.setSignatureImageId(dbSignatureId);
        mGeneralApi.getDbHelper().getMultimediaItemDao()
                .createOrUpdate(signatureItem);

        // Set again after the save so the transaction holds whatever pk the stored item ends with.
        transaction.setSignatureImageId(signatureItem.getNabPk());
    }

    @VisibleForTesting
    public void addBRICCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        parentJson.put("device", CCDataDeviceType.BRIC);
        PaymentInfo paymentInfo = paymentRequest.getPaymentInfo();
        if (paymentInfo != null) {
            parentJson.put("bric", paymentInfo.getPaymentBRIC());
        }
        parentJson.put("input_type", InputType.BRIC);
    }

    @VisibleForTesting
    public void addBarcodeCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        parentJson.put("input_type", InputType.BARCODE);
        CreditCard creditCard = paymentRequest.getCreditCard();
        if (creditCard != null) {
            parentJson.put("barcode", creditCard.getBarcode());
            parentJson.put("device", creditCard.getTransactionDevice());
        }
    }

    @VisibleForTesting
    public void addCloseTabDataIntoJSON(JSONObject parentJson) throws JSONException {
        parentJson.put("device", CCDataDeviceType.TICKET_CLOSE);
    }

    @VisibleForTesting
    public void addCommonCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        CreditCard creditCard = paymentRequest.getCreditCard();
        if (creditCard != null) {
            if (creditCard.isEncryptedTrackExist()) {
                parentJson.put("magnetic_stripe_data", creditCard.getEncryptedTrack());
            }
            // Debit data is added before last4 and device, and only when the card is flagged as
            // debit.
            if (creditCard.getIsDebit()) {
                addDebitCardDataIntoJSON(paymentRequest, parentJson);
            }
            parentJson.put("last4", creditCard.getLastFour());
            if (creditCard.isReaderBrandSet()) {
                parentJson.put("device", creditCard.getReaderBrand().toString());
            }
            // Expiry is sent for magnetic swipes through the swiped helper and taken as is for EMV
            // or contactless; other inputs send none.
            if (creditCard.isExpirationDateExist()) {
                if (creditCard.isMagSwipe()) {
                    addSwipedExpiryDateDataIntoJSON(paymentRequest, parentJson);
                } else if (creditCard.isEmvOrContactless()) {
                    parentJson.put("expiration_date", creditCard.getExpirationDate());
                }
            }
        }
    }

    @VisibleForTesting
    public void addContactlessCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        CreditCard creditCard = paymentRequest.getCreditCard();
        if (creditCard != null) {
            parentJson.put("input_type", creditCard.getInputType());
            if (creditCard.isICCDataExist()) {
                parentJson.put("icc_data", creditCard.getIccData());
            }
            if (creditCard.isCardHolderNameExist()) {
                parentJson.put("name_on_card", creditCard.getRawName());
            }
            if (creditCard.isCreditCardNetworkDetected()) {
                parentJson.put("credit_card_network",
                        creditCard.getCreditCardNetwork().getLabel());
            }
            if (isValidPaymentInputChannel(creditCard.getPaymentInputChannel())) {
                parentJson.put("channel", creditCard.getPaymentInputChannel());
            }
        }
        // Common fields go after the contactless ones, so a device key set earlier is replaced
        // when the reader brand is set.
        addCommonCardDataIntoJSON(paymentRequest, parentJson);
    }

    @VisibleForTesting
    public void addDebitCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        CreditCard creditCard = paymentRequest.getCreditCard();
        if (creditCard != null) {
            if (creditCard.isContainsPinData()) {
                parentJson.put("epb", creditCard.getEncryptedPinBlock());
                parentJson.put("pin_key", creditCard.getPinKey());
            }
            if (creditCard.getIsDebit()) {
                parentJson.put("is_debit", true);
            }
        }
    }

    @VisibleForTesting
    public void addEBTCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        parentJson.put("credit_card_network", CreditCardNetwork.EBT.getLabel());
        // Food is checked before cash, so a request flagged as both is sent as a food sale; one
        // flagged as neither gets no ebt_type.
        if (paymentRequest.isEBTFoodSale()) {
            parentJson.put("ebt_type", TransactionType.CC_EBT_SNAP_FOOD.getLabel());
        } else if (paymentRequest.isEBTCashSale()) {
            parentJson.put("ebt_type", TransactionType.CC_EBT_SNAP_CASH.getLabel());
        }
    }

    @VisibleForTesting
    public void addEmvCardDataIntoJSON(PaymentRequest paymentRequest, JSONObject parentJson)
            throws JSONException {
        parentJson.put("input_type", InputType.EMV);
        CreditCard creditCard = paymentRequest.getCreditCard();
        if (creditCard != null) {
            if (creditCard.isICCDataExist()) {
                parentJson.put("icc_data", creditCard.getIccData());
            }
            if (creditCard.isCardHolderNameExist()) {
                parentJson.put("name_on_card", creditCard.getRawName());
            }
            if (creditCard.isCreditCardNetworkDetected()) {
                parentJson.put("credit_card_network",
                        creditCard.getCreditCardNetwork().getLabel());
            }
        }
        // Added after the EMV fields so the shared card data can override keys such as device.
        addCommonCardDataIntoJSON(paymentRequest, parentJson);
    }
}
