/*
 * Parcelable record of a transaction as needed for a receipt: id, customer and contact details,
 * date, location, comment, type, response code, source and available balance. An instance is
 * created empty, by id, from a Parcel, or from a SaleTransactionReceipt by way of a new Receipt.
 * The is* predicates classify the transaction only by comparing mTransactionType, or
 * mTransactionResponse for approval, against fixed enum values. writeToParcel and readFromParcel
 * must read and write fields in the same order, because a Parcel has no field names.
 */
package com.jalrorex.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceiptTransaction implements Parcelable {

    /**
     * Android calls this creator to rebuild instances, and it passes the parcel to the Parcel
     * constructor.
     */
    public static final Creator<ReceiptTransaction> CREATOR = new Creator<ReceiptTransaction>() {
        @Override
        public ReceiptTransaction createFromParcel(Parcel source) {
            return new ReceiptTransaction(source);
        }

        @Override
        public ReceiptTransaction[] newArray(int size) {
            return new ReceiptTransaction[size];
        }
    };
    private static final String TAG = "ReceiptTransaction";
    protected long mId;
    protected Customer mCustomer;
    private String mTransactionSource = "";
    /**
     * Defaults to Unknown, so isApproved returns false until a response code is set.
     */
    private TransactionResponse.ResponseCode mTransactionResponse = TransactionResponse.ResponseCode.Unknown;
    private Receipt mReceipt;
    /**
     * Null means there is no balance; writeToParcel then writes a null string, and readFromParcel
     * leaves the field null.
     */
    private Money mAvailableBalance = null;

    @Nullable
    private Date mDate;
    private Double mLatitude;
    private Double mLongitude;
    private String mComment;
    private TransactionType mTransactionType;
    /**
     * Starts as an empty list, so addEmail and readStringList have a list to fill without a null
     * check.
     */
    private ArrayList<String> mEmailList = new ArrayList<>();
    private String mPhoneNumber;

    public ReceiptTransaction() {
    }

    public ReceiptTransaction(long id) {
        this();
        mId = id;
    }

    /**
     * this() runs first, so mEmailList is already a non-null list when readFromParcel fills it.
     */
    public ReceiptTransaction(Parcel in) {
        this();
        readFromParcel(in);
    }


    /**
     * Date, location and id are taken from the freshly built Receipt, while type and response code
     * keep their defaults.
     */
    public ReceiptTransaction(SaleTransactionReceipt saleTransaction) {
        this();
        mReceipt = new Receipt(saleTransaction);
        mDate = mReceipt.getReceiptDate();
        mLatitude = mReceipt.getLatitude();
        mLongitude = mReceipt.getLongitude();
        mId = mReceipt.getId();
    }

    /**
     * Adds the address to this transaction's list and, when a customer with a non-null email list
     * exists, to that list as well.
     */
    public void addEmail(String email) {
        mEmailList.add(email);
        if (mCustomer != null) {
            List<String> emailList = mCustomer.getEmails();
            if (emailList != null) {
                emailList.add(email);
            }
        }
    }

    /**
     * Hands the same list to the transaction and to the customer. It creates a customer only if
     * none exists, so an existing customer keeps its other data.
     */
    public void createCustomerAndSetEmailListToCustomerAndTnx(ArrayList<String> emailList) {
        setEmailList(emailList);
        if (mCustomer == null) {
            mCustomer = new Customer();
        }
        mCustomer.setEmails(emailList);
    }

    /**
     * Keeps the customer's existing data and creates a customer only when none is set.
     */
    public void createCustomerAndSetPhoneNumberToCustomerAndTxn(String phoneNumber) {
        setPhoneNumber(phoneNumber);
        if (mCustomer == null) {
            mCustomer = new Customer();
        }
        mCustomer.setPhoneNumber(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Money getAvailableBalance() {
        return mAvailableBalance;
    }

    public String getComment() {
        return this.mComment;
    }

    public Customer getCustomer() {
        return this.mCustomer;
    }

    @Nullable
    public Date getDate() {
        return this.mDate;
    }

    public ArrayList<String> getEmailList() {
        return mEmailList;
    }

    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Long getId() {
        return this.mId;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Receipt getReceipt() {
        return this.mReceipt;
    }

    public TransactionResponse.ResponseCode getTransactionResponse() {
        return mTransactionResponse;
    }

    public String getTransactionSource() {
        return mTransactionSource;
    }

    public TransactionType getType() {
        return this.mTransactionType;
    }

    public boolean hasComment() {
        return !TextUtils.isEmpty(mComment);
    }

    public boolean isApproved() {
        return (mTransactionResponse != null) && (mTransactionResponse == TransactionResponse.ResponseCode.Approved);
    }

    /**
     * True for any of the four CITI types: sale, account, balance and plans.
     */
    public boolean isCITIBasedSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_CITI_SALE || mTransactionType == TransactionType.CC_CITI_ACCOUNT || mTransactionType == TransactionType.CC_CITI_BALANCE || mTransactionType == TransactionType.CC_CITI_PLANS);
    }

    public boolean isCITISale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_CITI_SALE);
    }

    public boolean isCashSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CASH);
    }

    public boolean isCreditCardSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_SALE);
    }

    public boolean isCreditOrDebitSale() {
        return isCreditCardSale() || isDebitCardSale();
    }

    public boolean isDebitCardSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.DEBIT_SALE);
    }

    public boolean isEBTCashBenefitsSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_EBT_SNAP_CASH);
    }

    public boolean isEBTFoodBenefitsSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_EBT_SNAP_FOOD);
    }

    /**
     * Unlike the two benefit-specific checks, this also counts the EBT balance type.
     */
    public boolean isEBTSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_EBT_SNAP_FOOD || mTransactionType == TransactionType.CC_EBT_SNAP_CASH || mTransactionType == TransactionType.CC_EBT_SNAP_BALANCE);
    }

    public boolean isPreauthSale() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.PREAUTH);
    }

    /**
     * Covers card, debit and cash refunds.
     */
    public boolean isRefund() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.CC_REFUND || mTransactionType == TransactionType.DEBIT_REFUND || mTransactionType == TransactionType.CASH_REFUND);
    }

    public boolean isReversal() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.REVERSAL);
    }

    /**
     * True for credit card, CITI sale, VT and pre-auth types, and false for debit, cash, EBT and
     * refunds.
     */
    public boolean isSignatureSupportedSale() {

        return isCreditCardSale() || isCITISale() || isVTSale() || isPreauthSale();
    }

    /**
     * A customer object counts even if it is empty; otherwise a non-empty email list, phone number
     * or comment is needed.
     */
    public boolean isTxnHasCustomerEmailPhoneOrComment() {

        return (this.mCustomer != null || ((this.getEmailList() != null && !this.getEmailList().isEmpty()) || !TextUtils.isEmpty(this.mPhoneNumber) || !TextUtils.isEmpty(this.mComment)));
    }

    public boolean isVTSale() {

        return (mTransactionType != null) && (mTransactionType == TransactionType.VT);
    }

    public boolean isVoid() {
        return (mTransactionType != null) && (mTransactionType == TransactionType.VOID);
    }

    /**
     * Returns false for this class, and a subclass can override it.
     */
    public boolean isVoidable() {
        return false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either method alone
     * corrupts every later field.
     */
    protected void readFromParcel(Parcel source) {
        source.readStringList(mEmailList);
        mCustomer = ParcelCompat.readParcelable(source, Customer.class.getClassLoader(), Customer.class);
        // The pattern has no zone and no milliseconds, so the default time zone applies, and a
        // time of 12:30:45.678 comes back as 12:30:45.000.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String startDateString = source.readString();
        try {
            // A null date was written as an empty string, which fails to parse; the exception is
            // logged and mDate keeps its prior value, which is null for a new instance.
            mDate = dateFormat.parse(startDateString);
        } catch (ParseException e) {
            NABLog.e(TAG, e);
        }
        // A null latitude or longitude was written as 0, so it comes back as 0.0 and not as null.
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mId = source.readLong();
        mComment = source.readString();
        mTransactionType = (TransactionType) source.readSerializable();
        mTransactionResponse = (TransactionResponse.ResponseCode) source.readSerializable();
        mTransactionSource = source.readString();
        // The balance travels as a plain decimal string and is rebuilt through the Money string
        // constructor.
        String balance = source.readString();
        if (balance != null) {
            mAvailableBalance = new Money(balance);
        }
    }

    public void setAvailableBalance(Money amount) {
        mAvailableBalance = amount;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public void setCustomer(Customer customer) {
        this.mCustomer = customer;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public void setEmailList(ArrayList<String> emailList) {
        mEmailList = emailList;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setReceipt(Receipt receipt) {
        this.mReceipt = receipt;
    }

    public void setTransactionResponse(TransactionResponse.ResponseCode transactionResponse) {
        mTransactionResponse = transactionResponse;
    }

    public void setTransactionSource(String transactionSource) {
        mTransactionSource = transactionSource;
    }

    public void setType(TransactionType type) {
        this.mTransactionType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mEmailList);
        // A null customer is written as null and comes back as null.
        dest.writeParcelable(mCustomer, 0);
        DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date date = mDate;
        if (date != null) {
            dest.writeString(dateFormat2.format(date));
        } else {
            dest.writeString("");
        }
        if (mLatitude == null) {
            dest.writeDouble(0);
        } else {
            dest.writeDouble(mLatitude);
        }
        if (mLongitude == null) {
            dest.writeDouble(0);
        } else {
            dest.writeDouble(mLongitude);
        }
        dest.writeLong(mId);
        dest.writeString(mComment);
        dest.writeSerializable(mTransactionType);
        dest.writeSerializable(mTransactionResponse);
        dest.writeString(mTransactionSource);
        // toPlainString avoids exponent notation, so the Money string constructor gets an ordinary
        // decimal such as "12.50".
        dest.writeString((mAvailableBalance != null) ? mAvailableBalance.toPlainString() : null);
    }
}
