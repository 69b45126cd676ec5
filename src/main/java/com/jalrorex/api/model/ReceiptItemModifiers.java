/*
 * Holds one modifier on a receipt line item: its id, name, price, optional total and service fee
 * amounts, and the id of the line item it belongs to. It moves these across Android Parcels. An id
 * of -1 marks an express modifier built from a name and price alone, while any other id marks a
 * regular modifier. writeToParcel and readFromParcel must keep the same field order: id, price,
 * name, total, service fee, then line item id. Missing amounts are written as marker strings that
 * the reader turns back into values or nulls.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jalrorex.domain.common.Money;

public class ReceiptItemModifiers implements Parcelable {

    /**
     * -1 is both the default and the marker tested by isExpressModifier and isRegularModifier; the
     * no-arg and name/price constructors leave it in place.
     */
    private long mId = -1;
    private Money mPrice;
    private String mName;
    @Nullable
    private Money totalAmount = null;
    @Nullable
    private Money serviceFeeAmount = null;

    public long receiptLineItemId;

    public ReceiptItemModifiers() {

    }

    /**
     * Express modifier
     */
    public ReceiptItemModifiers(String name, Money price) {
        mName = name;
        mPrice = price;
    }

    private void readFromParcel(Parcel src) {
        mId = src.readLong();

        // A null price was written as "0", so a modifier rebuilt from a Parcel always has a
        // non-null price, zero in that case.
        mPrice = new Money(src.readString());
        mName = src.readString();

        String totalAmount = src.readString();
        // "-1" is what writeToParcel stores for a null total, and it is compared as a number; for
        // example "12.50" becomes Money 12.50 and "-1" becomes null.
        this.totalAmount = Double.parseDouble(totalAmount) == -1 ? null : new Money(totalAmount);

        String serviceFeeAmount = src.readString();
        this.serviceFeeAmount = Double.parseDouble(serviceFeeAmount) == -1 ? null : new Money(serviceFeeAmount);

        // Read last because writeToParcel writes it last; moving either side alone shifts every
        // later read.
        receiptLineItemId = src.readLong();
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Money getPrice() {
        return mPrice;
    }

    @Nullable
    public Money getServiceFeeAmount() {
        return serviceFeeAmount;
    }

    @Nullable
    public Money getTotalAmount() {
        return totalAmount;
    }

    /**
     * Return if a modifier is express modifier
     *
     * @return true if a modifier is express modifier
     */
    public boolean isExpressModifier() {
        return mId == -1;
    }

    /**
     * Return if a modifier is a regular modifier
     *
     * @return true if a modifier is a regular modifier
     */
    public boolean isRegularModifier() {
        return mId != -1;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPrice(Money price) {
        mPrice = price;
    }

    public void setServiceFeeAmount(@Nullable Money serviceFeeAmount) {
        this.serviceFeeAmount = serviceFeeAmount;
    }

    public void setTotalAmount(@Nullable Money totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);

        if (mPrice != null) {
            dest.writeString(mPrice.toPlainString());
        } else {
            // Writing "0" keeps the slot a parseable number, since readFromParcel builds a Money
            // from it without a null check.
            dest.writeString("0");
        }

        dest.writeString(mName);

        if (totalAmount != null) {
            dest.writeString(totalAmount.toPlainString());
        } else {
            // "-1" marks a missing total so readFromParcel can restore the null.
            dest.writeString("-1");
        }

        if (serviceFeeAmount != null) {
            dest.writeString(serviceFeeAmount.toPlainString());
        } else {
            dest.writeString("-1");
        }
        dest.writeLong(receiptLineItemId);
    }

    /**
     * Each Parcel read goes through the Parcel constructor and so through readFromParcel.
     */
    public static final Creator<ReceiptItemModifiers> CREATOR = new Creator<ReceiptItemModifiers>() {
        @Override
        public ReceiptItemModifiers createFromParcel(Parcel source) {
            return new ReceiptItemModifiers(source);
        }

        @Override
        public ReceiptItemModifiers[] newArray(int size) {
            return new ReceiptItemModifiers[size];
        }
    };

    /**
     * Regular modifier
     */
    public ReceiptItemModifiers(long id, String name, Money price, Money totalAmount, Money serviceFeeAmount) {
        // Chains to the name/price constructor, then replaces the -1 id, so the result counts as
        // regular unless -1 itself is passed.
        this(name, price);
        mId = id;
        this.totalAmount = totalAmount;
        this.serviceFeeAmount = serviceFeeAmount;
    }

    public ReceiptItemModifiers(Parcel src) {
        readFromParcel(src);
    }

    /**
     * Built from a stored option row; total and service fee stay null, and receiptLineItemId stays
     * at its Java default of 0.
     */
    public ReceiptItemModifiers(DbSalesReceiptLineItemOptions dbSalesReceiptLineItemOptions) {
        mId = dbSalesReceiptLineItemOptions.getOptionMemberNabPk();
        mPrice = new Money(dbSalesReceiptLineItemOptions.getPrice());
        mName = dbSalesReceiptLineItemOptions.getName();
    }
}
