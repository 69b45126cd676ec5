/*
 * Holds the schedule of a recurring invoice as start, end and period strings plus a length count,
 * and passes it through an Android Parcel. Every constructor first resets the fields to empty
 * strings and 0. The parcel and four-argument constructors then overwrite them. The parcel order
 * is start, end, length, period.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecurringInvoice implements Parcelable {
    private String mRecurringStart = "";
    private String mRecurringEnd = "";
    private String mRecurringPeriod = "";
    private int mRecurringLength = 0;

    public static final Creator<RecurringInvoice> CREATOR = new Creator<RecurringInvoice>() {
        @Override
        public RecurringInvoice createFromParcel(Parcel in) {
            return new RecurringInvoice(in);
        }

        @Override
        public RecurringInvoice[] newArray(int size) {
            return new RecurringInvoice[size];
        }
    };

    public RecurringInvoice() {
        this.mRecurringStart = "";
        this.mRecurringEnd = "";
        this.mRecurringPeriod = "";
        this.mRecurringLength = 0;
    }

    public String getRecurringEnd() {
        return this.mRecurringEnd;
    }

    public int getRecurringLength() {
        return this.mRecurringLength;
    }

    public String getRecurringPeriod() {
        return this.mRecurringPeriod;
    }

    public String getRecurringStart() {
        return this.mRecurringStart;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes. A null string that was written comes back
     * as null, not as the empty default.
     */
    public void readFromParcel(Parcel parcel) {
        this.mRecurringStart = parcel.readString();
        this.mRecurringEnd = parcel.readString();
        this.mRecurringLength = parcel.readInt();
        this.mRecurringPeriod = parcel.readString();
    }

    public void setRecurringEnd(String recurringEnd) {
        this.mRecurringEnd = recurringEnd;
    }

    public void setRecurringLength(int recurringLength) {
        this.mRecurringLength = recurringLength;
    }

    public void setRecurringPeriod(String recurringPeriod) {
        this.mRecurringPeriod = recurringPeriod;
    }

    public void setRecurringStart(String recurringStart) {
        this.mRecurringStart = recurringStart;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mRecurringStart);
        parcel.writeString(this.mRecurringEnd);
        parcel.writeInt(this.mRecurringLength);
        parcel.writeString(this.mRecurringPeriod);
    }

    /**
     * Used by CREATOR; fields are reset before readFromParcel replaces them.
     */
    protected RecurringInvoice(Parcel parcel) {
        this.mRecurringStart = "";
        this.mRecurringEnd = "";
        this.mRecurringPeriod = "";
        this.mRecurringLength = 0;
        this.readFromParcel(parcel);
    }

    /**
     * The argument order puts length before period, which matches the parcel order rather than the
     * field declaration order.
     */
    public RecurringInvoice(String recurringStart, String recurringEnd, int recurringLength, String recurringPeriod) {
        this.mRecurringStart = "";
        this.mRecurringEnd = "";
        this.mRecurringPeriod = "";
        this.mRecurringLength = 0;
        this.mRecurringStart = recurringStart;
        this.mRecurringEnd = recurringEnd;
        this.mRecurringLength = recurringLength;
        this.mRecurringPeriod = recurringPeriod;
    }
}
