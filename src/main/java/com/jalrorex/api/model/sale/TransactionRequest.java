/*
 * Declares the contract for a payment request handed to the SDK. It covers parsing from a Uri,
 * validity and limit checks, the requested action and pay mode, display colours, screen and UI
 * flags, amounts, and recurring-payment data. prepareRequest takes its parameters from a Uri, and
 * isValidRequest reports whether those parameters are valid. Because the interface extends
 * Parcelable, every implementation must write itself to a Parcel and, by the Android convention,
 * expose a static CREATOR. Most members come as getter and setter pairs, while the action and
 * pay-mode queries have no setter of their own beyond setTransactionAction and setPayMode.
 */
package com.jalrorex.api.model.sale;

import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;

import java.util.Set;

public interface TransactionRequest extends Parcelable {

    /**
     * Check if the request parameters are valid
     * @return if request is valid, returns true
     */
    boolean isValidRequest();

    /**
     * Parse the request parameters from the given uri
     * @param url the uri to parse
     */
    void prepareRequest(Uri url);

    boolean isValidChargeAmount();

    boolean isTransactionLimitExceeded();

    /**
     * @return This method will return the pay mode requested
     */
    PayMode getPayMode();

    TransactionMode getTransactionAction();

    /**
     * Colours are plain int values, and each setter has a matching query:
     * isPrimaryColorChangeRequested and isContrastColorChangeRequested, plus the combined
     * isColorChangeRequested.
     */
    int getPrimaryColor();

    void setPrimaryColor(int primaryColor);

    @NonNull
    Set<PayMode> getOverriddenPaymentOptions();

    boolean isColorChangeRequested();

    boolean isPrimaryColorChangeRequested();

    int getContrastColor();

    void setContrastColor(int contrastColor);

    boolean isContrastColorChangeRequested();

    String getCustomerTransactionId();

    /**
     * The charge, tips, refund and pre-auth completion amounts are carried as String rather than
     * Money, so parsing and format checks are left to implementations and callers.
     */
    String getChargeAmount();

    String getTransactionUniqueId();

    void setTransactionUniqueId(String transactionId);

    String getRecurringCustomerFirstName();

    String getRecurringCustomerLastName();

    void setRecurringCustomerFirstName(String recurringCustomerFirstName);

    void setRecurringCustomerLastName(String recurringCustomerLastName);

    boolean isSaleOrPreAuth();

    boolean isSale();

    boolean isPreAuth();

    boolean isPreAuthVoid();

    boolean isPreAuthRefund();

    String getPreAuthCompleteAmount();

    boolean isPreAuthComplete();

    /**
     * @return pre auth adjust used
     */
    boolean isPreAuthAdjust();

    boolean isVoid();

    boolean isRefund();

    boolean isVoidOrRefund();

    boolean isRecurringPaymentCustomerExist();

    boolean isRecurringPaymentAction();

    boolean isTipAdjustment();

    boolean isSendBRIC();

    void setSendBRIC(boolean sendBRIC);

    String getTipsAmount();

    String getRefundAmount();

    void setIsCCDetailsRequired(boolean value);

    boolean isCCDetailsRequired();

    void setTransactionAction(TransactionMode transactionAction);

    void setPayMode(PayMode payMode);

    void setReceiptScreenRequired(boolean required);

    boolean isReceiptScreenRequired();

    void setTipsScreenRequired(boolean required);

    boolean isTipsScreenRequired();

    boolean isCdEnabled();

    void setCustomerTransactionId(String applicationTransactionId);

    void setReceiptNotes(String note);

    String getReceiptNotes();

    boolean isSignOnPaperEnabled();

    void setSignOnPaperEnabled(boolean signOnPaperEnabled);

    /**
     * SignatureScreenRequired: if this value is true, the signature screen shows on the device.
     * ShowSignScreenParamPassed: true if the sign screen param was passed with the request.
     */
    boolean isSignatureScreenRequired();

    void setSignatureScreenRequired(boolean signatureScreenRequired);

    boolean isShowSignScreenParamPassed();

    void setShowSignScreenParamPassed(boolean showSignScreenParamPassed);

    /**
     * The receipt id is a primitive long, so it cannot be null; an unset value reads as whatever
     * the implementation defaults to.
     */
    long getReceiptId();

    void setReceiptId(long receiptId);

    void setIsEbtTxn(boolean isEbtTxn);

    boolean isEbtTxn();

    @NonNull
    String getRecurringCustomerFullName();

    String getInvoiceNumber();

    void setInvoiceNumber(String invoiceNumber);

    boolean isCategorySelectionAllowed();

    void setAllowCategorySelection(boolean allowCategorySelection);

    /**
     * Returns a boxed Long rather than long, so the type allows null and callers should check
     * before unboxing.
     */
    Long getTransactionUniqueIdAsLong();

    boolean isFIMode();

    boolean isDebitPayMode();

    boolean isCreditPayMode();

    boolean isCashPayMode();

    boolean isEBTPayMode();

    boolean isCloseSdkOnDecline();

    void setCloseSdkOnDecline(boolean closeSdkOnDecline);

    boolean isCardRefund();

    boolean isCashRefund();

    boolean isCardVoid();

    void setShowAcceptCash(boolean showAcceptCash);

    boolean isShowAcceptCash();

    void setShowTransList(boolean showTransList);

    boolean isShowTransList();

    void setChargeAmount(String chargeAmount);

    boolean isHideSendAsInvoice();

    void setHideSendAsInvoice(boolean hideSendAsInvoice);

    boolean isPostTransactionAction();

    boolean isRecurringPayment();

    void setRefundAmount(String refundAmount);

    void setPreAuthCompleteAmount(String preAuthCompleteAmount);

    void setTipsAmount(String tipsAmount);

    void setItemName(String itemName);

    String getItemName();

    void setCancelNotification(boolean cancelNotification);

    boolean isCancelNotification();

    boolean getIsExternalNotificationRequired();

    void setExternalNotificationRequired(boolean presentOnCustomerDevice);

    void setAutoCancelTimeout(int timeout);

    /**
     * The timeout is a plain int with no unit given in the signature.
     */
    int getAutoCancelTimeout();

    RecurringPayment getRecurringPayment();

    void setRecurringPayment(RecurringPayment payment);

    boolean isRecurringPaymentUpdate();

    boolean isRecurringPaymentDeactivate();

    void setRecurringInvoice(RecurringInvoice invoice);

    RecurringInvoice getRecurringInvoice();

    void setRecurringCustomerEmail(String email);

    String getRecurringCustomerEmail();

    boolean isShowEbtSnap();

    void setShowEbtSnap(boolean showEbtSnap);

    boolean isEbtCashMode();

    boolean isEbtFoodMode();

    boolean isEbtBalanceMode();

    boolean isOpenEbtScreen();

    void setOpenEbtScreen(boolean isOpenEbtScreen);

    boolean isShowOrOpenEBT();

    boolean shouldHideOptionsMenu();

    boolean shouldHideSystemNavigation();

    boolean shouldHideManualEntry();
}
