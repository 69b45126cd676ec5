/*
 * Runs one payment on a background task and returns the service's TransactionResponse, choosing
 * the sale-service call from the pay mode and the transaction mode. Credit payments go to the
 * preauth endpoint, the CITI plan endpoint, a request-object endpoint or a long-parameter
 * endpoint, and approval then feeds card details back into mCard. Cash payments first check that
 * the change amount is not negative, then record the sale and open the cash drawer. After either
 * branch, test-drive mode re-sends the invoice number and any ticket tab records whether a card
 * was declined while closing it. Subclasses hook in through beforeProcessStart, setNextActivity
 * and handleException.
 */
package com.jalrorex.paengine.tasks.payment;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalrorex.api.NabException;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.DbSaleTransactionReceipt;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.domain.payments.TransactionType;
import com.jalrorex.paengine.R;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

public class PAProcessPaymentTask extends AbstractPaymentTask {

    /**
     * Plan id and BRIC start as -1 and empty until their setters run, and are sent on the preauth,
     * CITI and request-object credit paths; createPaymentInfoFromData also copies them into
     * mPaymentInfo.
     */
    protected long mCitiPlanID = -1;
    protected String mBricForCiti = "";

    /**
     * Sold-by override, order type and order name reach only the PaymentRequest builders, so the
     * CITI and long-parameter sale calls ignore them.
     */
    @Nullable
    protected Long soldByOverride = null;
    @Nullable
    private String orderType = null;
    @Nullable
    private String orderName = null;

    /**
     * Passed as the customer to every sale-service call in both branches.
     */
    public Customer linkedCustomer;

    public PAProcessPaymentTask(Context context, TaskCallBackWithResponse callBack, PayMode payMode, TransactionMode saleMode,
                                ISaleService saleService) {
        super(context, callBack, payMode, saleMode, saleService);
    }

    public PAProcessPaymentTask(Context context, TaskCallBackWithResponse callBack, PayMode payMode,
                                ISaleService saleService) {
        super(context, callBack, payMode, null, saleService);
    }

    /**
     * Response stays null when the pay mode is neither CREDIT nor CASH, when cash tendered is
     * short, or when a NabException other than TRANSACTION_LIMIT_EXCEEDED is caught.
     */
    @Override
    protected TransactionResponse doInNabAppBackground() throws Exception {
        if (mCurrentPayMode == null) {
            mCurrentPayMode = PayMode.CREDIT;
        }
        TransactionResponse response = null;
        // Non-debit credit sales with tips enabled go through the preauth endpoint as a card sale
        boolean isCardSaleEligible = mCard == null || !mCard.getIsDebit()
                ? mSettingApi.getTipEnabled() && mCurrentSaleMode == TransactionMode.SALE && mCurrentPayMode == PayMode.CREDIT
                && !(isTicketCreate()) : false;
        switch (mCurrentPayMode) {
            case CREDIT:
                beforeProcessStart();
                try {
                    // Both true preauths and eligible tipped card sales are sent as PREAUTH; the
                    // cardSale flag tells them apart and is forced off while a tab is being
                    // created.
                    if (mCurrentSaleMode == TransactionMode.PREAUTH || isCardSaleEligible) {
                        PaymentRequest paymentRequest = new PaymentRequest.Builder(mPaymentInfo)
                                .receipt(mReceipt)
                                .creditCard(mCard)
                                .chargeAmount(mChargeAmount)
                                .note(mNote)
                                .ignoreDuplicateTransactions(mIgnoreDuplicateTrans)
                                .externalNotificationRequired(mIsExternalNotificationRequired)
                                .customerTransactionId(mCustomerTransactionId)
                                .transactionType(TransactionType.PREAUTH)
                                .invoiceNumber(mInvoiceNumber)
                                .ticketTab(mTicketTab)
                                .paymentPlanId(mCitiPlanID)
                                .paymentBRIC(mBricForCiti)
                                .customer(linkedCustomer)
                                .soldByOverride(soldByOverride)
                                .orderName(orderName)
                                .orderType(orderType)
                                .cardSale(isCardSaleEligible && !isTabCreate())
                                .tipAmount(mTipAmount)
                                .splitTender(mIsSplitTender)
                                .build();
                        response = mSaleService.processPreauth(paymentRequest);
                    } else {
                        // The CITI check comes before the endpoint choice, so CITI plan sales
                        // always use the dedicated call.
                        if (mCurrentSaleMode == TransactionMode.CITI) {
                            response = mSaleService.processCitiCCSale(mReceipt, mCitiPlanID, mBricForCiti,
                                    mCard, mChargeAmount, mIgnoreDuplicateTrans, mIsExternalNotificationRequired,
                                    mCustomerTransactionId, linkedCustomer);
                        } else if (shouldUseCombinedReceiptAndSaleEndPoint()) {
                            PaymentRequest paymentRequest = new PaymentRequest.Builder(mPaymentInfo)
                                    .receipt(mReceipt)
                                    .creditCard(mCard)
                                    .chargeAmount(mChargeAmount)
                                    .tipAmount(mTipAmount)
                                    .note(mNote)
                                    .ignoreDuplicateTransactions(mIgnoreDuplicateTrans)
                                    .instantFunding(mInstantFunding)
                                    .splitTender(mIsSplitTender)
                                    .externalNotificationRequired(mIsExternalNotificationRequired)
                                    .customerTransactionId(mCustomerTransactionId)
                                    .transactionType(TransactionType.CC_SALE)
                                    .recurringPayment(mRecurringPayment)
                                    .invoiceNumber(mInvoiceNumber)
                                    .ticketTab(mTicketTab)
                                    .paymentPlanId(mCitiPlanID)
                                    .paymentBRIC(mBricForCiti)
                                    .customer(linkedCustomer)
                                    .soldByOverride(soldByOverride)
                                    .orderName(orderName)
                                    .orderType(orderType)
                                    .build();
                            response = mSaleService.processCreditCardSale(paymentRequest);
                            // Only the request-object path stamps the request id onto the
                            // response.
                            if (response != null) {
                                response.paymentRequestId = paymentRequest.getRequestId();
                            }
                        } else {
                            response = mSaleService.processCreditCardSale(mReceipt, mCard, mChargeAmount, mTipAmount, "",
                                    mIgnoreDuplicateTrans, mInstantFunding, mIsSplitTender,
                                    mIsExternalNotificationRequired, null, mRecurringPayment, mInvoiceNumber, mTicketTab,
                                    mPaymentInfo, linkedCustomer);
                        }
                    }
                } catch (NabException e) {
                    // handleException records the reason and shows any message; only a
                    // transaction-limit failure is turned into a response so callers get a code
                    // instead of null.
                    handleException(e);
                    if (e.getReason() == NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED) {
                        response = new TransactionResponse(TransactionResponse.ResponseCode.TransactionLimitExceeded);
                    }
                }
                // A card already marked debit keeps that flag; a non-debit card takes the debit
                // flag the response reports.
                if (response != null && mCard != null && !mCard.getIsDebit()) {
                    mCard.setIsDebit(response.getIsDebit());
                }
                // Post-sale steps, including the transaction count, run only for approved credit
                // responses.
                if (TransactionUtil.isTransactionApproved(response)) {
                    if (mCard != null && response != null && response.getCreditCardNetwork() != null) {
                        mCard.setCreditCardNetwork(response.getCreditCardNetwork());
                    }
                    setNextActivity();
                    mSettingApi.addToTransactionCount();
                }
                break;
            case CASH:
                // A negative change amount skips the service call, sets INSUFFICIENT_CASH_TENDERED
                // and shows a snackbar, leaving the response null.
                if (getChangeAmount().isGreaterThanOrEqualZero()) {
                    try {
                        if (shouldUseCombinedReceiptAndSaleEndPoint()) {
                            PaymentRequest paymentRequest = new PaymentRequest.Builder(mPaymentInfo)
                                    .receipt(mReceipt)
                                    .chargeAmount(mChargeAmount)
                                    .tenderAmount(mTenderedAmount)
                                    .tipAmount(mTipAmount)
                                    .note(mNote)
                                    .ignoreDuplicateTransactions(mIgnoreDuplicateTrans)
                                    .splitTender(mIsSplitTender)
                                    .externalNotificationRequired(mIsExternalNotificationRequired)
                                    .customerTransactionId(mCustomerTransactionId)
                                    .transactionType(TransactionType.CASH)
                                    .invoiceNumber(mInvoiceNumber)
                                    .ticketTab(mTicketTab)
                                    .customer(linkedCustomer)
                                    .soldByOverride(soldByOverride)
                                    .orderName(orderName)
                                    .orderType(orderType)
                                    .build();
                            response = mSaleService.processCashSale(paymentRequest);
                        } else {
                            // The long-parameter cash call charges getCashChargeAmount(), whereas
                            // the request-object path sends mChargeAmount.
                            Money cashCharge = getCashChargeAmount();
                            response = mSaleService.processCashSale(mReceipt, cashCharge, mTenderedAmount, null,
                                    mIsSplitTender, mNote, mIsExternalNotificationRequired, mCustomerTransactionId,
                                    mInvoiceNumber, mIgnoreDuplicateTrans, mTicketTab, mPaymentInfo, linkedCustomer);
                        }
                    } catch (NabException e) {
                        handleException(e);
                    }
                    // Unlike the credit branch, the drawer, setNextActivity and the transaction
                    // count do not depend on approval: they run whenever change is non-negative,
                    // including after a caught NabException.
                    IPrinterApi printerApi = (IPrinterApi) KoinJavaComponent.get(IPrinterApi.class);
                    if (printerApi.isCashDrawerReady()) {
                        printerApi.openDefaultCashDrawers();
                    }
                    setNextActivity();
                    mSettingApi.addToTransactionCount();
                } else {
                    mTransactionErrorReason = NabException.ExceptionReason.INSUFFICIENT_CASH_TENDERED;
                    showSnackBar(R.string.insufficient_cash_tendered);
                }
                break;
            default:
                break;
        }
        // In test-drive mode the stored receipt is wrapped as a Receipt and its own invoice number
        // is passed back to processInvoiceNumber.
        if (mGeneralApi.isTestDrive()) {
            if (response != null) {
                DbSaleTransactionReceipt dbReceipt = response.getReceipt();
                if (dbReceipt != null) {
                    Receipt roiReceipt = new Receipt(dbReceipt);
                    mSaleService.processInvoiceNumber(roiReceipt, dbReceipt.getInvoiceNumber());
                }
            }
        }
        // The flag becomes true only for a non-null failed response while a tab is being closed;
        // any other outcome sets it false.
        if (isTicketTabExist()) {
            mTicketTab.setPreviousCardDeclinedWhenClosingTab(response != null && response.isFail() && isTabClose());
        }
        return response;
    }

    public long getPlanId() {
        return mCitiPlanID;
    }

    public void setPlanId(long citiPlanId) {
        mCitiPlanID = citiPlanId;
    }

    public String getBricForCiti() {
        return mBricForCiti;
    }

    public void setBricForCiti(String bricForCiti) {
        mBricForCiti = bricForCiti;
    }

    /**
     * Runs the parent's setup first, creates a PaymentInfo if none was built, then overwrites its
     * plan id and BRIC with this task's values.
     */
    @Override
    public void createPaymentInfoFromData() {
        super.createPaymentInfoFromData();
        if (mPaymentInfo == null) {
            mPaymentInfo = new PaymentInfo();
        }
        mPaymentInfo.setPaymentPlanId(mCitiPlanID);
        mPaymentInfo.setPaymentBRIC(mBricForCiti);
    }

    /**
     * Empty hook called in the credit branch just before any service call; cash payments never
     * call it.
     */
    protected void beforeProcessStart() {
    }

    /**
     * Empty hook for subclasses, called after an approved credit sale or after a cash sale with
     * enough tendered.
     */
    protected void setNextActivity() {
    }

    /**
     * Stores the reason before choosing a message, so every reason is kept for callers and logged,
     * while only the cart and amount reasons show a snackbar.
     */
    protected void handleException(NabException e) {
        mTransactionErrorReason = e.getReason();
        switch (e.getReason()) {
            case CART_REQUIRED_FOR_PROCESS:
                showSnackBar(R.string.nab_cart_required);
                break;
            case PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO:
            case INSUFFICIENT_AMOUNT_FOR_CART:
                showSnackBar(R.string.nab_process_amount_zero_or_less);
                break;
            default:
                break;
        }
        NABLog.e(e);
    }

    public void setSoldByOverride(@Nullable Long soldByOverride) {
        this.soldByOverride = soldByOverride;
    }

    @Nullable
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(@Nullable String orderType) {
        this.orderType = orderType;
    }

    @Nullable
    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(@Nullable String orderName) {
        this.orderName = orderName;
    }
}
