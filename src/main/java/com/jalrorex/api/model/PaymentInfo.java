/*
 * Carries per-payment options, invoice details and ids across Android IPC as a Parcelable.
 * Constructors chain from the six-flag form, to the form that adds a note and customer transaction
 * id, to the full invoice form. Other fields are filled only by setters, the public field,
 * readFromParcel or the copy constructor. writeToParcel and readFromParcel walk the same twenty
 * fields in the same order. The Parcel format needs this because values are read back purely by
 * position, with no names attached.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

public class PaymentInfo implements Parcelable {

    /**
     * createFromParcel rebuilds through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Nullable
        @Override
        public PaymentInfo[] newArray(int size) {
            return null;
        }

        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return new PaymentInfo(source);
        }
    };

    boolean mIgnoreDuplicateTrans;
    boolean mIsInstantFunding;
    boolean mIsSplitTender;
    boolean mIsInvoice;
    boolean mIsRecurringInvoice;
    boolean mAddServiceFee;
    boolean mIsExternalNotificationRequired;
    boolean allowTip;
    /**
     * No constructor other than the Parcel one sets it; outside code assigns it directly.
     */
    public int invoicePayAnywhereCustomerId;
    boolean tokenizationEnabled;
    boolean requestQrCode;
    String mNote;
    String mCustomerTransactionId;
    String mInvoiceName;
    String mInvoiceNumber;
    String mPaymentBRIC;
    String mPushId;
    String mInvoiceDueDate;

    /**
     * Zero by default; set only by its setter, the Parcel or a copy.
     */
    int mInvoiceCustomerId;
    long mPaymentPlanId;

    public PaymentInfo() {
    }

    public boolean allowTip() {
        return allowTip;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getCustomerTransactionId() {
        return mCustomerTransactionId;
    }

    public int getInvoiceCustomerId() {
        return mInvoiceCustomerId;
    }

    public String getInvoiceDueDate() {
        return mInvoiceDueDate;
    }

    public String getInvoiceName() {
        return mInvoiceName;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public String getNote() {
        return mNote;
    }

    public String getPaymentBRIC() {
        return mPaymentBRIC;
    }

    public long getPaymentPlanId() {
        return mPaymentPlanId;
    }

    public String getPushId() {
        return mPushId;
    }

    public boolean isAddServiceFee() {
        return mAddServiceFee;
    }

    public boolean isBRICPayment() {
        // True only when a BRIC string is set and non-empty.
        return !TextUtils.isEmpty(mPaymentBRIC);
    }

    public boolean isExternalNotificationRequired() {
        return mIsExternalNotificationRequired;
    }

    public boolean isIgnoreDuplicateTrans() {
        return mIgnoreDuplicateTrans;
    }

    public boolean isInstantFunding() {
        return mIsInstantFunding;
    }

    public boolean isInvoice() {
        return mIsInvoice;
    }

    public boolean isRecurringInvoice() {
        return mIsRecurringInvoice;
    }

    public boolean isRequestQrCode() {
        return requestQrCode;
    }

    public boolean isSplitTender() {
        return mIsSplitTender;
    }

    public boolean isTokenizationEnabled() {
        return tokenizationEnabled;
    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel values carry no names;
     * moving one line here without the matching line there shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        // Booleans come back from their string form: Boolean.valueOf gives true only for "true",
        // ignoring case, so a null string reads as false.
        mIgnoreDuplicateTrans = Boolean.valueOf(in.readString());
        mIsInstantFunding = Boolean.valueOf(in.readString());
        mIsSplitTender = Boolean.valueOf(in.readString());
        mInvoiceNumber = in.readString();
        mInvoiceName = in.readString();
        mInvoiceDueDate = in.readString();
        mInvoiceCustomerId = in.readInt();
        mCustomerTransactionId = in.readString();
        mNote = in.readString();
        mPushId = in.readString();
        // Read as a long to match writeLong; the two int ids use readInt at their own positions.
        mPaymentPlanId = in.readLong();
        mPaymentBRIC = in.readString();
        mAddServiceFee = Boolean.valueOf(in.readString());
        mIsInvoice = Boolean.valueOf(in.readString());
        mIsRecurringInvoice = Boolean.valueOf(in.readString());
        mIsExternalNotificationRequired = Boolean.valueOf(in.readString());
        // This flag alone uses ParcelCompat's boolean encoding, so its write must stay
        // ParcelCompat.writeBoolean too.
        tokenizationEnabled = ParcelCompat.readBoolean(in);
        allowTip = Boolean.valueOf(in.readString());
        requestQrCode = Boolean.valueOf(in.readString());
        invoicePayAnywhereCustomerId = in.readInt();
    }

    public void setAllowTip(boolean allowTip) {
        this.allowTip = allowTip;
    }
    public void setCustomerTransactionId(String customerTransactionId) {
        mCustomerTransactionId = customerTransactionId;
    }


    public void setExternalNotificationRequired(boolean externalNotificationRequired) {
        mIsExternalNotificationRequired = externalNotificationRequired;
    }

    public void setIgnoreDuplicateTrans(boolean ignoreDuplicateTrans) {
        mIgnoreDuplicateTrans = ignoreDuplicateTrans;
    }

    public void setInstantFunding(boolean instantFunding) {
        mIsInstantFunding = instantFunding;
    }

    public void setInvoiceCustomerId(int invoiceCustomerId) {
        mInvoiceCustomerId = invoiceCustomerId;
    }

    public void setInvoiceDueDate(String invoiceDueDate) {
        mInvoiceDueDate = invoiceDueDate;
    }

    public void setInvoiceName(String invoiceName) {
        mInvoiceName = invoiceName;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public void setIsAddServiceFee(boolean toAdd) {
        mAddServiceFee = toAdd;
    }

    public void setIsInvoice(boolean isInvoice) {
        mIsInvoice = isInvoice;
    }

    /**
     * No check ties this flag to mIsInvoice; each flag is stored as given.
     */
    public void setIsRecurringInvoice(boolean isRecurringInvoice) {
        mIsRecurringInvoice = isRecurringInvoice;
    }

    public void setIsRequestQrCode(boolean requestQrCode) {
        this.requestQrCode = requestQrCode;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public void setPaymentBRIC(String bric) {
        mPaymentBRIC = bric;
    }

    public void setPaymentPlanId(long paymentPlanId) {
        mPaymentPlanId = paymentPlanId;
    }

    public void setPushId(String pushId) {
        mPushId = pushId;
    }

    public void setSplitTender(boolean splitTender) {
        mIsSplitTender = splitTender;
    }

    public void setTokenizationEnabled(boolean tokenizationEnabled) {
        this.tokenizationEnabled = tokenizationEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Most booleans go out as "true" or "false" strings to match the Boolean.valueOf reads;
        // primitives use their own write calls, and the order mirrors readFromParcel.
        dest.writeString(String.valueOf(mIgnoreDuplicateTrans));
        dest.writeString(String.valueOf(mIsInstantFunding));
        dest.writeString(String.valueOf(mIsSplitTender));
        dest.writeString(mInvoiceNumber);
        dest.writeString(mInvoiceName);
        dest.writeString(mInvoiceDueDate);
        dest.writeInt(mInvoiceCustomerId);
        dest.writeString(mCustomerTransactionId);
        dest.writeString(mNote);
        dest.writeString(mPushId);
        dest.writeLong(mPaymentPlanId);
        dest.writeString(mPaymentBRIC);
        dest.writeString(String.valueOf(mAddServiceFee));
        dest.writeString(String.valueOf(mIsInvoice));
        dest.writeString(String.valueOf(mIsRecurringInvoice));
        dest.writeString(String.valueOf(mIsExternalNotificationRequired));
        ParcelCompat.writeBoolean(dest, tokenizationEnabled);
        dest.writeString(String.valueOf(allowTip));
        dest.writeString(String.valueOf(requestQrCode));
        dest.writeInt(invoicePayAnywhereCustomerId);
    }

    /**
     * Used by CREATOR; fields start at their defaults and are then overwritten from the Parcel.
     */
    public PaymentInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Sets only the six flags; every other field stays false, null or 0.
     */
    public PaymentInfo(boolean ignoreDuplicateTrans, boolean instantFunding, boolean splitTender, boolean addServiceFee,
        boolean isInvoice, boolean isExternalNotificationRequired) {
        mIgnoreDuplicateTrans = ignoreDuplicateTrans;
        mIsInstantFunding = instantFunding;
        mIsSplitTender = splitTender;
        mAddServiceFee = addServiceFee;
        mIsInvoice = isInvoice;
        mIsExternalNotificationRequired = isExternalNotificationRequired;
    }

    /**
     * Only the push id is set; everything else keeps its default.
     */
    public PaymentInfo(String pushId) {
        mPushId = pushId;
    }

    public PaymentInfo(boolean ignoreDuplicateTrans, boolean instantFunding, boolean splitTender, boolean addServiceFee,
        boolean isInvoice, boolean isExternalNotificationRequired, String note, String customerTransactionId) {
        // Chains to the six-flag constructor, then adds the note and customer transaction id; the
        // invoice fields stay null.
        this(ignoreDuplicateTrans, instantFunding, splitTender, addServiceFee, isInvoice, isExternalNotificationRequired);
        mNote = note;
        mCustomerTransactionId = customerTransactionId;
    }

    public PaymentInfo(boolean ignoreDuplicateTrans, boolean instantFunding, boolean splitTender, boolean addServiceFee,
        boolean isInvoice, boolean isExternalNotificationRequired, String note, String customerTransactionId,
        String invoiceName, String invoiceNumber, boolean isRecurringInvoice, long paymentPlanId, String bric, String pushId) {
        // Builds on the eight-argument constructor; the due date, the invoice customer id, and the
        // tip, tokenization and QR flags stay at their defaults.
        this(ignoreDuplicateTrans, instantFunding, splitTender, addServiceFee, isInvoice, isExternalNotificationRequired,
            note, customerTransactionId);
        mInvoiceName = invoiceName;
        mInvoiceNumber = invoiceNumber;
        mIsRecurringInvoice = isRecurringInvoice;
        mPaymentPlanId = paymentPlanId;
        mPaymentBRIC = bric;
        mPushId = pushId;

    }

    /**
     * A null source leaves every field at its default instead of throwing.
     */
    public PaymentInfo(PaymentInfo other) {
        if (other != null) {
            mIgnoreDuplicateTrans = other.isIgnoreDuplicateTrans();
            // The first flag is read through its getter and the rest directly; both give the same
            // stored values.
            mIsInstantFunding = other.mIsInstantFunding;
            mIsSplitTender = other.mIsSplitTender;
            mAddServiceFee = other.mAddServiceFee;
            mIsInvoice = other.mIsInvoice;
            mIsExternalNotificationRequired = other.mIsExternalNotificationRequired;
            mNote = other.mNote;
            mInvoiceName = other.mInvoiceName;
            mInvoiceNumber = other.mInvoiceNumber;
            mInvoiceDueDate = other.mInvoiceDueDate;
            mInvoiceCustomerId = other.mInvoiceCustomerId;
            mCustomerTransactionId = other.mCustomerTransactionId;
            mPaymentBRIC = other.mPaymentBRIC;
            mPaymentPlanId = other.mPaymentPlanId;
            mPushId = other.mPushId;
            mIsRecurringInvoice = other.mIsRecurringInvoice;
        }
    }
}
