/*
 * Persists one option chosen on a receipt line item, with its name, price, a member pk and an
 * active flag, tied to the current merchant. The public constructor sets only the merchant and the
 * owning line item; name, price and pk come through setters.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "sales_receipt_line_item_options")
public class DbSalesReceiptLineItemOptions
        extends HasPk {

    /**
     * Starts true, both for new objects and before ORMLite loads a row.
     */
    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    /**
     * Name and price are NOT NULL columns, so both must be set through their setters before the
     * row is saved.
     */
    @DatabaseField(canBeNull = false)
    protected String _name;
    @DatabaseField(canBeNull = false)
    protected BigDecimal _price;
    /**
     * Indexed, and read and written through the option-member pk accessors.
     */
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceiptLineItem _item_reference;

    DbSalesReceiptLineItemOptions() {
    }

    public String getName() {

        return _name;
    }

    public long getOptionMemberNabPk() {

        return _nab_pk;
    }

    public BigDecimal getPrice() {

        return _price;
    }

    public SaleTransactionReceiptLineItem getSalesReceiptLineItem() {

        return _item_reference;
    }

    public boolean isActive() {

        return _is_active;
    }

    public void setIsActive(boolean isActive) {
        this._is_active = isActive;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setOptionMemberNabPk(long nabPk) {
        this._nab_pk = nabPk;
    }

    public void setPrice(BigDecimal price) {
        this._price = price;
    }

    public void setSalesReceiptLineItemId(SaleTransactionReceiptLineItem item) {
        this._item_reference = item;
    }

    /**
     * Takes the current merchant from LoginApi through Koin at construction time.
     */
    public DbSalesReceiptLineItemOptions(SaleTransactionReceiptLineItem saleTransactionReceiptLineItem) {
        LoginApi loginApi = KoinJavaComponent.<LoginApi>get(LoginApi.class);
        _merchant_reference = loginApi.getCurrentMerchant();
        this._item_reference = saleTransactionReceiptLineItem;
    }
}
