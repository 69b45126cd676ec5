/*
 * Stores a named flat or percent discount owned by the current merchant as an ORMLite row in
 * discounts. The type is kept as the string from DiscountType.getDbString and mapped back in
 * getType. update copies every value except the merchant from a Discount.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.model.Discount.DiscountType;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "discounts")
public class DbDiscount extends HasPk {

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    @DatabaseField(index = true)
    protected long _nab_pk;

    @DatabaseField(canBeNull = false)
    protected String _name;

    @DatabaseField(canBeNull = false)
    private BigDecimal _amount;

    @DatabaseField(canBeNull = false)
    private String _type;

    @DatabaseField
    protected int _color;

    DbDiscount() {
    }

    /**
     * Sets only the id and the merchant. Name, amount and type are not-nullable columns, so they
     * must be filled, for example through update, before the row is created.
     */
    public DbDiscount(long nabPk) {
        final LoginApi api = (LoginApi) KoinJavaComponent.get(LoginApi.class);

        this._nab_pk = nabPk;
        this._merchant_reference = api.getCurrentMerchant();
    }

    public DbDiscount(String name, BigDecimal amount, DiscountType type, int color) {
        final LoginApi api = (LoginApi) KoinJavaComponent.get(LoginApi.class);

        this._name = name;
        this._amount = amount;
        this._type = type.getDbString();
        this._color = color;
        this._merchant_reference = api.getCurrentMerchant();
    }

    public BigDecimal getAmount() {
        return _amount;
    }

    public int getColor() {
        return _color;
    }

    public long getNabPk() {
        return _nab_pk;
    }

    public String getName() {
        return _name;
    }

    @Nullable
    public DiscountType getType() {
        // Compares the stored string with each type's database string; any other value returns
        // null, and a null _type throws NullPointerException.
        if (_type.equals(DiscountType.FLAT.getDbString())) return DiscountType.FLAT;
        if (_type.equals(DiscountType.PERCENT.getDbString())) return DiscountType.PERCENT;
        return null;
    }

    public void setAmount(BigDecimal amount) {
        this._amount = amount;
    }

    public void setColor(int color) {
        this._color = color;
    }

    /**
     * Unboxes the Long, so passing null throws NullPointerException.
     */
    public void setNabPk(Long nabPk) {
        this._nab_pk = nabPk;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setType(DiscountType type) {
        this._type = type.getDbString();
    }

    public DbDiscount update(Discount discount) {
        // Reads the Discount's protected _nab_pk directly, and returns this so the call can be
        // chained.
        this._nab_pk = discount._nab_pk;
        this._name = discount.getName();
        this._amount = discount.getValue();
        this._type = discount.getType().getDbString();
        this._color = discount.getColor();

        return this;
    }
}
