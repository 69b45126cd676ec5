/*
 * Receipt-level discount stored as its own ORMLite row, linked to a receipt and carrying a
 * required name with an optional amount and rate. The receipt reads these rows back through its
 * eager discounts collection.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "sale_transaction_receipt_discounts")
public class DbSaleTransactionReceiptDiscount extends HasPk {

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceipt _receipt_reference;
    @DatabaseField
    private BigDecimal _discount_amount;
    @DatabaseField
    private BigDecimal _discount_rate;
    /**
     * NOT NULL column, so a name must be set before the row is inserted.
     */
    @DatabaseField(canBeNull = false)
    protected String _name;
    /**
     * Not annotated, so ORMLite never stores it; it exists only in memory and is zero on rows read
     * back.
     */
    private long discountNabPk;

    /**
     * ORMLite needs a no-argument constructor to build instances when reading rows.
     */
    DbSaleTransactionReceiptDiscount() {}

    public DbSaleTransactionReceiptDiscount(SaleTransactionReceipt receipt) {
        _receipt_reference = receipt;
    }

    public BigDecimal getDiscountAmount() {
        return _discount_amount;
    }

    public long getDiscountNabPk() {
        return discountNabPk;
    }

    public BigDecimal getDiscountRate() {
        return _discount_rate;
    }

    public String getName() {
        return _name;
    }

    public void setDiscountAmount(BigDecimal discount_amount) {
        _discount_amount = discount_amount;
    }

    public void setDiscountNabPk(long discountNabPk) {
        this.discountNabPk = discountNabPk;
    }

    public void setDiscountRate(BigDecimal discount_rate) {
        _discount_rate = discount_rate;
    }

    public void setName(String name) {
        _name = name;
    }
}
