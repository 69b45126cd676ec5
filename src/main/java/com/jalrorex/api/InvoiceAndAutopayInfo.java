/*
 * Holds a customer's invoice frequency, end date, autopay card last four digits and network, and
 * an RI active flag, and carries them across a Parcel. writeToParcel and readFromParcel must keep
 * the same order: frequency, end date, last four, network, then a one-byte flag. The end date
 * crosses as UTC text without a zone suffix and is parsed back into a Date, and an absent or
 * unparseable date comes back as null.
 */
package com.jalrorex.api;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalrorex.core.log.NABLog;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InvoiceAndAutopayInfo implements Parcelable {

    private String mFrequency;

    private Date mEndDate;

    private String mAutopayLast4;

    private String mAutopayCardNetwork;

    private boolean mIsRIActive;

    public InvoiceAndAutopayInfo() {
    }


    /**
     * Appends "Z" so ZonedDateTime.parse reads the text as UTC; the empty string written for a
     * null date fails to parse, is logged, and yields null.
     */
    @Nullable
    private Date getFormattedDate(String stringDate) {
        try {
            // parse the stored UTC timestamp into a Date in the device's time zone
            return Date.from(ZonedDateTime.parse(stringDate + "Z").withZoneSameInstant(ZoneId.systemDefault()).toInstant());
        } catch (Exception e) {
            NABLog.d("CustomerInvoiceInfo:", "No End Date");
        }
        return null;
    }

    public String getAutopayCardLast4() {
        return mAutopayLast4;
    }


    public String getAutopayCardNetwork() {
        return mAutopayCardNetwork;
    }

    public String getEndDate() {
        // A null date gives an empty string; otherwise the date is shown as two-digit month, day
        // and year in the device's locale and time zone.
        if (mEndDate == null || TextUtils.isEmpty(mEndDate.toString())) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
        return sdf.format(mEndDate);
    }

    public String getFrequency() {
        return mFrequency;
    }

    public boolean getIsRIActive() { return mIsRIActive; }

    public void readFromParcel(Parcel in) {
        mFrequency = in.readString();

        mEndDate = getFormattedDate(in.readString());

        mAutopayLast4 = in.readString();

        mAutopayCardNetwork = in.readString();

        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        mIsRIActive = in.readByte() != 0;
    }

    public void setAutopayCardLast4(String autopayLast4) {
        mAutopayLast4 = autopayLast4;
    }

    public void setAutopayCardNetwork(String autopayCardNetwork) {
        mAutopayCardNetwork = autopayCardNetwork;
    }

    public void setEndDate(Date endDate) {
        this.mEndDate = endDate;
    }

    public void setFrequency(String frequency) { this.mFrequency = frequency; }

    public void setIsRIActive(boolean riActive) { this.mIsRIActive = riActive; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Locale.US keeps ASCII digits and UTC matches the "Z" appended when reading; the pattern
        // stops at seconds, so milliseconds are lost across a round trip.
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        dest.writeString(mFrequency);
        if (mEndDate == null) {
            dest.writeString("");
        } else {
            dest.writeString(df.format(mEndDate));
        }
        dest.writeString(mAutopayLast4);
        dest.writeString(mAutopayCardNetwork);
        dest.writeByte((byte) (mIsRIActive ? 1 : 0));
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel written by writeToParcel.
     */
    protected InvoiceAndAutopayInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<InvoiceAndAutopayInfo> CREATOR = new Creator<InvoiceAndAutopayInfo>() {
        @Override
        public InvoiceAndAutopayInfo createFromParcel(Parcel source) { return new InvoiceAndAutopayInfo(source); }

        @Override
        public InvoiceAndAutopayInfo[] newArray(int size) { return new InvoiceAndAutopayInfo[size]; }
    };
}
