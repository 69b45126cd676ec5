/*
 * Cash refund row in cash_refund_transactions, tied to a required parent cash sale that is loaded
 * up to three foreign levels deep. Customer and receipt are read from the parent, and setting a
 * customer writes to the parent, so the refund keeps neither of its own.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "cash_refund_transactions")
class DbCashRefundTransaction extends DbTransaction {

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private CashSaleTransaction _cash_sale_transaction_reference;

    @DatabaseField(canBeNull = false)
    private BigDecimal _refund_amount;

    DbCashRefundTransaction() {
    }

    /**
     * The refund defaults to the sale's whole refundable amount at creation. Later changes to the
     * sale do not update it.
     */
    DbCashRefundTransaction(CashSaleTransaction cash_sale_transaction) {
        _cash_sale_transaction_reference = cash_sale_transaction;
        _refund_amount = cash_sale_transaction.getRefundableAmount();
    }


    public CashSaleTransaction getParent() {
        return _cash_sale_transaction_reference;
    }

    @Override
    public Customer getCustomer() {
        return getParent().getCustomer();
    }

    @Override
    public SaleTransactionReceipt getReceipt() {
        return getParent().getReceipt();
    }

    public BigDecimal getRefundAmount() {
        return _refund_amount;
    }

    @Override
    public TransactionType getType() {
        return TransactionType.CASH_REFUND;
    }

    @Override
    public boolean setCustomer(Customer value) {
        // Returns the parent's answer, so whether a customer is accepted is decided by the sale.
        return getParent().setCustomer(value);
    }

    public void setParent(CashSaleTransaction value) {
        this._cash_sale_transaction_reference = value;
    }

    public void setRefundAmount(BigDecimal value) {
        this._refund_amount = value;
    }

}
