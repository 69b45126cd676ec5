package com.jalrorex.api.helpers;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Validator;
import com.jalrorex.api.Vault;
import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptItemModifiers;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.data.R;
import com.jalrorex.data.common.InvalidIccDataException;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.device.FeaturesApi;
import com.jalrorex.domain.payments.CreditCardNetworkKt;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.InputTypeKt;
import com.jalrorex.domain.payments.TransactionType;

import operations.HashtableKeys;
import operations.OfflineCreditSaleOperations;
import operations.DeviceSession;
import operations.LineItemOperations;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleHelper implements ISaleService {

    private final String TAG = SaleHelper.class.getSimpleName();

    private final GeneralApi mGeneralApi;
    private final Context mContext;
    private final ConnectionServiceFactory connectionFactory;

    private final SettingsApi mSettingsApi;
    private final FeaturesApi mFeatureApi;
    private final LocationProvider locationProvider;
    private final InventoryApi inventoryApi;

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
        return LineItemOperations.addLineItemsToReceipt(this, receipt, lineItems);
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
        return DeviceSession.deleteCreditCard(this, cardObj);
    }

    @Override
    public boolean deleteOfflineCashSale(DBOfflineCashSaleTransaction dbOfflineCashSaleTransaction) {
        return HashtableKeys.deleteOfflineCashSale(this, dbOfflineCashSaleTransaction);
    }

    @Override
    public boolean deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode responseCode) {
        return HashtableKeys.deleteOfflineCashSaleWithStatus(this, responseCode);
    }

    @Override
    public boolean deleteOfflineCashSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return HashtableKeys.deleteOfflineCashSaleWithStatusNotEqual(this, responseCode);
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
        return DeviceSession.deleteOfflineSale(this, dbOfflineTransaction);
    }

    @Override
    public boolean deleteOfflineSaleWithStatus(TransactionResponse.ResponseCode responseCode) {
        return DeviceSession.deleteOfflineSaleWithStatus(this, responseCode);
    }

    @Override
    public boolean deleteOfflineSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return DeviceSession.deleteOfflineSaleWithStatusNotEqual(this, responseCode);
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
        return HashtableKeys.getOfflineCashSale(this, transLocalId);
    }

    @Override
    public DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(long receiptSavedId) {
        return HashtableKeys.getOfflineCashSaleFromReceipt(this, receiptSavedId);
    }

    @Override
    public List getOfflineCashSales() {
        return HashtableKeys.getOfflineCashSales(this);
    }

    @Override
    public List getOfflineCashSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return HashtableKeys.getOfflineCashSalesWithStatusNotEqual(this, responseCode);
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
        return DeviceSession.getOfflineSaleTxn(this);
    }

    @Override
    public List getOfflineSaleTxnWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return DeviceSession.getOfflineSaleTxnWithStatusNotEqual(this, responseCode);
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
            // price equal to the unit price is used. BigDecimal.equals compares scale too, so 5.0
            // does not match 5.00, and then no price_id is sent.
            if (itemObj.getPriceId() != 0) {
                rootObj.put("price_id", itemObj.getPriceId());
            } else {
                List<DbPrices> plist = this.inventoryApi.getItemPrices(dbInventoryItem);
                if (plist.size() != 0) {
                    for (DbPrices p : plist) { //if the receipt item price is found in the item prices then add its nabpk to json
                        if (p.getPrice().equals(itemObj.getUnitPrice().toBigDecimal())) {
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
}
