/*
 * Cash sale row in cash_sale_transactions. It holds paid, tendered, change and refundable amounts,
 * an optional customer, a required receipt, and its refunds as a foreign collection. Change is
 * kept equal to tendered minus paid by whichever of the two setters runs second, so they may be
 * called in either order.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "cash_sale_transactions")
class DbCashSaleTransaction extends DbTransaction {

    @DatabaseField(canBeNull = false)
    private BigDecimal _change_amount;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Customer _customer;

    @DatabaseField(canBeNull = false)
    private BigDecimal _paid_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _refundable_amount;

    /**
     * Filled by ORMLite from cash refund rows that point at this sale; no method here sets it.
     */
    @ForeignCollectionField
    private ForeignCollection<CashRefundTransaction> _refunds;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceipt _sale_transaction_receipt_reference;

    @DatabaseField(canBeNull = false)
    private BigDecimal _tendered_amount;


    public BigDecimal getChangeAmount() {
        return _change_amount;
    }

    @Override
    public Customer getCustomer() {
        return _customer;
    }

    public BigDecimal getPaidAmount() {
        return _paid_amount;
    }

    @Override
    public SaleTransactionReceipt getReceipt() {
        return _sale_transaction_receipt_reference;
    }

    public BigDecimal getRefundableAmount() {
        return _refundable_amount;
    }

    public ForeignCollection<CashRefundTransaction> getRefunds() {
        return _refunds;
    }

    public BigDecimal getTenderedAmount() {
        return _tendered_amount;
    }

    @Override
    public TransactionType getType() {
        return TransactionType.CASH;
    }

    @Override
    public boolean setCustomer(Customer value) {
        // A customer can be attached only once. Later calls leave the first customer in place and
        // return false.
        if (_customer == null) {
            this._customer = value;
            return true;
        } else {
            return false;
        }
    }

    public void setPaidAmount(BigDecimal value) {
        _paid_amount = value;
        if (_tendered_amount != null) {
            // For example, tendered 20.00 and then paid 12.50 gives change 7.50. Until tendered is
            // set, change stays unset.
            _change_amount = _tendered_amount.subtract(value);
        }
    }

    public void setReceipt(SaleTransactionReceipt value) {
        this._sale_transaction_receipt_reference = value;
    }

    public void setRefundableAmount(BigDecimal value) {
        this._refundable_amount = value;
    }

    public void setTenderedAmount(BigDecimal value) {
        _tendered_amount = value;

        // Change is computed only once paid is known. If value is null and paid is already set,
        // this throws NullPointerException.
        if (_paid_amount != null) {
            _change_amount = value.subtract(_paid_amount);
        }
    }

}
