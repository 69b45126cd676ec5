/*
 * Records a refund against one card sale as an ORMLite row in credit_card_refund_transactions,
 * with its auth code, amount and an optional void. Customer and receipt are not stored here.
 * getCustomer, getReceipt and setCustomer go through the parent sale, so each of those calls
 * throws NullPointerException unless the parent is set.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "credit_card_refund_transactions")
class DbCreditCardRefundTransaction extends DbTransaction {

    /**
     * This field's name is the foreignFieldName of the sale's _refunds collection, so renaming it
     * breaks that link. Loading a refund refreshes the sale up to three foreign levels deep.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private CreditCardSaleTransaction _credit_card_sale_transaction_reference;

    @DatabaseField(canBeNull = false)
    private String _auth_code;

    @DatabaseField(canBeNull = false)
    private BigDecimal _refund_amount;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CreditCardRefundVoidTransaction _void;

    DbCreditCardRefundTransaction() {
        // needed by ormlite
    }

    public String getAuthCode() {
        return _auth_code;
    }

    @Override
    public Customer getCustomer() {
        return getParent().getCustomer();
    }

    public CreditCardSaleTransaction getParent() {
        return _credit_card_sale_transaction_reference;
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
        return TransactionType.CC_REFUND;
    }

    public CreditCardRefundVoidTransaction getVoidTransaction() {
        return _void;
    }

    public void setAuthCode(String authCode) {
        _auth_code = authCode;
    }

    @Override
    public boolean setCustomer(Customer customer) {
        return getParent().setCustomer(customer);
    }

    public void setParent(CreditCardSaleTransaction parent) {
        _credit_card_sale_transaction_reference = parent;
    }

    public void setRefundAmount(BigDecimal amount) {
        _refund_amount = amount;
    }

    public void setVoidTransaction(CreditCardRefundVoidTransaction voidTransaction) {
        _void = voidTransaction;
    }

    /**
     * Refunds the whole remaining balance by copying the parent's refundable amount. The auth code
     * column is not nullable, so setAuthCode must run before the row is created.
     */
    DbCreditCardRefundTransaction(CreditCardSaleTransaction parent) {
        _credit_card_sale_transaction_reference = parent;
        _refund_amount = parent.getRefundableAmount();
    }

    DbCreditCardRefundTransaction(CreditCardSaleTransaction parent, String authCode, BigDecimal amount, String note) {
        this._credit_card_sale_transaction_reference = parent;
        this._auth_code = authCode;
        this._refund_amount = amount;
        this._note = note;
    }
}
