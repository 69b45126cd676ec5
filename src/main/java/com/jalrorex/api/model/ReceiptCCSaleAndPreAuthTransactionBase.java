/*
 * Holds the receipt record of a card sale or pre-authorization: amounts, tip, card network, input
 * type, EMV and processor values, and EBT balances. An instance is filled in one of three ways: by
 * copying a CreditCardSaleTransaction and its Receipt, by the TLV constructor with a requested
 * amount and prompted tip, or by restoring from a Parcel. The authorized, due and total amounts
 * are derived from each other, and each has its own fallback when the authorized amount is null.
 * The predicate methods classify the card by network and input type. writeToParcel and
 * readFromParcel must keep exactly the same field order, because the parcel carries no field
 * names.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public class ReceiptCCSaleAndPreAuthTransactionBase extends ReceiptTransaction {

    private String mMerchantId;
    private String mAuthCode;
    private String mStatusMessage;
    /**
     * Tip the customer entered; it starts at zero. When built from a transaction it is also copied
     * into mRemainingTipAmount, but later setTipAmount or clearTipAmount calls leave the remaining
     * amount untouched.
     */
    protected Money mTipAmount;
    protected Money mRemainingTipAmount;
    /**
     * The EBT balances stay null unless set. Null is parcelled as an empty string, so it is
     * restored as null, unlike the amount fields, which come back as zero.
     */
    protected Money mEBTAvailableBalance;
    protected Money mEBTCashBalance;
    protected Money mEbtFoodBalance;
    protected boolean mIsDebit;
    protected boolean mIsInstantFunded;
    protected boolean mIsEBT;
    protected boolean mIsEBTFoodBenefits;
    protected boolean mIsEBTCashBenefits;
    private String mTerminalId;
    private String mLastFour;
    private String mNameOnCard;
    /**
     * Stays -1 until a signature is known; copyTransactionAndReceiptInfo replaces it only when the
     * transaction has a signature.
     */
    private long mSignatureImageId;
    private String mApplicationId;
    private String mCryptogram;
    private String mApplicationLabel;
    private String mEmvData;
    private String mATC;
    private String mBatchNumber;
    private String mBRICNumber;
    private String mMIDKey;
    private String mTSINumber;
    private String mTVRNumber;
    private String mTransactionCurrency;
    private String mRecordNumber;
    private String mResponseCode;
    protected String mTlv;
    /**
     * Not part of the parcel layout, so it is not carried through writeToParcel and
     * readFromParcel.
     */
    private long mTipId;
    private String mChipConditionCode;
    protected InputType mInputType;
    protected CreditCardNetwork mCreditCardNetwork;
    private String mValCode;
    private String mTrnRef;
    private String mVisaRewards;
    private long mCitiPlanId;
    private long mRecurringPaymentId;
    /**
     * Null means no separate authorized amount was recorded; the getters then treat the requested
     * amount as fully authorized.
     */
    protected Money mAuthorizedAmount;
    protected Money mRequestedAmount;
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty typed
     * array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ReceiptCCSaleAndPreAuthTransactionBase createFromParcel(Parcel in) {
            return new ReceiptCCSaleAndPreAuthTransactionBase(in);
        }

        public ReceiptCCSaleAndPreAuthTransactionBase[] newArray(int size) {
            return new ReceiptCCSaleAndPreAuthTransactionBase[size];
        }
    };

    /**
     * Sets defaults that the other public constructors rely on by calling this(): zero tips, -1
     * for the signature and Citi plan ids, and empty strings so those four getters return ""
     * rather than null until set.
     */
    public ReceiptCCSaleAndPreAuthTransactionBase() {
        this.mTipAmount = new Money(0L);
        this.mRemainingTipAmount = new Money(0L);
        this.mSignatureImageId = -1;
        this.mEmvData = "";
        this.mValCode = "";
        this.mTrnRef = "";
        this.mVisaRewards = "";
        this.mCitiPlanId = -1;
    }

    /**
     * Replaces the tip with a fresh Money() rather than null, so getTipAmount and setTipAmount
     * comparisons keep working; the remaining tip is not reset.
     */
    public void clearTipAmount() {
        this.mTipAmount = new Money();
    }

    /**
     * Copies the stored sale and its receipt into this object. The transaction must have a credit
     * card, because its network, last four and raw name are read without a null check.
     */
    protected void copyTransactionAndReceiptInfo(CreditCardSaleTransaction t, Receipt r) {
        this.setReceipt(r);
        this.setId(t.getPk());
        // Emails are loaded on the customer first, so the copy loop below sees them once the
        // customer is attached.
        if (t.getCustomer() != null) {
            t.getCustomer().loadEmails();
        }

        this.setComment(t.getNote());
        this.createCustomerAndSetPhoneNumberToCustomerAndTxn(t.getPhoneNumber());
        this.setCustomer(t.getCustomer());
        this.setLatitude(t.getLatitude());
        this.setLongitude(t.getLongitude());
        this.setTransactionSource(t.getTransactionSource());
        // The transaction date is a long, which Date takes as epoch milliseconds.
        this.setDate(new Date(t.getDate()));
        if (this.getCustomer() != null) {
            // Iterates over a new ArrayList copy of the customer's emails, so the loop does not
            // walk the live collection while addEmail runs.
            Iterator emailIterator = (new ArrayList(this.getCustomer().getEmails())).iterator();

            while(emailIterator.hasNext()) {
                String email = (String)emailIterator.next();
                this.addEmail(email);
            }
        }

        this.mCreditCardNetwork = t.getCreditCard().getCreditCardNetwork();
        this.mInputType = t.getInputType();
        if (t.getSignature() != null) {
            this.mSignatureImageId = t.getSignature().getPk();
        }

        // Each amount is wrapped in a new Money. The remaining tip starts equal to the full tip.
        this.mRequestedAmount = new Money(t.getRequestedAmount());
        this.mAuthorizedAmount = new Money(t.getAuthorizedAmount());
        this.mTipAmount = new Money(t.getTipAmount());
        this.mRemainingTipAmount = new Money(t.getTipAmount());
        this.mAuthCode = t.getAuthCode();
        this.mLastFour = t.getCreditCard().getLastFour();
        this.mNameOnCard = t.getCreditCard().getRawName();
        this.mApplicationId = t.getApplicationId();
        this.mCryptogram = t.getCryptogram();
        // Overwrites the empty-string default with whatever the transaction holds, which may be
        // null.
        this.mEmvData = t.getEmvData();
        this.mATC = t.getATCNumber();
        this.mBatchNumber = t.getBatchNumber();
        this.mBRICNumber = t.getBRICNumber();
        this.mMIDKey = t.getMIDKey();
        this.mRecordNumber = t.getRecordNumber();
        this.mTSINumber = t.getTSINumber();
        this.mTVRNumber = t.getTVRNumber();
        this.mResponseCode = t.getEMVResponseCode();
        this.mTransactionCurrency = t.getTransactionCurrencyCode();
    }

    /**
     * this() runs first, so fields the copy never touches, such as the Citi plan id, keep their
     * defaults.
     */
    public ReceiptCCSaleAndPreAuthTransactionBase(CreditCardSaleTransaction t, Receipt r) {
        this();
        this.copyTransactionAndReceiptInfo(t, r);
    }

    /**
     * Builds a receipt from raw TLV data before any authorization: the date is the current time
     * and the authorized amount stays null. The prompted tip is assigned directly, bypassing
     * setTipAmount's null and negative checks. A null tip here later reads back as new Money()
     * from getTipAmount.
     */
    public ReceiptCCSaleAndPreAuthTransactionBase(String tlv, long transactionId, Money requestedAmount, Money amountPrompted) {
        this();
        this.mTlv = tlv;
        this.setId(transactionId);
        this.setDate(new Date());
        this.mRequestedAmount = requestedAmount;
        this.mTipAmount = amountPrompted;
    }

    public String getATCNumber() {
        return this.mATC;
    }

    public String getApplicationId() {
        return this.mApplicationId;
    }

    public String getApplicationLabel() {
        return this.mApplicationLabel;
    }

    public String getAuthCode() {
        return this.mAuthCode;
    }

    /**
     * Falls back to the requested amount when no separate authorization was stored; for example,
     * requested 50.00 with no authorized amount reads 50.00.
     */
    public Money getAuthorizedAmount() {
        return this.mAuthorizedAmount != null ? this.mAuthorizedAmount : this.mRequestedAmount;
    }

    public String getBRICNumber() {
        return this.mBRICNumber;
    }

    public String getBatchNumber() {
        return this.mBatchNumber;
    }

    public String getChipConditionCode() {
        return this.mChipConditionCode;
    }

    public long getCitiPlanId() {
        return this.mCitiPlanId;
    }

    public CreditCardNetwork getCreditCardNetwork() {
        return this.mCreditCardNetwork;
    }

    public String getCryptogram() {
        return this.mCryptogram;
    }

    /**
     * Computes requested minus authorized; for example, 50.00 requested and 30.00 authorized gives
     * 20.00 due. With no authorized amount the whole sale counts as approved, so the result is
     * zero.
     */
    public Money getDueAmount() {
        return this.mAuthorizedAmount != null ? Money.subtract(this.mRequestedAmount, this.mAuthorizedAmount) : new Money(0L);
    }

    @Nullable
    public Money getEBTAvailableBalance() {
        return this.mEBTAvailableBalance;
    }

    @Nullable
    public Money getEBTCashBalance() {
        return this.mEBTCashBalance;
    }

    public String getEMVResponseCode() {
        return this.mResponseCode;
    }

    @Nullable
    public Money getEbtFoodBalance() {
        return this.mEbtFoodBalance;
    }

    public String getEmvData() {
        return this.mEmvData;
    }

    public InputType getInputType() {
        return this.mInputType;
    }

    public boolean getIsDebit() {
        return this.mIsDebit;
    }

    public boolean getIsEBT() {
        return this.mIsEBT;
    }

    public boolean getIsEBTCashBenefits() {
        return this.mIsEBTCashBenefits;
    }

    public boolean getIsEBTFoodBenefits() {
        return this.mIsEBTFoodBenefits;
    }

    public String getLastFour() {
        return this.mLastFour;
    }

    public String getMIDKey() {
        return this.mMIDKey;
    }

    public String getMerchantId() {
        return this.mMerchantId;
    }

    public String getNameOnCard() {
        return this.mNameOnCard;
    }

    public String getRecordNumber() {
        return this.mRecordNumber;
    }

    public long getRecurringPaymentId() {
        return this.mRecurringPaymentId;
    }

    public Money getRemainingTipAmount() {
        return this.mRemainingTipAmount;
    }

    public Money getRequestedAmount() {
        return this.mRequestedAmount;
    }

    public long getSignatureImageId() {
        return this.mSignatureImageId;
    }

    public String getStatusMessage() {
        return this.mStatusMessage;
    }

    public String getTSINumber() {
        return this.mTSINumber;
    }

    public String getTVRNumber() {
        return this.mTVRNumber;
    }

    public String getTerminalId() {
        return this.mTerminalId;
    }

    /**
     * Never returns null: a missing tip reads as a new Money().
     */
    @NonNull
    public Money getTipAmount() {
        return this.mTipAmount == null ? new Money() : this.mTipAmount;
    }

    public long getTipId() {
        return this.mTipId;
    }

    public String getTlv() {
        return this.mTlv;
    }

    /**
     * Returns authorized plus tip, e.g. 30.00 + 5.00 = 35.00. Unlike getAuthorizedAmount it does
     * not fall back to the requested amount: with no authorized amount it returns new Money() even
     * when a tip exists.
     */
    public Money getTotalAmount() {
        if (this.mAuthorizedAmount != null && this.mTipAmount != null) {
            return Money.add(this.mAuthorizedAmount, this.mTipAmount);
        } else {
            return this.mAuthorizedAmount != null ? this.mAuthorizedAmount : new Money();
        }
    }

    public String getTransactionCurrencyCode() {
        return this.mTransactionCurrency;
    }

    public String getTrnRef() {
        return this.mTrnRef;
    }

    public String getValCode() {
        return this.mValCode;
    }

    public String getVisaRewards() {
        return this.mVisaRewards;
    }

    public boolean isAmex() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.AMEX;
    }

    public boolean isBRICBasedSale() {
        return this.mInputType != null && this.mInputType == InputType.BRIC;
    }

    public boolean isBarcode() {
        return this.mInputType != null && this.mInputType == InputType.BARCODE;
    }

    public boolean isContactEMV() {
        return this.mInputType != null && this.mInputType == InputType.EMV;
    }

    /**
     * Contact EMV is InputType.EMV and contactless EMV is CONTACTLESS_EMV; the plain CONTACTLESS
     * type is not included here.
     */
    public boolean isContactEmvOrContactlessEmv() {
        return this.isContactEMV() || this.isContactlessEMV();
    }

    /**
     * True for either tap type: the CONTACTLESS input type checked by isContactlessMSD, or
     * CONTACTLESS_EMV.
     */
    public boolean isContactless() {
        return this.isContactlessMSD() || this.isContactlessEMV();
    }

    public boolean isContactlessEMV() {
        return this.mInputType != null && this.mInputType == InputType.CONTACTLESS_EMV;
    }

    public boolean isContactlessMSD() {
        return this.mInputType != null && this.mInputType == InputType.CONTACTLESS;
    }

    public boolean isCreditCardNetworkExist() {
        return this.mCreditCardNetwork != null;
    }

    public boolean isDebitNetwork() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.DEBIT;
    }

    public boolean isDiscover() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.DISCOVER;
    }

    /**
     * Either the flag stored on this receipt or the inherited sale check is enough.
     */
    public boolean isEBTCashBenefitsFlagOrSale() {
        return this.getIsEBTCashBenefits() || this.isEBTCashBenefitsSale();
    }

    /**
     * True if any of three signals marks EBT: the explicit flag, the EBT card network, or the
     * inherited isEBTSale check.
     */
    public boolean isEBTFlagOrNetworkOrSaleType() {
        return this.getIsEBT() || this.isEBTNetwork() || this.isEBTSale();
    }

    public boolean isEBTFoodBenefitsFlagOrSale() {
        return this.getIsEBTFoodBenefits() || this.isEBTFoodBenefitsSale();
    }

    public boolean isEBTNetwork() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.EBT;
    }

    /**
     * Counts only contact EMV, so a contactless EMV read returns false here, unlike
     * isContactEmvOrContactlessEmv.
     */
    public boolean isEMV() {
        return this.isContactEMV();
    }

    /**
     * Needs no null check, because == against an enum constant is simply false for null.
     */
    public boolean isGiftCard() {
        return this.mCreditCardNetwork == CreditCardNetwork.GIFT_CARD;
    }

    public boolean isInputTypeExist() {
        return this.mInputType != null;
    }

    public boolean isInstantFunded() {
        return this.mIsInstantFunded;
    }

    public boolean isKeyed() {
        return this.mInputType != null && this.mInputType == InputType.KEYED;
    }

    public boolean isMasterCard() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.MASTERCARD;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no name.
     */
    public boolean isNameExistOnCard() {
        return !TextUtils.isEmpty(this.getNameOnCard());
    }

    /**
     * True when an authorized amount exists and differs from the requested one, e.g. 50.00
     * requested and 30.00 authorized. The requested amount must be non-null whenever an authorized
     * amount is set, because equals is called on it.
     */
    public boolean isPartialAuthorization() {
        return this.mAuthorizedAmount != null && !this.mRequestedAmount.equals(this.mAuthorizedAmount);
    }

    public boolean isSwipe() {
        return this.mInputType != null && this.mInputType == InputType.SWIPED;
    }

    public boolean isVisa() {
        return this.mCreditCardNetwork != null && this.mCreditCardNetwork == CreditCardNetwork.VISA;
    }

    /**
     * Reads this class's fields, after the superclass's own, in exactly the order writeToParcel
     * wrote them. Any change to one side must be mirrored on the other, or every later field is
     * read into the wrong member.
     */
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.mCreditCardNetwork = (CreditCardNetwork)in.readSerializable();
        this.mInputType = (InputType)in.readSerializable();
        this.mSignatureImageId = in.readLong();
        // These four amounts were written as "0" when null, so after reading they are always
        // non-null Money values.
        this.mRequestedAmount = new Money(in.readString());
        this.mAuthorizedAmount = new Money(in.readString());
        this.mTipAmount = new Money(in.readString());
        this.mRemainingTipAmount = new Money(in.readString());
        // Same order as written in writeToParcel: available, food, cash
        String availableBalance = in.readString();
        String foodBalance = in.readString();
        String cashBalance = in.readString();
        // An empty string marks a balance that was null when written. The checks run in a
        // different order from the reads, which does not matter because each value is already held
        // in its own local.
        if (!availableBalance.isEmpty()) {
            this.mEBTAvailableBalance = new Money(availableBalance);
        }

        if (!cashBalance.isEmpty()) {
            this.mEBTCashBalance = new Money(cashBalance);
        }

        if (!foodBalance.isEmpty()) {
            this.mEbtFoodBalance = new Money(foodBalance);
        }

        this.mAuthCode = in.readString();
        // Booleans travel as strings, and Boolean.valueOf yields true only for "true", ignoring
        // case.
        this.mIsDebit = Boolean.valueOf(in.readString());
        this.mIsInstantFunded = Boolean.valueOf(in.readString());
        this.mIsEBT = Boolean.valueOf(in.readString());
        this.mIsEBTFoodBenefits = Boolean.valueOf(in.readString());
        this.mIsEBTCashBenefits = Boolean.valueOf(in.readString());
        this.mLastFour = in.readString();
        this.mNameOnCard = in.readString();
        this.mMerchantId = in.readString();
        this.mTerminalId = in.readString();
        this.mApplicationId = in.readString();
        this.mCryptogram = in.readString();
        this.mApplicationLabel = in.readString();
        this.mEmvData = in.readString();
        this.mATC = in.readString();
        this.mBatchNumber = in.readString();
        this.mBRICNumber = in.readString();
        this.mMIDKey = in.readString();
        this.mTSINumber = in.readString();
        this.mTVRNumber = in.readString();
        this.mTransactionCurrency = in.readString();
        this.mRecordNumber = in.readString();
        this.mResponseCode = in.readString();
        this.mStatusMessage = in.readString();
        this.mTlv = in.readString();
        this.mValCode = in.readString();
        this.mVisaRewards = in.readString();
        this.mTrnRef = in.readString();
        this.mChipConditionCode = in.readString();
        // The two longs come last, matching the end of writeToParcel.
        this.mRecurringPaymentId = in.readLong();
        this.mCitiPlanId = in.readLong();
    }

    public void setATCNumber(String ATCNumber) {
        this.mATC = ATCNumber;
    }

    public void setApplicationId(String applicationId) {
        this.mApplicationId = applicationId;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.mApplicationLabel = applicationLabel;
    }

    public void setAuthCode(String authCode) {
        this.mAuthCode = authCode;
    }

    public void setAuthorizedAmount(Money authorizedAmount) {
        this.mAuthorizedAmount = authorizedAmount;
    }

    public void setBRICNumber(String BRICNumber) {
        this.mBRICNumber = BRICNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.mBatchNumber = batchNumber;
    }

    public void setChipConditionCode(String chipConditionCode) {
        this.mChipConditionCode = chipConditionCode;
    }

    public void setCitiPlanId(long mCitiPlanId) {
        this.mCitiPlanId = mCitiPlanId;
    }

    public void setCreditCardNetwork(CreditCardNetwork creditCardNetwork) {
        this.mCreditCardNetwork = creditCardNetwork;
    }

    public void setCryptogram(String cryptogram) {
        this.mCryptogram = cryptogram;
    }

    public void setEBTAvailableBalance(@Nullable Money EBTAvailableBalance) {
        this.mEBTAvailableBalance = EBTAvailableBalance;
    }

    public void setEBTCashBalance(@Nullable Money EBTCashBalance) {
        this.mEBTCashBalance = EBTCashBalance;
    }

    public void setEMVResponseCode(String EMVResponseCode) {
        this.mResponseCode = EMVResponseCode;
    }

    public void setEbtFoodBalance(@Nullable Money ebtFoodBalance) {
        this.mEbtFoodBalance = ebtFoodBalance;
    }

    public void setEmvData(String emvData) {
        this.mEmvData = emvData;
    }

    public void setInputType(InputType inputType) {
        this.mInputType = inputType;
    }

    public void setInstantFunded(boolean instantFunded) {
        this.mIsInstantFunded = instantFunded;
    }

    /**
     * Passing true also changes the transaction type to DEBIT_SALE; passing false leaves the type
     * as it was.
     */
    public void setIsDebit(boolean debit) {
        this.mIsDebit = debit;
        if (debit) {
            this.setType(TransactionType.DEBIT_SALE);
        }

    }

    public void setIsEBT(boolean EBT) {
        this.mIsEBT = EBT;
    }

    public void setIsEBTCashBenefits(boolean EBTCashBenefits) {
        this.mIsEBTCashBenefits = EBTCashBenefits;
    }

    public void setIsEBTFoodBenefits(boolean EBTFoodBenefits) {
        this.mIsEBTFoodBenefits = EBTFoodBenefits;
    }

    public void setLastFour(String lastFour) {
        this.mLastFour = lastFour;
    }

    public void setMIDKey(String MIDKey) {
        this.mMIDKey = MIDKey;
    }

    public void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    public void setNameOnCard(String NameOnCard) {
        this.mNameOnCard = NameOnCard;
    }

    public void setRecordNumber(String recordNumber) {
        this.mRecordNumber = recordNumber;
    }

    public void setRecurringPaymentId(long recurringPaymentId) {
        this.mRecurringPaymentId = recurringPaymentId;
    }

    public void setRemainingTipAmount(Money remainingTipAmount) {
        this.mRemainingTipAmount = remainingTipAmount;
    }

    public void setRequestedAmount(Money requestedAmount) {
        this.mRequestedAmount = requestedAmount;
    }

    public void setSignatureImageId(long signatureImageId) {
        this.mSignatureImageId = signatureImageId;
    }

    public void setStatusMessage(String statusMessage) {
        this.mStatusMessage = statusMessage;
    }

    public void setTSINumber(String TSINumber) {
        this.mTSINumber = TSINumber;
    }

    public void setTVRNumber(String TVRNumber) {
        this.mTVRNumber = TVRNumber;
    }

    public void setTerminalId(String terminalId) {
        this.mTerminalId = terminalId;
    }

    /**
     * Ignores null and negative values and keeps the previous tip; for example, -1.00 is dropped
     * while 0.00 is accepted.
     */
    public void setTipAmount(Money amountPrompted) {
        if (amountPrompted != null && amountPrompted.isGreaterThanOrEqualZero()) {
            this.mTipAmount = amountPrompted;
        }

    }

    public void setTipId(long mTipId) {
        this.mTipId = mTipId;
    }

    public void setTlv(String tlv) {
        this.mTlv = tlv;
    }

    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        this.mTransactionCurrency = transactionCurrencyCode;
    }

    public void setTrnRef(String mTrnRef) {
        this.mTrnRef = mTrnRef;
    }

    public void setValCode(String valCode) {
        this.mValCode = valCode;
    }

    public void setVisaRewards(String visaRewards) {
        this.mVisaRewards = visaRewards;
    }

    /**
     * True only for a tip strictly above zero, so a zero tip counts as not prompted.
     */
    public boolean tipPrompted() {
        return this.mTipAmount != null && this.mTipAmount.isGreaterThanZero();
    }

    /**
     * Writes the superclass fields first, then this class's fields in the fixed order
     * readFromParcel expects.
     */
    public void writeToParcel(Parcel out, int arg1) {
        super.writeToParcel(out, arg1);
        // The enums are written as Serializable, so readFromParcel casts readSerializable back to
        // each enum type.
        out.writeSerializable(this.mCreditCardNetwork);
        out.writeSerializable(this.mInputType);
        out.writeLong(this.mSignatureImageId);
        if (this.mRequestedAmount != null) {
            out.writeString(this.mRequestedAmount.toPlainString());
        } else {
            out.writeString("0");
        }

        // Writing changes the object itself: a null authorized amount is replaced by the requested
        // amount. The parcel therefore holds the same value getAuthorizedAmount would have
        // returned.
        if (this.mAuthorizedAmount == null) {
            this.mAuthorizedAmount = this.mRequestedAmount;
        }

        if (this.mAuthorizedAmount != null) {
            out.writeString(this.mAuthorizedAmount.toPlainString());
        } else {
            out.writeString("0");
        }

        if (this.mTipAmount != null) {
            out.writeString(this.mTipAmount.toPlainString());
        } else {
            out.writeString("0");
        }

        if (this.mRemainingTipAmount != null) {
            out.writeString(this.mRemainingTipAmount.toPlainString());
        } else {
            out.writeString("0");
        }

        // The balances use an empty string, not "0", for null, so the reader can tell a missing
        // balance from a zero one.
        if (this.mEBTAvailableBalance != null) {
            out.writeString(this.mEBTAvailableBalance.toPlainString());
        } else {
            out.writeString("");
        }

        if (this.mEbtFoodBalance != null) {
            out.writeString(this.mEbtFoodBalance.toPlainString());
        } else {
            out.writeString("");
        }

        if (this.mEBTCashBalance != null) {
            out.writeString(this.mEBTCashBalance.toPlainString());
        } else {
            out.writeString("");
        }

        out.writeString(this.mAuthCode);
        out.writeString(String.valueOf(this.mIsDebit));
        out.writeString(String.valueOf(this.mIsInstantFunded));
        out.writeString(String.valueOf(this.mIsEBT));
        out.writeString(String.valueOf(this.mIsEBTFoodBenefits));
        out.writeString(String.valueOf(this.mIsEBTCashBenefits));
        out.writeString(this.mLastFour);
        out.writeString(this.mNameOnCard);
        out.writeString(this.mMerchantId);
        out.writeString(this.mTerminalId);
        out.writeString(this.mApplicationId);
        out.writeString(this.mCryptogram);
        out.writeString(this.mApplicationLabel);
        out.writeString(this.mEmvData);
        out.writeString(this.mATC);
        out.writeString(this.mBatchNumber);
        out.writeString(this.mBRICNumber);
        out.writeString(this.mMIDKey);
        out.writeString(this.mTSINumber);
        out.writeString(this.mTVRNumber);
        out.writeString(this.mTransactionCurrency);
        out.writeString(this.mRecordNumber);
        out.writeString(this.mResponseCode);
        out.writeString(this.mStatusMessage);
        out.writeString(this.mTlv);
        out.writeString(this.mValCode);
        out.writeString(this.mVisaRewards);
        out.writeString(this.mTrnRef);
        out.writeString(this.mChipConditionCode);
        out.writeLong(this.mRecurringPaymentId);
        out.writeLong(this.mCitiPlanId);
    }

    /**
     * Calls only the superclass constructor and not this(), so the no-argument defaults are not
     * applied on this path.
     */
    public ReceiptCCSaleAndPreAuthTransactionBase(Parcel in) {
        super(in);
    }
}
