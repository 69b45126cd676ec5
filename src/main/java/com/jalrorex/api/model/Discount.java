/*
 * Models a discount on a cart: a positive value that is either a flat amount or a percent, with an
 * optional name, color and Coupon. It can be built from a name and amount, an express amount, a
 * Coupon, a DbDiscount or another Discount. Each constructor rejects values at or below zero and
 * then takes a cart id from UniqueCartItemIdGenerator. equals and hashCode look only at the
 * network key, while contentEquals and isEqualTo compare field by field. The applied dollar amount
 * starts as a new Money and changes only through its setter.
 */
package com.jalrorex.api.model;

import android.text.TextUtils;

import com.jalrorex.api.UniqueCartItemIdGenerator;
import com.jalrorex.api.membership.enums.MembershipValueType;
import com.jalrorex.api.membership.model.Coupon;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.TransactionDiscount;

import java.math.BigDecimal;

public class Discount implements TransactionDiscount {
    /**
     * Public and assigned by no constructor, so it reads 0 until outside code sets it.
     */
    public long receiptLineItemId;
    private long _pk;
    /**
     * Network key; equals and hashCode use only this field, so two discounts with different values
     * but the same network key are equal.
     */
    protected long _nab_pk;
    private String mName;
    private BigDecimal mValue;
    private DiscountType mType;
    private int mColor;
    private Coupon mCoupon;
    /**
     * Set once per constructor: true for the amount-only and Coupon constructors, false for the
     * others, including copies.
     */
    private final boolean mIsExpress;
    protected long  mUniqueCartId;
    /**
     * Starts as a fresh Money rather than null, so getAppliedDollarAmount returns an object before
     * setAppliedDollarAmount is ever called.
     */
    private Money appliedDollarAmount = new Money();

    public enum DiscountType {
        FLAT("flat"), PERCENT("percent");

        private String dbString;

        DiscountType(String dbString) { this.dbString = dbString; }

        protected String getDbString() { return dbString; }

        /**
         * Returns the stored string, so concatenating a type gives "flat" or "percent" instead of
         * the constant name.
         */
        @Override public String toString() { return dbString; }
    }

    public Discount(String name, BigDecimal amount, DiscountType type) {
        // compareTo ignores scale, so 0.00 is rejected just like 0; a null amount throws
        // NullPointerException here before any field is set.
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("Value cannot be less than or equal to zero");
        }
        mValue = amount;
        mType = type;
        mName = name;
        mIsExpress = false;
        setUniqueCartId();
    }

    public Discount(BigDecimal amount, DiscountType type) {
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("Value cannot be less than or equal to zero");
        }
        mValue = amount;
        mType = type;
        // No name is taken, so mName stays null and isNameExists returns false.
        mIsExpress = true;
        setUniqueCartId();
    }

    public Discount(Discount discount) {
        // Copies through the package constructor, so the copy is non-express, has no coupon, gets
        // a new cart id and starts with a fresh applied amount.
        this(discount._pk, discount._nab_pk, discount.mName, discount.mValue, discount.mType, discount.mColor);
    }

    public Discount(Coupon coupon) {
        if (coupon.getValue() == null || coupon.getValue().isLessThanOrEqualZero()) {
            throw new IllegalArgumentException("Value cannot be less than or equal to zero");
        }

        mName = coupon.getName();
        mValue = coupon.getValue().toBigDecimal();
        // A value type other than FIXED or PERCENT leaves mType null, so isAmountDiscount and
        // isPercentDiscount both return false.
        if(coupon.getValueType() == MembershipValueType.FIXED) {
            mType = DiscountType.FLAT;
        }else if(coupon.getValueType() == MembershipValueType.PERCENT) {
            mType = DiscountType.PERCENT;
        }
        mIsExpress = true;
        mCoupon = coupon;

        setUniqueCartId();
    }

    public Discount(DbDiscount discount) {
        this(discount.getPk(), discount.getNabPk(), discount.getName(), discount.getAmount(), discount.getType(), discount.getColor());
    }

    Discount(long pk, long nabPk, String name, BigDecimal value, DiscountType type, int color) {
        // Don't allow discounts of 0 into the constructor, discounts of 0 shouldn't ever exist
        if (value.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("Value cannot be less than or equal to zero");
        }
        _pk = pk;
        _nab_pk = nabPk;
        mName = name;
        mValue = value;
        mType = type;
        mColor = color;
        mIsExpress = false;
        setUniqueCartId();
    }

    public boolean contentEquals(Discount other) {
        if (other == null) return false;
        if (_pk != other._pk) return false;
        if (_nab_pk != other._nab_pk) return false;
        if (!TextUtils.equals(mName, other.mName)) return false;
        // BigDecimal.equals counts scale, so a value of 5.0 does not match 5.00 here; the coupon,
        // cart id and applied amount are not compared.
        if (!(mValue == other.mValue || (mValue != null && mValue.equals(other.mValue)))) return false;
        if (mType != other.mType) return false;
        if (mColor != other.mColor) return false;
        if (mIsExpress != other.mIsExpress) return false;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Discount, even with the same network key.
        if (o == null || getClass() != o.getClass()) return false;

        Discount discount = (Discount) o;

        //Only consider the network PK of the discount
        if (_nab_pk != discount._nab_pk) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(_nab_pk).hashCode();
    }

    public Money getAppliedDollarAmount() { return appliedDollarAmount; }

    public int getColor() { return mColor; }

    public Coupon getCoupon() { return mCoupon; }

    public long getNabPk() {
        return _nab_pk;
    }

    public String getName() {
        return mName;
    }

    public long getPk() {
        return _pk;
    }

    public DiscountType getType() {
        return mType;
    }

    public long getUniqueCartId() {
        return mUniqueCartId;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public boolean isAmountDiscount() {
        return mType != null && mType == DiscountType.FLAT;
    }

    public boolean isCouponDiscount() { return isCouponExist(); }

    public boolean isCouponExist() { return mCoupon != null; }

    /**
     * Unlike contentEquals, ignores the express flag and expects a non-null argument, name and
     * value, since it calls equals on them directly.
     */
    public boolean isEqualTo(Discount discount) {
        return (_pk == discount._pk &&
            _nab_pk == discount._nab_pk &&
            mName.equals(discount.mName) &&
            mValue.equals(discount.mValue) &&
            mType == discount.mType &&
            mColor == discount.mColor);
    }

    public boolean isExpressDiscount() { return mIsExpress; }

    public boolean isNameExists() {
        return !TextUtils.isEmpty(mName);
    }

    public boolean isPercentDiscount() { return mType != null && mType == DiscountType.PERCENT; }

    public boolean isRegularDiscount() { return !mIsExpress; }

    public void setAppliedDollarAmount(Money appliedDollarAmount) { this.appliedDollarAmount = appliedDollarAmount; }

    public void setColor(int color) { mColor = color; }

    public void setCoupon(Coupon coupon) { mCoupon = coupon; }

    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(DiscountType type) {
        mType = type;
    }

    public void setUniqueCartId() {
        // Public, so calling it again replaces the id with a new value from the generator.
        mUniqueCartId = UniqueCartItemIdGenerator.getInstance().getUniqueId();
    }

    public void setValue(BigDecimal value) {
        mValue = value;
    }
}
