package com.jalrorex.paengine.tasks.payment;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.paengine.tasks.core.AbstractPATask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

/**
 * A payment sent to the sale service in the background: the pay mode and sale mode, the receipt,
 * card and amounts, the ticket or tab, and the flags the request carries. Subclasses pick the
 * call; the next screen after an approval is left in mStartActivity and a failure reason in
 * mTransactionErrorReason.
 */
public abstract class AbstractPaymentTask extends AbstractPATask {

    protected Context mContext;
    protected PayMode mCurrentPayMode;
    protected TransactionMode mCurrentSaleMode;
    protected ISaleService mSaleService;
    /**
     * Resolved from Koin when the task is built, so Koin must be started before any payment task
     * is created.
     */
    protected final GeneralApi mGeneralApi = KoinJavaComponent.get(GeneralApi.class);
    protected final SettingsApi mSettingApi = KoinJavaComponent.get(SettingsApi.class);

    protected Receipt mReceipt;
    protected CreditCard mCard;
    protected Money mChargeAmount;
    protected Money mTipAmount;
    protected Money mTenderedAmount;
    protected String mNote;
    protected boolean mIgnoreDuplicateTrans;
    protected boolean mIsExternalNotificationRequired;
    protected String mCustomerTransactionId;
    protected String mInvoiceNumber;
    protected TicketTab mTicketTab;
    protected PaymentInfo mPaymentInfo;
    protected boolean mInstantFunding;
    protected boolean mIsSplitTender;
    protected RecurringPayment mRecurringPayment;

    @Nullable
    protected NabException.ExceptionReason mTransactionErrorReason;
    @Nullable
    protected Class<?> mStartActivity;

    protected AbstractPaymentTask() {
    }

    protected AbstractPaymentTask(Context context, TaskCallBackWithResponse callBack, PayMode payMode,
                                  @Nullable TransactionMode saleMode, ISaleService saleService) {
        mContext = context;
        mCallBack = callBack;
        mCurrentPayMode = payMode;
        // A null sale mode defaults to SALE.
        mCurrentSaleMode = saleMode != null ? saleMode : TransactionMode.SALE;
        mSaleService = saleService;
    }

    @Override
    protected void onPreExecute() {
        // Runs before the callback's taskStart, so listeners already see the payment info filled
        // in.
        createPaymentInfoFromData();
        super.onPreExecute();
    }

    /**
     * Writes the task's flags onto the payment info, when there is one.
     */
    public void createPaymentInfoFromData() {
        // Every flag is overwritten, including with false or null when the task never set it.
        if (mPaymentInfo != null) {
            mPaymentInfo.setNote(mNote);
            mPaymentInfo.setIgnoreDuplicateTrans(mIgnoreDuplicateTrans);
            mPaymentInfo.setExternalNotificationRequired(mIsExternalNotificationRequired);
            mPaymentInfo.setCustomerTransactionId(mCustomerTransactionId);
            mPaymentInfo.setInvoiceNumber(mInvoiceNumber);
            mPaymentInfo.setInstantFunding(mInstantFunding);
            mPaymentInfo.setSplitTender(mIsSplitTender);
        }
    }

    /**
     * What a cash sale charges when the tip is not sent apart: the charge plus the tip.
     */
    protected Money getCashChargeAmount() {
        // A null charge counts as an empty amount. Example: charge 10.00 and tip 1.50 give 11.50.
        Money charge = mChargeAmount != null ? mChargeAmount : new Money();
        return mTipAmount != null ? Money.add(charge, mTipAmount) : charge;
    }

    /**
     * The cash to give back: what was tendered less the charge and tip; negative when too little
     * was tendered. With no tendered amount the customer paid the exact charge.
     */
    protected Money getChangeAmount() {
        // With nothing tendered, the change is an empty amount.
        if (mTenderedAmount == null) {
            return new Money();
        }
        // Example: 20.00 tendered against a 10.00 charge and a 1.50 tip gives 8.50; 10.00 tendered
        // gives -1.50.
        return Money.subtract(mTenderedAmount, getCashChargeAmount());
    }

    /**
     * Sales go to the endpoint that creates the receipt and the sale in one request, as the
     * offline batch does; a receipt the server already holds (an open ticket) is paid on its own
     * sale URL, which settles it.
     */
    protected boolean shouldUseCombinedReceiptAndSaleEndPoint() {
        // No receipt, an id of zero or less, or an offline receipt picks the combined endpoint.
        return mReceipt == null || mReceipt.getId() <= 0 || mReceipt.isOfflineReceipt();
    }

    protected boolean isTicketTabExist() {
        return mTicketTab != null;
    }

    /** A new ticket (not a tab) is being opened. */
    protected boolean isTicketCreate() {
        // A ticket and a tab differ only by isTab; both need isCreateTicket.
        return isTicketTabExist() && mTicketTab.isCreateTicket() && !mTicketTab.isTab();
    }

    /** A new tab is being opened on a card. */
    protected boolean isTabCreate() {
        return isTicketTabExist() && mTicketTab.isCreateTicket() && mTicketTab.isTab();
    }

    /** An open tab is being closed. */
    protected boolean isTabClose() {
        return isTicketTabExist() && mTicketTab.isCloseTicket() && mTicketTab.isTab();
    }

    /**
     * Shows the message on the screen that started the task, from any thread.
     */
    protected void showSnackBar(int messageResId) {
        // Any other context drops the message without showing anything.
        if (mContext instanceof IUICoreActivity) {
            IUICoreActivity activity = (IUICoreActivity) mContext;
            // Posted to the UI thread so it can be called from the background work.
            activity.runOnUiThread(() -> activity.showSnackBarMessageLong(messageResId));
        }
    }

    public Money getChargeAmount() {
        return mChargeAmount;
    }

    public void setChargeAmount(Money chargeAmount) {
        mChargeAmount = chargeAmount;
    }

    public CreditCard getCreditCard() {
        return mCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        mCard = creditCard;
    }

    public void setReceipt(Receipt receipt) {
        mReceipt = receipt;
    }

    public void setTipAmount(Money tipAmount) {
        mTipAmount = tipAmount;
    }

    public void setTenderedAmount(Money tenderedAmount) {
        mTenderedAmount = tenderedAmount;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public void setTicketTab(TicketTab ticketTab) {
        mTicketTab = ticketTab;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        mPaymentInfo = paymentInfo;
    }

    public void setIgnoreDuplicateTrans(boolean ignoreDuplicateTrans) {
        mIgnoreDuplicateTrans = ignoreDuplicateTrans;
    }

    public void setExternalNotificationRequired(boolean externalNotificationRequired) {
        mIsExternalNotificationRequired = externalNotificationRequired;
    }

    public void setCustomerTransactionId(String customerTransactionId) {
        mCustomerTransactionId = customerTransactionId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public void setInstantFunding(boolean instantFunding) {
        mInstantFunding = instantFunding;
    }

    public void setSplitTender(boolean splitTender) {
        mIsSplitTender = splitTender;
    }

    public void setRecurringPayment(RecurringPayment recurringPayment) {
        mRecurringPayment = recurringPayment;
    }
}
