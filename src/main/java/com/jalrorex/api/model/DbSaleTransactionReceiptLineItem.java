/*
 * Stores one line of a sale receipt as an ORMLite row: a snapshot of a sold item's name, quantity,
 * prices, fees, tax, discounts and totals, copied from a SaleTransactionItem when the receipt is
 * built. The copying constructor looks up the persisted sale item and its price list through
 * InventoryApi, which Koin supplies, and adds the matching price's name to the item name. Each
 * instance also owns an eager foreign collection of chosen options, taken empty from the line-item
 * DAO by whichever constructor runs. Most fields have getters only; a few totals and flags can be
 * changed later through setters.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.helpers.CoreDbHelper;
import com.jalrorex.api.util.Extensions;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.ItemQuantity;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "sale_transaction_receipt_line_items")
class DbSaleTransactionReceiptLineItem extends HasPk {

    /**
     * Must equal the name of the _options field below, because getEmptyForeignCollection finds the
     * collection by field name; renaming one without the other makes the lookup fail.
     */
    static final String FOREIGN_COLLECTION_RECEIPT_LINE_ITEMS_OPTIONS = "_options";
    private static final String TAG = DbSaleTransactionReceiptLineItem.class.getSimpleName();
    /**
     * Holds the sale item's name, followed by " - " and a price name when the copying constructor
     * finds a matching price.
     */
    @DatabaseField(canBeNull = false)
    private String _name;
    @DatabaseField(canBeNull = false)
    private BigDecimal _quantity;
    @DatabaseField(canBeNull = false)
    private BigDecimal _unit_price_amount;
    @DatabaseField(canBeNull = false)
    private BigDecimal _service_fee_amount;
    @DatabaseField(canBeNull = false)
    private boolean _add_service_fee;
    @DatabaseField(canBeNull = false)
    private long _price_id;
    /**
     * Filled from the transaction item's getTotal(), not from unit price times quantity.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _extended_price_amount;
    @DatabaseField(canBeNull = false)
    private boolean _is_gc;
    @DatabaseField(canBeNull = false)
    private BigDecimal _subtotal_amount;
    @DatabaseField
    private String _category_string;
    @DatabaseField
    private String _tag_string;
    @DatabaseField(canBeNull = false)
    private boolean _is_taxable;
    @DatabaseField
    private BigDecimal _tax_amount;
    @DatabaseField
    private BigDecimal _tax_rate;
    @DatabaseField
    private BigDecimal _discount_amount;
    @DatabaseField
    private BigDecimal _discount_rate;
    /**
     * Like the next two columns, this is NOT NULL, so the copying constructor always fills it from
     * the transaction item's applied discount and price totals.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal discountTotalAmount;
    @DatabaseField(canBeNull = false)
    private BigDecimal discountTotalAmountWoServiceFee;
    @DatabaseField(canBeNull = false)
    private BigDecimal priceTotalAmount;

    @DatabaseField(canBeNull = false)
    private boolean _allowOutOfStock;
    @DatabaseField(canBeNull = false)
    private boolean _favorite;
    @DatabaseField(canBeNull = false)
    private boolean _trackable;
    /**
     * With foreignAutoCreate, ORMLite inserts the image row on its own when this line item is
     * created and the image has no id yet.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private com.jalrorex.api.model.DbMultimediaItem _image;

    /**
     * NOT NULL foreign key, so a line item built with the no-argument constructor must have this
     * set before it is saved.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private com.jalrorex.api.model.DbSaleItem _original_sale_item;
    /**
     * Indexed for lookups; no constructor sets it, only setNabPk.
     */
    @DatabaseField(index = true)
    private long _nab_pk;
    /**
     * Eager, so the options are read together with the line item row.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<com.jalrorex.api.model.DbSalesReceiptLineItemOptions> _options;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceipt _receipt_reference;

    /**
     * ORMLite builds objects from rows through this no-argument constructor; it starts the
     * instance with an empty options collection.
     */
    DbSaleTransactionReceiptLineItem() {
        initializeForeignCollection();
    }

    /**
     * Fetches GeneralApi from Koin and asks the line-item DAO for an empty collection bound to the
     * _options field. On SQLException the error is only logged and _options keeps its previous
     * value, which is null on a new object.
     */
    private void initializeForeignCollection() {
        GeneralApi generalApi = KoinJavaComponent.<GeneralApi>get(GeneralApi.class);
        CoreDbHelper dbHelper = generalApi.getDbHelper();
        try {
            _options =
                    dbHelper.getSaleTransactionReceiptLineItemDao().getEmptyForeignCollection(FOREIGN_COLLECTION_RECEIPT_LINE_ITEMS_OPTIONS);
        } catch (SQLException ex) {
            NABLog.e(TAG, ex);
        }
    }

    public boolean getAllowOutOfStock() {
        return _allowOutOfStock;
    }

    String getCategories() {

        return _category_string;
    }

    public BigDecimal getDiscountAmount() {

        return _discount_amount;
    }

    public BigDecimal getDiscountRate() {

        return _discount_rate;
    }

    @Nullable
    public BigDecimal getDiscountTotalAmount() {

        return discountTotalAmount;
    }

    @Nullable
    public BigDecimal getDiscountTotalAmountWoServiceFee() {

        return discountTotalAmountWoServiceFee;
    }

    BigDecimal getExtendedPrice() {

        return _extended_price_amount;
    }

    public DbMultimediaItem getImage() {
        return _image;
    }

    public boolean getIsFavorite() {
        return _favorite;
    }

    public boolean getIsGC() {
        return _is_gc;
    }

    public boolean getIsServiceFeeAdded() {

        return _add_service_fee;
    }

    public boolean getIsTaxable() {

        return _is_taxable;
    }

    public boolean getIsTrackable() {
        return _trackable;
    }

    long getNabPk() {
        return _nab_pk;
    }

    public String getName() {

        return _name;
    }

    public long getPriceId() {

        return _price_id;
    }

    public BigDecimal getPriceTotalAmount() {

        return priceTotalAmount;
    }

    /**
     * Builds a new ItemQuantity from the stored BigDecimal on each call.
     */
    public ItemQuantity getQuantity() {

        return new ItemQuantity(_quantity);
    }

    public ForeignCollection<com.jalrorex.api.model.DbSalesReceiptLineItemOptions> getReceiptLineItemOptions() {

        return _options;
    }

    public DbSaleItem getSaleItem() {

        return _original_sale_item;
    }

    public BigDecimal getServiceFee() {

        return _service_fee_amount;
    }

    public BigDecimal getSubtotalAmount() {

        return _subtotal_amount;
    }

    String getTags() {

        return _tag_string;
    }

    public BigDecimal getTaxAmount() {

        return _tax_amount;
    }

    public BigDecimal getTaxRate() {

        return _tax_rate;
    }

    public BigDecimal getUnitPrice() {
        return _unit_price_amount;
    }

    public void setAllowOutOfStock(boolean allowOutOfStock) {
        _allowOutOfStock = allowOutOfStock;
    }

    public void setIsFavorite(boolean isFavorite) {
        this._favorite = isFavorite;
    }

    public void setIsGC(boolean isGC) {
    }

    public void setIsTrackable(boolean isTrackable) {
        this._trackable = isTrackable;
    }

    /**
     * The argument is unboxed into a primitive, so it must not be null.
     */
    public void setNabPk(Long nabPk) {
        _nab_pk = nabPk;
    }

    public void setPriceTotalAmount(BigDecimal priceTotalAmount) {

        this.priceTotalAmount = priceTotalAmount;
    }

    public void setReceipt(SaleTransactionReceipt receipt) {
        _receipt_reference = receipt;
    }

    public void setSubtotalAmount(BigDecimal subtotalAmount) {

        this._subtotal_amount = subtotalAmount;
    }

    /**
     * Copies one transaction item into a receipt line and links it to the given receipt. The
     * categories string is stored as given, and tags are always set to null.
     */
    DbSaleTransactionReceiptLineItem(SaleTransactionItem saleTransactionItem, String categories,
                                     SaleTransactionReceipt receipt) {
        InventoryApi inventoryApi = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);

        // The persisted sale item supplies the base name, the taxable flag and the image; the
        // transaction item supplies every amount.
        _original_sale_item = inventoryApi.getItem(saleTransactionItem);
        _name = _original_sale_item.getName();
        _quantity = saleTransactionItem.getQuantity().toBigDecimal();
        _unit_price_amount =
                saleTransactionItem.getPrice().toBigDecimal();
        _service_fee_amount =
                saleTransactionItem.getServiceFeeAmount().toBigDecimal();
        _add_service_fee = saleTransactionItem.getIsServiceFeeAdded();
        _price_id = saleTransactionItem.getPriceId();
        _extended_price_amount =
                saleTransactionItem.getTotal().toBigDecimal();
        _is_gc = saleTransactionItem.isGC();
        _subtotal_amount =
                saleTransactionItem.getSubtotalAmount().toBigDecimal();
        // Reloads the sale item by its pk to get its list of prices, which is used only to pick
        // the suffix for the name.
        List<DbPrices> pricesList =
                (Extensions.getPricesList(Extensions.getItemByPK(_original_sale_item.getNabPk(),
                        inventoryApi), inventoryApi));
        // With no price list the name stays as the sale item's name alone.
        if (pricesList != null) {
            for (DbPrices p : pricesList) {
                // A price id of -1 means no id was recorded, so the match falls back to the unit
                // price. Example: item "Coffee" with price id 7 and a price whose pk is 7 named
                // "Large" gives "Coffee - Large". Only the first match is added because of the
                // break.
                if (_price_id != -1) {
                    if (p.getNabPk() == _price_id) {
                        _name += (" - " + p.getName());
                        break;
                    }
                } else {
                    // compareTo ignores scale, so a unit price of 2.50 matches a stored price of
                    // 2.5, which equals() would not.
                    if (p.getPrice().compareTo(_unit_price_amount) == 0) {
                        _name += (" - " + p.getName());
                        break;
                    }
                }
            }
        }

        _category_string = categories;
        _tag_string = null;
        _is_taxable = _original_sale_item.getIsTaxable();
        // Tax and discount values are optional on the item and stay null here when absent, which
        // their nullable columns allow.
        _tax_amount = saleTransactionItem.getTaxAmount() != null ?
                saleTransactionItem.getTaxAmount().toBigDecimal() :
                null;
        _tax_rate =
                saleTransactionItem.getTaxRate() != null ? saleTransactionItem.getTaxRate() :
                        null;
        _discount_amount = saleTransactionItem.getDiscountAmount() != null ?
                saleTransactionItem.getDiscountAmount().toBigDecimal() :
                null;
        _discount_rate =
                saleTransactionItem.getDiscountPercent() != null ? saleTransactionItem.getDiscountPercent() :
                        null;
        // These three totals are read without null checks, so the transaction item must supply all
        // of them.
        discountTotalAmount =
                saleTransactionItem.getAppliedDiscountAmount().toBigDecimal();
        discountTotalAmountWoServiceFee =
                saleTransactionItem.getAppliedDiscountAmountWoServiceFee().toBigDecimal();
        priceTotalAmount =
                saleTransactionItem.getPriceTotalAmount().toBigDecimal();
        // Wraps the sale item's image in a new DbMultimediaItem, which ORMLite then inserts
        // through foreignAutoCreate.
        _image = new DbMultimediaItem(_original_sale_item.getImage());
        _receipt_reference = receipt;

        // Done last, after all fields are copied, so the new line starts with an empty options
        // collection.
        initializeForeignCollection();
    }
}
