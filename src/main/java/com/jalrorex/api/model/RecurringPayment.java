/*
 * Holds one recurring payment schedule, made of an id, a run count, a period, an amount, an active
 * flag, three dates and the related sale and customer ids, and passes it through an Android
 * Parcel. writeToParcel turns the amount, flag and dates into strings, and readFromParcel parses
 * them back in the same order. Dates use the pattern yyyy-MM-dd'T'HH:mm:ss in the device time
 * zone, so milliseconds are lost: 10:15:30.250 is written as "...T10:15:30" and read back as
 * 10:15:30.000. A null date goes out as "" and comes back null, while a null amount comes back as
 * Money built from "0".
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.RecurringPaymentPeriod;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecurringPayment implements Parcelable {
    private static final String TAG = "RecurringPayment";
    private long mId;
    private int mLength;
    private RecurringPaymentPeriod mPeriod;
    private Money mAmount;
    private boolean mIsActive;
    private Date mCreatedDate;
    private Date mLastRunDate;
    private Date mNextRunDate;
    private String mCreditCardSaleId;
    private String mCustomerId;

    public static final Creator<RecurringPayment> CREATOR = new Creator<RecurringPayment>() {
        @Override
        public RecurringPayment createFromParcel(Parcel in) {
            return new RecurringPayment(in);
        }

        @Override
        public RecurringPayment[] newArray(int size) {
            return new RecurringPayment[size];
        }
    };

    public RecurringPayment() {
    }

    private void readFromParcel(Parcel in) {
        mId = in.readLong();
        mLength = in.readInt();
        // The period travels as a Serializable object and is cast back here, so its type must be
        // Serializable.
        mPeriod = (RecurringPaymentPeriod) in.readSerializable();
        mAmount = new Money(in.readString());
        // The flag was written as "true" or "false"; any other text parses as false.
        mIsActive = Boolean.parseBoolean(in.readString());

        // A new formatter is made on each call, so no formatter state is shared between threads.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        String createdDate = in.readString();
        try {
            // An empty string stands for a date that was null when written, so the field stays
            // null.
            if (!TextUtils.isEmpty(createdDate)) {
                mCreatedDate = simpleDateFormat.parse(createdDate);
            }
        } catch (ParseException e) {
            // A bad date is logged and left null. The string is already consumed, so reading the
            // later fields stays aligned.
            NABLog.e(TAG, e);
        }

        String lastRunDate = in.readString();
        try {
            if (!TextUtils.isEmpty(lastRunDate)) {
                mLastRunDate = simpleDateFormat.parse(lastRunDate);
            }
        } catch (ParseException e) {
            NABLog.e(TAG, e);
        }

        String nextRunDate = in.readString();
        try {
            if (!TextUtils.isEmpty(nextRunDate)) {
                mNextRunDate = simpleDateFormat.parse(nextRunDate);
            }
        } catch (ParseException e) {
            NABLog.e(TAG, e);
        }

        mCreditCardSaleId = in.readString();
        mCustomerId = in.readString();
    }

    public Money getAmount() {
        return this.mAmount;
    }

    public Date getCreatedDate() {
        return this.mCreatedDate;
    }

    public String getCreditCardSaleId() {
        return this.mCreditCardSaleId;
    }

    public String getCustomerId() {
        return this.mCustomerId;
    }

    public long getId() {
        return this.mId;
    }

    public Date getLastRunDate() {
        return this.mLastRunDate;
    }

    public int getLength() {
        return this.mLength;
    }

    public Date getNextRunDate() {
        return this.mNextRunDate;
    }

    public RecurringPaymentPeriod getPeriod() {
        return this.mPeriod;
    }

    public boolean isIsActive() {
        return this.mIsActive;
    }

    public void setAmount(Money amount) {
        this.mAmount = amount;
    }

    public void setCreatedDate(Date createdDate) {
        this.mCreatedDate = createdDate;
    }

    public void setCreditCardSaleId(String creditCardSaleId) {
        this.mCreditCardSaleId = creditCardSaleId;
    }

    public void setCustomerId(String customerId) {
        this.mCustomerId = customerId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public void setLastRunDate(Date lastRunDate) {
        this.mLastRunDate = lastRunDate;
    }

    public void setLength(int length) {
        this.mLength = length;
    }

    public void setNextRunDate(Date nextRunDate) {
        this.mNextRunDate = nextRunDate;
    }

    public void setPeriod(RecurringPaymentPeriod period) {
        this.mPeriod = period;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecurringPayment{" +
                "mId=" + mId +
                ", mLength=" + mLength +
                ", mPeriod=" + mPeriod +
                ", mAmount=" + mAmount +
                ", mIsActive=" + mIsActive +
                ", mCreatedDate=" + mCreatedDate +
                ", mLastRunDate=" + mLastRunDate +
                ", mNextRunDate=" + mNextRunDate +
                ", mCreditCardSaleId='" + mCreditCardSaleId + '\'' +
                ", mCustomerId='" + mCustomerId + '\'' +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.mId);
        parcel.writeInt(this.mLength);
        parcel.writeSerializable(this.mPeriod);

        // A null amount is written as "0", so after a round trip the amount is Money from "0"
        // rather than null.
        if (this.mAmount != null) {
            parcel.writeString(this.mAmount.toPlainString());
        } else {
            parcel.writeString("0");
        }

        parcel.writeString(String.valueOf(this.mIsActive));
        // Must use the same pattern and locale as readFromParcel, or the dates will not parse
        // back.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        if (this.mCreatedDate != null) {
            parcel.writeString(dateFormat.format(this.mCreatedDate));
        } else {
            parcel.writeString("");
        }

        if (this.mLastRunDate != null) {
            parcel.writeString(dateFormat.format(this.mLastRunDate));
        } else {
            parcel.writeString("");
        }

        if (this.mNextRunDate != null) {
            parcel.writeString(dateFormat.format(this.mNextRunDate));
        } else {
            parcel.writeString("");
        }

        parcel.writeString(this.mCreditCardSaleId);
        parcel.writeString(this.mCustomerId);
    }

    protected RecurringPayment(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * All other fields keep their Java defaults: 0, false or null.
     */
    public RecurringPayment(int length, RecurringPaymentPeriod period) {
        this.mLength = length;
        this.mPeriod = period;
    }
}
