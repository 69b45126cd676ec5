package com.jalrorex.api.helpers;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptDiscount;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.CustomerTransactionState;
import com.jalrorex.data.R;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.TransactionType;
import java.util.List;

import n.HashtableKeys;
import n.OfflineCreditSaleOperations;
import n.DeviceSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class SaleHelper implements ISaleService {
    private final String TAG = SaleHelper.class.getSimpleName();
    private final AppSourceProvider appSourceProvider;
    private final GeneralApi mGeneralApi;
    private final JsonUtil mJsonUtil;
    private final InventoryApi inventoryApi;

    @Override
    public Long getTotalOfflineCashTxnCount() {
      return HashtableKeys.getCount(this);
    }

    @Override
    public Long getTotalOfflineCashTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return HashtableKeys.getCountWithStatusNotEqual(this, status);
    }

    @Override
    public Long getTotalOfflineCreditTxnCount() {
      return OfflineCreditSaleOperations.getCount(this);
    }

    @Override
    public Long getTotalOfflineCreditTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return OfflineCreditSaleOperations.getCountWithStatusNotEqual(this, status);
    }

    @Override
    public long getTotalOfflineTxnCount() {
        return DeviceSession.getTotalCount(this);
    }

    @Override
    public Long getTotalOfflineTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
      return DeviceSession.getTotalCountWithStatusNotEqual(this, status);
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
        return DeviceSession.isLimitReached(this);
    }

    @Override
    public CreditCard loadCreditCard(long creditCardId) {
      return DeviceSession.loadCreditCardById(this, creditCardId);
    }

    @Override
    public Receipt loadReceipt(long receiptId) {
      return DeviceSession.loadReceiptById(this, receiptId);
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
      return DeviceSession.saveNewCreditCard(this, creditCard);
    }

    @Override
    public DBOfflineCashSaleTransaction newOfflineCashSale(Receipt receipt, Long customerId, String notes) {
      return HashtableKeys.createOfflineCashSale(this, receipt, customerId, notes);
    }

    @Override
    public DBOfflineCreditSaleTransaction newOfflineCreditSale(Receipt receipt, CreditCard creditCard, Long customerId, String notes, String authCode) {
      return OfflineCreditSaleOperations.createOfflineCreditSale(this, receipt, creditCard, customerId, notes, authCode);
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
}
