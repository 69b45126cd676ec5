package com.jalrorex.api.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.jalrorex.api.CartApi;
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
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCashTransaction;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptDiscount;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.CustomerTransactionState;
import com.jalrorex.data.R;
import com.jalrorex.data.loyalty.LoyaltyProgram;
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType;
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.domain.payments.TransactionType;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import saleservice.OfflineCashSaleOperations;
import saleservice.OfflineCreditSaleOperations;
import saleservice.OfflineSaleOperations;
import saleservice.ReceiptAdjustments;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

public class SaleHelper implements ISaleService
{
    private final String TAG = SaleHelper.class.getSimpleName();

    private final ConnectionServiceFactory connectionFactory;
    private final LoyaltyProgram loyaltyProgram;
    private final Context mContext;

    private final GeneralApi mGeneralApi;
    private final LoginApi loginApi;
    private final SettingsApi mSettingsApi;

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
            boolean validatePMR,
            String stringFromMessage)
    {
        TransactionResponse transactionResponse;

        try {
            JSONObject jsonObject = new JSONObject();

            // Fill in webhook fields
            jsonObject.put("action_type", transactionMode);

            PaymentInfo paymentRequestData = preparePaymentInfo(validatePMR, stringFromMessage);
            addCommonPaymentRequestParam(paymentRequestData, jsonObject);

            jsonObject.put("status", mContext.getString(R.string.cancelled));

            IConnectionService iConnectionService = connectionFactory.getConnectionService();

            String temp0 = Vault.getStoreFrontUri();
            String temp1 = Vault.getReceiptUrl();
            String temp2 = temp1.replace("{id}", getMerchantNabPk());
            String url = temp0 + temp2;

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
    { return ReceiptAdjustments.updateCartDiscountIntoReceipt(this, receipt);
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
    { return ReceiptAdjustments.updateServiceFeeIntoReceipt(this, receipt);}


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
     public CreditCard newCreditCard(String creditCardNumber, String expDate, String cardHolderZipCode, String cardHolderNumber, String securityCode, boolean validate)
            throws NabException {
        // Card number and security code are kept out of the log
        NABLog.d(TAG, "(1)newCreditCard(<hidden>, " + expDate + ", " + cardHolderZipCode + ", " +
                cardHolderNumber + ", <hidden>, " + validate + ")");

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

        if (!TextUtils.isEmpty(cardHolderNumber)) {
            if (!Validator.validateBillingStreetNumber(cardHolderNumber)) {
                throw new NabException(NabException.ExceptionReason.INVALID_BILLING_STREET_NUMBER);
            }
        }

        CreditCard card = new CreditCard(creditCardNumber, expDate, cardHolderZipCode, cardHolderNumber, securityCode);
        NABLog.d(TAG, "(2)newCreditCard(<hidden>, " + expDate + ", " + cardHolderZipCode + ", " +
                cardHolderNumber + ", <hidden>, " + validate + ") = " + card);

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

}
