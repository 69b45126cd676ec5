package com.jalrorex.api.helpers;
import android.content.Context;
import android.text.TextUtils;
import com.jalrorex.api.ConnectionServiceUtil;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Response;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.connection.interfaces.IConnectionLegacy;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptItemKt;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.ReceiptVoidTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.model.TransactionSettings;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.common.InvalidIccDataException;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.data.loyalty.LoyaltyProgram;
import com.jalrorex.domain.common.AppBusinessTheme;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.device.FeaturesApi;
import com.jalrorex.domain.payments.TransactionType;
import com.jalrorex.domain.util.VersionUtil;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final Context mContext;
    private final GeneralApi mGeneralApi;
    private final LoginApi loginApi;
    private final SettingsApi mSettingsApi;
    private final FeaturesApi mFeatureApi;
    private final AppSourceProvider appSourceProvider;
    private final JsonUtil mJsonUtil;
    private final Moshi mMoshi;
    private final ConnectionServiceFactory connectionFactory;
    private final ConnectionServiceUtil connectionServiceUtil;
    private final LocationProvider locationProvider;
    private final ConnectivityVerifier connectivityVerifier;
    private final InventoryApi inventoryApi;
    private final LoyaltyProgram loyaltyProgram;


    private final int CD_VERSION_4 = 4;
    private final static String SALE_ITEM_CHANGED = "SaleItemChanged";
    private final static String DISCOUNT = "Discount";
    private final static String NO_ENTITY = "EntityNotFound";
    private final static String OUT_OF_STOCK = "InvalidStock";

    private static final String TRANS_CELL = "cellular";
    private static final String TRANS_WIFI = "wifi";

    private static final int CHANNEL_MIN_VALUE = 0;
    private static final int CHANNEL_MAX_VALUE = 34;
    private static final String BATCH_TIPS_APPROVED = "APR";

    public SaleHelper(
            Context context,
            GeneralApi generalApi,
            LoginApi loginApi,
            SettingsApi settingsApi,
            FeaturesApi featuresApi,
            AppSourceProvider appSourceProvider,
            ConnectionServiceFactory connectionFactory,
            ConnectionServiceUtil connectionServiceUtil,
            JsonUtil jsonUtil,
            Moshi moshi,
            LocationProvider locationProvider,
            ConnectivityVerifier connectivityVerifier,
            InventoryApi inventoryApi,
            LoyaltyProgram loyaltyProgram
    ) {
        mContext = context;
        mGeneralApi = generalApi;
        this.loginApi = loginApi;
        mSettingsApi = settingsApi;
        mFeatureApi = featuresApi;
        this.appSourceProvider = appSourceProvider;
        mJsonUtil = jsonUtil;
        mMoshi = moshi;
        this.connectionFactory = connectionFactory;
        this.connectionServiceUtil = connectionServiceUtil;
        this.locationProvider = locationProvider;
        this.connectivityVerifier = connectivityVerifier;
        this.inventoryApi = inventoryApi;
        this.loyaltyProgram = loyaltyProgram;
    }

    private Receipt createReceiptItemFromCartItem(SaleTransactionItem inSaleTransactionItem,
                                                  Receipt outReceipt, boolean isServiceFeeApplied) {
        ItemQuantity quantity = inSaleTransactionItem.getQuantity();
        if (quantity.compareTo(ItemQuantity.ZERO) > 0) {

            SaleTransactionItem originalItem = inSaleTransactionItem;
            SaleTransactionItem saleTransactionItem = inSaleTransactionItem; // replaced below for manual items

            if (originalItem.getNabPk() < 1L) {
                SaleTransactionItem manualItem = inventoryApi.newManualItem(
                        originalItem.getName(),
                        originalItem.getPrice(),
                        originalItem.isTaxable(),
                        null,
                        originalItem.getCategory(),
                        false,
                        originalItem.getQuantity(),
                        originalItem.isFavorite(),
                        originalItem.isGC());

                SaleTransactionItem newSaleTransactionItem = new SaleTransactionItem(originalItem);

                saleTransactionItem = new SaleTransactionItem(manualItem, newSaleTransactionItem.getQuantity());

                //copy express modifier data from the original item line added using express modifier
                saleTransactionItem.setExpressModifierName(newSaleTransactionItem.getExpressModifierName());
                saleTransactionItem.setExpressModifierPrice(newSaleTransactionItem.getExpressModifierPrice());
                saleTransactionItem.setExpressModifierAdjustedPrice(newSaleTransactionItem.getExpressModifierAdjustedPrice());
                saleTransactionItem.setExpressModifierServiceFee(newSaleTransactionItem.getExpressModifierServiceFee());

                saleTransactionItem.setDiscountAmount(newSaleTransactionItem.getDiscountAmount());
                saleTransactionItem.setAppliedDiscountAmount(newSaleTransactionItem.getAppliedDiscountAmount());
                saleTransactionItem.setAppliedDiscountAmountWoServiceFee(newSaleTransactionItem.getAppliedDiscountAmountWoServiceFee());
                saleTransactionItem.setDiscountPercent(newSaleTransactionItem.getDiscountPercent());
                saleTransactionItem.setIsDiscountPercent(newSaleTransactionItem.getIsDiscountPercent());

                saleTransactionItem.setServiceFeeAmount(newSaleTransactionItem.getServiceFeeAmount());
                saleTransactionItem.setIsServiceFeeAdded(isServiceFeeApplied);

                saleTransactionItem.setSubtotalAmount(newSaleTransactionItem.getSubtotalAmount());

                saleTransactionItem.setTaxAmount(newSaleTransactionItem.getTaxAmount());
                saleTransactionItem.setTaxRate(newSaleTransactionItem.getTaxRate());

                saleTransactionItem.setTotalAmount(newSaleTransactionItem.getTotalAmount());
                saleTransactionItem.setPriceTotalAmount(newSaleTransactionItem.getPriceTotalAmount());

                // if it has a valid open ticket, add a line item to the ticket
                if (outReceipt.isTicketTabNameExists() && manualItem != null) {
                    saleTransactionItem.setNabPk(inventoryApi.createLineItem(manualItem));
                }
            }

            ReceiptItem receiptItem = ReceiptItemKt.toReceiptItem(saleTransactionItem);
            outReceipt.addReceiptItem(receiptItem);
        }

        return outReceipt;
    }

    private void addCommonPaymentRequestParam(final PaymentInfo inPaymentInfo, JSONObject outRequestParam) {
        if (inPaymentInfo != null && outRequestParam != null) {
            try {
                if (inPaymentInfo.isExternalNotificationRequired()) {
                    outRequestParam.put("is_external_notification", inPaymentInfo.isExternalNotificationRequired());
                }

                if (!TextUtils.isEmpty(inPaymentInfo.getCustomerTransactionId()) || !TextUtils.isEmpty(inPaymentInfo.getInvoiceNumber())) {
                    JSONObject transactionExtrasObj = new JSONObject();

                    if (!TextUtils.isEmpty(inPaymentInfo.getCustomerTransactionId())) {
                        transactionExtrasObj.put("customer_transaction_id", inPaymentInfo.getCustomerTransactionId());
                    }

                    if (!TextUtils.isEmpty(inPaymentInfo.getInvoiceNumber())) {
                        transactionExtrasObj.put("invoice", inPaymentInfo.getInvoiceNumber());
                    }

                    outRequestParam.put("extra", transactionExtrasObj);
                }

                if (!TextUtils.isEmpty(inPaymentInfo.getPushId())) {
                    outRequestParam.put("push_id", inPaymentInfo.getPushId());
                }

            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
    }

    private JSONObject generateCreditCardTransactionJson(PaymentRequest paymentRequest, ReceiptCCSaleAndPreAuthTransactionBase creditCardReceiptTransactionBase) throws JSONException {
        JSONObject creditCardTransactionObject = new JSONObject();

        CreditCard creditCard = paymentRequest.getCreditCard();
        String formatId = (creditCard != null) ? creditCard.getFormatId() : "";

        if ((paymentRequest.getTicketTab() != null) && paymentRequest.getTicketTab().isCreateTicket()) {
            creditCardTransactionObject.put("create_open_ticket", true);
        }

        creditCardTransactionObject.put("auth_code", "");

        PaymentInfo paymentInfo = paymentRequest.getPaymentInfo();

        if (paymentInfo != null) {
            creditCardTransactionObject.put("comment", paymentInfo.getNote());
            creditCardTransactionObject.put("ignore_duplicate_transactions",
                    paymentInfo.isIgnoreDuplicateTrans());
            creditCardTransactionObject.put("ignore_duplicate",
                    paymentInfo.isIgnoreDuplicateTrans());
        }

        // Ticket tabs are sent with a zero amount.
        if (paymentRequest.getTicketTab() != null && paymentRequest.getTicketTab().isTicketTab()) {
            creditCardTransactionObject.put("amount", new Money().toPlainString());
        } else {
            Money transactionAmount = (paymentRequest.getChargeAmount() != null) ?
                    paymentRequest.getChargeAmount() : new Money();

            creditCardTransactionObject.put("amount", transactionAmount.toPlainString());
        }

        if (paymentRequest.getTipAmount() != null) {
            creditCardTransactionObject.put("tip_amount", paymentRequest.getTipAmount().toPlainString());
        }

        creditCardTransactionObject.put("app_name", mGeneralApi.getAppBrand().toString().toLowerCase());
        creditCardTransactionObject.put("app_version", VersionUtil.getAppVersion());
        creditCardTransactionObject.put("transaction_source", appSourceProvider.getAppSource());


        if (creditCard != null && !creditCard.isBarcode()) {
            try {
                assertCreditCardValid(creditCard);
            } catch (InvalidIccDataException e) {
                HashMap<String, String> extraData = new HashMap<>();
                extraData.put("ksnEmpty", e.getKsnEmpty() ? "yes" : "no");
                extraData.put("iccDataMissing", e.getIccDataDoesNotExist() ? "yes" : "no");
                extraData.put("iccDataLengthNotEven", e.getIccDataLengthNotEven() ? "yes" : "no");
                extraData.put("encryptionApplied", e.getEncryptionApplied() ? "yes" : "no");

                NABLog.e(TAG, "ICC data is invalid", e, true, extraData);
            }

            String ksn = creditCard.getKsn();
            creditCardTransactionObject.put("swiper_serial_number",
                    (null != ksn) ? ksn : "");
            creditCardTransactionObject.put("reader_serial_number",
                    creditCard.getReaderSerialNumber());
            creditCardTransactionObject.put("swipe_data_format_id", formatId);
            creditCardTransactionObject.put("zip_code",
                    creditCard.getZip());
            creditCardTransactionObject.put("street_numeral",
                    creditCard.getBillingStreet());
        }

        if (paymentRequest.isEBTCashSale()) {
            creditCardTransactionObject.put("cash_back", "0.00");
        }

        if (paymentRequest.isInstantFunding()) {
            creditCardTransactionObject.put("instant_fund", paymentRequest.isInstantFunding());
        }

        addCommonPaymentRequestParam(paymentInfo, creditCardTransactionObject);

        if (null != paymentRequest.getCreditCard()) {
            creditCardTransactionObject.put("is_batch_message", paymentRequest.getCreditCard().isContactless());
        }

        creditCardTransactionObject.put("tax_info", mJsonUtil.putTaxBreakdownIfValid());
        mJsonUtil.putLocationIfValid(creditCardTransactionObject,
                creditCardReceiptTransactionBase.getLatitude(),
                creditCardReceiptTransactionBase.getLongitude());

        String networkType = Validator.getConnectedNetworkType(mContext);
        if (!TextUtils.isEmpty(networkType)) {
            final String transmissionType =
                    KoinJavaComponent.<DeviceCapabilitiesProvider>get(DeviceCapabilitiesProvider.class).isSmartTerminal() ? networkType : TRANS_WIFI;
            creditCardTransactionObject.put("transmission_type",
                    transmissionType);
        }

        if (paymentRequest.getTransactionType() == TransactionType.PREAUTH
                && mSettingsApi.getAppBusinessTheme() == AppBusinessTheme.QSR) {
            creditCardTransactionObject.put("is_qsr", true);
        }

        return creditCardTransactionObject;
    }

    private void addStockOrRestockJSONData(final Receipt outReceipt, final JSONObject outRequestParam,
                                           final boolean isRestockRequired,
                                           List<Long> inRestockItemIdList,
                                           List<ItemQuantity> inRestockQuantityList) {
        try {
            JSONArray stockArray = new JSONArray();

            // Without a given list, every stock item of the receipt is used
            if (inRestockItemIdList == null || inRestockItemIdList.isEmpty()) {
                inRestockItemIdList = new ArrayList<>();
                inRestockQuantityList = new ArrayList<>();

                List<ReceiptItem> receiptItemList = outReceipt.getReceiptItems();

                if (receiptItemList != null && !receiptItemList.isEmpty()) {

                    for (ReceiptItem receiptItem : receiptItemList) {
                        if (inventoryApi.isStockItem(receiptItem)) {
                            inRestockItemIdList.add(receiptItem.getId());
                            inRestockQuantityList.add(receiptItem.getQuantity());
                        }
                    }
                }
            }

            if (!inRestockItemIdList.isEmpty()) {
                for (int i = 0; i < inRestockItemIdList.size(); i++) {
                    JSONObject stockItem = new JSONObject();

                    stockItem.put("line_item_id", inRestockItemIdList.get(i));
                    stockItem.put("quantity", inRestockQuantityList.get(i).toDouble());
                    stockArray.put(stockItem);
                }
            }

            if (isRestockRequired) {
                outRequestParam.put("restock", stockArray);
            } else {
                outRequestParam.put("stock", stockArray);
            }

        } catch (JSONException e) {
            NABLog.e(TAG, e);
        }
    }

    private JSONObject getSalesTransReceiptAndCashSalesJSON(JSONObject finalDataJSON, JSONObject cashSaleJSON) {
        JSONObject receiptAndCashJSON = new JSONObject();

        try {
            receiptAndCashJSON.put("receipt", finalDataJSON);
            receiptAndCashJSON.put("cash", cashSaleJSON);
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return receiptAndCashJSON;
    }

    private String getMerchantNabPk() throws NabException {
        if (loginApi.getCurrentMerchant() != null) {
            return Long.toString(loginApi.getCurrentMerchant().getNabPk());
        } else {
            throw new NabException(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
        }
    }

    private ReceiptResponse parseReceiptUpdateResponse(final Receipt inOutReceipt,
                                                       final String inReceiptSaveResponseText,
                                                       final ReceiptResponse inReceiptResponse) {
        try {
            if (!Validator.isEmpty(inReceiptSaveResponseText)) {
                JSONObject responseObj = new JSONObject(inReceiptSaveResponseText);

                if (!responseObj.isNull("id")) {
                    final long receiptTransID = responseObj.getLong("id");
                    inOutReceipt.setId(receiptTransID);
                } else if (!responseObj.isNull("error_type")) {

                    inReceiptResponse.setReceipt(null);
                    final String errorType = responseObj.getString("error_type");
                    final String errorMessage = responseObj.isNull("error_message") ?
                            "" :
                            responseObj.getString("error_message");
                    final String customErrorMessage = (!TextUtils.isEmpty(errorMessage)) ?
                            errorType + errorMessage :
                            errorType;

                    inReceiptResponse.setErrorMessage(customErrorMessage);
                } else if (!responseObj.isNull("error_message")) {
                    inReceiptResponse.setReceipt(null);
                    inReceiptResponse.setErrorMessage(responseObj.getString("error_message"));
                }
            }
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }

        return inReceiptResponse;
    }

    private TransactionSettings getSettings(String settingsJsonStr) throws Exception {
        JsonAdapter<TransactionSettings> settingsAdapter = mMoshi.adapter(TransactionSettings.class);
        return settingsAdapter.fromJson(settingsJsonStr);
    }

    private TransactionResponse processTransaction(final Receipt inOutReceipt,
                                                   final CreditCard inCreditCard,
                                                   final Money inChargeAmount,
                                                   final Money inTipAmount,
                                                   final String inCustomerNote,
                                                   final boolean inIgnoreDuplicateTransaction,
                                                   final boolean inSendExternalNotification,
                                                   final boolean isEBTCashSale,
                                                   final boolean isInstantFunding,
                                                   final String readerSerialNumber,
                                                   final TransactionType transactionType,
                                                   final RecurringPayment recurringPayment,
                                                   final String pushId,
                                                   TicketTab ticketTab,
                                                   PaymentInfo paymentInfo,
                                                   final long sourceTicketId,
                                                   final String appVersion,
                                                   final Customer customer) throws NabException {
        return processTransaction(inOutReceipt, inCreditCard, inChargeAmount, inTipAmount,
                inCustomerNote, inIgnoreDuplicateTransaction, inSendExternalNotification,
                isEBTCashSale, isInstantFunding, readerSerialNumber, transactionType,
                recurringPayment, pushId, ticketTab, paymentInfo, sourceTicketId, appVersion, false,
                customer);
    }

    private boolean isPreauthReceiptUpdateRequired(Receipt preAuthReceiptTrans,
                                                   ReceiptPreAuthTransaction preAuthTransaction,
                                                   Money chargeAmount,
                                                   List<Long> restockItemList) {
        boolean isUpdateRequired = false;

        try {
            if (preAuthReceiptTrans != null && preAuthTransaction != null) {

                if (isCustomAmountPreAuth(preAuthReceiptTrans, chargeAmount, restockItemList)) {
                    isUpdateRequired = true;
                } else if (isItemizedPreAuth(preAuthReceiptTrans, chargeAmount, restockItemList)) {
                    isUpdateRequired = true;
                }
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }

        return isUpdateRequired;
    }

    private boolean isItemizedPreAuth(Receipt preAuthReceiptTrans, Money chargeAmount, List<Long> restockItemList) {
        boolean isItemizedPreAuth = false;

        if (preAuthReceiptTrans != null && restockItemList != null) {

            if ((preAuthReceiptTrans.getReceiptItems().size() != restockItemList.size()) ||
                    (!preAuthReceiptTrans.getReceiptTotal().toBigDecimal().equals(chargeAmount.toBigDecimal()))) {
                isItemizedPreAuth = true;
            }
        }

        return isItemizedPreAuth;
    }

    private TransactionResponse processSignatureResponse(Response signatureResponse, ReceiptCCSaleAndPreAuthTransactionBase receiptCCSaleAndPreAuthTransactionBase) throws Exception {
        TransactionResponse transactionResponse = new TransactionResponse();
        if (signatureResponse.isValidResponse()) {
            signatureResponse.generateResponseJSONFromResponseText();
            if (signatureResponse.responseJSON != null) {
                if (!signatureResponse.responseJSON.isNull("signature_image_id")) {
                    mGeneralApi.clearMappedUserActions();
                    //update signature id in the transaction table
                    updateSignatureInDB(receiptCCSaleAndPreAuthTransactionBase,
                            signatureResponse.responseJSON.getLong("signature_image_id"));
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                }
            }
        } else {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }
        return transactionResponse;
    }

    private PaymentInfo preparePaymentInfo(final boolean addExternalNotification,
                                           final String customerTransactionId) {
        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setExternalNotificationRequired(addExternalNotification);
        paymentInfo.setCustomerTransactionId(customerTransactionId);
        paymentInfo.setInvoiceNumber(null);

        return paymentInfo;
    }

    private TransactionResponse processPreAuthVoid(final VoidRequest voidRequest) {
        TransactionResponse mTransactionResponse;

        long transactionID = 0;

        ReceiptTransaction receiptTransaction = voidRequest.getTransaction();
        String comment = voidRequest.getNote();
        boolean addExternalNotification = voidRequest.getExternalNotificationRequired();
        String customerTransactionId = voidRequest.getCustomerTransactionId();

        List<Long> restockItemIdList = voidRequest.getRestockItemIdList();
        List<ItemQuantity> restockQuantityList = voidRequest.getRestockQuantityList();

        ReceiptVoidTransaction voidReceiptTransaction = new ReceiptVoidTransaction();

        String responseText;
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();

        try {
            JSONObject requestParams = new JSONObject();
            if (receiptTransaction != null) {
                mJsonUtil.putLocationIfValid(requestParams, receiptTransaction.getLatitude(), receiptTransaction.getLongitude());
            }
            requestParams.put("comment", comment);
            requestParams.put("transaction_source", appSourceProvider.getAppSource());

            final PaymentInfo paymentInfo = preparePaymentInfo(addExternalNotification, customerTransactionId);

            //add external notification, customer transaction ID and invoice number.
            addCommonPaymentRequestParam(paymentInfo, requestParams);

            //do as normal void
            if (receiptTransaction instanceof ReceiptPreAuthTransaction) {

                requestParams.put("request_id", voidRequest.getRequestId());

                voidReceiptTransaction.setParentTransaction(receiptTransaction);

                String postURL = Vault.getStoreFrontUri();

                postURL += Vault.getPreauthVoidUrl().replace("{mea_pk}", getMerchantNabPk())
                        .replace("{pk}", Long.toString(receiptTransaction.getId()));

                responseText = connectionService.send(postURL, Verb.Post, requestParams.toString(), mGeneralApi.isTestDrive());

                if (!TextUtils.isEmpty(responseText)) {
                    JSONObject responseJSON = new JSONObject(responseText);
                    if (responseJSON.isNull("error_type")) {
                        if (!responseJSON.isNull("entity") &&
                                !responseJSON.getJSONObject("entity").isNull("id")) {
                            transactionID = responseJSON.getJSONObject("entity").getInt("id");
                        } else if (!responseJSON.isNull("entity_id")) {
                            transactionID = responseJSON.getInt("entity_id");
                        }

                        if (!responseJSON.isNull("entity")) {
                            JSONObject entityJSON = responseJSON.getJSONObject("entity");
                            if (!entityJSON.isNull("created_date")) {
                                Date date = getCreatedDate(entityJSON.toString());
                                voidReceiptTransaction.setDate(date);
                            }
                            if (!entityJSON.isNull("id")) {
                                voidReceiptTransaction.setId(entityJSON.getLong("id"));
                            }
                            ((ReceiptPreAuthTransaction) receiptTransaction).setIsCancelled(true);
                        }
                    }
                }

                mTransactionResponse = parseTransactionResponse(responseText);

                if (mTransactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {

                    if (mTransactionResponse.mCancellationType == null) {
                        mTransactionResponse.mCancellationType = TransactionResponse.CancellationType.Void;
                    }

                    voidReceiptTransaction.setId(transactionID);

                    voidReceiptTransaction.setComment(comment);
                    voidReceiptTransaction.setCustomer(receiptTransaction.getCustomer());
                    voidReceiptTransaction.setEmailList(receiptTransaction.getEmailList());

                    if (voidReceiptTransaction.getParentTransaction() != null) {
                        voidReceiptTransaction.setReceipt(voidReceiptTransaction.getParentTransaction().getReceipt());
                    }

                    JSONObject jsonObj = new JSONObject(responseText);

                    if (!jsonObj.isNull("restock")) {

                        if (restockItemIdList == null || restockItemIdList.isEmpty()) {
                            restockItemIdList = new ArrayList<>();
                            restockQuantityList = new ArrayList<>();
                        } else {
                            restockItemIdList.clear();
                            if (restockQuantityList != null) {
                                restockQuantityList.clear();
                            }
                        }

                        JSONArray array = jsonObj.getJSONArray("restock");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.getJSONObject(i);
                            restockItemIdList.add(object.getLong("line_item_id"));
                            if (restockQuantityList != null) {
                                restockQuantityList.add(new ItemQuantity(object.getDouble("quantity")));
                            }
                        }
                    }

                    if (!jsonObj.isNull("tip_amount")) {
                        final Money voidTipAmount = new Money(jsonObj.getString("tip_amount"));
                        voidReceiptTransaction.setVoidTipAmount(voidTipAmount);
                    }

                    voidReceiptTransaction.setRestockItemIdList(restockItemIdList);
                    voidReceiptTransaction.setRestockQuantityList(restockQuantityList);

                    ((ReceiptPreAuthTransaction) receiptTransaction).voidTransaction = voidReceiptTransaction;
                    mTransactionResponse.mTransaction = voidReceiptTransaction;
                }

            } else {
                throw new IllegalArgumentException("Only credit card sales are voidable");
            }

        } catch (Exception e) {
            boolean shouldSkipCrashlytics = (
                    e instanceof NabException &&
                            ((NabException) e).getReason()
                                    .equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION)
            );
            NABLog.e(TAG, e, shouldSkipCrashlytics);
            mTransactionResponse = new TransactionResponse();
            mTransactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }

        if (mTransactionResponse.getTransaction() == null) {
            mTransactionResponse.mTransaction = receiptTransaction;
        }

        return mTransactionResponse;
    }
}
