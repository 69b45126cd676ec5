/*
 * Maps one named price for a sale item to the prices table, holding the price, barcode, active
 * flag and stock levels, and exposes them through PricesDomain. Stock quantities are stored as
 * BigDecimal columns but cross the API as ItemQuantity, converted on every get and set. The two
 * constructors that take field values resolve LoginApi from Koin and tie the row to the merchant
 * that is current at that moment. The no-arg constructor leaves the merchant to ORMLite's column
 * load.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.inventory.PricesDomain;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "prices")
public class DbPrices extends HasPk implements PricesDomain {
    /**
     * This is not a database field, so the delete mark lives only in this object and is lost when
     * the row is read again.
     */
    private boolean markedForDelete;

    /**
     * ORMLite names a foreign column after its field plus _id, so this is the column behind
     * _sales_item and can be used in queries by item.
     */
    public final static String FIELD_ITEM = "_sales_item_id";
    @DatabaseField(index = true)
    protected long _nab_pk;

    @DatabaseField(canBeNull = false)
    protected String _name;

    @DatabaseField(canBeNull = false)
    private BigDecimal _price;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    @DatabaseField(canBeNull = true)
    protected String _barcode;

    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;

    @DatabaseField(canBeNull = false)
    protected BigDecimal _stock_quantity = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false)
    protected boolean _stock_enabled = false;

    @DatabaseField(canBeNull = false)
    protected BigDecimal _low_stock = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private DbSaleItem _sales_item;

    DbPrices() {
        markedForDelete = false;
    }

    @Nullable
    public String getBarcode() {
        return _barcode;
    }

    public ItemQuantity getLowStock() {
        return new ItemQuantity(_low_stock);
    }

    public boolean getMarkedForDelete() {
        return markedForDelete;
    }

    public long getNabPk() {
        return _nab_pk;
    }

    public String getName() {
        return _name;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public DbSaleItem getSalesItem() {
        return _sales_item;
    }

    public boolean getStockEnabled() {
        return _stock_enabled;
    }

    /**
     * A new ItemQuantity is built on each call; to change the stock, pass a quantity to
     * setStockQuantity.
     */
    public ItemQuantity getStockQuantity() {
        return new ItemQuantity(_stock_quantity);
    }

    public boolean isActive() {
    	return _is_active;
    }

    public void markForDelete() {
        markedForDelete = true;
    }

    public void setBarcode(String barcode) {
        _barcode = barcode;
    }

    public void setIsActive(boolean isActive) {
        _is_active = isActive;
    }

    public void setLowStock(ItemQuantity lowStock) {
        _low_stock = lowStock.toBigDecimal();
    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public void setNabPk(Long nabPk) {
        _nab_pk = nabPk;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setPrice(BigDecimal price) {
        _price = price;
    }

    public void setSalesItem(DbSaleItem salesItem) {
        _sales_item = salesItem;
    }

    public void setStockEnabled(boolean stockEnabled) {
        _stock_enabled = stockEnabled;
    }

    /**
     * A null quantity throws NullPointerException on toBigDecimal, so the NOT NULL column never
     * receives null from this setter.
     */
    public void setStockQuantity(ItemQuantity quantity) { _stock_quantity = quantity.toBigDecimal(); }

    public DbPrices(long nabPk) {
        super();
        markedForDelete = false;
        LoginApi api = KoinJavaComponent.get(LoginApi.class);
        _nab_pk = nabPk;
        _merchant_reference = api.getCurrentMerchant();
    }

    /**
     * Leaves _nab_pk at 0; use the nine-argument overload when that value is known. Both
     * quantities must be non-null for the same reason as in setStockQuantity.
     */
    public DbPrices(String name, BigDecimal price, DbSaleItem itemId, boolean isActive, String barcode, ItemQuantity stockQuantity, boolean stockEnabled, ItemQuantity lowStock) {
        super();
        markedForDelete = false;
        LoginApi api = KoinJavaComponent.get(LoginApi.class);
        _merchant_reference = api.getCurrentMerchant();
        _name = name;
        _price = price;
        _sales_item = itemId;
        _is_active = isActive;
        _barcode = barcode;
        _stock_quantity = stockQuantity.toBigDecimal();
        _stock_enabled = stockEnabled;
        _low_stock = lowStock.toBigDecimal();
    }

    public DbPrices(long nabPk, String name, BigDecimal price, DbSaleItem itemId, boolean isActive, String barcode, ItemQuantity stockQuantity, boolean stockEnabled, ItemQuantity lowStock) {
        this(name, price, itemId, isActive, barcode, stockQuantity, stockEnabled, lowStock);
        _nab_pk = nabPk;
    }
}
