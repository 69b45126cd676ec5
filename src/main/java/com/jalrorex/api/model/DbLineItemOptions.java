/*
 * Records an option chosen on a sale receipt line item in line_item_options, storing its name,
 * price and active flag with links to the DbOptions, the SaleTransactionReceiptLineItem and a
 * merchant. Unlike its sibling models, the constructor does not fetch the current merchant.
 * Nothing in this class writes _merchant_reference, so that column is filled when ORMLite loads a
 * row.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "line_item_options")
public class DbLineItemOptions extends HasPk {
    
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    @DatabaseField(canBeNull = false)
    protected String _name;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbOptions _option;
    
    @DatabaseField(canBeNull = false)
    protected BigDecimal _price;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected SaleTransactionReceiptLineItem _sales_receipt_line_item_id;
    
    /**
     * New instances start active until setIsActive(false) is called.
     */
    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    
    DbLineItemOptions() {
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    public String getName() {
        return _name;
    }
    
    /**
     * Returns the linked DbOptions object itself rather than a numeric key;
     * getSalesReceiptLineItemId likewise returns the linked line item object.
     */
    public DbOptions getOptionId() {
        return _option;
    }
    
    public BigDecimal getPrice() {
        return _price;
    }
    
    public SaleTransactionReceiptLineItem getSalesReceiptLineItemId() {
        return _sales_receipt_line_item_id;
    }
    
    public boolean isActive() {
        return _is_active;
    }
    
    public void setIsActive(boolean isActive) {
        _is_active = isActive;
    }
    
    public void setNabPk(Long nab_pk) {
        _nab_pk = nab_pk;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public void setOptionId(DbOptions option_id) {
        _option = option_id;
    }
    
    public void setPrice(BigDecimal price) {
        _price = price;
    }
    
    public void setSalesReceiptLineItemId(SaleTransactionReceiptLineItem sales_receipt_line_item_id) {
        _sales_receipt_line_item_id = sales_receipt_line_item_id;
    }
}
