/*
 * Holds the settings of one payment request, such as amounts, identifiers, the transaction action,
 * the pay mode, screen and EBT flags, colors and recurring data, and leaves the validity rule to
 * subclasses through isValidRequest. Values arrive in three ways: through constructors and
 * setters, through prepareRequest, which reads query parameters from a Uri, and through
 * readFromParcel, which restores what writeToParcel wrote. The predicate methods work out the
 * request kind from mTransactionAction, mPayMode and the prefixes inside the unique id, so those
 * fields should be set before the predicates are used. writeToParcel and readFromParcel must keep
 * the same field order and encoding, because the Parcel carries values without names. LoginApi and
 * SettingsApi are fetched from Koin as each instance is built, and setSignOnPaperEnabled uses them
 * to persist its choice.
 */
package com.jalrorex.api.model.sale;

import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.ext.StringExtKt;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.PayModeKt;
import com.jalrorex.domain.payments.TransactionMode;

import java.util.HashSet;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

/**
 * Shared base for transaction requests: subclasses inherit all state, parceling and Uri parsing,
 * and only have to supply isValidRequest.
 */
public abstract class AbstractTransactionRequest implements TransactionRequest {
    /**
     * Built from the class literal, so subclasses log under "AbstractTransactionRequest" as well.
     */
    private static final String TAG = AbstractTransactionRequest.class.getSimpleName();

    /**
     * These three keys are read with Uri.getBooleanQueryParameter in prepareRequest, while most
     * EXTRA_ keys are read as strings and parsed by hand.
     */
    public static final String PARAM_HIDE_MANUAL_ENTRY = "hideManualEntry";
    public static final String PARAM_HIDE_OPTIONS_MENU = "hideOptionsMenu";
    public static final String PARAM_HIDE_SYSTEM_UI = "hideSystemNavigation";
    /**
     * Despite its name this is the factor from seconds to milliseconds: prepareRequest turns
     * autoCancelTimeout=30 into 30000.
     */
    private static final int MILLI_SEC_TO_SEC = 1000;

    /**
     * Request keys used as Uri query parameter names; this class reads only some of them, in
     * prepareRequest.
     */
    @NonNull
    public static String EXTRA_EXTERNAL_NOTIFICATION = "externalNotification";
    @NonNull
    public static String EXTRA_CHARGE_AMOUNT = "chargeAmount";
    @NonNull
    public static String EXTRA_ITEM_NAME = "itemName";
    @NonNull
    public static String EXTRA_RECEIPT_NOTES = "receiptNotes";
    @NonNull
    public static String EXTRA_RECEIPT_SCREEN_REQUIRED = "receiptScreen";
    @NonNull
    public static String EXTRA_SIGN_ON_PRINT_RECEIPT = "signOnPaper";
    @NonNull
    public static String EXTRA_HIDE_SEND_AS_INVOICE ="hideSendAsInvoice";
    @NonNull
    public static String EXTRA_AUTO_CANCEL_TIMEOUT = "autoCancelTimeout";
    @NonNull
    public static String EXTRA_PRIMARY_COLOR = "primaryColor";
    @NonNull
    public static String EXTRA_CONTRAST_COLOR = "contrastColor";
    @NonNull
    public static String EXTRA_SHOW_SIGNATURE_SCREEN = "showSignatureScreen";
    @NonNull
    public static String EXTRA_SHOW_ACCEPT_CASH = "acceptCash";
    @NonNull
    public static String EXTRA_SHOW_EBTSNAP = "showEBTSnap";
    @NonNull
    public static String EXTRA_OPEN_EBT_SCREEN = "openEBTScreen";
    @NonNull
    public static String EXTRA_IS_EBT_TXN = "isEbtTxn";
    @NonNull
    public static String EXTRA_SHOW_TRANS_LIST = "showTransList";
    @NonNull
    public static String EXTRA_SHOW_TIPS_SCREEN = "showTipsScreen";
    @NonNull
    public static String EXTRA_PAY_MODE = "payMode";
    @NonNull
    public static String EXTRA_RECURRING_PAYMENT_ID = "recurringPaymentId";
    @NonNull
    public static String EXTRA_RECURRING_PAYMENT_CCS_ID = "recurringPaymentCCSId";
    @NonNull
    public static String EXTRA_CUSTOMER_TRANSACTION_ID = "customerTransactionId";
    @NonNull
    public static String EXTRA_CANCEL_NOTIFICATION = "cancelNotification";
    @NonNull
    public static String EXTRA_CLOSE_SDK_WHEN_DECLINE = "closeOnDecline";
    @NonNull
    public static String EXTRA_RECURRING_LENGTH = "recurringLength";
    @NonNull
    public static String EXTRA_EMAIL = "email";
    @NonNull
    public static String EXTRA_PHONE_NUMBER = "phoneNumber";
    @NonNull
    public static String EXTRA_FIRST_NAME = "firstName";
    @NonNull
    public static String EXTRA_LAST_NAME = "lastName";
    @NonNull
    public static String EXTRA_CUSTOMER_NAME = "customerName";
    @NonNull
    public static String EXTRA_RECURRING_PERIOD = "recurringPeriod";
    @NonNull
    public static String EXTRA_CC_DETAILS = "ccDetails";
    @NonNull
    public static String EXTRA_INVOICE_NUMBER = "invoiceNumber";
    @NonNull
    public static String EXTRA_INVOICE_DUE = "invoiceDueDate";
    @NonNull
    public static String EXTRA_RI_START_DATE = "riStartDate";
    @NonNull
    public static String EXTRA_RI_END_DATE = "riEndDate";
    @NonNull
    public static String EXTRA_RI_PERIOD = "riPeriod";
    @NonNull
    public static String EXTRA_RI_LENGTH = "riLength";
    @NonNull
    public static String EXTRA_REFUND_AMOUNT = "refundAmount";
    @NonNull
    public static String EXTRA_PREAUTH_COMPLETE_AMOUNT = "preAuthCompleteAmount";
    @NonNull
    public static String EXTRA_PREAUTH_ADJUSTMENT_AMOUNT = "adjustAmount";
    @NonNull
    public static String EXTRA_TIPS_AMOUNT = "tipsAmount";
    @NonNull
    public static String EXTRA_SEND_BRIC = "sendBRIC";
    @NonNull
    public static String EXTRA_ALLOW_CATEGORY = "allowCategorySelection";
    @NonNull
    public static String EXTRA_TRANSACTION_REQUEST = "transactionRequest";
    @NonNull
    public static String EXTRA_USER_MODE = "mode";
    /**
     * Compared with the lower-cased mode parameter; a match turns on mFiMode.
     */
    @NonNull
    public static String SDK_MODE_FI = "fi";

    /**
     * One of three special values of the openEBTScreen parameter; each one sets its own EBT mode
     * flag and also opens the EBT screen.
     */
    @NonNull
    public static String EBT_MODE_FOOD = "ebtModeFood";

    @NonNull
    public static String EBT_MODE_CASH = "ebtModeCash";

    @NonNull
    public static String EBT_MODE_BALANCE = "ebtModeBalance";

    @NonNull
    public static String EXTRA_ENABLE_CASH_DISCOUNTING = "enableCashDiscounting";

    protected boolean mIsExternalNotificationRequired;
    /**
     * Starts as true, so the receipt screen shows unless a setter or the receiptScreen parameter
     * turns it off; prepareRequest leaves it alone when that parameter is absent.
     */
    protected boolean mIsReceiptScreenRequired = true;
    protected boolean mIsTipsScreenRequired;
    /**
     * Records whether showSignatureScreen was present in the Uri at all, so that an explicit false
     * can be told apart from a missing parameter.
     */
    protected boolean mIsShowSignScreenParamPassed;
    protected boolean mIsSignOnPaperEnabled;
    protected boolean mIsSignatureScreenRequired;
    protected boolean mIsHideSendAsInvoice;
    protected boolean mIsShowEbtSnap;
    protected boolean mIsOpenEbtScreen;
    protected boolean mIsEbtTxn;
    protected boolean mIsShowAcceptCash;
    protected boolean mIsShowTransList;
    protected boolean mIsSendBRIC;
    protected boolean mIsCategorySelectionAllowed;
    protected boolean mIsCancelNotification;
    protected boolean mIsCloseSdkOnDecline;
    protected boolean mIsCCDetailsRequired;
    /**
     * Starts as SALE, so a fresh request answers true to isSale; every action predicate below
     * compares against this field.
     */
    protected TransactionMode mTransactionAction = TransactionMode.SALE;
    /**
     * Starts as CREDIT; prepareRequest replaces it only with a pay mode that it recognises.
     */
    protected PayMode mPayMode = PayMode.CREDIT;

    protected String mCustomerTransactionId;
    /**
     * Free-form id: the substrings pap_, ccs_ and cas_ classify refunds and voids, and its digits
     * feed getTransactionUniqueIdAsLong.
     */
    protected String mTransactionUniqueId;
    protected long mReceiptId;
    /**
     * Amounts are kept as text and turned into Money only where a check needs them.
     */
    protected String mRefundAmount;
    protected String mPreAuthCompleteAmount;
    protected String mTipsAmount;

    protected RecurringPayment mRecurringPayment;
    protected RecurringInvoice mRecurringInvoice;

    /**
     * ARGB color ints, where 0 means no change was requested (see isPrimaryColorChangeRequested).
     */
    protected int mPrimaryColor;
    protected int mContrastColor;
    /**
     * Held in milliseconds: 300000 ms is 300 seconds, or five minutes.
     */
    private int mAutoCancelTimeout = 300000;

    protected String mRecurringCusFirstName;
    protected String mRecurringCusLastName;
    protected String mRecurringCusEmail;

    /**
     * The FI and EBT mode flags are turned on by prepareRequest, or by the EBT setters, and
     * prepareRequest never turns them back off.
     */
    private boolean mFiMode = false;
    private boolean mEbtCashMode = false;
    private boolean mEbtFoodMode = false;
    private boolean mEbtBalanceMode = false;

    /**
     * Both are resolved from the Koin container each time an instance is built, including
     * instances rebuilt from a Parcel, so Koin must already be started.
     */
    protected LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
    protected SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);

    protected String mChargeAmount;
    protected String mItemName;
    protected String mReceiptNotes;
    protected String mInvoiceNumber;

    private boolean isCdEnabled;
    private boolean hideManualEntry = false;
    /**
     * Public as well as exposed through shouldHideOptionsMenu; prepareRequest changes it only when
     * hideOptionsMenu is present in the Uri.
     */
    public boolean hideOptionsMenu = false;
    public static final String EXTRA_OVERRIDE_PAYMENT_OPTIONS = "overridePaymentOptions";
    /**
     * Pay modes listed in overridePaymentOptions. prepareRequest adds to this set without clearing
     * it, so repeated calls build up entries.
     */
    private HashSet<PayMode> overridenPaymentOptions = new HashSet<>();
    private boolean hideSystemNavigation = false;

    /**
     * Keeps the field defaults: SALE, CREDIT, the receipt screen on and a 300000 ms timeout.
     */
    public AbstractTransactionRequest() {
    }

    /**
     * Field initializers run before readFromParcel, and readFromParcel then overwrites them in the
     * order writeToParcel used; the Parcel must come from that method.
     */
    public AbstractTransactionRequest(@NonNull Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only the charge amount is set here; isValidChargeAmount decides later whether it can be
     * used.
     */
    public AbstractTransactionRequest(String chargeAmount) {
        this.mChargeAmount = chargeAmount;
    }

    /**
     * Sets the id that checks such as isCardRefund and isPreAuthVoid inspect, together with the
     * action those checks need.
     */
    public AbstractTransactionRequest(String transactionUniqueId, TransactionMode transactionAction) {
        this.mTransactionUniqueId = transactionUniqueId;
        this.mTransactionAction = transactionAction;
    }

    /**
     * Same as the constructor above, plus the receipt id.
     */
    public AbstractTransactionRequest(String transactionUniqueId, long receiptId, TransactionMode transactionAction) {
        this.mTransactionUniqueId = transactionUniqueId;
        this.mReceiptId = receiptId;
        this.mTransactionAction = transactionAction;
    }

    /**
     * Leaves the unique id null, so the prefix-based refund and void checks return false until an
     * id is set.
     */
    public AbstractTransactionRequest(TransactionMode transactionAction) {
        this.mTransactionAction = transactionAction;
    }

    @Override
    public String getChargeAmount() {
        return mChargeAmount;
    }

    @Override
    public void setChargeAmount(String chargeAmount) {
        this.mChargeAmount = chargeAmount;
    }

    @Override
    public boolean isValidChargeAmount() {
        // A null or empty amount gives false before any Money is built; otherwise the amount must
        // be greater than zero, so a zero amount also fails.
        return !TextUtils.isEmpty(mChargeAmount) && new Money(mChargeAmount).isGreaterThanZero();
    }

    @Override
    public boolean isTransactionLimitExceeded() {
        // The limit is checked only when the charge is valid, and then on the sum of charge and
        // tips: a charge of 90 with tips of 20 is tested as 110.
        return isValidChargeAmount()
                && Money.add(new Money(getChargeAmount()), new Money(getTipsAmount())).isTransactionLimitExceeded();
    }

    @Override
    public long getReceiptId() {
        return mReceiptId;
    }

    @Override
    public void setReceiptId(long receiptId) {
        this.mReceiptId = receiptId;
    }

    @Override
    public String getItemName() {
        return mItemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    @Override
    public String getReceiptNotes() {
        return mReceiptNotes;
    }

    @Override
    public void setReceiptNotes(String receiptNotes) {
        this.mReceiptNotes = receiptNotes;
    }

    @Override
    public String getRefundAmount() {
        return mRefundAmount;
    }

    @Override
    public void setRefundAmount(String refundAmount) {
        mRefundAmount = refundAmount;
    }

    @Override
    public String getPreAuthCompleteAmount() {
        return mPreAuthCompleteAmount;
    }

    @Override
    public void setPreAuthCompleteAmount(String preAuthCompleteAmount) {
        mPreAuthCompleteAmount = preAuthCompleteAmount;
    }

    @Override
    public String getTipsAmount() {
        return mTipsAmount;
    }

    @Override
    public void setTipsAmount(String tipsAmount) {
        mTipsAmount = tipsAmount;
    }

    @Override
    public boolean getIsExternalNotificationRequired() {
        return mIsExternalNotificationRequired;
    }

    @Override
    public void setExternalNotificationRequired(boolean externalNotificationRequired) {
        mIsExternalNotificationRequired = externalNotificationRequired;
    }

    @Override
    public boolean isReceiptScreenRequired() {
        return mIsReceiptScreenRequired;
    }

    @Override
    public void setReceiptScreenRequired(boolean receiptScreenRequired) {
        mIsReceiptScreenRequired = receiptScreenRequired;
    }

    @Override
    public boolean isTipsScreenRequired() {
        return mIsTipsScreenRequired;
    }

    @Override
    public void setTipsScreenRequired(boolean isTipsScreenRequired) {
        mIsTipsScreenRequired = isTipsScreenRequired;
    }

    @Override
    public boolean isShowSignScreenParamPassed() {
        return mIsShowSignScreenParamPassed;
    }

    @Override
    public void setShowSignScreenParamPassed(boolean isShowSignScreenParamPassed) {
        mIsShowSignScreenParamPassed = isShowSignScreenParamPassed;
    }


    @Override
    public boolean isSignOnPaperEnabled() {
        return mIsSignOnPaperEnabled;
    }

    @Override
    public void setSignOnPaperEnabled(boolean signOnPaperEnabled) {
        mIsSignOnPaperEnabled = signOnPaperEnabled;
        // The choice is written into settings only when a user is logged in; otherwise it lives
        // only on this request.
        if(loginApi.isUserLoggedIn()) {
            settingsApi.setSignAndTipOnPaperEnabled(mIsSignOnPaperEnabled);
        }
    }

    @Override
    public boolean isHideSendAsInvoice() {
        return mIsHideSendAsInvoice;
    }

    @Override
    public void setHideSendAsInvoice(boolean hideSendAsInvoice) {
        mIsHideSendAsInvoice = hideSendAsInvoice;
    }

    @Override
    public boolean isShowEbtSnap() {
        return mIsShowEbtSnap;
    }

    @Override
    public void setShowEbtSnap(boolean showEbtSnap) {
        mIsShowEbtSnap = showEbtSnap;
    }

    @Override
    public boolean isOpenEbtScreen() {
        return mIsOpenEbtScreen;
    }

    @Override
    public void setOpenEbtScreen(boolean isOpenEbtScreen) {
        mIsOpenEbtScreen = isOpenEbtScreen;
    }

    @Override
    public boolean isEbtTxn() {
        return mIsEbtTxn;
    }

    @Override
    public void setIsEbtTxn(boolean isEbtTxn) {
        mIsEbtTxn = isEbtTxn;
    }

    @Override
    public boolean isShowAcceptCash() {
        return mIsShowAcceptCash;
    }

    @Override
    public void setShowAcceptCash(boolean showAcceptCash) {
        mIsShowAcceptCash = showAcceptCash;
    }

    @Override
    public boolean isShowTransList() {
        return mIsShowTransList;
    }

    @Override
    public void setShowTransList(boolean showTransList) {
        mIsShowTransList = showTransList;
    }

    @Override
    public boolean isSignatureScreenRequired() {
        return mIsSignatureScreenRequired;
    }

    @Override
    public void setSignatureScreenRequired(boolean signatureScreenRequired) {
        mIsSignatureScreenRequired = signatureScreenRequired;
    }

    @Override
    public boolean isSendBRIC() {
        return mIsSendBRIC;
    }

    @Override
    public void setSendBRIC(boolean sendBRIC) {
        mIsSendBRIC = sendBRIC;
    }

    @Override
    public boolean isCategorySelectionAllowed() {
        return mIsCategorySelectionAllowed;
    }

    @Override
    public void setAllowCategorySelection(boolean isCategorySelectionAllowed) {
        mIsCategorySelectionAllowed = isCategorySelectionAllowed;
    }

    @Override
    public boolean isCancelNotification() {
        return mIsCancelNotification;
    }

    @Override
    public void setCancelNotification(boolean cancelNotification) {
        mIsCancelNotification = cancelNotification;
    }

    @Override
    public boolean isCloseSdkOnDecline() {
        return mIsCloseSdkOnDecline;
    }

    @Override
    public void setCloseSdkOnDecline(boolean closeSdkOnDecline) {
        mIsCloseSdkOnDecline = closeSdkOnDecline;
    }

    @Override
    public boolean isCCDetailsRequired() {
        return mIsCCDetailsRequired;
    }

    @Override
    public void setIsCCDetailsRequired(boolean isCCDetailsRequired) {
        mIsCCDetailsRequired = isCCDetailsRequired;
    }

    @Override
    public TransactionMode getTransactionAction() {
        return mTransactionAction;
    }

    /**
     * Changing the action changes the result of every action predicate, such as isRefund, isVoid
     * and isPostTransactionAction, at the same time.
     */
    @Override
    public void setTransactionAction(TransactionMode transactionMode) {
        mTransactionAction = transactionMode;
    }

    @Override
    public PayMode getPayMode() {
        return mPayMode;
    }

    @Override
    public void setPayMode(PayMode payMode) {
        // null is accepted here; all the is*PayMode checks then return false.
        mPayMode = payMode;
    }

    @Override
    public String getCustomerTransactionId() {
        return mCustomerTransactionId;
    }

    @Override
    public void setCustomerTransactionId(String customerTransactionId) {
        mCustomerTransactionId = customerTransactionId;
    }

    @Override
    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    @Override
    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    @Override
    public String getTransactionUniqueId() {
        return mTransactionUniqueId;
    }

    @Override
    public void setTransactionUniqueId(String transactionUniqueId) {
        mTransactionUniqueId = transactionUniqueId;
    }

    @Override
    public @NonNull Long getTransactionUniqueIdAsLong() {
        // A null or empty id skips parsing and gives 0.
        if(StringExtKt.isNotNullAndNotEmpty(mTransactionUniqueId)){
            try {
                // Removes every non-digit before parsing: "ccs_1234" becomes 1234 and "pap_0012"
                // becomes 12.
                return Long.parseLong(mTransactionUniqueId.replaceAll("\\D",""));
            } catch (Exception e) {
                // An id with no digits becomes "" and fails to parse, as does one with more digits
                // than a long can hold; both are logged and end up as 0.
                NABLog.e(TAG, "getTransactionUniqueIdAsLong", e);
            }
        }
        return 0L;
    }

    @Override
    public RecurringPayment getRecurringPayment() {
        return mRecurringPayment;
    }

    @Override
    public void setRecurringPayment(RecurringPayment recurringPayment) {
        mRecurringPayment = recurringPayment;
    }

    @Override
    public RecurringInvoice getRecurringInvoice() {
        return mRecurringInvoice;
    }

    @Override
    public void setRecurringInvoice(RecurringInvoice recurringInvoice) {
        mRecurringInvoice = recurringInvoice;
    }

    @Override
    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    @Override
    public void setPrimaryColor(int primaryColor) {
        mPrimaryColor = primaryColor;
    }

    @Override
    public int getContrastColor() {
        return mContrastColor;
    }

    @Override
    public void setContrastColor(int contrastColor) {
        mContrastColor = contrastColor;
    }

    @Override
    public int getAutoCancelTimeout() {
        return mAutoCancelTimeout;
    }

    @Override
    public void setAutoCancelTimeout(int autoCancelTimeout) {
        // Expects milliseconds, as the constructor default and prepareRequest both use; the value
        // is not range-checked.
        mAutoCancelTimeout = autoCancelTimeout;
    }

    @Override
    public String getRecurringCustomerFirstName() {
        return mRecurringCusFirstName;
    }

    @Override
    public void setRecurringCustomerFirstName(String mRecurringCustomerFirstName) {
        this.mRecurringCusFirstName = mRecurringCustomerFirstName;
    }

    @Override
    public String getRecurringCustomerLastName() {
        return mRecurringCusLastName;
    }

    @Override
    public void setRecurringCustomerLastName(String mRecurringCustomerLastName) {
        this.mRecurringCusLastName = mRecurringCustomerLastName;
    }

    @NonNull
    @Override
    public String getRecurringCustomerFullName() {
        // Plain concatenation, so a missing part prints as "null": a first name "A" with no last
        // name gives "A null".
        return mRecurringCusFirstName + " " + mRecurringCusLastName;
    }

    @Override
    public String getRecurringCustomerEmail() {
        return mRecurringCusEmail;
    }

    @Override
    public void setRecurringCustomerEmail(String mRecurringCustomerEmail) {
        this.mRecurringCusEmail = mRecurringCustomerEmail;
    }

    @Override
    public boolean isFIMode() {
        return mFiMode;
    }

    @Override
    public boolean isCdEnabled() { return isCdEnabled; }

    /**
     * This setter is not an override, so callers that only hold the TransactionRequest type can
     * read the flag but cannot set it.
     */
    public void setIsCdEnabled(boolean cdEnabled) {
        isCdEnabled = cdEnabled;
    }

    @Override
    public boolean isEbtCashMode() {
        return mEbtCashMode;
    }

    @Override
    public boolean isEbtFoodMode() {
        return mEbtFoodMode;
    }

    /**
     * The EBT mode setters are not overrides either; prepareRequest writes the same fields
     * directly from openEBTScreen.
     */
    public void setEbtFoodMode(boolean ebtFoodMode) {
        this.mEbtFoodMode = ebtFoodMode;
    }

    public void setEbtCashMode(boolean ebtCashMode) {
        this.mEbtCashMode = ebtCashMode;
    }

    public void setEbtBalanceMode(boolean mEbtBalanceMode) {
        this.mEbtBalanceMode = mEbtBalanceMode;
    }

    @Override
    public boolean isEbtBalanceMode() {
        return mEbtBalanceMode;
    }

    @Override
    public boolean shouldHideManualEntry() {
        return hideManualEntry;
    }

    @Override
    public boolean shouldHideOptionsMenu() {
        return hideOptionsMenu;
    }

    @NonNull
    @Override
    public Set<PayMode> getOverriddenPaymentOptions() {
        // Returns the live set, so any change the caller makes also changes this request and what
        // writeToParcel sends.
        return overridenPaymentOptions;
    }

    @Override
    public boolean shouldHideSystemNavigation() {
        return hideSystemNavigation;
    }

    @Override
    public boolean isPreAuth() {
        return mTransactionAction == TransactionMode.PREAUTH;
    }

    @Override
    public boolean isPreAuthRefund() {
        // Needs the REFUND action and an id that contains pap_ anywhere, because the match is by
        // substring rather than prefix; a null or empty id gives false.
        return isRefund() && !TextUtils.isEmpty(getTransactionUniqueId()) && getTransactionUniqueId().contains("pap_");
    }

    @Override
    public boolean isPreAuthVoid() {
        // Same test as isPreAuthRefund, but for the VOID action.
        return isVoid() && !TextUtils.isEmpty(getTransactionUniqueId()) && getTransactionUniqueId().contains("pap_");
    }

    @Override
    public boolean isCardRefund() {
        // Card refunds are marked by ccs_ in the id; a refund whose id has none of pap_, ccs_ or
        // cas_ matches none of the three refund checks.
        return isRefund() && !TextUtils.isEmpty(getTransactionUniqueId()) && getTransactionUniqueId().contains("ccs_");
    }

    @Override
    public boolean isCardVoid() {
        return isVoid() && !TextUtils.isEmpty(getTransactionUniqueId()) && getTransactionUniqueId().contains("ccs_");
    }

    @Override
    public boolean isCashRefund() {
        // Cash refunds are marked by cas_; this class has no cash-void check.
        return isRefund() && !TextUtils.isEmpty(getTransactionUniqueId()) && getTransactionUniqueId().contains("cas_");
    }

    @Override
    public boolean isPreAuthComplete() {
        // Pre-auth completion and adjustment depend only on the action, not on the id.
        return mTransactionAction == TransactionMode.PREAUTH_COMPLETE;
    }

    @Override
    public boolean isPreAuthAdjust() {
        return mTransactionAction == TransactionMode.PREAUTH_ADJUST;
    }

    @Override
    public boolean isSale() {
        return mTransactionAction == TransactionMode.SALE;
    }

    @Override
    public boolean isSaleOrPreAuth() {
        // True for a new charge of either kind; follow-up actions such as void or refund give
        // false.
        return isSale() || isPreAuth();
    }

    @Override
    public boolean isRecurringPayment() {
        // Any attached RecurringPayment makes this a recurring payment, whatever
        // mTransactionAction says.
        return mRecurringPayment != null;
    }

    @Override
    public boolean isRecurringPaymentCustomerExist() {
        // Also needs the first name, last name and email to be non-empty; the RecurringPayment
        // object itself is not inspected.
        return mRecurringPayment != null && !TextUtils.isEmpty(mRecurringCusFirstName) && !TextUtils.isEmpty(mRecurringCusLastName)
                && !TextUtils.isEmpty(mRecurringCusEmail);
    }

    @Override
    public boolean isRecurringPaymentUpdate() {
        // Recurring update and deactivate are separate actions, so isRecurringPayment can be true
        // while both of these are false.
        return mTransactionAction == TransactionMode.RECURRING_PAYMENT_UPDATE;
    }

    @Override
    public boolean isRecurringPaymentDeactivate() {
        return mTransactionAction == TransactionMode.RECURRING_PAYMENT_DEACTIVATE;
    }

    @Override
    public boolean isVoid() {
        return mTransactionAction == TransactionMode.VOID;
    }

    @Override
    public boolean isTipAdjustment() {
        // The TIPS action stands for a tip adjustment and is not part of isPostTransactionAction.
        return mTransactionAction == TransactionMode.TIPS;
    }

    @Override
    public boolean isRefund() {
        return mTransactionAction == TransactionMode.REFUND;
    }

    @Override
    public boolean isCreditPayMode() {
        return mPayMode != null && mPayMode == PayMode.CREDIT;
    }

    @Override
    public boolean isDebitPayMode() {
        return mPayMode != null && mPayMode == PayMode.DEBIT;
    }

    @Override
    public boolean isCashPayMode() {
        return mPayMode != null && mPayMode == PayMode.CASH;
    }

    @Override
    public boolean isEBTPayMode() {
        return mPayMode != null && mPayMode == PayMode.EBT;
    }

    @Override
    public boolean isPrimaryColorChangeRequested() {
        // 0 marks the color as unset, so a color that parses to 0, "#00000000" (fully transparent
        // black), counts as no change.
        return mPrimaryColor != 0;
    }

    @Override
    public boolean isContrastColorChangeRequested() {
        return mContrastColor != 0;
    }

    @Override
    public boolean isColorChangeRequested() {
        // True as soon as either color is set; callers then check each color on its own.
        return isPrimaryColorChangeRequested() || isContrastColorChangeRequested();
    }

    @Override
    public boolean isShowOrOpenEBT() {
        // True if the EBT option is to be shown or the EBT screen is to be opened directly.
        return isShowEbtSnap() || isOpenEbtScreen();
    }

    @Override
    public boolean isVoidOrRefund(){
        return isVoid() || isRefund();
    }

    @Override
    public boolean isPostTransactionAction(){
        // Covers void, refund, pre-auth completion and pre-auth adjustment; a sale, a plain
        // pre-auth and a tip adjustment give false.
        return isVoidOrRefund() || isPreAuthComplete() || isPreAuthAdjust();
    }

    @Override
    public boolean isRecurringPaymentAction(){
        // Only the update and deactivate actions count here; an attached RecurringPayment alone
        // does not.
        return isRecurringPaymentUpdate() || isRecurringPaymentDeactivate();
    }

    @Override
    public int describeContents() {
        // The Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The Parcel holds values only, in this order, and readFromParcel reads the same sequence;
        // a field added here needs the matching read at the same position, or every later value is
        // misread.
        dest.writeString(mChargeAmount);
        dest.writeString(mItemName);
        dest.writeString(mReceiptNotes);
        dest.writeString(mRefundAmount);
        dest.writeString(mPreAuthCompleteAmount);
        dest.writeString(mTipsAmount);
        dest.writeString(mTransactionUniqueId);
        dest.writeLong(mReceiptId);
        dest.writeString(mCustomerTransactionId);
        // The enums go through Java serialization, and null is written and read back as null.
        dest.writeSerializable(mTransactionAction);
        dest.writeSerializable(mPayMode);
        // Most booleans travel as "true"/"false" text and come back through Boolean.valueOf, while
        // the mode and hide flags further down use 1/0 ints; each field must use the same encoding
        // on both sides.
        dest.writeString(String.valueOf(mIsExternalNotificationRequired));
        dest.writeString(String.valueOf(mIsCCDetailsRequired));
        dest.writeString(String.valueOf(mIsReceiptScreenRequired));
        dest.writeString(String.valueOf(mIsSignatureScreenRequired));
        dest.writeString(String.valueOf(mIsTipsScreenRequired));
        dest.writeString(String.valueOf(mIsSignOnPaperEnabled));
        dest.writeString(String.valueOf(mIsCancelNotification));
        dest.writeString(String.valueOf(mIsCloseSdkOnDecline));
        dest.writeString(String.valueOf(mIsHideSendAsInvoice));
        dest.writeString(String.valueOf(mIsShowEbtSnap));
        dest.writeString(String.valueOf(mIsOpenEbtScreen));
        dest.writeString(String.valueOf(mIsShowAcceptCash));
        dest.writeString(String.valueOf(mIsShowTransList));
        dest.writeString(String.valueOf(mIsSendBRIC));
        dest.writeString(String.valueOf(mIsCategorySelectionAllowed));
        // Colors and the timeout go as raw ints, so 0 colors stay unset and the timeout stays in
        // milliseconds.
        dest.writeInt(mPrimaryColor);
        dest.writeInt(mContrastColor);
        dest.writeInt(mAutoCancelTimeout);
        // A null RecurringPayment is written as a null entry, which readFromParcel skips.
        dest.writeParcelable(mRecurringPayment, 0);
        dest.writeString(mRecurringCusFirstName);
        dest.writeString(mRecurringCusLastName);
        dest.writeString(mRecurringCusEmail);
        dest.writeParcelable(mRecurringInvoice, 0);
        // Mode flags are written as 1 or 0 in the order FI, food, cash, balance; readFromParcel
        // expects that same order.
        dest.writeInt(mFiMode ? 1 : 0);
        dest.writeInt(mEbtFoodMode ? 1 : 0);
        dest.writeInt(mEbtCashMode ? 1 : 0);
        dest.writeInt(mEbtBalanceMode ? 1 : 0);
        // isCdEnabled is written as text, unlike the int flags next to it.
        dest.writeString(String.valueOf(isCdEnabled));
        dest.writeInt(hideManualEntry ? 1 : 0);
        dest.writeInt(hideOptionsMenu ? 1 : 0);
        // Serializes the whole HashSet, which readFromParcel casts back.
        dest.writeSerializable(overridenPaymentOptions);
        dest.writeInt(hideSystemNavigation ? 1 : 0);
        // Written last, so it must also stay the last read in readFromParcel.
        dest.writeInt(mIsEbtTxn ? 1 : 0);
    }

    public void readFromParcel(@NonNull Parcel source) {
        // Public, so an existing instance can also be refilled from a Parcel; every field written
        // by writeToParcel is assigned in the same order.
        mChargeAmount = source.readString();
        mItemName = source.readString();
        mReceiptNotes = source.readString();
        mRefundAmount = source.readString();
        mPreAuthCompleteAmount = source.readString();
        mTipsAmount = source.readString();
        mTransactionUniqueId = source.readString();
        mReceiptId = source.readLong();
        mCustomerTransactionId = source.readString();
        // The cast depends on writeToParcel having serialized exactly this enum at this position.
        mTransactionAction = (TransactionMode) source.readSerializable();
        mPayMode = (PayMode) source.readSerializable();
        mIsExternalNotificationRequired = Boolean.valueOf(source.readString());
        mIsCCDetailsRequired = Boolean.valueOf(source.readString());
        // Overwrites the true default with the parceled value, so a request that had the receipt
        // screen off stays off after the round trip.
        mIsReceiptScreenRequired = Boolean.valueOf(source.readString());
        mIsSignatureScreenRequired = Boolean.valueOf(source.readString());
        mIsTipsScreenRequired = Boolean.valueOf(source.readString());
        mIsSignOnPaperEnabled = Boolean.valueOf(source.readString());
        mIsCancelNotification = Boolean.valueOf(source.readString());
        mIsCloseSdkOnDecline = Boolean.valueOf(source.readString());
        mIsHideSendAsInvoice = Boolean.valueOf(source.readString());
        mIsShowEbtSnap = Boolean.valueOf(source.readString());
        mIsOpenEbtScreen = Boolean.valueOf(source.readString());
        mIsShowAcceptCash = Boolean.valueOf(source.readString());
        mIsShowTransList = Boolean.valueOf(source.readString());
        mIsSendBRIC = Boolean.valueOf(source.readString());
        mIsCategorySelectionAllowed = Boolean.valueOf(source.readString());
        mPrimaryColor = source.readInt();
        mContrastColor = source.readInt();
        mAutoCancelTimeout = source.readInt();
        // Reads with RecurringPayment's class loader; a null entry leaves the field as it was,
        // which is null on a fresh instance.
        Parcelable parcelable = ParcelCompat.readParcelable(source, RecurringPayment.class.getClassLoader(), RecurringPayment.class);
        if (parcelable != null && parcelable instanceof RecurringPayment) {
            mRecurringPayment = (RecurringPayment) parcelable;
        }
        mRecurringCusFirstName = source.readString();
        mRecurringCusLastName = source.readString();
        mRecurringCusEmail = source.readString();
        // Same handling for the recurring invoice: a null entry keeps the current value.
        parcelable = ParcelCompat.readParcelable(source, RecurringInvoice.class.getClassLoader(), RecurringInvoice.class);
        if (parcelable != null) {
            mRecurringInvoice = (RecurringInvoice) parcelable;
        }
        // Any int other than 1 reads as false.
        mFiMode = source.readInt() == 1 ? true : false;
        mEbtFoodMode = source.readInt() == 1 ? true : false;
        mEbtCashMode = source.readInt() == 1 ? true : false;
        mEbtBalanceMode = source.readInt() == 1 ? true : false;
        // Boolean.valueOf gives false for anything but "true" in any case, matching the
        // String.valueOf write.
        isCdEnabled = Boolean.valueOf(source.readString());
        hideManualEntry = source.readInt() == 1;
        hideOptionsMenu = source.readInt() == 1;
        // Cast back to the HashSet that writeToParcel serialized; a null written there comes back
        // as null.
        overridenPaymentOptions = ((HashSet<PayMode>) source.readSerializable());
        hideSystemNavigation = source.readInt() == 1;
        mIsEbtTxn = source.readInt() == 1;
    }

    @Override
    public void prepareRequest(@NonNull Uri data) {
        try {
            // Boolean.valueOf returns false for a missing parameter, so these three flags are
            // reset on every call, unlike the later flags, which change only when their parameter
            // is present.
            boolean isExternalNotificationRequired = Boolean.valueOf(data.getQueryParameter(EXTRA_EXTERNAL_NOTIFICATION));
            boolean isCancelNotification = Boolean.valueOf(data.getQueryParameter(EXTRA_CANCEL_NOTIFICATION));
            boolean isCloseSdkOnDecline = Boolean.valueOf(data.getQueryParameter(EXTRA_CLOSE_SDK_WHEN_DECLINE));
            String payMode = data.getQueryParameter(EXTRA_PAY_MODE);
            String customerTransactionId = data.getQueryParameter(EXTRA_CUSTOMER_TRANSACTION_ID);
            String invoiceNumber = data.getQueryParameter(EXTRA_INVOICE_NUMBER);
            String receiptScreenRequired = data.getQueryParameter(EXTRA_RECEIPT_SCREEN_REQUIRED);
            String signOnPaperEnabled = data.getQueryParameter(EXTRA_SIGN_ON_PRINT_RECEIPT);
            String primaryColor = data.getQueryParameter(EXTRA_PRIMARY_COLOR);
            String contrastColor = data.getQueryParameter(EXTRA_CONTRAST_COLOR);
            String autoCancelTimeout = data.getQueryParameter(EXTRA_AUTO_CANCEL_TIMEOUT);
            String hideSendAsInvoice = data.getQueryParameter(EXTRA_HIDE_SEND_AS_INVOICE);
            String showAcceptCash = data.getQueryParameter(EXTRA_SHOW_ACCEPT_CASH);
            String showEBTSnap = data.getQueryParameter(EXTRA_SHOW_EBTSNAP);
            String openEBT = data.getQueryParameter(EXTRA_OPEN_EBT_SCREEN);
            String isEBTTxn = data.getQueryParameter(EXTRA_IS_EBT_TXN);
            String sendBRIC = data.getQueryParameter(EXTRA_SEND_BRIC);
            String allowCategory = data.getQueryParameter(EXTRA_ALLOW_CATEGORY);
            String receiptNotes = data.getQueryParameter(EXTRA_RECEIPT_NOTES);
            String showTransList = data.getQueryParameter(EXTRA_SHOW_TRANS_LIST);
            String showSignatureScreen = data.getQueryParameter(EXTRA_SHOW_SIGNATURE_SCREEN);
            String showTipsScreen = data.getQueryParameter(EXTRA_SHOW_TIPS_SCREEN);
            // Read here but applied only near the end, after the color and timeout parsing that
            // can throw.
            String appMode = data.getQueryParameter(EXTRA_USER_MODE);

            // An empty or unrecognised payMode keeps the current mode, which is CREDIT by default.
            if (!TextUtils.isEmpty(payMode)) {
                PayMode payModeFromString = PayModeKt.toPayMode(payMode);
                if (payModeFromString != PayMode.UNKNOWN) {
                    setPayMode(payModeFromString);
                }
            }
            setExternalNotificationRequired(isExternalNotificationRequired);
            setCancelNotification(isCancelNotification);
            setCloseSdkOnDecline(isCloseSdkOnDecline);
            // Assigned even when the parameter is absent, so a missing value sets these to null.
            setCustomerTransactionId(customerTransactionId);
            setInvoiceNumber(invoiceNumber);

            // Boolean.parseBoolean treats any text other than "true" (in any case) as false, so
            // "yes" turns the receipt screen off.
            if (!TextUtils.isEmpty(receiptScreenRequired)) {
                setReceiptScreenRequired(Boolean.parseBoolean(receiptScreenRequired));
            }
            // A present parameter sets both fields; when it is absent only the passed flag is
            // cleared and mIsSignatureScreenRequired keeps its value.
            if(!TextUtils.isEmpty(showSignatureScreen)) {
                setSignatureScreenRequired(Boolean.parseBoolean(showSignatureScreen));
                setShowSignScreenParamPassed(true);
            } else {
                setShowSignScreenParamPassed(false);
            }
            if (StringExtKt.isNotNullAndNotEmpty(showTipsScreen)) {
                setTipsScreenRequired(Boolean.parseBoolean(showTipsScreen));
            }
            // Goes through the setter, which may also write the choice into settings for a
            // logged-in user.
            if (!TextUtils.isEmpty(signOnPaperEnabled)) {
                setSignOnPaperEnabled(Boolean.parseBoolean(signOnPaperEnabled));
            }
            if (!TextUtils.isEmpty(hideSendAsInvoice)) {
                setHideSendAsInvoice(Boolean.parseBoolean(hideSendAsInvoice));
            }
            if (!TextUtils.isEmpty(showAcceptCash)) {
                setShowAcceptCash(Boolean.parseBoolean(showAcceptCash));
            }
            if(!TextUtils.isEmpty(showEBTSnap)){
                setShowEbtSnap(Boolean.parseBoolean(showEBTSnap));
            }
            if(!TextUtils.isEmpty(openEBT)){
                // Each of the three EBT mode names sets its mode flag and opens the EBT screen.
                // Any other value is read as a boolean, so "true" opens the screen with no mode
                // flag and "yes" sets it to false; mode flags that are already true stay true.
                if (openEBT.equals(EBT_MODE_FOOD)) {
                    mEbtFoodMode = true;
                    setOpenEbtScreen(true);
                } else if (openEBT.equals(EBT_MODE_CASH)) {
                    mEbtCashMode = true;
                    setOpenEbtScreen(true);
                } else if (openEBT.equals(EBT_MODE_BALANCE)) {
                    mEbtBalanceMode = true;
                    setOpenEbtScreen(true);
                } else {
                    setOpenEbtScreen(Boolean.parseBoolean(openEBT));
                }
            }
            // Marks the request as an EBT transaction on its own, without opening the EBT screen.
            if(!TextUtils.isEmpty(isEBTTxn)){
                setIsEbtTxn(Boolean.parseBoolean(isEBTTxn));
            }
            if(!TextUtils.isEmpty(sendBRIC)){
                setSendBRIC(Boolean.parseBoolean(sendBRIC));
            }
            if(!TextUtils.isEmpty(allowCategory)){
                setAllowCategorySelection(Boolean.parseBoolean(allowCategory));
            }
            if(!TextUtils.isEmpty(showTransList)){
                setShowTransList(Boolean.parseBoolean(showTransList));
            }
            if(!TextUtils.isEmpty(primaryColor)){
                // The value comes without the leading #: "FF0000" becomes "#FF0000", which parses
                // to opaque red. A malformed value throws and stops the remaining parameters from
                // being read.
                setPrimaryColor(Color.parseColor("#" + primaryColor));
            }
            if(!TextUtils.isEmpty(contrastColor)){
                setContrastColor(Color.parseColor("#" + contrastColor));
            }
            // The timeout parameter is given in seconds
            if(!TextUtils.isEmpty(autoCancelTimeout)){
                // For example, 60 becomes 60000. A non-number throws, and values above 2147483
                // overflow int arithmetic and wrap around.
                setAutoCancelTimeout(MILLI_SEC_TO_SEC * (Integer.parseInt(autoCancelTimeout)));
            }
            // Only non-empty notes replace existing ones.
            if(!TextUtils.isEmpty(receiptNotes)) {
                setReceiptNotes(receiptNotes);
            }
            // The match ignores case through toLowerCase, so "FI" also turns FI mode on; other
            // values leave it as it is.
            if(appMode != null && appMode.toLowerCase().equals(SDK_MODE_FI)) {
                mFiMode = true;
            }

            // getBooleanQueryParameter keeps the current value when the key is absent, gives false
            // only for "false" or "0" in any case, and gives true for anything else, even an empty
            // value.
            hideManualEntry = data.getBooleanQueryParameter(PARAM_HIDE_MANUAL_ENTRY, hideManualEntry);
            hideOptionsMenu = data.getBooleanQueryParameter(PARAM_HIDE_OPTIONS_MENU, hideOptionsMenu);
            hideSystemNavigation = data.getBooleanQueryParameter(PARAM_HIDE_SYSTEM_UI, hideSystemNavigation);

            String overridePaymentOptions = data.getQueryParameter(EXTRA_OVERRIDE_PAYMENT_OPTIONS);
            NABLog.d(TAG, "Overridden payment options: " + overridePaymentOptions );
            if (overridePaymentOptions != null && !overridePaymentOptions.isEmpty()){
                // A value "a,b" yields the tokens "a" and "b", each mapped through toPayMode
                // without trimming; tokens that map to UNKNOWN are logged and dropped.
                for (String optionStr : overridePaymentOptions.split(",") ) {
                    PayMode payModeFromString = PayModeKt.toPayMode(optionStr);
                    if (payModeFromString == PayMode.UNKNOWN){
                        NABLog.e(TAG, "Unexpected payment option: " + optionStr );
                    } else {
                        // Being a set, it keeps one entry when the same mode is listed twice.
                        overridenPaymentOptions.add(payModeFromString);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing ends the method here. Setters that already ran keep their
            // values, the remaining parameters are skipped, and nothing is rethrown.
            e.toString();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the fixed label "TransactionRequestSdk" whatever the subclass is, and lists only
        // some of the fields; the pay mode, the EBT flags and the hide flags are not printed.
        return "TransactionRequestSdk{" +
                "mChargeAmount='" + mChargeAmount + '\'' +
                ", mItemName='" + mItemName + '\'' +
                ", mReceiptNotes='" + mReceiptNotes + '\'' +
                ", mIsExternalNotificationRequired=" + mIsExternalNotificationRequired +
                ", mIsReceiptScreenRequired=" + mIsReceiptScreenRequired +
                ", mIsSignatureScreenRequired=" + mIsSignatureScreenRequired +
                ", mIsTipsScreenRequired=" + mIsTipsScreenRequired +
                ", mIsShowSignScreenParamPassed=" + mIsShowSignScreenParamPassed +
                ", mIsSignOnPaperEnabled=" + mIsSignOnPaperEnabled +
                ", mIsHideSendAsInvoice=" + mIsHideSendAsInvoice +
                ", mIsShowEbtSnap=" + mIsShowEbtSnap +
                ", mIsOpenEbtScreen=" + mIsOpenEbtScreen +
                ", mIsShowAcceptCash=" + mIsShowAcceptCash +
                ", mIsShowTransList=" + mIsShowTransList +
                ", mIsSendBRIC=" + mIsSendBRIC +
                ", mIsCategorySelectionAllowed=" + mIsCategorySelectionAllowed +
                ", mIsCancelNotification=" + mIsCancelNotification +
                ", mIsCloseSdkOnDecline=" + mIsCloseSdkOnDecline +
                ", mIsCCDetailsRequired=" + mIsCCDetailsRequired +
                ", mTransactionAction=" + mTransactionAction +
                ", mCustomerTransactionId='" + mCustomerTransactionId + '\'' +
                ", mInvoiceNumber='" + mInvoiceNumber + '\'' +
                ", mTransactionUniqueId='" + mTransactionUniqueId + '\'' +
                ", mReceiptId=" + mReceiptId +
                ", mRefundAmount='" + mRefundAmount + '\'' +
                ", mPreAuthCompleteAmount='" + mPreAuthCompleteAmount + '\'' +
                ", mTipsAmount='" + mTipsAmount + '\'' +
                ", mRecurringPayment=" + mRecurringPayment +
                ", mRecurringInvoice=" + mRecurringInvoice +
                ", mPrimaryColor=" + mPrimaryColor +
                ", mContrastColor=" + mContrastColor +
                ", mAutoCancelTimeout=" + mAutoCancelTimeout +
                ", mRecurringCusFirstName='" + mRecurringCusFirstName + '\'' +
                ", mRecurringCusLastName='" + mRecurringCusLastName + '\'' +
                ", mRecurringCusEmail='" + mRecurringCusEmail + '\'' +
                ", mFiMode='" + mFiMode + '\'' +
                ", cdEnabled='" + isCdEnabled + '\'' +
                '}';
    }

    /**
     * Each subclass defines what makes a complete request, and can use helpers such as
     * isValidChargeAmount to do so.
     */
    @Override
    public abstract boolean isValidRequest();
}
