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
import saleservice.OfflineCashSaleOperations;
import saleservice.OfflineCreditSaleOperations;
import saleservice.OfflineSaleOperations;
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
import android.location.Location;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.model.AchTransaction;
import com.jalrorex.api.model.DbCustomer;
import com.jalrorex.api.model.DbMultimediaItem;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptRefundTransaction;
import com.jalrorex.domain.payments.CCDataDeviceType;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;
import java.sql.SQLException;
import android.graphics.Bitmap;
import android.util.Base64;
import androidx.annotation.Nullable;
import com.jalrorex.api.CartApi;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptItemModifiers;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.data.R;
import com.jalrorex.domain.payments.CreditCardNetworkKt;
import com.jalrorex.domain.payments.InputTypeKt;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import kotlin.text.StringsKt;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.ReceiptDiscount;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.data.CustomerTransactionState;
import com.jalrorex.domain.ext.StringExtKt;
import java.util.Vector;
import android.annotation.SuppressLint;
import com.jalrorex.api.Request;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.model.BatchTipRequest;
import com.jalrorex.data.auth.PACredentialManager;
import com.jalrorex.api.helpers.SaleOperations;
import com.jalrorex.api.model.PreAuthAdjustRequest;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.RefundRequest;
import javax.net.ssl.SSLPeerUnverifiedException;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.core.bitmap.BitmapExtKt;
import java.text.ParseException;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType;
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo;
import com.jalrorex.domain.payments.TransactionMode;
import java.math.RoundingMode;
import java.util.Iterator;
import com.jalrorex.api.Util;
import com.jalrorex.api.model.LoyaltyDiscountWrapper;
import java.time.ZonedDateTime;

/**
 * The helper class for sales: serves the sale, tip, pre-auth, refund, reversal and void requests of
 * ISaleService against the store-front endpoints built from Vault, scoped to the current merchant,
 * and parses the results into TransactionResponse and ReceiptResponse objects.
 */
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

    @VisibleForTesting
    public void addKeyedCardDataIntoJSON(final PaymentRequest paymentRequest, final JSONObject saleObj) throws JSONException {
        final CreditCard card = paymentRequest.getCreditCard();

        // The input type is written even when the request has no card, so the JSON always carries
        // it.
        saleObj.put("input_type", InputType.KEYED);
        if (card != null) {

            /** Credit card number **/
            if (card.isFullPanExist()) {
                saleObj.put("number", card.getFullPan());
            }

            /** Expiration Date **/
            if (card.isExpirationDateExist()) {
                addKeyedExpiryDateDataIntoJSON(paymentRequest, saleObj);
            }

            /** Security code **/
            if (card.isCvvExist()) {
                saleObj.put("security_code", card.getCvv());
            }
        }

        // EBT fields go in before the common card fields, so a key written by both ends up with
        // the common value.
        if (paymentRequest.isEBTSale()) {
            addEBTCardDataIntoJSON(paymentRequest, saleObj);
        }
        addCommonCardDataIntoJSON(paymentRequest, saleObj);
    }

    @VisibleForTesting
    public void addKeyedExpiryDateDataIntoJSON(final PaymentRequest paymentRequest, final JSONObject saleRequestModel) throws JSONException {

        /** Expiration Date **/
        final CreditCard card = paymentRequest.getCreditCard();
        if (card == null)
            return;

        final int expiryMonth;
        final int expiryYear;
        final SimpleDateFormat sdf;
        final Calendar expiryDate;
        String expiryYearFirstTwoDigits;

        // The expiration string is read as MMYY; the month is shifted to Calendar's 0-based range,
        // so "0927" gives month index 8 (September) and year suffix "27".
        expiryMonth = Integer.parseInt(card.getExpirationDate().substring(0, 2)) - 1;//required 0-11
        expiryDate = Calendar.getInstance();
        // The century comes from the current year, e.g. a current year of 2025 gives "20", so
        // "0927" becomes 2027. Expiry years in the next century are not handled.
        expiryYearFirstTwoDigits = Integer.toString(expiryDate.get(Calendar.YEAR)).substring(0, 2);//Take first 2 digits

        expiryYear = Integer.parseInt(expiryYearFirstTwoDigits + card.getExpirationDate().substring(2));

        // Only year, month and day are set, so the hour, minute and second keep the current time
        // of day from Calendar.getInstance().
        expiryDate.set(expiryYear, expiryMonth, 1);
        // The output includes a numeric zone offset, e.g. "2027-09-01T14:30:00-0500" with a -0500
        // device zone.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);

        saleRequestModel.put("expiration_date", sdf.format(expiryDate.getTime()));
    }

    @Override
    public ReceiptResponse addLineItemsToReceipt(final Receipt receipt, final JSONArray lineItems) {
        return SaleOperations.addLineItemsToReceipt(this, receipt, lineItems);
    }

    @VisibleForTesting
    public void addSwipeCardDataIntoJSON(final PaymentRequest paymentRequest, final JSONObject saleObj) throws JSONException {

        // The input type is written even when the request has no card.
        saleObj.put("input_type", InputType.SWIPED);
        final CreditCard card = paymentRequest.getCreditCard();

        if (card != null) {
            // A partial track is preferred over the raw cardholder name when both exist.
            if (card.isPartialTrackFormatId() && card.isPartialTrackExists()) {
                saleObj.put("name_on_card", card.getPartialTrack());
            } else if (card.isCardHolderNameExist()) {
                saleObj.put("name_on_card", card.getRawName());
            }

            if (card.isCreditCardNetworkDetected()) {
                saleObj.put("credit_card_network", card.getCreditCardNetwork().getLabel());
            }

            /** Chip card condition **/
            if (card.isChipConditionCodeExist()) {
                // When any chip condition code exists, the fixed value "2" is sent instead of the
                // card's own code.
                saleObj.put("chip_condition_code", "2");
            }
        }

        if (paymentRequest.isEBTSale()) {
            addEBTCardDataIntoJSON(paymentRequest, saleObj);
        }
        addCommonCardDataIntoJSON(paymentRequest, saleObj);
    }

    public void addSwipedExpiryDateDataIntoJSON(final PaymentRequest paymentRequest, final JSONObject saleRequestModel) throws JSONException {

        final CreditCard card = paymentRequest.getCreditCard();

        if (card == null) return;

        String expiryDateInput = card.getExpirationDate();
        // The raw expiration string is passed through the formatter first.
        expiryDateInput = DateTimeUtilKt.tryExpirationDateFormat(expiryDateInput);

        // putOpt skips the key when the formatted date is null.
        saleRequestModel.putOpt("expiration_date", expiryDateInput);
    }

    /**
     * This method will check the card object for some illegal entries
     */
    @VisibleForTesting
    public void assertCreditCardValid(@NonNull final CreditCard card) {

        final String ksn = card.getKsn();
        // A null KSN is not treated as empty; only a non-null, zero-length KSN counts.
        final boolean isKsnEmpty = ksn != null && ksn.isEmpty();

        // This is true when the KSN has at least one character other than '0'. A null, empty or
        // all-'0' KSN leaves it false. It is only passed on to the exception and never causes a
        // throw by itself.
        boolean iccDataCanIncorrect = false;
        for (int i = 0; ksn != null && i < ksn.length(); i++) {
            if (ksn.charAt(i) != '0') {
                iccDataCanIncorrect = true;
                break;
            }
        }

        final boolean iccDataMissing = !card.isICCDataExist();
        // An odd character count in the ICC data string sets this flag.
        final boolean appPanMissing = card.getIccData().length() % 2 != 0;

        // The KSN and ICC checks apply only to contact or contactless EMV cards; keyed and swiped
        // cards never throw here.
        if (card.isContactEmvOrContactlessEmv()) {
            if (isKsnEmpty || iccDataMissing || appPanMissing) {
                throw new InvalidIccDataException(isKsnEmpty, iccDataMissing,
                        appPanMissing, iccDataCanIncorrect);
            }
        }
    }

    protected ReceiptCashTransaction createCashTransactionObject(final PaymentRequest paymentRequest) {

        final ReceiptCashTransaction cashTransObj = new ReceiptCashTransaction();
        final Location currentLocation = this.locationProvider.currentLocation();

        if (currentLocation != null) {
            // Latitude and longitude stay unset when no location is available.
            cashTransObj.setLatitude(Double.parseDouble(Double.toString(
                    currentLocation.getLatitude())));
            cashTransObj.setLongitude(Double.parseDouble(Double.toString(
                    currentLocation.getLongitude())));
        }

        // The due amount and the tendered amount are stored separately, so any change is left for
        // the receipt to work out.
        cashTransObj.setDueAmount(paymentRequest.getChargeAmount());
        cashTransObj.setTenderedAmount(paymentRequest.getTenderAmount());
        cashTransObj.setComment(paymentRequest.getNote());

        return cashTransObj;
    }

    protected ReceiptCCSaleAndPreAuthTransactionBase createCreditCardTransactionObject(final PaymentRequest paymentRequest) {
        ReceiptCCSaleAndPreAuthTransactionBase transactionBase = null;
        try {
            final TransactionType transactionType = paymentRequest.getTransactionType();
            final Money tipAmount = paymentRequest.getTipAmount();
            // A pre-auth with a positive tip is built as a credit card transaction, not as a
            // pre-auth transaction.
            final boolean hasPreAuthTip = tipAmount != null && tipAmount.isGreaterThanZero() && transactionType == TransactionType.PREAUTH;

            // VT and EBT sales also use the credit card transaction type.
            if ((transactionType == TransactionType.CC_SALE) || (transactionType == TransactionType.CC_CITI_SALE) || (transactionType == TransactionType.VT) || paymentRequest.isEBTSale() || hasPreAuthTip) {
                transactionBase = new ReceiptCreditCardTransaction();
            } else if (paymentRequest.getTransactionType() == TransactionType.PREAUTH) {
                transactionBase = new ReceiptPreAuthTransaction(paymentRequest.isCardSale());
            }
            // This runs before the null check below, so it can receive null when the transaction
            // type matches no branch.
            setTransactionLocationData(transactionBase);

            // Unmatched transaction types return null. Any exception is logged, and the object is
            // returned null or partly filled.
            if (transactionBase != null) {
                if (paymentRequest.getCreditCard() != null) {
                    transactionBase.setCreditCardNetwork(paymentRequest.getCreditCard().getCreditCardNetwork());
                    transactionBase.setLastFour(paymentRequest.getCreditCard().getLastFour());
                    transactionBase.setNameOnCard(paymentRequest.getCreditCard().getRawName());
                    transactionBase.setInputType(paymentRequest.getCreditCard().getInputType());
                } else if (paymentRequest.getReceipt() != null) {

                    if (!TextUtils.isEmpty(paymentRequest.getReceipt().getTabNetwork()))
                        transactionBase.setCreditCardNetwork(CreditCardNetworkKt.toCreditCardNetwork(paymentRequest.getReceipt().getTabNetwork()));

                    if (paymentRequest.getReceipt().isTabReceipt())
                        transactionBase.setLastFour(paymentRequest.getReceipt().getTabLastFour());

                    if (!TextUtils.isEmpty(paymentRequest.getReceipt().getTicketName())) {
                        transactionBase.setNameOnCard(paymentRequest.getReceipt().getTicketName());
                    }

                    if (!TextUtils.isEmpty(paymentRequest.getReceipt().getTabTxnType()))
                        transactionBase.setInputType(InputTypeKt.toInputType(paymentRequest.getReceipt().getTabTxnType()));
                }
                transactionBase.setRequestedAmount(paymentRequest.getChargeAmount());

                final PaymentInfo paymentInfo = paymentRequest.getPaymentInfo();
                if (paymentInfo != null) {
                    transactionBase.setComment(paymentInfo.getNote());
                }
                // The tip defaults to zero, so the stored tip is never null here.
                transactionBase.setTipAmount(paymentRequest.getTipAmount() == null ? new Money(0L) : paymentRequest.getTipAmount());
            }

        } catch (final Exception e) {
            NABLog.e(TAG, e);
        }
        return transactionBase;
    }


    @Override
    @NonNull
    public Receipt createOrModifyReceipt(Receipt receipt, Money total, boolean isDebitCard) {

        // A passed-in receipt is always returned unchanged. The total is used only for a new blank
        // receipt made when no cart exists.
        if (CartApi.cartExists() && receipt == null) {
            receipt = saveCartToCurrentReceipt(receipt, isDebitCard);
        } else if (receipt == null) {
            receipt = new Receipt();
            receipt.setReceiptTotal(total);
        }
        return receipt;
    }

    @Override
    @NonNull
    public ReceiptResponse createReceipt(ReceiptTransaction transObj, Receipt receipt, String tipAmount, boolean isCashSale, String ticketName, int ticketId, int guestCount, String invoiceId, boolean isValidTestDrive, RecurringInvoice recurringInvoice, boolean isCustomerOfflineCreated, String cisTransId, TicketTab ticketTab, boolean isSurchargeRequired) {

        ReceiptResponse responseHelper = new ReceiptResponse();
        JSONObject result;
        final JSONObject receiptObj = makeReceiptCreationRequest(transObj, receipt, tipAmount, isCashSale, ticketName, ticketId, guestCount, invoiceId, isValidTestDrive, recurringInvoice, isCustomerOfflineCreated, cisTransId, ticketTab, isSurchargeRequired, null);
        try {
            // The "{id}" placeholder in the receipt URL is replaced with the merchant key. The
            // test-drive flag goes to the connection service with the request.
            final String response = this.connectionFactory.getConnectionService().send(Vault.getStoreFrontUri() + Vault.getReceiptUrl().replace("{id}", getMerchantNabPk()), Verb.Post, receiptObj.toString(), mGeneralApi.isTestDrive());
            result = new JSONObject(response);
        } catch (Exception e) {
            responseHelper.setErrorMessage(mContext.getString(R.string.invoice_error));
            NABLog.e(TAG, e);
            return responseHelper;
        }


        // Parse failures keep whatever response object exists and set the generic invoice error on
        // it.
        try {
            responseHelper = parseReceiptCreationRequestResponse(result, receipt, ticketId, false, ticketTab, isSurchargeRequired);
        } catch (final Exception ex) {
            responseHelper.setErrorMessage(mContext.getString(R.string.invoice_error));
            NABLog.e(TAG, ex);
        }
        return responseHelper;
    }

    @Override
    public boolean deleteCreditCard(CreditCard cardObj) {
        return OfflineSaleOperations.deleteCreditCard(this, cardObj);
    }

    @Override
    public boolean deleteOfflineCashSale(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction) {
        return OfflineCashSaleOperations.deleteOfflineCashSale(this, dbOfflineCashSaleTransaction);
    }

    @Override
    public boolean deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode responseCode) {
        return OfflineCashSaleOperations.deleteOfflineCashSaleWithStatus(this, responseCode);
    }

    @Override
    public boolean deleteOfflineCashSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineCashSaleOperations.deleteOfflineCashSaleWithStatusNotEqual(this, responseCode);
    }

    @Override
    public boolean deleteOfflineCreditSale(DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction) {
        return OfflineCreditSaleOperations.deleteOfflineCreditSale(this, dbOfflineCreditSaleTransaction);
    }

    @Override
    public boolean deleteOfflineCreditSaleWithStatus(TransactionResponse.ResponseCode responseCode) {
        return OfflineCreditSaleOperations.deleteOfflineCreditSaleWithStatus(this, responseCode);
    }

    @Override
    public boolean deleteOfflineCreditSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineCreditSaleOperations.deleteOfflineCreditSaleWithStatusNotEqual(this, responseCode);
    }

    @Override
    public boolean deleteOfflineSale(DBOfflineTransaction dbOfflineTransaction) {
        return OfflineSaleOperations.deleteOfflineSale(this, dbOfflineTransaction);
    }

    @Override
    public boolean deleteOfflineSaleWithStatus(TransactionResponse.ResponseCode responseCode) {
        return OfflineSaleOperations.deleteOfflineSaleWithStatus(this, responseCode);
    }

    @Override
    public boolean deleteOfflineSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineSaleOperations.deleteOfflineSaleWithStatusNotEqual(this, responseCode);
    }

    protected Date getCreatedDate(final String jsonStr) {
        // If the JSON is invalid, has no "created_date" or fails to parse, the current time is
        // returned.
        final Date DateTime = new Date(Calendar.getInstance().getTimeInMillis());

        if (Validator.isJson(jsonStr)) {
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);

                if (!json.isNull("created_date")) {
                    final String d = json.getString("created_date");
                    // Dates carrying a "-0400" offset go through the formatter. All other dates
                    // parse only the first 19 characters, so any offset is dropped and the time is
                    // read in the device zone.
                    if (d.contains("-0400"))
                        return Formatter.getDateTimeInLocalTimeZone(d);
                    else {
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        return dateformat.parse(d.substring(0, 19));
                    }
                }
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
        return DateTime;
    }

    protected Date getDateTime(final String jsonStr) {
        // If the JSON is invalid, has no "datetime" or fails to parse, the current time is
        // returned.
        final Date DateTime = new Date();

        if (Validator.isJson(jsonStr)) {
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);

                if (!json.isNull("datetime")) {
                    final String d = json.getString("datetime");
                    return Formatter.getDateTimeInLocalTimeZone(d);
                }
            } catch (Exception e) {
                NABLog.e(TAG, e);
            }
        }
        return DateTime;
    }

    @Override
    public DBOfflineCashSaleTransaction getOfflineCashSale(long transLocalId) {
        return OfflineCashSaleOperations.getOfflineCashSale(this, transLocalId);
    }

    @Override
    public DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(long receiptSavedId) {
        return OfflineCashSaleOperations.getOfflineCashSaleFromReceipt(this, receiptSavedId);
    }

    @Override
    public List getOfflineCashSales() {
        return OfflineCashSaleOperations.getOfflineCashSales(this);
    }

    @Override
    public List getOfflineCashSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineCashSaleOperations.getOfflineCashSalesWithStatusNotEqual(this, responseCode);
    }

    @Override
    public DBOfflineCreditSaleTransaction getOfflineCreditSale(long localId) {
        return OfflineCreditSaleOperations.getOfflineCreditSale(this, localId);
    }

    @Override
    public DBOfflineCreditSaleTransaction getOfflineCreditSaleFromReceipt(long receiptId) {
        return OfflineCreditSaleOperations.getOfflineCreditSaleFromReceipt(this, receiptId);
    }

    @Override
    public List getOfflineCreditSales() {
        return OfflineCreditSaleOperations.getOfflineCreditSales(this);
    }

    @Override
    public List getOfflineCreditSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineCreditSaleOperations.getOfflineCreditSalesWithStatusNotEqual(this, responseCode);
    }

    @Override
    public List getOfflineSaleTxn() {
        return OfflineSaleOperations.getOfflineSaleTxn(this);
    }

    @Override
    public List getOfflineSaleTxnWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return OfflineSaleOperations.getOfflineSaleTxnWithStatusNotEqual(this, responseCode);
    }

    protected JSONArray getReceiptLineItemsJSON(final Receipt receiptObj) {
        final JSONArray arr = new JSONArray();
        try {
            // A failure stops the loop and keeps the items added so far.
            for (final ReceiptItem itemObj : receiptObj.getReceiptItems()) {
                arr.put(getReceiptSingleLineItemJSON(itemObj));
            }
        } catch (final Exception e) {
            NABLog.e(TAG, e);
        }
        return arr;
    }

    public JSONObject getReceiptSingleLineItemJSON(final ReceiptItem itemObj) {
        final JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("quantity", itemObj.getQuantity());
            rootObj.put("sale_item_name", itemObj.getName());
            final InventoryItem dbInventoryItem = this.inventoryApi.getItemByNabPk(itemObj.getSalesItemId());

            // The item's own price id wins when it is non-zero. Otherwise the first inventory
            // price equal in value to the unit price is used, so 5.0 matches 5.00.
            if (itemObj.getPriceId() != 0) {
                rootObj.put("price_id", itemObj.getPriceId());
            } else {
                List<DbPrices> plist = this.inventoryApi.getItemPrices(dbInventoryItem);
                if (plist.size() != 0) {
                    for (DbPrices p : plist) { //if the receipt item price is found in the item prices then add its nabpk to json
                        if (p.getPrice().compareTo(itemObj.getUnitPrice().toBigDecimal()) == 0) {
                            rootObj.put("price_id", p.getNabPk());
                            break;
                        }
                    }
                }
            }

            rootObj.put("price_at_time", itemObj.getUnitPrice().toPlainString());

            /** Receipt's item level surcharge **/
            rootObj.put("service_fee_amount", itemObj.getServiceFee().toPlainString());

            // Tax is sent only for taxable items when both the store tax percent and the item rate
            // are non-zero. equals(ZERO) is scale-sensitive, so a rate of 0.00 still passes. The
            // store percent is sent as a percentage: 0.0825 becomes 8.2500.
            if (itemObj.isTaxable() && !mSettingsApi.getTaxPercent().equals(BigDecimal.ZERO) && !itemObj.getTaxRate().equals(BigDecimal.ZERO)) {
                rootObj.put("tax_rate", mSettingsApi.getTaxPercent().multiply(BigDecimal.valueOf(100)));
                rootObj.put("tax_amount", itemObj.getTaxAmount().toPlainString());
            }
            if (itemObj.isDiscountExists()) {
                // discount_rate is added only for percentage discounts. The amount is always sent.
                if (itemObj.isDiscountPercent()) {
                    rootObj.put("discount_rate", itemObj.getDiscountValue());
                    rootObj.put("discount_amount", itemObj.getDiscountAmount().toPlainString());
                } else {
                    rootObj.put("discount_amount", itemObj.getDiscountAmount().toPlainString());
                }
            }
            rootObj.put("sub_total_amount", itemObj.getSubTotalAmount().toPlainString());
            rootObj.put("total_amount", itemObj.getTotalAmount().toPlainString());
            List<ReceiptItemModifiers> receiptItemModifierList = itemObj.getItemModifiers();
            if (!receiptItemModifierList.isEmpty()) {  //if modifierslist has data
                final JSONArray optitonMembersArray = new JSONArray();
                final List<String> modifiersCreated = new ArrayList<>();
                final JSONArray expressOptionsArray = new JSONArray();

                for (ReceiptItemModifiers receiptItemModifiers : receiptItemModifierList) {
                    // Ids of -1 or 0 mark express options. Other ids are sent once per modifier
                    // name, and the first id seen for a name wins.
                    if (receiptItemModifiers.getId() != -1 && receiptItemModifiers.getId() != 0) {
                        if (!modifiersCreated.contains(receiptItemModifiers.getName())) {
                            optitonMembersArray.put(receiptItemModifiers.getId());
                            modifiersCreated.add(receiptItemModifiers.getName());
                        }
                    } else {
                        JSONObject modifiersObject = new JSONObject();
                        modifiersObject.put("name", receiptItemModifiers.getName());
                        modifiersObject.put("price", receiptItemModifiers.getPrice().toPlainString());
                        // An express option is kept only with a non-zero price and a non-blank
                        // name.
                        if (receiptItemModifiers.getPrice() != null && !receiptItemModifiers.getPrice().isEqualToZero() && !StringsKt.isBlank(receiptItemModifiers.getName())) {
                            expressOptionsArray.put(modifiersObject);
                        }
                    }
                }
                // option_members is always present, possibly empty, whenever the item has
                // modifiers. express_options is added only when non-empty.
                rootObj.put("option_members", optitonMembersArray);
                if (expressOptionsArray.length() > 0) {
                    rootObj.put("express_options", expressOptionsArray);
                }
            }
        } catch (final Exception e) {
            NABLog.e(TAG, e);
        }
        return rootObj;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public String getResponseError(String history) {

        // The generic invoice error is returned when the history is not JSON or has no "error"
        // value.
        String error = mContext.getString(R.string.invoice_error);
        JSONObject jsObj;
        try {
            jsObj = new JSONObject(history);

            if (!jsObj.isNull("error")) {
                error = jsObj.getString("error");
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return error;
    }

    protected JSONObject getSalesTransReceiptAndCreditCardOrPreAuthSalesJSON(final PaymentRequest paymentRequest, final ReceiptCCSaleAndPreAuthTransactionBase transactionBase) throws JSONException {
        // The receipt is built with an empty tip, no ticket name, and ticket id and guest count of
        // 0. The service fee flag comes from the feature API for this request.
        final JSONObject receiptHolder = makeReceiptCreationRequest(transactionBase, paymentRequest.getReceipt(), "", false, "", 0, 0, paymentRequest.getInvoiceNumber(), paymentRequest.isRecurringInvoice(), paymentRequest.getRecurringInvoice(), paymentRequest.isExternalNotificationRequired(), paymentRequest.getCustomerTransactionId(), paymentRequest.getTicketTab(), mFeatureApi.isAddServiceFeeRequired(paymentRequest), paymentRequest);
        final JSONObject cardHolder = makeCreditCardSaleRequest(paymentRequest, transactionBase);
        final TransactionType transactionType = paymentRequest.getTransactionType();
        JSONObject rootObject;
        // Card data goes under "card" for sales and EBT and under "preauth" for pre-auths. Any
        // other type, including VT, returns null.
        if ((transactionType == TransactionType.CC_SALE) || (transactionType == TransactionType.CC_CITI_SALE) || paymentRequest.isEBTSale()) {
            rootObject = new JSONObject();
            rootObject.put("receipt", receiptHolder);
            rootObject.put("card", cardHolder);
            return rootObject;
        } else if (transactionType == TransactionType.PREAUTH) {
            rootObject = new JSONObject();
            rootObject.put("receipt", receiptHolder);
            rootObject.put("preauth", cardHolder);
            return rootObject;
        } else {
            return null;
        }
    }

    protected JSONObject getSalesTransReceiptJSON(final JSONObject receiptObj) {
        final JSONObject tmpSaleTxnReceipt = new JSONObject();
        try {
            // A put failure is logged, and an empty object is returned.
            tmpSaleTxnReceipt.put("receipt", receiptObj);
        } catch (final Exception e) {
            NABLog.e(TAG, e);
        }
        return tmpSaleTxnReceipt;
    }

    @VisibleForTesting
    public JSONObject getSignatureRequestJSONData(SignRequest signObj) throws JSONException {
        final JSONObject signJsonObj = new JSONObject();
        signJsonObj.put("request_id", signObj.getRequestId());
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. NO_WRAP keeps the Base64 text on
        // one line inside the JSON.
        signObj.getSignBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        signJsonObj.put("signature", Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
        return signJsonObj;
    }

    @Override
    @Nullable
    public Money getTipAmount(@Nullable ReceiptTransaction rt) {
        if (rt == null)
            return null;

        // Only credit card and pre-auth transactions carry a tip; other types, such as cash, give
        // null.
        if (rt instanceof ReceiptCreditCardTransaction) {
            return ((ReceiptCreditCardTransaction) rt).getTipAmount();
        } else if (rt instanceof ReceiptPreAuthTransaction) {
            return ((ReceiptPreAuthTransaction) rt).getTipAmount();
        }

        return null;
    }

    @Override
    public Long getTotalOfflineCashTxnCount() {
      return OfflineCashSaleOperations.getTotalOfflineCashTxnCount(this);
    }

    @Override
    public Long getTotalOfflineCashTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return OfflineCashSaleOperations.getTotalOfflineCashTxnCountWithStatusNotEqual(this, status);
    }

    @Override
    public Long getTotalOfflineCreditTxnCount() {
      return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCount(this);
    }

    @Override
    public Long getTotalOfflineCreditTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCountWithStatusNotEqual(this, status);
    }

    @Override
    public long getTotalOfflineTxnCount() {
        return OfflineSaleOperations.getTotalOfflineTxnCount(this);
    }

    @Override
    public Long getTotalOfflineTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return OfflineSaleOperations.getTotalOfflineTxnCountWithStatusNotEqual(this, status);
    }

    /**
     * Returns true only when no promos apply, the amount is positive, and it differs from the
     * receipt total. BigDecimal.equals also compares scale, so 10.0 and 10.00 count as different
     * amounts here.
     */
    protected boolean isCustomAmountPreAuth(Receipt receipt, Money amount, List<Long> promoIds) {
        boolean hasNoPromos = promoIds == null || promoIds.isEmpty();
        return hasNoPromos && amount != null && amount.isGreaterThanZero() && receipt != null
                && receipt.getReceiptTotal() != null
                && !receipt.getReceiptTotal().toBigDecimal().equals(amount.toBigDecimal());
    }

    @Override
    public boolean isOfflineTransactionLimitReached() {
        return OfflineSaleOperations.isOfflineTransactionLimitReached(this);
    }

    @Override
    public CreditCard loadCreditCard(long creditCardId) {
      return OfflineSaleOperations.loadCreditCard(this, creditCardId);
    }

    @Override
    public Receipt loadReceipt(long receiptId) {
      return OfflineSaleOperations.loadReceipt(this, receiptId);
    }

    /**
     * Builds the cash sale order JSON. Any exception is logged and a partially filled object is
     * returned, so the callers see no error.
     */
    protected JSONObject makeCashSaleRequest(PaymentRequest paymentRequest, ReceiptCashTransaction cashTransaction) {
        JSONObject orderJsonObject = new JSONObject();
        try {
            putLinkedCustomerIfAvailable(paymentRequest, orderJsonObject);

            final TicketTab ticketTab = paymentRequest.getTicketTab();
            // Same ticket-close flow as the card path, but without the debit or VT checks.
            if (ticketTab != null && ticketTab.isCloseTicket() && ticketTab.getServiceFeeIncluded()) {
                orderJsonObject.put("update_ticket", true);
                Receipt pendingTicketReceipt = saveCartToCurrentReceipt(null, false);
                Receipt existingReceipt = paymentRequest.getReceipt();
                if (existingReceipt != null) {
                    pendingTicketReceipt.setId(existingReceipt.getId());
                }
                paymentRequest.setReceipt(pendingTicketReceipt);
                JSONObject response = makeReceiptCreationRequest(pendingTicketReceipt);
                orderJsonObject.put("receipt", response);
            }

            if (cashTransaction != null) {
                // A missing due or tendered amount is sent as a default Money rather than omitted.
                Money dueAmount = cashTransaction.getDueAmount() != null ? cashTransaction.getDueAmount() : new Money();
                orderJsonObject.put("due_amount", dueAmount.toPlainString());
                Money tenderedAmount = cashTransaction.getTenderedAmount() != null ? cashTransaction.getTenderedAmount() : new Money();
                orderJsonObject.put("tendered_amount", tenderedAmount.toPlainString());
                mJsonUtil.putLocationIfValid(orderJsonObject, cashTransaction.getLatitude(), cashTransaction.getLongitude());
            }
            orderJsonObject.put("tax_info", mJsonUtil.putTaxBreakdownIfValid());
            orderJsonObject.put("transaction_source", this.appSourceProvider.getAppSource());
            PaymentInfo paymentInfo = paymentRequest.getPaymentInfo();
            // Common parameters are added even when paymentInfo is null. The null handling is left
            // to addCommonPaymentRequestParam.
            addCommonPaymentRequestParam(paymentInfo, orderJsonObject);
            if (paymentInfo != null) {
                JSONObject transactionData = new JSONObject();
                // Both key spellings carry the same flag.
                transactionData.put("ignore_duplicate_transactions", paymentInfo.isIgnoreDuplicateTrans());
                transactionData.put("ignore_duplicate", paymentInfo.isIgnoreDuplicateTrans());
                transactionData.put("comment", paymentInfo.getNote());
                orderJsonObject.put("transaction_data", transactionData);
            }
            orderJsonObject.put("request_id", paymentRequest.getRequestId());
        } catch (Exception e) {
            NABLog.e(TAG, "Failed to make cash sale request", e);
        }
        return orderJsonObject;
    }

    /**
     * Builds the order JSON for a card sale. JSONException propagates from here, unlike the cash
     * request.
     */
    public JSONObject makeCreditCardSaleRequest(PaymentRequest mPaymentRequest, ReceiptCCSaleAndPreAuthTransactionBase mTransaction) throws JSONException {
        JSONObject transactionData = generateCreditCardTransactionJson(mPaymentRequest, mTransaction);
        JSONObject creditCardDataJsonObject = new JSONObject();

        // Order matters: the first matching entry mode wins, so a close-tab request never also
        // adds BRIC, EMV or other card data.
        if (mPaymentRequest.isCloseTab()) {
            addCloseTabDataIntoJSON(creditCardDataJsonObject);
        } else if (mPaymentRequest.isBRICSale()) {
            addBRICCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        } else if (mPaymentRequest.isEmvSale()) {
            addEmvCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        } else if (mPaymentRequest.isContactlessSale()) {
            addContactlessCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        } else if (mPaymentRequest.isSwipeSale()) {
            addSwipeCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        } else if (mPaymentRequest.isKeyedSale()) {
            addKeyedCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        } else if (mPaymentRequest.isBarcodeSale()) {
            addBarcodeCardDataIntoJSON(mPaymentRequest, creditCardDataJsonObject);
        }

        JSONObject orderJsonObject = new JSONObject();

        TicketTab ticketTab = mPaymentRequest.getTicketTab();
        Receipt receipt = mPaymentRequest.getReceipt();
        // The ticket update applies only to non-VT debit payments that close a ticket with a
        // service fee included.
        if(mPaymentRequest.getTransactionType() != TransactionType.VT) {
            if (mPaymentRequest.isDebitCard() && ticketTab != null && ticketTab.isCloseTicket() && ticketTab.getServiceFeeIncluded()) {
                orderJsonObject.put("update_ticket", true);
                // The current cart is snapshot into a new receipt. The existing receipt id is kept
                // so the server updates the same ticket instead of creating one. The request's
                // receipt is replaced by this snapshot.
                Receipt pendingTicketReceipt = saveCartToCurrentReceipt(null, false);
                if (receipt != null) {
                    pendingTicketReceipt.setId(receipt.getId());
                }
                mPaymentRequest.setReceipt(pendingTicketReceipt);
                JSONObject productsObject = makeReceiptCreationRequest(pendingTicketReceipt);
                orderJsonObject.put("receipt", productsObject);
            }
        }

        orderJsonObject.putOpt("is_card_sale", mPaymentRequest.isCardSale());
        orderJsonObject.put("transaction_data", transactionData);
        orderJsonObject.put("credit_card", creditCardDataJsonObject);
        orderJsonObject.put("request_id", mPaymentRequest.getRequestId());
        // receipt_id and plan_id are sent only for CC_CITI_SALE.
        if (mPaymentRequest.getTransactionType() == TransactionType.CC_CITI_SALE){
            if (receipt != null) {
                orderJsonObject.put("receipt_id", receipt.getId());
            }
            PaymentInfo paymentInfo = mPaymentRequest.getPaymentInfo();
            if (paymentInfo != null) {
                orderJsonObject.put("plan_id", paymentInfo.getPaymentPlanId());
            }
        }

        RecurringPayment paymentInfo = mPaymentRequest.getRecurringPayment();
        if (paymentInfo != null) {
            // transactionData is already placed in the order by reference, so adding is_recurring
            // here still shows up in the sent JSON.
            transactionData.put("is_recurring", true);
            JSONObject recurringPaymentJsonObj = new JSONObject();
            recurringPaymentJsonObj.put("length", paymentInfo.getLength());
            recurringPaymentJsonObj.put("period", paymentInfo.getPeriod());
            orderJsonObject.put("recurring_payment", recurringPaymentJsonObj);
            String customerId = paymentInfo.getCustomerId();
            // customer_id is sent only when it is non-empty.
            if (!TextUtils.isEmpty(customerId)) {
                orderJsonObject.put("customer_id", customerId);
            }
        }

        putLinkedCustomerIfAvailable(mPaymentRequest, orderJsonObject);
        // The tokenization key is sent only when enabled; it is never sent as false.
        if(mPaymentRequest.getTokenizationEnabled()) {
            orderJsonObject.put("tokenization" , mPaymentRequest.getTokenizationEnabled());
        }
        return orderJsonObject;
    }

    @VisibleForTesting
    public JSONObject makeReceiptCreationRequest(Receipt receipt) {
      JSONObject productsObject = new JSONObject();
      try {
        JSONArray items = new JSONArray();
        JSONArray expressItems = new JSONArray();
        JSONArray discountsObject = new JSONArray();
        JSONArray expressDiscountsObject = new JSONArray();
        final List<ReceiptItem> regularReceiptItems = receipt.getRegularReceiptItems();
        if (null != regularReceiptItems && !regularReceiptItems.isEmpty()) {
          for (ReceiptItem item : regularReceiptItems) {
            //Add line items to JSON
            items.put(this.inventoryApi.getReceiptLineItemAddJSON(receipt, item));
          }
        }
        final List<ReceiptItem> expressReceiptItems = receipt.getExpressReceiptItems();
        if (null != expressReceiptItems && !expressReceiptItems.isEmpty()) {
          for (ReceiptItem item : expressReceiptItems) {
            //Add express line items to JSON
            SaleTransactionItem saleTransactionItem = new SaleTransactionItem(item);
            expressItems.put(this.inventoryApi.getExpressItemCreationJSON(saleTransactionItem));
          }
        }

        //Add receipt levels discounts
        final List<ReceiptDiscount> receiptLevelDiscounts = receipt.getReceiptLevelDiscounts();
        // Discounts with an id go to "discounts". All others (express and coupon) go to
        // "express_discounts".
        if (null != receiptLevelDiscounts && !receiptLevelDiscounts.isEmpty()) {
          for (ReceiptDiscount receiptDiscount : receiptLevelDiscounts) {
            //Add regular (id'd) discounts to JSON
            if(receiptDiscount.isRegularDiscount()) {
              JSONObject discount = new JSONObject();
              discount.put("id", receiptDiscount.getId());
              discount.put("amount", receiptDiscount.getDiscountAmount().toBigDecimal());
              long receiptLineItemId = receiptDiscount.receiptLineItemId;
              // A line item id of 0 or below means a receipt-level discount, so the key is left
              // out.
              if( receiptLineItemId > 0 ) {
                discount.put("discount_line_item_id", receiptLineItemId);
              }
              discountsObject.put(discount);
            }
            //Add express and coupon discounts to JSON
            else {
              // A discount with no name gets the localized express-discount label.
              JSONObject expressDiscount = new JSONObject();
              if(receiptDiscount.isNameExists()) {
                expressDiscount.put("name", receiptDiscount.getName());
              } else {
                Context context = KoinJavaComponent.get(Context.class);
                expressDiscount.put("name", context.getResources().getString(R.string.express_discount));
              }
              // "type" is overwritten in steps: the raw type, then PERCENT or FLAT, then the
              // coupon brand name if there is one. The last match is what gets sent.
              expressDiscount.put("type", receiptDiscount.getDiscountType().toString());
              if(receiptDiscount.isPercentDiscount()) {
                expressDiscount.put("type", Discount.DiscountType.PERCENT);
                expressDiscount.put("percentage", receiptDiscount.getDiscountRate());
              } else if (receiptDiscount.isAmountDiscount()) {
                expressDiscount.put("type", Discount.DiscountType.FLAT);
                expressDiscount.put("amount", receiptDiscount.getDiscountAmount().toPlainString());
              }
              if(receiptDiscount.isCouponDiscount()) {
                if(receiptDiscount.getCoupon().getBrand() != null) {
                  expressDiscount.put("type", receiptDiscount.getCoupon().getBrand().getBrandName());
                }
                expressDiscount.put("lava_id", receiptDiscount.getCoupon().getMembershipProfileId());
                // For coupons, the amount replaces any flat amount set above.
                expressDiscount.put("amount", receiptDiscount.getDiscountAmount().toPlainString());
                if(receiptDiscount.getCoupon().getFlatValue() != null && receiptDiscount.getCoupon().containsFlatValue()) {
                  expressDiscount.put("redeem_amount", receiptDiscount.getCoupon().getFlatValue().toPlainString());
                }
              }
              expressDiscountsObject.put(expressDiscount);
            }
          }
        }
        // line_items and express_line_items are always present, even if empty. The discount arrays
        // are sent only when they are non-empty.
        productsObject.put("line_items", items);
        if (null != receipt.getOrderType() && !receipt.getOrderType().isEmpty()) {
          productsObject.put("order_type", receipt.getOrderType());
        }
        if (null != receipt.getOrderName() && !receipt.getOrderName().isEmpty()) {
          productsObject.put("order_name", receipt.getOrderName());
        }
        productsObject.put("express_line_items", expressItems);
        if (discountsObject.length() != 0) {
          //Add discounts to JSON
          productsObject.put("discounts", discountsObject);
        }
        if (expressDiscountsObject.length() != 0) {
          //Add discounts to JSON
          productsObject.put("express_discounts", expressDiscountsObject);
        }
        if (receipt.isServiceFeeExist()) {
          productsObject.put("service_fee_amount", receipt.getServiceFee().toPlainString());
        }
        productsObject.put("sub_total_amount", receipt.getSubtotal().toPlainString());
        productsObject.put("tax_amount", receipt.getTaxTotal().toPlainString());
        productsObject.put("total_amount", receipt.getReceiptTotal().toPlainString());
        productsObject.put("cd_activated", receipt.isCdActivated());
      } catch (Exception e) {
        NABLog.e(TAG, e);
      }
      return productsObject;
    }

    @Override
    public CreditCard newCreditCard(CreditCard creditCard) {
      return OfflineSaleOperations.newCreditCard(this, creditCard);
    }

    @Override
    public DBOfflineCashSaleTransaction newOfflineCashSale(Receipt receipt, Long offlineSaleDate, String transactionSource) {
      return OfflineCashSaleOperations.newOfflineCashSale(this, receipt, offlineSaleDate, transactionSource);
    }

    @Override
    public DBOfflineCreditSaleTransaction newOfflineCreditSale(Receipt receipt, CreditCard creditCard, Long date, String transactionSource, String paymentRequestId) {
      return OfflineCreditSaleOperations.newOfflineCreditSale(this, receipt, creditCard, date, transactionSource, paymentRequestId);
    }

    @NonNull
    @VisibleForTesting(otherwise = 4) public TransactionResponse parseBatchTipsResponse(String response) {
        TransactionResponse mTransactionResponse = new TransactionResponse();
        mTransactionResponse.mResponseCode = TransactionResponse.ResponseCode.Success;

        // Success is the default. One entry whose response_code is not "APR" turns the whole batch
        // into BatchTipsError. The loop keeps going after that, but no later entry can reset the
        // code to Success.
        if(!response.isEmpty()) {
            try {
                JSONArray jObjectGenRec = new JSONArray(response);
                if (jObjectGenRec.length() > 0) {
                    JSONObject cardResponse;
                    for(int i = 0 ; i < jObjectGenRec.length() ; i++) {
                        cardResponse = jObjectGenRec.getJSONObject(i);
                        // Entries without a response_code are skipped and do not count as
                        // failures.
                        if(cardResponse != null && cardResponse.has("response_code")) {
                            if (!cardResponse.get("response_code").toString().equals("APR")) {
                                mTransactionResponse.mResponseCode = TransactionResponse.ResponseCode.BatchTipsError;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NABLog.e(e);
                mTransactionResponse.mResponseCode = TransactionResponse.ResponseCode.BatchTipsError;
            }
        }
        return mTransactionResponse;
    }

    /**
     * Codes not listed leave mCreditCardNetwork as it was. A null network throws a
     * NullPointerException from the String switch.
     */
    protected void parseCreditCardNetwork(String network, TransactionResponse mTransactionResponse) {
        switch (network) {
            case "VI":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.VISA;
                break;
            case "AX":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.AMEX;
                break;
            case "MC":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.MASTERCARD;
                break;
            case "DC":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.DINERS_CLUB;
                break;
            case "DI":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.DISCOVER;
                break;
            case "JC":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.JCB;
                break;
            case "DB":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.DEBIT;
                break;
            case "K":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.TELECHECK;
                break;
            case "N":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.GLOBALCHECKSERVICES;
                break;
            case "EB":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.EBT;
                break;
            case "P0":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.PRIVATELABEL0;
                break;
            case "P1":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.PRIVATELABEL1;
                break;
            case "P2":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.PRIVATELABEL2;
                break;
            case "P3":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.PRIVATELABEL3;
                break;
            case "S1":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.SCANCONTRIBUTOR;
                break;
            case "S2":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.SCANNONCONTRIBUTOR;
                break;
            case "UK":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.OTHER;
                break;
            case "CITI":
                mTransactionResponse.mCreditCardNetwork = CreditCardNetwork.CITI;
                break;
           }
    }

    protected TransactionResponse parseCreditCardOrPreAuthTransaction(PaymentRequest mPaymentRequest,
                                                                      JSONObject jObject,
                                                                      ReceiptCCSaleAndPreAuthTransactionBase mTransaction) {
        // Parsing failures are logged and swallowed. The caller then gets whatever was filled in
        // before the exception, or a blank TransactionResponse if parsing failed first.
        JSONObject entityJsonObject;
        // EBT balances are read from this object. It stays the top-level response unless an
        // approved reply carries a nested transaction_response.
        JSONObject transactionResponseJsonObject = jObject;
        TransactionResponse mTransactionResponse = new TransactionResponse();
        try {
            // An empty entity is the default, so the isNull lookups below work even when the
            // server sends no entity.
            entityJsonObject = new JSONObject();

            if (!jObject.isNull("entity")) {
                entityJsonObject = jObject.getJSONObject("entity");
            }

            mTransactionResponse = parseTransactionResponse(jObject, entityJsonObject);

            // The server's transaction id and type are copied only when a positive id came back.
            if (mTransactionResponse.getTransactionId() > 0) {
                mTransaction.setId(mTransactionResponse.getTransactionId());
                mTransaction.setType(mPaymentRequest.getTransactionType());
            }

            if (!jObject.isNull("unique_id")) {
                mTransactionResponse.mTransactionUniqueId = jObject.getString("unique_id");
            }
            if (mTransactionResponse.mRecurringPaymentId > 0) {
                mTransaction.setRecurringPaymentId(mTransactionResponse.mRecurringPaymentId);
            }
            CreditCard creditCard = mPaymentRequest.getCreditCard();
            // Approved-only enrichment: customer, tokenization result, authorized amount, EMV
            // cardholder name and plan id.
            if (TransactionUtil.isTransactionApproved(mTransactionResponse)) {
                mGeneralApi.clearMappedUserActions();
                JSONObject tokenizationMetaData = jObject.optJSONObject("tokenization");
                if(tokenizationMetaData != null) {
                    mTransactionResponse.tokenizationResponse = tokenizationMetaData.optString("response_code");
                }
                if (!jObject.isNull("customer")) {
                    JSONObject customerObj = jObject.getJSONObject("customer");
                    CustomerInterface customerInterface = KoinJavaComponent.get(CustomerInterface.class);
                    try {
                        Customer customer = customerInterface.parseSingleCustomer(customerObj);
                        mTransaction.setCustomer(customer);
                    } catch (JSONException e) {
                        NABLog.e(TAG, e);
                    }
                }
                // The server's customer replaces the request's customer object. Loyalty fields
                // from the request are copied onto it so they are kept. A null loyaltyStatus on
                // the request does not overwrite the server value.
                Customer customer = mPaymentRequest.getCustomer();
                Customer transactionCustomer = mTransaction.getCustomer();
                if(customer != null && transactionCustomer != null) {
                    if(customer.loyaltyStatus != null) {
                        transactionCustomer.loyaltyStatus = customer.loyaltyStatus;
                    }
                    transactionCustomer.enrolledInLoyaltyProgram = customer.enrolledInLoyaltyProgram;
                }
                //If we have a customer, share this with the UI Layer
                if(transactionCustomer != null){
                    ((CustomerTransactionState) KoinJavaComponent.get(CustomerTransactionState.class)).setLinkedCustomer(transactionCustomer);
                    if(!jObject.isNull("loyalty_vpc"))
                        updateCustomerLoyaltyStatus(transactionCustomer,
                                jObject.getJSONObject("loyalty_vpc"));
                }

                if (!jObject.isNull("transaction_response")) {
                    transactionResponseJsonObject = jObject.getJSONObject("transaction_response");
                }
                if (!entityJsonObject.isNull("authorized_amount")) {
                    mTransaction.setAuthorizedAmount(new Money(entityJsonObject.getString("authorized_amount")));
                }
                if (mPaymentRequest.isEmvSale() && !entityJsonObject.isNull("name_on_card")) {
                    mTransaction.setNameOnCard(entityJsonObject.getString("name_on_card"));
                    if (creditCard != null) {
                        creditCard.setRawName(entityJsonObject.getString("name_on_card"));
                    }
                }

                PaymentInfo paymentInfo = mPaymentRequest.getPaymentInfo();
                if (paymentInfo != null) {
                    mTransaction.setCitiPlanId(paymentInfo.getPaymentPlanId());
                }

            }

            // The date is set for every outcome, including declines, from the entity (or from the
            // empty default).
            mTransaction.setDate(getDateTime(entityJsonObject.toString()));

            // EBT handling applies only to swiped or keyed transactions. If any of the three
            // sources marks the sale as EBT, it is flagged.
            if ((mTransaction.isSwipe() || mTransaction.isKeyed()) &&
                (mTransactionResponse.isEBTSale() || mTransaction.isEBTFlagOrNetworkOrSaleType() || mPaymentRequest.isEBTSale())) {
                mTransaction.setIsEBT(true);
                if (!transactionResponseJsonObject.isNull("available_balance")) {
                    mTransaction.setEBTAvailableBalance(new Money(transactionResponseJsonObject.getString("available_balance")));
                }
                if (!transactionResponseJsonObject.isNull("food_balance")) {
                    mTransaction.setEbtFoodBalance(new Money(transactionResponseJsonObject.getString("food_balance")));
                }
                if (!transactionResponseJsonObject.isNull("cash_balance")) {
                    mTransaction.setEBTCashBalance(new Money(transactionResponseJsonObject.getString("cash_balance")));
                }
                mTransaction.setIsEBTFoodBenefits(mTransactionResponse.mIsEBTFoodBenefits);
                mTransaction.setIsEBTCashBenefits(mTransactionResponse.mIsEBTCashBenefits);
            } else if (mTransactionResponse.isGiftCard()) {
                mTransaction.setAvailableBalance(new Money(mTransactionResponse.mBalance));
            }

            // EMV chip transactions are also attached to the receipt when Declined or on Referral.
            // Their chip condition and EMV response data are still recorded this way, while
            // non-EMV declines are not.
            if (TransactionUtil.isTransactionApproved(mTransactionResponse) ||
                    (mTransaction.isContactEmvOrContactlessEmv() &&
                            (mTransactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Declined ||
                                    mTransactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Referral))) {
                mGeneralApi.clearMappedUserActions();
                mTransaction.setAuthCode(mTransactionResponse.getAuthCode());
                mTransaction.setChipConditionCode(mTransactionResponse.mChipConditionCode);
                if (mTransactionResponse.getCreditCardNetwork() != null) {
                    mTransaction.setCreditCardNetwork(mTransactionResponse.getCreditCardNetwork());
                }
                // The link is kept in both directions: the receipt lists the transaction, and the
                // transaction points back to the receipt.
                if (mPaymentRequest.getReceipt() != null) {
                    mPaymentRequest.getReceipt().addTransaction(mTransaction);
                    mTransaction.setReceipt(mPaymentRequest.getReceipt());
                }

                // Debit is true if either the processor reports it or the stored card is marked as
                // debit.
                mTransaction.setIsDebit(mTransactionResponse.mIsDebit || (creditCard != null && creditCard.getIsDebit()));
                mTransaction.setTerminalId(mTransactionResponse.mTerminalId);
                mTransaction.setTransactionCurrencyCode(mTransactionResponse.mTransactionCurrency);
                mTransaction.setMerchantId(mTransactionResponse.mMerchantId);

                if (mTransaction.isContactEmvOrContactlessEmv()) {
                    setEMVSaleResponseToCreditCardTransaction(mTransaction, mTransactionResponse);
                }
                // mTransaction is exposed on the response only for approved or
                // EMV-declined/referral outcomes.
                mTransactionResponse.mTransaction = mTransaction;
            }

            mTransaction.setTransactionResponse(mTransactionResponse.getResponseCode());

            // Only pre-auth transactions carry the card-sale flag from the response.
            if (mTransaction instanceof ReceiptPreAuthTransaction) {
                ((ReceiptPreAuthTransaction) mTransaction).setIsCardSale(mTransactionResponse.isCardSale);
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return mTransactionResponse;
    }



    /**
     * Maps the server's error_type text onto a response code by substring match, checked in this
     * order, so a type containing both "Discount" and "EntityNotFound" resolves to Discount. Only
     * SaleItemChanged and InvalidStock carry the server's error message; every other branch leaves
     * mErrorMessage unset. Any unmatched type, including an empty one, becomes GeneralError.
     */
    protected TransactionResponse parseReceiptCreationErrorResponse(ReceiptResponse receiptResponse) {

        TransactionResponse transactionResponse = new TransactionResponse();

        if (receiptResponse.getErrorType().contains("Discount")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Discount;
        } else if (receiptResponse.getErrorType().contains("EntityNotFound")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.EntityNotFound;
        } else if (receiptResponse.getErrorType().contains("SaleItemChanged")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SaleItemChanged;
            transactionResponse.mErrorMessage = receiptResponse.getErrorMessage();
        } else if (receiptResponse.getErrorType().contains("InvalidStock")) {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.OutOfStock;
            transactionResponse.mErrorMessage = receiptResponse.getErrorMessage();
        } else {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }

        return transactionResponse;
    }

    /**
     * Builds a ReceiptResponse from a receipt-creation reply. A non-null "id" marks success;
     * otherwise error_type and error_message are copied over. receiptId stays -1 unless the reply
     * holds an id, so a failed creation still stamps -1 onto a passed-in receipt. Any exception
     * drops into the catch, which sets the generic invoice error and skips setReceiptId and
     * setReceipt.
     */
    public ReceiptResponse parseReceiptCreationRequestResponse(JSONObject jsonObject, Receipt receipt, int customerId, boolean offlineMode, TicketTab ticketsTab, boolean isGiftReceipt) {
        ReceiptResponse receiptResponse = new ReceiptResponse();

        int receiptId = -1;
        try {

            if (!jsonObject.isNull("id")) {

                // With a ticket tab, the caller's receipt is thrown away and rebuilt from the
                // reply JSON, so later setters act on the server's copy.
                if (ticketsTab != null) {
                    receipt = new Receipt(jsonObject);
                }

                receiptId = jsonObject.getInt("id");

                if (!jsonObject.isNull("invoice_number")) {
                    String invoiceNumber;
                    // invoice_number may arrive as a number or as a string; the numeric read runs
                    // first and the string read is the fallback when getLong throws.
                    try {
                        invoiceNumber = Long.toString(jsonObject.getLong(("invoice_number")));
                    } catch (JSONException ex) {
                        invoiceNumber = jsonObject.getString("invoice_number");
                    }
                    if (receipt != null && StringExtKt.isNotNullAndNotEmpty(invoiceNumber)) {
                        receipt.setInvoiceNumber(invoiceNumber);
                    }
                }

                // A customerId of 0 means no customer, so no lookup is made.
                if (customerId != 0) {
                    CustomersHelper customersHelper = new CustomersHelper(mGeneralApi, loginApi, connectionServiceUtil);
                    Vector<Object> result = customersHelper.getCustomerById(customerId, offlineMode);
                    if (result != null) {
                        // Only element 0 of the lookup result is used, and it is cast to Customer.
                        // An empty vector throws here and lands in the outer catch.
                        final Customer customer = (Customer) result.get(0);

                        if (customer != null) {
                            String customerFullName = "";
                            if (!TextUtils.isEmpty(customer.getFirstName())) {
                                customerFullName = customer.getFirstName();
                            }
                            if (!TextUtils.isEmpty(customer.getLastName())) {
                                // The space is added even when the first name is empty, so a
                                // customer with only a last name "Smith" gives " Smith"; one with
                                // neither gives "".
                                customerFullName += " " + customer.getLastName();
                            }
                            // receipt is not null-checked here, unlike the invoice-number step, so
                            // a null receipt with a customer id throws into the outer catch.
                            receipt.setInvoiceCustomerName(customerFullName);
                            // Only the first email address is copied, and only when it is
                            // non-empty.
                            if (customer.getEmails().size() != 0) {
                                String email = customer.getEmails().get(0);
                                if (!TextUtils.isEmpty(email)) {
                                    receipt.setInvoiceEmail(customer.getEmails().get(0));
                                }
                            }
                        }
                    }
                }

                // The server's receipt date replaces the local one only in QSR mode. A parse
                // failure is logged and leaves the existing date in place.
                if (mSettingsApi.getQsrMode() && receipt != null) {
                    if (!jsonObject.isNull("receipt_date")) {
                        String receiptDate = "";
                        try {
                            receiptDate = jsonObject.getString("receipt_date");
                            receipt.setReceiptDate(Formatter.getDateTimeInLocalTimeZone(receiptDate));
                        } catch (org.json.JSONException ex) {
                            NABLog.e(TAG, "Could not parse receipt date value: " + receiptDate);
                        }
                    }
                }

            }
            else {
                if (!jsonObject.isNull("error_type")) {
                    receiptResponse.setErrorType(jsonObject.getString("error_type"));

                    if (!jsonObject.isNull("error_message")) {
                        // replace raw HTTP error messages with the generic invoice error
                        if ((jsonObject.getString("error_message")).toLowerCase().contains("http response")) {
                            receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
                        } else {
                            receiptResponse.setErrorMessage(jsonObject.getString("error_message"));
                        }
                    }

                } else {
                    // A reply with neither an id nor an error_type still gets the generic invoice
                    // error so the caller has something to show.
                    receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
                }
            }

            if (receipt != null) {
                receipt.setId(receiptId);

                // optString returns the text "null" for a JSON null value, so that string is
                // rejected as well as the empty one.
                String soldBy = jsonObject.optString("sold_by");
                if (!TextUtils.isEmpty(soldBy) && !soldBy.equalsIgnoreCase("null")) {
                    receipt.setSoldBy(soldBy);
                }

                // Unlike sold_by, this value is not checked against the text "null".
                String ticketOrderId = jsonObject.optString("ticket_order_id");
                if (!TextUtils.isEmpty(ticketOrderId)) {
                    receipt.setTicketOrderId(ticketOrderId);
                }
            }

            receiptResponse.setReceiptId(receiptId);
            receiptResponse.setReceipt(receipt);

        } catch (Exception ex) {
            receiptResponse.setErrorMessage(mContext.getString(R.string.invoice_error));
            NABLog.e(TAG, ex);
        }

        return receiptResponse;
    }

    @Override
    public TransactionResponse.ResponseCode parseResponseCode(JSONObject jsonObject) {
        if (!jsonObject.isNull("response_code")) {
            try {
                String responseCode = jsonObject.getString("response_code");
                return this.parseStringResponse(responseCode);
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
                return TransactionResponse.ResponseCode.GeneralError;
            }
        }

        return TransactionResponse.ResponseCode.GeneralError;
    }

    /**
     * Parses a reversal reply. The response code starts as GeneralError, so any JSON failure, or
     * an error_type outside the switch, leaves it there.
     */
    protected TransactionResponse parseReverseTransactionResponse(String jsonResponse) {

        TransactionResponse transactionResponse = new TransactionResponse();
        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        try {
            JSONObject parentNode = new JSONObject(jsonResponse);
            // transaction_response is read before error_type is checked, so a reply that lacks
            // this object throws and returns GeneralError even when it carries an error_type.
            JSONObject node = parentNode.getJSONObject("transaction_response");

            // an error_type field maps to its response code and ends parsing
            if (parentNode.has("error_type")) {

                String errorType = parentNode.getString("error_type");

                switch (errorType) {
                    case "SignatureMismatch":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SignatureMismatch;
                        break;
                    case "UsernameNotFound":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.UsernameNotFound;
                        break;
                    case "NonceInUse":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NonceInUse;
                        break;
                    case "ChecksumFailed":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.ChecksumFailed;
                        break;
                    case "Validation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Validation;
                        break;
                    case "InvalidOperation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.InvalidOperation;
                        break;
                    case "IllegalOperation":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.IllegalOperation;
                        break;
                    case "NotFoundHttp":
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NotFoundHttp;
                        // getString throws when error_message is absent; the catch then resets the
                        // code to GeneralError.
                        transactionResponse.mErrorMessage = parentNode.getString("error_message");
                        break;
                }

                return transactionResponse;
            }

            transactionResponse.mResponseCode = parseResponseCode(node);

            // Mapped user actions are cleared only on an approved reversal.
            if (transactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                mGeneralApi.clearMappedUserActions();
            }

            // The transaction id comes from the outer object, while every other field below comes
            // from the nested transaction_response.
            if (!parentNode.isNull("id")) {
                transactionResponse.mTransactionId = parentNode.getLong("id");
            }

            if (!node.isNull("unique_id")) {
                transactionResponse.mTransactionUniqueId = node.getString("unique_id");
            }

            if (!node.isNull("recurring_payment_id")) {
                try {
                    transactionResponse.mRecurringPaymentId = node.getLong("recurring_payment_id");
                } catch (Exception ex) {
                    NABLog.e(TAG, ex);
                }
            }

            if (!node.isNull("masked_pan")) {
                // keep the last four characters of the masked PAN
                String maskedPan = node.getString("masked_pan");
                // Masks shorter than four characters are ignored. For example "************1234"
                // gives "1234".
                if (maskedPan.length() >= 4) {
                    transactionResponse.mLastFour = maskedPan.substring(maskedPan.length() - 4);
                }
            }

            if (!node.isNull("terminal_id")) {
                transactionResponse.mTerminalId = node.getString("terminal_id");
            }

            if (!node.isNull("chip_condition_code")) {
                transactionResponse.mChipConditionCode = node.getString("chip_condition_code");
            }

            if (!node.isNull("emv_data")) {
                transactionResponse.mEmvData = node.getString("emv_data");
            }

            if (!node.isNull("status_code")) {
                transactionResponse.mEMVResponseCode = node.getString("status_code");
            }

            // Every reply parsed past the error_type check is marked as a Void, whatever its
            // response code.
            transactionResponse.mCancellationType = TransactionResponse.CancellationType.Void;

            if (!node.isNull("status_message")) {
                transactionResponse.mStatusMessage = node.getString("status_message");
            }

            if (!node.isNull("error_message")) {
                transactionResponse.mErrorMessage = node.getString("error_message");
            }

            if (!node.isNull("auth_code")) {
                transactionResponse.mAuthCode = node.getString("auth_code");
            }

            // AVS
            if (!node.isNull("avs_response_code")) {

                String avsVal = node.getString("avs_response_code");

                // Letters not listed here leave mAvsResponseCode at its default.
                switch (avsVal) {
                    case "X":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.X_Match;
                        break;
                    case "Y":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Y_Match;
                        break;
                    case "A":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.A_Partial_Match;
                        break;
                    case "W":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.W_Partial_Match;
                        break;
                    case "Z":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Z_Partial_Match;
                        break;
                    case "N":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.N_No_Match;
                        break;
                    case "U":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.U_System_Unavailable;
                        break;
                    case "R":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.R_System_Unavailable;
                        break;
                    case "E":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.E_Invalid;
                        break;
                    case "S":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.S_Not_Supported;
                        break;
                    case "D":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.D_Match;
                        break;
                    case "M":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.M_Match;
                        break;
                    case "B":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.B_Partial_Match;
                        break;
                    case "P":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.P_Partial_Match;
                        break;
                    case "C":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.C_No_Match;
                        break;
                    case "I":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.I_No_Match;
                        break;
                    case "G":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.G_Not_Supported;
                        break;
                    case "K":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.K_Match;
                        break;
                    case "F":
                        transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.F_Partial_Match;
                        break;
                }
            }

        } catch (JSONException ex) {
            NABLog.e(TAG, ex);
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }


        return transactionResponse;
    }

    /**
     * Maps a gateway response string to a ResponseCode. APR and THLD both count as Approved;
     * anything unknown, including an empty string, becomes GeneralError. A null argument throws
     * from the switch, which parseResponseCode catches and turns into GeneralError.
     */
    public TransactionResponse.ResponseCode parseStringResponse(String responseCodeString) {

        TransactionResponse.ResponseCode responseCode;
        switch (responseCodeString) {
            case "APR":
            case "THLD":
                responseCode = TransactionResponse.ResponseCode.Approved;
                break;
            case "DCL":
                responseCode = TransactionResponse.ResponseCode.Declined;
                break;
            case "REF":
                responseCode = TransactionResponse.ResponseCode.Referral;
                break;
            case "PKP":
                responseCode = TransactionResponse.ResponseCode.PickUpCard;
                break;
            case "INF":
                responseCode = TransactionResponse.ResponseCode.InvalidField;
                break;
            case "AVS":
                responseCode = TransactionResponse.ResponseCode.AvsCheckFailed;
                break;
            case "DUP":
                responseCode = TransactionResponse.ResponseCode.Duplicate;
                break;
            case "HST":
                responseCode = TransactionResponse.ResponseCode.HostError;
                break;
            case "TDM":
                responseCode = TransactionResponse.ResponseCode.TestDriveMode;
                break;
            case "DUPM":
                // DuplicateMismatch is also logged as an exception so it stands out from routine
                // declines.
                NABLog.e("ParseResponseCode", new IllegalStateException("DuplicateMismatch Occurred"),true);
                responseCode = TransactionResponse.ResponseCode.DuplicateMismatch;
                break;

            default:
                responseCode = TransactionResponse.ResponseCode.GeneralError;
                break;
        }
        return responseCode;
    }

    /**
     * Fills the cash transaction from the reply and returns the matching TransactionResponse. Any
     * exception is logged and the partly filled response is returned as it stands.
     */
    protected TransactionResponse parseTransResponseAndSetCashTransObject(PaymentRequest request, JSONObject jsonObject, ReceiptCashTransaction mCashTransaction) {

        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            if (!jsonObject.isNull("id")) {
                mCashTransaction.setId(jsonObject.getInt("id"));
            }

            if (!jsonObject.isNull("unique_id")) {
                transactionResponse.mTransactionUniqueId = jsonObject.getString("unique_id");
            }

            // The created date is parsed from the whole reply re-serialized as a string.
            mCashTransaction.setDate(getCreatedDate(jsonObject.toString()));

            if (!jsonObject.isNull("change_amount")) {
                mCashTransaction.setChangeAmount(new Money(jsonObject.getString("change_amount")));
            } else {
                // A missing change_amount becomes an empty Money rather than leaving the previous
                // value.
                mCashTransaction.setChangeAmount(new Money());
            }

            Customer customer = request.getCustomer();
            if (customer != null && !jsonObject.isNull("loyalty_vpc")) {

                JSONObject jsonLoyCust = jsonObject.getJSONObject("loyalty_vpc");
                updateCustomerLoyaltyStatus(customer, jsonLoyCust);
            }

            if (!jsonObject.isNull("response_code")) {
                transactionResponse.mResponseCode = parseResponseCode(jsonObject);
                if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                    mGeneralApi.clearMappedUserActions();
                }
            } else {
                // Unknown marks a reply with no response code; it is resolved below once the
                // transaction id is known.
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Unknown;
            }

            if (!jsonObject.isNull("receipt")) {
                JSONObject jsonReceipt = jsonObject.getJSONObject("receipt");
                String ticketOrderId = jsonReceipt.optString("ticket_order_id");
                if (!TextUtils.isEmpty(ticketOrderId)) {
                    transactionResponse.ticketOrderId = ticketOrderId;
                } else {
                    NABLog.e(TAG, "Received an empty ticket order id, from API");
                }
            }

            // The transaction is linked to the receipt and returned only when the server assigned
            // a positive id; otherwise mTransaction stays unset.
            if (mCashTransaction.getId() > 0) {
                transactionResponse.mTransactionId = mCashTransaction.getId();

                Receipt r = request.getReceipt();
                mCashTransaction.setReceipt(r);
                if (r != null) {
                    r.addTransaction(mCashTransaction);
                }

                // a created transaction without a response code counts as approved
                if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Unknown) {
                    mGeneralApi.clearMappedUserActions();
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                }
                transactionResponse.mTransaction = mCashTransaction;
            }
            //check for transaction limit error
            String errorMessage = jsonObject.optString("error");
            // The invoice number defaults to the empty string when absent.
            transactionResponse.invoiceNumber = jsonObject.optString("invoice_number", "");
            // A transaction limit error overrides any earlier code, including an Approved set just
            // above, and it is applied before the code is copied onto the cash transaction.
            if (errorMessage.contains("Transaction Limit Exceeded")) {
                transactionResponse.mErrorMessage = errorMessage;
                transactionResponse.mResponseCode = TransactionResponse.ResponseCode.TransactionLimitExceeded;
            }
            // This runs last so the cash transaction records the final code after the Unknown and
            // limit adjustments.
            mCashTransaction.setTransactionResponse(transactionResponse.getResponseCode());
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
        }

        return transactionResponse;
    }

    protected TransactionResponse parseUnableToConnectResponse(Response response, ReceiptTransaction transaction) {
        TransactionResponse transactionResponse = new TransactionResponse();
        try {
            transactionResponse.mTransaction = transaction;
            if (response != null) {
                transactionResponse.mResponseCode = response.mResponseCode;
                transactionResponse.mStatusMessage = mContext.getString(R.string.connection_error);
                transactionResponse.mErrorMessage = mContext.getString(R.string.connection_error);
                if (transaction != null) {
                    transaction.setTransactionResponse(response.mResponseCode);
                }
            }
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return transactionResponse;
    }

    @NonNull
    @VisibleForTesting
    public TransactionResponse parseTransactionResponse(JSONObject jsonResponse, JSONObject balanceResponseJson) {
        TransactionResponse transactionResponse = new TransactionResponse();
        // GeneralError is the default. It stays when no known code is parsed, and the outer catch
        // sets it again on any exception.
        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        try {
            // The success branch runs only when both "error_type" and "failure" are absent or
            // null. If either is present, the else branch maps the error instead. A null
            // jsonResponse or balanceResponseJson throws here, and the outer catch turns that into
            // GeneralError.
            if (jsonResponse.isNull("error_type") && jsonResponse.isNull("failure")) {
                if (!jsonResponse.isNull("settings")) {
                    try {
                        // Settings are parsed in their own try so that a bad settings payload is
                        // only logged. The rest of the transaction is still parsed.
                        TransactionSettings settings = getSettings(jsonResponse.getString("settings"));
                        mSettingsApi.setCombineTipSignEnabled(settings.isCombineTipsSignatureEnabled());
                        mSettingsApi.setSignatureRequiredEnabled(settings.isSignatureRequired());
                        mSettingsApi.setTipEnabled(settings.isTipsEnabled());
                        mSettingsApi.setSignAndTipOnPaperEnabled(settings.isPaperSignatureEnabled());
                        mSettingsApi.setReceiptAutoPrintEnabled(settings.isReceiptAlwaysPrint());
                        mSettingsApi.setReceiptOptionsScreenDefault(settings.isReceiptOptionsEnabled());
                    } catch (Exception e) {
                        NABLog.e(TAG, "failed parse settings", e);
                    }
                }
                if (!jsonResponse.isNull("invoice_number")) {
                    transactionResponse.invoiceNumber = jsonResponse.getString("invoice_number");
                }

                // The top-level code is read first. Only when it is not Approved is it replaced by
                // the code from the nested data, so an Approved at the top level is never
                // overridden.
                transactionResponse.mResponseCode = parseResponseCode(jsonResponse);
                JSONObject nestedJson = null;
                // Transaction fields come from "transaction_response" when present. Otherwise the
                // top-level object holds them directly.
                if (!jsonResponse.isNull("transaction_response")) {
                    nestedJson = jsonResponse.getJSONObject("transaction_response");
                } else {
                    nestedJson = jsonResponse;
                }

                if (transactionResponse.mResponseCode != TransactionResponse.ResponseCode.Approved) {
                    // fall back to the response code of the nested transaction data
                    transactionResponse.mResponseCode = parseResponseCode(nestedJson);
                }

                // Mapped user actions are cleared only for an approved response. Partial approval
                // is likewise read only when approved.
                if (transactionResponse.getResponseCode() == TransactionResponse.ResponseCode.Approved) {
                    mGeneralApi.clearMappedUserActions();

                    if (!nestedJson.isNull("is_partial_auth")) {
                        transactionResponse.mIsPartialApproved = nestedJson.getBoolean("is_partial_auth");
                    }
                }
                // The balance response id takes priority over the nested "entity_id" as the
                // transaction id.
                if (!balanceResponseJson.isNull("id")) {
                    transactionResponse.mTransactionId = balanceResponseJson.getLong("id");
                } else if (!nestedJson.isNull("entity_id")) {
                    transactionResponse.mTransactionId = nestedJson.getLong("entity_id");
                }

                if (!nestedJson.isNull("unique_id")) {
                    transactionResponse.mTransactionUniqueId = nestedJson.getString("unique_id");
                }

                if (!nestedJson.isNull("recurring_payment_id")) {
                    // A recurring payment id that is not a long is only logged. The rest of the
                    // parse continues and the field keeps its default.
                    try {
                        transactionResponse.mRecurringPaymentId = nestedJson.getLong("recurring_payment_id");
                    } catch (Exception e) {
                        NABLog.e(TAG, e);
                    }
                }

                if (!nestedJson.isNull("input")) {
                    transactionResponse.mInputType = InputTypeKt.toInputType(nestedJson.getString("input"));
                }

                if (!balanceResponseJson.isNull("last4")) {
                    transactionResponse.mLastFour = balanceResponseJson.getString("last4");
                }

                if (!nestedJson.isNull("merchant_number")) {
                    transactionResponse.mMerchantId = nestedJson.getString("merchant_number");
                }

                if (!nestedJson.isNull("terminal_id")) {
                    transactionResponse.mTerminalId = nestedJson.getString("terminal_id");
                }

                if (!nestedJson.isNull("available_balance")) {
                    transactionResponse.mBalance = nestedJson.getString("available_balance");
                }

                if (!nestedJson.isNull("food_balance")) {
                    transactionResponse.mEbtFoodBalance = nestedJson.getString("food_balance");
                }

                if (!nestedJson.isNull("cash_balance")) {
                    transactionResponse.mEbtCashBalance = nestedJson.getString("cash_balance");
                }

                if (!nestedJson.isNull("chip_condition_code")) {
                    transactionResponse.mChipConditionCode = nestedJson.getString("chip_condition_code");
                }

                if (!nestedJson.isNull("application_id")) {
                    transactionResponse.mApplicationId = nestedJson.getString("application_id");
                }

                if (!nestedJson.isNull("cryptogram")) {
                    transactionResponse.mCryptogram = nestedJson.getString("cryptogram");
                }

                // The label is kept only if it is longer than one character and does not start
                // with a NUL character. For example, "VISA" is kept, while "V" and "\0VISA" are
                // dropped and the field keeps its default.
                if (!nestedJson.isNull("application_label")) {
                    String appLabel = nestedJson.getString("application_label");
                    if (!appLabel.isEmpty()) {
                        char ch = appLabel.charAt(0);
                        if (appLabel.length() != 1 && ch != '\0') {
                            transactionResponse.mApplicationLabel = appLabel;
                        }
                    }

                }

                if (!nestedJson.isNull("emv_data")) {
                    transactionResponse.mEmvData = nestedJson.getString("emv_data");
                }

                if (!nestedJson.isNull("atc")) {
                    transactionResponse.mATC = nestedJson.getString("atc");
                }

                if (!nestedJson.isNull("record_number")) {
                    transactionResponse.mRecordNumber = nestedJson.getString("record_number");
                }

                if (!nestedJson.isNull("batch_number")) {
                    transactionResponse.mBatchNumber = nestedJson.getString("batch_number");
                }

                if (!nestedJson.isNull("tsi")) {
                    transactionResponse.mTSINumber = nestedJson.getString("tsi");
                }

                if (!nestedJson.isNull("tvr")) {
                    transactionResponse.mTVRNumber = nestedJson.getString("tvr");
                }

                // "bric_number" wins over "processor_reference_token" here. Below,
                // mProcessorReferenceToken uses the reverse order, falling back to "bric".
                if (!nestedJson.isNull("bric_number")) {
                    transactionResponse.mBRICNumber = nestedJson.getString("bric_number");
                } else if (!nestedJson.isNull("processor_reference_token")) {
                    transactionResponse.mBRICNumber = nestedJson.getString("processor_reference_token");
                }

                if (!nestedJson.isNull("mid_key")) {
                    transactionResponse.mMIDKey = nestedJson.getString("mid_key");
                }

                // The same "status_code" value also fills mStatusCode further down.
                if (!nestedJson.isNull("status_code")) {
                    transactionResponse.mEMVResponseCode = nestedJson.getString("status_code");
                }

                if (!nestedJson.isNull("transaction_currency")) {
                    transactionResponse.mTransactionCurrency = nestedJson.getString("transaction_currency");
                }

                if (!nestedJson.isNull("validation_code")) {
                    transactionResponse.mValCode = nestedJson.getString("validation_code");
                }

                if (!nestedJson.isNull("visa_rewards")) {
                    transactionResponse.mVisaRewards = nestedJson.getString("visa_rewards");
                }

                if (!nestedJson.isNull("transaction_reference_number")) {
                    transactionResponse.mTrnRef = nestedJson.getString("transaction_reference_number");
                }

                if (!nestedJson.isNull("is_debit")) {
                    transactionResponse.mIsDebit = nestedJson.getBoolean("is_debit");
                }

                if (!nestedJson.isNull("credit_card_network")) {
                    parseCreditCardNetwork(nestedJson.getString("credit_card_network"), transactionResponse);
                }

                if (!nestedJson.isNull("is_duplicate")) {
                    transactionResponse.duplicate = nestedJson.getBoolean("is_duplicate");
                }

                // The EBT flags are set only when isEBTSale() holds. Food versus cash benefits
                // comes from the balance response, and if "is_cash_benefits" is absent neither
                // benefit flag is set.
                if (transactionResponse.isEBTSale()) {
                    transactionResponse.mIsEBT = true;
                    if (!balanceResponseJson.isNull("is_cash_benefits")) {
                        boolean isEbtCashBenefits = balanceResponseJson.getBoolean("is_cash_benefits");
                        if (isEbtCashBenefits) {
                            transactionResponse.mIsEBTCashBenefits = true;
                        } else {
                            transactionResponse.mIsEBTFoodBenefits = true;
                        }
                    }
                } // endif transaction response is ebt sale

                // optString returns an empty string when "ticket_name" is missing, while
                // ticketOrderId falls back to null. A missing signature id becomes -1.
                transactionResponse.ticketName = nestedJson.optString("ticket_name");
                transactionResponse.ticketOrderId = nestedJson.optString("ticket_order_id", null);
                transactionResponse.isQsr = nestedJson.optBoolean("is_qsr");

                // This value is overwritten inside the balance block below whenever
                // balanceResponseJson is non-empty.
                transactionResponse.isCardSale = balanceResponseJson.optBoolean("is_card_sale");
                transactionResponse.signatureId = nestedJson.optLong("signature_id", -1);


                // Cancellation type values other than "refund" and "void" leave the field at its
                // default.
                if (!nestedJson.isNull("cancellation_type")) {
                    String cancelType = nestedJson.getString("cancellation_type");
                    if (cancelType.equals("refund")) {
                        transactionResponse.mCancellationType = TransactionResponse.CancellationType.Refund;
                    } else if (cancelType.equals("void")) {
                        transactionResponse.mCancellationType = TransactionResponse.CancellationType.Void;
                    }
                }

                if (!nestedJson.isNull("processor_reference_token")) {
                    transactionResponse.mProcessorReferenceToken = nestedJson.getString("processor_reference_token");
                } else if (!nestedJson.isNull("bric")) {
                    transactionResponse.mProcessorReferenceToken = nestedJson.getString("bric");
                }

                if (!nestedJson.isNull("status_code")) {
                    transactionResponse.mStatusCode = nestedJson.getString("status_code");
                }

                if (!nestedJson.isNull("status_message")) {
                    transactionResponse.mStatusMessage = nestedJson.getString("status_message");
                }

                if (!nestedJson.isNull("error_message")) {
                    transactionResponse.mErrorMessage = nestedJson.getString("error_message");
                }

                if (!nestedJson.isNull("tlv")) {
                    transactionResponse.mTlv = nestedJson.getString("tlv");
                }

                if (!nestedJson.isNull("auth_code")) {
                    transactionResponse.mAuthCode = nestedJson.getString("auth_code");
                }

                if (!nestedJson.isNull("avs_response_code")) {
                    // AVS letters not listed here leave mAvsResponseCode at its default.
                    switch (nestedJson.getString("avs_response_code")) {
                        case "D":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.D_Match;
                            break;
                        case "M":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.M_Match;
                            break;
                        case "B":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.B_Partial_Match;
                            break;
                        case "P":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.P_Partial_Match;
                            break;
                        case "C":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.C_No_Match;
                            break;
                        case "I":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.I_No_Match;
                            break;
                        case "G":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.G_Not_Supported;
                            break;
                        case "K":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.K_Match;
                            break;
                        case "F":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.F_Partial_Match;
                            break;
                        case "U":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.U_System_Unavailable;
                            break;
                        case "R":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.R_System_Unavailable;
                            break;
                        case "E":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.E_Invalid;
                            break;
                        case "S":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.S_Not_Supported;
                            break;
                        case "X":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.X_Match;
                            break;
                        case "Z":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Z_Partial_Match;
                            break;
                        case "A":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.A_Partial_Match;
                            break;
                        case "W":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.W_Partial_Match;
                            break;
                        case "Y":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.Y_Match;
                            break;
                        case "N":
                            transactionResponse.mAvsResponseCode = TransactionResponse.AvsResponseCode.N_No_Match;
                            break;
                    }
                }


                // This block runs after the nested fields on purpose. When the balance response
                // has content, its auth code, last four, card network, input type and card sale
                // flag override what the nested data set.
                if (balanceResponseJson.length() > 0) {
                    if (!balanceResponseJson.isNull("auth_code")) {
                        transactionResponse.mAuthCode = balanceResponseJson.getString("auth_code");
                    }
                    if (!balanceResponseJson.isNull("last4")) {
                        transactionResponse.mLastFour = balanceResponseJson.getString("last4");
                    }
                    if (!balanceResponseJson.isNull("credit_card_network")) {
                        parseCreditCardNetwork(balanceResponseJson.getString("credit_card_network"), transactionResponse);
                    }
                    if (!balanceResponseJson.isNull("credit_card_input_type")) {
                        transactionResponse.mInputType = InputTypeKt.toInputType(balanceResponseJson.getString("credit_card_input_type"));
                    }
                    transactionResponse.isCardSale = balanceResponseJson.optBoolean("is_card_sale");
                }
            } else {
                // Unrecognised error types keep GeneralError. The message check below can still
                // change the code.
                if (!jsonResponse.isNull("error_type")) {
                    switch (jsonResponse.getString("error_type")) {
                        case "UsernameNotFound":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.UsernameNotFound;
                            break;
                        case "ChecksumFailed":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.ChecksumFailed;
                            break;
                        case "SignatureMismatch":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.SignatureMismatch;
                            break;
                        case "NonceInUse":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NonceInUse;
                            break;
                        case "Validation":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Validation;
                            break;
                        case "InvalidOperation":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.InvalidOperation;
                            break;
                        case "IllegalOperation":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.IllegalOperation;
                            break;
                        case "NotFoundHttp":
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.NotFoundHttp;
                            break;
                    } // endswitch
                } // endif error type
                // optString yields an empty string when "error" is missing, so the contains check
                // never meets null. A message containing "Transaction Limit Exceeded" overrides
                // any error type mapped above.
                transactionResponse.mErrorMessage = jsonResponse.optString("error");
                if (transactionResponse.getErrorMessage().contains("Transaction Limit Exceeded")) {
                    transactionResponse.mResponseCode = TransactionResponse.ResponseCode.TransactionLimitExceeded;
                }
            } // endif json contains error
        } catch (Exception e) {
            NABLog.e(TAG, e);
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
        }
        return transactionResponse;
    }

    @Override
    public TransactionResponse processBatchTips(List<TransactionInfo> transactionInfos, String ticketIDAndTipAmountsInCentsFormat) {
        IConnectionLegacy connectionService = connectionFactory.getConnectionService();
        TransactionResponse transactionResponse = null;
        // The setting decides which id identifies each sale. With manual capture the receipt id is
        // used; otherwise the NAB primary key is used.
        boolean manualCaptureEnabled = mSettingsApi.getManualCaptureEnabled();
        // The result is null when the list is null or empty, or when an exception is thrown before
        // a response is parsed.
        if (transactionInfos != null) {
            try {
                if (transactionInfos.size() > 0) {
                    String ticketIDAndTipAmountsJSONObject = ticketIDAndTipAmountsInCentsFormat;
                    // A non-empty string is sent as-is, as a request body that was already built.
                    // The transactions are then not read.
                    if (TextUtils.isEmpty(ticketIDAndTipAmountsInCentsFormat)) {
                        // no stored request given: build the batch tip request from the transactions
                        PACredentialManager credentialManager = KoinJavaComponent.get(PACredentialManager.class);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "tip_adjust");
                        JSONArray transactionArray = new JSONArray();
                        long trnId;
                        for (TransactionInfo ti : transactionInfos) {
                            // Null entries are skipped, so the array may hold fewer items than the
                            // list.
                            if (ti != null) {
                                if (!manualCaptureEnabled)
                                    trnId = ti.getNabPk();
                                else
                                    trnId = ti.getReceiptId();

                                JSONObject trans = new JSONObject();
                                BatchTipRequest batchTipRequest = new BatchTipRequest(trnId, ti.getTipAmount(), false);
                                trans.put("request_id", batchTipRequest.getRequestId());
                                // A null tip amount is written as a JSON null amount.
                                trans.put("amount", batchTipRequest.getTipsAmount() == null ? null : batchTipRequest.getTipsAmount().toDouble());
                                // Location is added per entry, and only when the provider has one.
                                // putLocationIfValid may still omit it.
                                final Location location = locationProvider.currentLocation();
                                if (location != null) {
                                    mJsonUtil.putLocationIfValid(trans, location.getLatitude(), location.getLongitude());
                                }
                                trans.put("transaction_source", appSourceProvider.getAppSource());
                                trans.put("sale_id", trnId);
                                trans.put("username", credentialManager.getStoredUserName(true));
                                transactionArray.put(trans);
                            }
                        }
                        jsonObject.put("transactions", transactionArray);
                        ticketIDAndTipAmountsJSONObject = jsonObject.toString();
                    }

                    String uri = Vault.getPAApiForProxyUri();
                    uri += Vault.getCreditCardBatchTipUrl().replace("{mea_pk}", getMerchantNabPk());

                    String response = connectionService.send(uri, Verb.Post, ticketIDAndTipAmountsJSONObject, mGeneralApi.isTestDrive());
                    // An empty response from the server counts as success, with no stored request.
                    if (!Validator.isEmpty(response)) {
                        transactionResponse = parseBatchTipsResponse(response);
                        // On BatchTipsError the sent body is kept on the response so the same
                        // request can be passed back in as ticketIDAndTipAmountsInCentsFormat. Any
                        // other parsed result is forced to Approved and the stored body is
                        // cleared.
                        if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.BatchTipsError) {
                            transactionResponse.setBatchTipRequest(ticketIDAndTipAmountsJSONObject);
                        } else {
                            transactionResponse.setBatchTipRequest("");
                            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                        }
                    } else {
                        transactionResponse = new TransactionResponse();
                        transactionResponse.setBatchTipRequest("");
                        transactionResponse.mResponseCode = TransactionResponse.ResponseCode.Approved;
                    }
                }
            } catch (Exception e) {
                // A missing current merchant is logged as expected. Every other exception is
                // logged as unexpected.
                boolean isExpected = e instanceof NabException && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
                NABLog.e(TAG, e, isExpected);
            }
        }
        return transactionResponse;
    }

    @SuppressLint("VisibleForTests")
    @Override
    public TransactionResponse processCashSale(Receipt receipt, Money chargeAmount, Money tenderAmount, Money cashGiven, boolean isSplitTender, String notes, boolean isExternalNotificationRequired,
                                               String customerTransactionId, String referenceCode,
                                               boolean ignoreDuplicate, TicketTab ticketTab, PaymentInfo paymentInfo, Customer customer) throws NabException {
        // This starts as an empty Response so that the catch block always has a response to parse,
        // even when the failure happens before sending.
        Response response = new Response();
        PaymentRequest paymentRequest = new PaymentRequest.Builder(paymentInfo).chargeAmount(chargeAmount)
                .tenderAmount(tenderAmount)
                .note(notes)
                .receipt(receipt)
                .ignoreDuplicateTransactions(ignoreDuplicate)
                .splitTender(isSplitTender)
                .externalNotificationRequired(isExternalNotificationRequired)
                .customerTransactionId(customerTransactionId)
                .transactionType(TransactionType.CASH)
                .invoiceNumber(referenceCode)
                .ticketTab(ticketTab)
                .customer(customer)
                .build();

        // Validation runs before the receipt is created or modified. An invalid request therefore
        // throws without touching the receipt.
        NabException exception = Validator.checkForException(paymentRequest, loginApi.getIsMerchantCashier());
        if (exception != null) throw exception;

        receipt = createOrModifyReceipt(receipt, tenderAmount, false);
        paymentRequest.setReceipt(receipt);

        try {
            ReceiptCashTransaction transaction = createCashTransactionObject(paymentRequest);
            // A server receipt is created unless the receipt already has a positive id and is not
            // offline. Offline receipts and unsaved receipts both get created here.
            if (!(receipt.getId() > 0 && !receipt.isOfflineReceipt())) {
                ReceiptResponse receiptResponse = createReceipt(transaction, receipt, "", false, "", 0, 0, referenceCode, false, null, false, "", null, false);
                int createdReceiptId = receiptResponse.getReceiptId();
                // A negative id means receipt creation failed. The error response is returned and
                // the sale is not sent.
                if (createdReceiptId < 0) {
                    return parseReceiptCreationErrorResponse(receiptResponse);
                } else {
                    // The new id must be set before the URL is built, because the URL's {pk} comes
                    // from receipt.getId().
                    receipt.setId(createdReceiptId);
                }
            }

            JSONObject jsonRequest = makeCashSaleRequest(paymentRequest, transaction);
            IConnectionService connectionService = connectionFactory.getConnectionService();

            String body = jsonRequest.toString();
            // An empty or blank body is thrown as EmptyRequestBodyException. The catch below logs
            // it as expected and returns the parsed response.
            if (body.trim().isEmpty()) {
                throw new EmptyRequestBodyException("Cash Sale Transaction Request Body is empty.");
            }
            response = connectionService.sendRequest(
                    new Request(
                            Vault.getStoreFrontUri() +
                                    Vault.getReceiptCashSaleUrl().replace("{mea_pk}", getMerchantNabPk()).replace("{pk}", Long.toString(receipt.getId())),
                            body,
                            Verb.Post,
                            mGeneralApi.isTestDrive()
                    )
            );

            return parseTransResponseAndSetCashTransObject(paymentRequest, response, transaction);

        } catch (Exception e) {
            // All failures in this block are returned as a parsed response rather than thrown.
            // Only the validation exception above leaves this method.
            TransactionResponse result = parseTransactionResponse(response);
            boolean isExpected = e instanceof EmptyRequestBodyException
                    || e instanceof NabException
                    && ((NabException) e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, "processCashSale", e, isExpected);
            return result;
        }
    }

    @Nullable
    @Override
    public TransactionResponse processCitiCCSale(Receipt receipt, long cpPaymentMethodId, String customerId, CreditCard creditCard, Money chargeAmount,
                                                 boolean isSplitTender, boolean isExternalNotificationRequired,
                                                 String customerTransactionId, Customer customer) throws NabException {
        // Citi sales send no tip, an empty ticket name and no recurring payment, ticket tab or
        // reference code.
        return processTransaction(
                receipt,
                creditCard,
                chargeAmount,
                new Money(0L),
                "",
                false,
                false,
                isSplitTender,
                isExternalNotificationRequired,
                customerTransactionId,
                TransactionType.CC_CITI_SALE,
                null, // recurring payment
                "", // ticket name
                null, // ticket tab
                null,  // reference code
                cpPaymentMethodId,
                customerId,
                customer);

    }

    @Override
    public TransactionResponse processCreditCardSale(Receipt receipt, CreditCard creditCard, Money chargeAmount,
                                                     Money tipAmount,
                                                     RecurringPayment recurringPayment,
                                                     TicketTab ticketTab, PaymentInfo paymentInfo) throws NabException {
        // The work is delegated to SaleOperations, which receives this helper as its service.
        return SaleOperations.processCreditCardSale(this, receipt, creditCard, chargeAmount, tipAmount, recurringPayment,ticketTab, paymentInfo);
    }

    @Override
    @Deprecated
    public TransactionResponse processCurrentTip(Receipt receipt, ReceiptTransaction transaction,
                                                 boolean externalNotificationRequired, String customerTransactionId, boolean ignoreDuplicateTransaction) {
        // Only sale or pre-auth card transactions can carry a tip. Any other type, including null,
        // gets a GeneralError response without a request being sent.
        if (transaction instanceof ReceiptCCSaleAndPreAuthTransactionBase) {
            Money transactionTip = getTipAmount(transaction);
            // A missing tip is sent as an empty Money, not null.
            if (transactionTip == null) {
                transactionTip = new Money();
            }
            final TipsRequest tipsRequest = new TipsRequest((ReceiptCCSaleAndPreAuthTransactionBase) transaction, transactionTip, externalNotificationRequired, customerTransactionId, ignoreDuplicateTransaction, receipt);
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
                                              String note, TicketTab tab, PaymentInfo paymentInfo) throws NabException {
        // The pre-auth itself is handled by SaleOperations, with this helper passed in for its
        // shared request methods.
        return SaleOperations.processPreauth(this, receipt, creditCard, amount,
                signature, getVisualReceipt, rememberMe, email, note, tab, paymentInfo);
    }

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

            Money preAuthRefundableAmount = preAuthTransaction.getRefundableAmount();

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
                if (refundAmount != null && refundAmount.equals(preAuthRefundableAmount) && preAuthTransaction.refundTransactions.isEmpty()) {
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
                    // The server's tax_amount is stored as the refund tax amount, and
                    // sub_total_amount as the subtotal.
                    refundTransaction.setRefundTaxAmount(new Money(taxAmount));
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

    @Override
    public TransactionResponse processVtSale(PaymentRequest paymentRequest) throws NabException
    {
        TransactionResponse transactionResponse = new TransactionResponse();
        Response response = new Response();
        NABLog.d(TAG, "processVtSale(). PaymentRequest=" + paymentRequest.toString());

        NabException validationException = Validator.checkForException(paymentRequest, loginApi.getIsMerchantCashier());
        if (validationException != null)
        {
            throw validationException;
        }

        ReceiptCCSaleAndPreAuthTransactionBase transaction = createCreditCardTransactionObject(paymentRequest);
        // When no transaction object can be built, the caller gets GeneralError and no request is
        // sent.
        if (transaction == null)
        {
            transactionResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError;
            return transactionResponse;
        }

        TransactionResponse saleResponse;
        try
        {
            JSONObject jsonObject = makeCreditCardSaleRequest(paymentRequest, transaction);
            IConnectionService connectionService = connectionFactory.getConnectionService();
            String saleUrl = Vault.getReceiptCreditCardSaleUrl();
            String url = Vault.getStoreFrontUri()
                    + saleUrl.replace("{id}", Long.toString(paymentRequest.getReceipt().getId()));
            response = connectionService.sendRequest(new Request(url, jsonObject.toString(), Verb.Post,
                    mGeneralApi.isTestDrive()));
            saleResponse = parseCreditCardOrPreAuthTransaction(paymentRequest, response, transaction);

            // This inner try keeps saleResponse when enriching it from the response body fails;
            // such a failure is only logged.
            try
            {
                String text = response.responseText;

                if (Validator.isJson(text))
                {
                    // A null text with a valid JSON check falls back to an empty object, so the
                    // update then sees no fields.
                    JSONObject responseObject = text != null ? new JSONObject(text) : new JSONObject();

                    if (saleResponse != null)
                    {
                        saleResponse.mTransaction = SaleHelperUtils.updateCreditCardTransactionWithSaleResponse(transaction, responseObject);
                    }
                }
            }
            catch (Exception e)
            {
                NABLog.e(TAG, e);
            }
        }
        catch (Exception e)
        {
            saleResponse = parseTransactionResponse(response);
            NABLog.e(TAG, e);
        }
        return saleResponse;
    }

    @NonNull
    @Override
    public Receipt saveCartToCurrentReceipt(@Nullable Receipt mmpReceipt, boolean mustPersistTabOrTicket) {
        if (mmpReceipt == null){
            mmpReceipt = new com.jalrorex.api.model.Receipt();
        }
        // Record the receipt level amounts (total, tax, etc)
        setReceiptAmounts(mmpReceipt, mustPersistTabOrTicket);
        // Add each cart item to the receipt as a receipt item
        boolean isDuplicateItem;
        boolean isReceiptItemExists;

        for (SaleTransactionItem cartTransactionItem : CartApi.getCartItems())
        {
            isDuplicateItem = false;

            // The duplicate check runs only when the receipt already has items and carries a
            // ticket/tab name. Otherwise every cart item is added.
            if (mmpReceipt.getReceiptItems().size() > 0 && mmpReceipt.isTicketTabNameExists())
            {
                isReceiptItemExists = false;
                // Check if is the same SKU (ID); only the first receipt item is compared
                Iterator<ReceiptItem> receiptItemIterator = mmpReceipt.getReceiptItems().iterator();
                if (receiptItemIterator.hasNext())
                {
                    ReceiptItem receiptItem = receiptItemIterator.next();
                    // A cart item is treated as a duplicate only when the ticket name is empty and
                    // the item matches the first receipt item. A match with any later receipt item
                    // is not detected.
                    isReceiptItemExists = mmpReceipt.getTicketName().isEmpty() && SaleTransactionItem.isSameItem(cartTransactionItem, receiptItem);
                }
                // Duplicates are skipped rather than merged, so their quantities are not added to
                // the existing item.
                isDuplicateItem = isReceiptItemExists;
            }

            // Is not a duplicate item, create a new receipt item
            if (!isDuplicateItem)
            {
                // The returned receipt replaces mmpReceipt, so later items and the discounts below
                // are added to that instance.
                mmpReceipt = createReceiptItemFromCartItem(cartTransactionItem, mmpReceipt, mustPersistTabOrTicket);
            }
        }

        // Handle Receipt Level Discounts
        for (Discount receiptLevelDiscount : CartApi.getCartAmountDiscounts())
        {
            ReceiptDiscount receiptDiscount = new ReceiptDiscount();
            receiptDiscount.setId(receiptLevelDiscount.getNabPk());
            receiptDiscount.setName(receiptLevelDiscount.getName());
            receiptDiscount.setDiscountType(Discount.DiscountType.FLAT);
            receiptDiscount.setDiscountAmount(receiptLevelDiscount.getAppliedDollarAmount());
            receiptDiscount.setDiscount(receiptLevelDiscount);
            mmpReceipt.addReceiptLevelDiscount(receiptDiscount);
        }

        // Percent cart discounts keep both the rate and the applied dollar amount.
        for (Discount receiptLevelPercent : CartApi.getCartPercentDiscounts())
        {
            ReceiptDiscount receiptDiscount = new ReceiptDiscount();
            receiptDiscount.setId(receiptLevelPercent.getNabPk());
            receiptDiscount.setName(receiptLevelPercent.getName());
            receiptDiscount.setDiscountType(Discount.DiscountType.PERCENT);
            receiptDiscount.setDiscountRate(receiptLevelPercent.getValue());
            receiptDiscount.setDiscountAmount(receiptLevelPercent.getAppliedDollarAmount());
            receiptDiscount.setDiscount(receiptLevelPercent);
            long receiptLineItemId = receiptLevelPercent.receiptLineItemId;
            // A line item id is copied only when it is positive, so zero or negative ids leave the
            // discount unlinked.
            if (receiptLineItemId > 0)
            {
                receiptDiscount.receiptLineItemId = receiptLineItemId;
            }
            mmpReceipt.addReceiptLevelDiscount(receiptDiscount);
        }
        return mmpReceipt;
    }

    @Nullable
    @Override
    public TransactionResponse sendCancelWebhookNotification(
            TransactionMode transactionMode,
            boolean externalNotificationRequired,
            String customerTransactionId)
    {
        TransactionResponse transactionResponse;

        try {
            JSONObject jsonObject = new JSONObject();

            // Fill in webhook fields
            jsonObject.put("action_type", transactionMode);

            PaymentInfo paymentRequestData = preparePaymentInfo(externalNotificationRequired, customerTransactionId);
            addCommonPaymentRequestParam(paymentRequestData, jsonObject);

            jsonObject.put("status", mContext.getString(R.string.cancelled));

            IConnectionService iConnectionService = connectionFactory.getConnectionService();

            String url = Vault.getStoreFrontUri() + Vault.getReceiptUrl().replace("{id}", getMerchantNabPk());

            String jsonString = jsonObject.toString();
            String response = iConnectionService.send(url, Verb.Post, jsonString, mGeneralApi.isTestDrive());

            transactionResponse = parseTransactionResponse(response);
        }

        catch (Exception e) {
            // A missing current merchant is passed to the logger as a separate flag.
            boolean isNoMerchantException = e instanceof NabException &&
                    ((NabException)e).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
            NABLog.e(TAG, e, isNoMerchantException);
            transactionResponse = null;
        }
        return transactionResponse;
    }

    @Override
    public boolean setCustomer(ReceiptTransaction tnx, Receipt receipt, Customer customer, ArrayList<String> emailList)
    {

        // Returns false for null arguments and for transaction types other than cash, credit card
        // sale or pre-auth. In those cases nothing is changed.
        if (customer == null || receipt == null || tnx == null)
            return false;

        if (tnx instanceof ReceiptCashTransaction) {

            tnx.setCustomer(customer);
        } else if (tnx instanceof ReceiptCreditCardTransaction) {

            tnx.setCustomer(customer);
        } else if (tnx instanceof ReceiptPreAuthTransaction) {

            tnx.setCustomer(customer);
        } else
            return false;

        // The email list is applied only when it has entries; a null or empty list leaves the
        // existing emails.
        if (emailList != null && !emailList.isEmpty())
        {
            tnx.createCustomerAndSetEmailListToCustomerAndTnx(emailList);
        }

        return true;
    }

    @VisibleForTesting
    public void setEMVSaleResponseToCreditCardTransaction(ReceiptCCSaleAndPreAuthTransactionBase emvTransaction, TransactionResponse transactionResponse)
    {
        emvTransaction.setApplicationId(transactionResponse.mApplicationId);
        emvTransaction.setApplicationLabel(transactionResponse.mApplicationLabel);
        emvTransaction.setEmvData(transactionResponse.mEmvData);
        emvTransaction.setCryptogram(transactionResponse.mCryptogram);
        emvTransaction.setATCNumber(transactionResponse.mATC);
        emvTransaction.setEMVResponseCode(transactionResponse.mEMVResponseCode);
        emvTransaction.setTVRNumber(transactionResponse.mTVRNumber);
        emvTransaction.setTSINumber(transactionResponse.mTSINumber);
        emvTransaction.setRecordNumber(transactionResponse.mRecordNumber);
        emvTransaction.setBatchNumber(transactionResponse.mBatchNumber);
        emvTransaction.setStatusMessage(transactionResponse.mStatusMessage);
        emvTransaction.setMIDKey(transactionResponse.mMIDKey);
        emvTransaction.setBRICNumber(transactionResponse.mBRICNumber);
        emvTransaction.setValCode(transactionResponse.mValCode);
        emvTransaction.setVisaRewards(transactionResponse.mVisaRewards);
    }

    @Override
    public boolean setEmails(ReceiptTransaction tnx, ArrayList<String> emails)
    {
        // A null email list counts as success and leaves the transaction untouched, even when tnx
        // is null.
        if (emails == null)
            return true;

        if (tnx != null)
        {
            tnx.setEmailList(emails);
            return true;
        } else
            return false;
    }

    @VisibleForTesting
    public void setReceiptAmounts(Receipt receipt, boolean serviceFeeDateTimeAlreadyAdded)
    {
        if (CartApi.cartExists())
        {
            receipt.setTaxTotal(CartApi.getTax());
            receipt.setTotalItemDiscountAmount(CartApi.getItemLevelDiscountTotal());
            receipt.setOrderDiscountAmount(CartApi.getCartLevelDiscountTotal());
            // A subtotal of zero or less is never written, so the receipt keeps whatever subtotal
            // it already had.
            if (CartApi.isSubttotalGreaterThenZero())
                receipt.setSubtotal(CartApi.getSubtotal());

            if (serviceFeeDateTimeAlreadyAdded && mSettingsApi.getServiceFeeEnabledPerCheckout())
            {
                receipt.setServiceFee(CartApi.getServiceFee());
            }

            // Total is required to be greater than zero
            if (CartApi.isTotalGreaterThenZero())
            {
                if (serviceFeeDateTimeAlreadyAdded && mSettingsApi.getServiceFeeEnabledPerCheckout())
                {
                    // This is the full receipt total, which includes the service fee
                    receipt.setReceiptTotal(CartApi.getTotal());
                }
                else
                {
                    // Don't account for the service fee
                    receipt.setReceiptTotal(CartApi.getTotal(false));
                }
            }
        }
    }

    @Override
    public boolean setTipAmount(ReceiptTransaction tnx, Money tipAmount)
    {
        // Only credit card sale and pre-auth transactions accept a tip; other types return false.
        if (tnx instanceof ReceiptCreditCardTransaction) {
            ((ReceiptCreditCardTransaction) tnx).setTipAmount(tipAmount);
            return true;
        } else if (tnx instanceof ReceiptPreAuthTransaction) {
            ((ReceiptPreAuthTransaction) tnx).setTipAmount(tipAmount);
            return true;
        }
        return false;
    }

    @Override
    public boolean setTipPercent(ReceiptTransaction tnx, BigDecimal tipPercent)
    {
        if (tnx instanceof ReceiptCreditCardTransaction) {
            BigDecimal factor = new BigDecimal(100);
            BigDecimal tipPercentRate = tipPercent.divide(factor, 2, RoundingMode.HALF_UP);
            ReceiptCreditCardTransaction tmp = (ReceiptCreditCardTransaction) tnx;
            // A sale bases the tip on its authorized amount.
            BigDecimal tipAmount = tipPercentRate.multiply(tmp.getAuthorizedAmount().toBigDecimal()).setScale(2, RoundingMode.HALF_UP);
            tmp.setTipAmount(new Money(tipAmount));
            return true;
        } else if (tnx instanceof ReceiptPreAuthTransaction) {
            BigDecimal factor = new BigDecimal(100);
            BigDecimal tipPercentRate = tipPercent.divide(factor, 2, RoundingMode.HALF_UP);
            ReceiptPreAuthTransaction tmp = (ReceiptPreAuthTransaction) tnx;
            // A pre-auth bases the tip on its requested amount, not an authorized one.
            BigDecimal tipAmount = tipPercentRate.multiply(tmp.getRequestedAmount().toBigDecimal()).setScale(2, RoundingMode.HALF_UP);
            tmp.setTipAmount(new Money(tipAmount));
            return true;
        }
        return false;
    }

  @Override
     public ReceiptResponse updateCartDiscountIntoReceipt(Receipt receipt)
    { return SaleOperations.updateCartDiscountIntoReceipt(this, receipt);
    }

    @Override
     public CreditCard updateCreditCard(CreditCard creditCard)
    { return OfflineSaleOperations.updateCreditCard(this, creditCard);}

    /**
     * Loyalty status is touched only when the program allows redeeming rewards. A missing
     * eligibility or active flag counts as false.
     */
    void updateCustomerLoyaltyStatus(@NonNull final Customer customer, @NonNull final JSONObject jsonObject) throws JSONException {
        if (loyaltyProgram.getAllowRedeemRewards()) {
            final boolean isRewardEligible = jsonObject.optBoolean("reward_is_eligible", false);
            final boolean isRewardActive = jsonObject.optBoolean("reward_is_active", false);

            // A reward that is not both eligible and active always clears the status and returns.
            if (!isRewardEligible || !isRewardActive) {
                // If the reward is not both eligible and active, clear the previous value of
                // status even if there was an existing status present
                customer.loyaltyStatus = null;
                return;
            }

            // Only the reward_code field is optional here. The other fields throw JSONException
            // when absent, and that exception propagates to the caller.
            if (jsonObject.has("points_earned")) { // Loyalty Status logged on customer
                final int loyaltyPointsEarned = jsonObject.getInt("points_earned");
                final int loyaltyPointsToEarnReward = jsonObject.getInt("points_to_earn_reward");
                final String discountToEarnReward = jsonObject.getString("reward_amount");
                final String discountTypeString = jsonObject.getString("reward_amount_type");
                final String rewardCode = jsonObject.has("reward_code") ? jsonObject.getString("reward_code") : null;

                // Any type other than the exact string "dollar" is treated as a percent discount.
                LoyaltyProgramDiscountType type = (discountTypeString.equals("dollar"))
                        ? LoyaltyProgramDiscountType.Dollar
                        : LoyaltyProgramDiscountType.Percent;

                // Reward Status
                final boolean isAvailable = isRewardActive && isRewardEligible;

                LoyaltyStatusDisplayInfo memberStatus = new LoyaltyStatusDisplayInfo(
                        type,
                        discountToEarnReward,
                        loyaltyPointsEarned,
                        loyaltyPointsToEarnReward,
                        rewardCode,
                        null,
                        isAvailable);

                customer.loyaltyStatus = memberStatus;
            } else { // Loyalty Status not logged on customer, may be already set for exsisting customer
                // Without points_earned, existing points are zeroed only when a linked-customer
                // loyalty discount has been applied. The rest of the status is kept.
                CustomerTransactionState customerTransactionState = KoinJavaComponent.<CustomerTransactionState>get(CustomerTransactionState.class);
                boolean mIsLinkedCustomerLoyaltyDiscountApplied = customerTransactionState.getLinkedCustomerLoyaltyDiscountApplied();
                // Reset loyalty points earned if a linked customer loyalty discount is applied and there is a loyalty status present
                if (mIsLinkedCustomerLoyaltyDiscountApplied) {
                    final LoyaltyStatusDisplayInfo loyaltyStatus = customer.loyaltyStatus;
                    if (loyaltyStatus != null) {
                        loyaltyStatus.setLoyaltyPointsEarned(0);
                    }
                }
            }
        }
    }

@Nullable
@Override
    public ReceiptResponse updateExistingReceipt(Receipt receipt)
    {
        Receipt updatedReceipt = new Receipt();
        updatedReceipt = saveCartToCurrentReceipt(updatedReceipt, mSettingsApi.getServiceFeeEnabledPerCheckout());
        updatedReceipt.setCdActivated(receipt.isCdActivated());
        updatedReceipt.setOrderName(receipt.getOrderName());

        try {
            JSONObject jsonObjectForAuthCode = makeReceiptCreationRequest(updatedReceipt);

            String url = Vault.getStoreFrontUri() + Vault.getUpdateReceiptUrl()
                    .replace("{mea_pk}", getMerchantNabPk()).replace("{id}", Long.toString(receipt.getId()));

            String responseString = connectionFactory.getConnectionService().send(url, Verb.Put, jsonObjectForAuthCode.toString(), mGeneralApi.isTestDrive());

            if(Validator.isEmpty(responseString)) {
                NABLog.e(TAG, "Update Ticket/Tab Receipt Response is empty!");
                return null;
            } else {
                JSONObject responseObj = new JSONObject(responseString);
                Receipt receiptFromResponse = new Receipt(responseObj, true);

                // In QSR mode the ticket order id is copied from the local receipt onto the parsed
                // one. A missing id is only logged and does not stop the update.
                if (mSettingsApi.getQsrMode())
                {
                    String ticketOrderId = receipt.getTicketOrderId();
                    if (!TextUtils.isEmpty(ticketOrderId))
                    {
                        receiptFromResponse.setTicketOrderId(ticketOrderId);
                    }
                    else
                    {
                        NABLog.e(new IllegalStateException("Excepted ticket order id to be set on tab receipt"));
                        NABLog.breadcrumb("Excepted ticket order id to be set on tab receipt");
                    }
                }

                ReceiptResponse receiptResponse = new ReceiptResponse();
                receiptResponse.setReceipt(receiptFromResponse);

                // error_type takes precedence. Its message comes from error_message, or from error
                // when error_message is absent. Either way the receipt is dropped so callers see
                // only the error.
                if (!responseObj.isNull("error_type"))
                {
                    receiptResponse.setReceipt(null);
                    receiptResponse.setErrorType(responseObj.getString("error_type"));
                    String errorMessage = "";
                    if (!responseObj.isNull("error_message"))
                    {
                        errorMessage += responseObj.getString("error_message");
                    }
                    else if (!responseObj.isNull("error"))
                    {
                        errorMessage += responseObj.getString("error");
                    }
                    receiptResponse.setErrorMessage(errorMessage);
                } else if (!responseObj.isNull("error_message")) {
                    receiptResponse.setReceipt(null);
                    receiptResponse.setErrorMessage(responseObj.getString("error_message"));
                }

                return receiptResponse;
            }
        }
        catch (Exception updateTaxFreeReceiptRuntimeException) {
            boolean dataCorruptionIssueHelper = updateTaxFreeReceiptRuntimeException instanceof NabException
                    && ((NabException)updateTaxFreeReceiptRuntimeException).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);

            NABLog.e(TAG, updateTaxFreeReceiptRuntimeException, dataCorruptionIssueHelper);
        }
        return null;
    }

    @Override
    public DBOfflineCashSaleTransaction updateOfflineCashSale(DBOfflineCashSaleTransaction saleTransaction)
    {
        return OfflineCashSaleOperations.updateOfflineCashSale(this,saleTransaction);
    }

    @Override
    public DBOfflineCreditSaleTransaction updateOfflineCreditSale(DBOfflineCreditSaleTransaction offlineCreditSaleTransaction)
    {

        return OfflineCreditSaleOperations.updateOfflineCreditSale(this, offlineCreditSaleTransaction);

    }

    @Override
    public SaleTransactionReceipt updateReceipt(SaleTransactionReceipt saleTransactionReceipt)
    { return OfflineSaleOperations.updateReceipt(this, saleTransactionReceipt);
    }

    @Override
    public ReceiptResponse updateServiceFeeIntoReceipt(Receipt receipt)
    { return SaleOperations.updateServiceFeeIntoReceipt(this, receipt);}


    @SuppressLint("VisibleForTests")
     private TransactionResponse processTransaction(
            Receipt receipt,
            CreditCard creditCard,
            Money creditCardAmount,
            Money tipAmount,
            String tipNote,
            boolean enableTransactionPrompts,
            boolean saveLocally,
            boolean isPrintListener,
            boolean markAsToBeStored,
            String transactionNote,
            TransactionType transactionType,
            RecurringPayment recurringPayment,
            @Nullable String reference,
            @Nullable TicketTab ticketTab,
            @Nullable PaymentInfo paymentInfo,
            long orderId,
            String stringFromMessage,
            boolean emailCustomer,
            @Nullable Customer customer)
                 throws NabException {
        // Forwards to the full overload, passing null for the trailing argument.
        return processTransaction(receipt, creditCard, creditCardAmount, tipAmount, tipNote, enableTransactionPrompts,
                saveLocally, isPrintListener, markAsToBeStored, transactionNote, transactionType, recurringPayment, reference,
                ticketTab, paymentInfo, orderId, stringFromMessage, emailCustomer, customer, null);

    }

    @Override
    public List getOfflineCashSales(TransactionResponse.ResponseCode responseCode)
    {
        return OfflineCashSaleOperations.getOfflineCashSales(this,responseCode);
    }

    @Override
    public List getOfflineCreditSales(TransactionResponse.ResponseCode responseCode)
    {
         return OfflineCreditSaleOperations.getOfflineCreditSales(this, responseCode);
    }

    @Override
    public List getOfflineSaleTxn(TransactionResponse.ResponseCode responseCode)
    { return OfflineSaleOperations.getOfflineSaleTxn(this, responseCode); }

    @Override
    public Long getTotalOfflineCashTxnCount(TransactionResponse.ResponseCode responseCode)
    { return OfflineCashSaleOperations.getTotalOfflineCashTxnCount(this, responseCode); }

    @Override
    public Long getTotalOfflineCreditTxnCount(TransactionResponse.ResponseCode responseCode)
    {
        return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCount(this, responseCode);
    }

    @Override
    public Long getTotalOfflineTxnCount(TransactionResponse.ResponseCode responseCode)
    { return OfflineSaleOperations.getTotalOfflineTxnCount(this, responseCode); }

    @Override
     public CreditCard newCreditCard(String creditCardNumber, String expDate, String cardHolderZipCode, String streetNumber, String securityCode, boolean validate)
            throws NabException {
        // Card number and security code are kept out of the log
        NABLog.d(TAG, "(1)newCreditCard(<hidden>, " + expDate + ", " + cardHolderZipCode + ", " +
                streetNumber + ", <hidden>, " + validate + ")");

        // The validate flag gates only the card number and expiry checks. Zip, security code and
        // street number are checked whenever they are non-empty.
        if (validate) {
            boolean creditCardNumberStatus = Validator.validateCreditCard(creditCardNumber);
            if (!creditCardNumberStatus) {
                throw new NabException(NabException.ExceptionReason.INVALID_CREDIT_CARD_NUMBER);
            }
            boolean expDateCardNumberStatus = Validator.validateExpDate(expDate);
            if (!expDateCardNumberStatus) {
                throw new NabException(NabException.ExceptionReason.INVALID_EXP_DATE);
            }
        }

        if (!TextUtils.isEmpty(cardHolderZipCode)) {
            boolean cardHolderZipCodeStatus = Validator.validateZipWithoutSeparator(cardHolderZipCode);
            if (!cardHolderZipCodeStatus) {
                throw new NabException(NabException.ExceptionReason.INVALID_ZIP_CODE);
            }
        }

        // The security code is checked only when a card number is also present.
        if (!TextUtils.isEmpty(securityCode) && !TextUtils.isEmpty(creditCardNumber)) {
            if (!Validator.validateSecurityCode(securityCode)) {
                throw new NabException(NabException.ExceptionReason.INVALID_SECURITY_CODE);
            }
        }

        if (!TextUtils.isEmpty(streetNumber)) {
            if (!Validator.validateBillingStreetNumber(streetNumber)) {
                throw new NabException(NabException.ExceptionReason.INVALID_BILLING_STREET_NUMBER);
            }
        }

        CreditCard card = new CreditCard(creditCardNumber, expDate, cardHolderZipCode, streetNumber, securityCode);
        NABLog.d(TAG, "(2)newCreditCard(<hidden>, " + expDate + ", " + cardHolderZipCode + ", " +
                streetNumber + ", <hidden>, " + validate + ") = " + card);

        return card;
    }

    @Override
    public TransactionResponse processCreditCardSale(Receipt receipt, CreditCard creditCard, Money creditCardAmount, Money tipAmount, String tipNote, boolean enableTransactionPrompts, boolean saveLocally, boolean isPrintListener, boolean markAsToBeStored, String transactionNote, RecurringPayment recurringPayment, @Nullable String reference, @Nullable TicketTab ticketTab, @Nullable PaymentInfo paymentInfo, @Nullable Customer customer) throws NabException
    {
        // A direct sale has no order id, which is signalled with -1, and uses an empty message
        // string.
        return processTransaction(receipt, creditCard, creditCardAmount, tipAmount, tipNote, enableTransactionPrompts,
                saveLocally, isPrintListener, markAsToBeStored, transactionNote, TransactionType.CC_SALE, recurringPayment, reference,
                ticketTab, paymentInfo, -1L, "", customer);
    }

    @Override
    public TransactionResponse processPreauth(PaymentRequest paymentRequest)
            throws NabException {
        TransactionResponse transactionResponse = processTransaction(paymentRequest);
        // Mapped user actions are cleared only after a pre-auth returns normally; if
        // processTransaction throws, they stay as they were.
        mGeneralApi.clearMappedUserActions();
        return transactionResponse;
    }

    @Nullable
    @Override
    public Receipt updateReceipt(Receipt receipt)
    {
        ReceiptResponse receiptResponse = new ReceiptResponse();
        receiptResponse.setReceipt(receipt);

        receiptResponse = updateReceipt(receipt, receiptResponse, new JSONObject());

        // A null response from the three-argument update yields null, not the receipt that was
        // passed in.
        if (receiptResponse == null) {
            return null;
        } else {
            return receiptResponse.getReceipt();
        }
    }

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

            } catch (Exception sendError) {
                // On an exception, the result comes from whatever response was received. This is
                // an empty Response if sendRequest never returned.
                transactionResponse = parseTransactionResponse(response);
                // Only a missing current merchant is flagged as corrupt for logging.
                boolean isCorrupt = sendError instanceof NabException && ((NabException) sendError).getReason().equals(NabException.ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION);
                NABLog.e(TAG, sendError, isCorrupt);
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
            } catch (Exception updateError) {
                NABLog.e(TAG, updateError);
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
        return (paymentInputChannel >= CHANNEL_MIN_VALUE && paymentInputChannel <= CHANNEL_MAX_VALUE) || paymentInputChannel == 99;
    }
}
