/*
 * Persists a void of an earlier credit card sale, credit card refund or preauth, along with an
 * auth code. Each constructor that takes a transaction sets its matching reference; getParent
 * picks one of the three references. Customer, receipt and setCustomer go to that parent, and the
 * type is always VOID.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

@DatabaseTable(tableName = "void_transactions")
public class DbVoidTransaction extends DbTransaction {

    /**
     * NOT NULL, so setAuthCode must be called before the row is saved.
     */
    @DatabaseField(canBeNull = false)
    private String _auth_code;
    /**
     * Limits recursive auto-refresh to three levels when ORMLite loads the referenced transaction
     * and its own foreign fields.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    protected CreditCardSaleTransaction _credit_card_sale_transaction_reference;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    protected PreauthTransaction _preauth_transaction_reference;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    protected CreditCardRefundTransaction _credit_card_refund_transaction_reference;

    DbVoidTransaction() {
    }

    public String getAuthCode() {

        return _auth_code;
    }

    public CreditCardSaleTransaction getCreditCardSale() {

        return _credit_card_sale_transaction_reference;
    }

    @Override
    public Customer getCustomer() {
        return getParent().getCustomer();
    }

    /**
     * Checks the references in a fixed order: sale, then refund, then preauth, and returns the
     * first one that is not null, or null when none are set. If setPreauth is called on a void
     * that already holds a sale, the sale still wins.
     */
    @Nullable
    public DbTransaction getParent() {
        if (_credit_card_sale_transaction_reference != null) {
            return _credit_card_sale_transaction_reference;
        }
        if (_credit_card_refund_transaction_reference != null) {
            return _credit_card_refund_transaction_reference;
        }
        return _preauth_transaction_reference != null ? _preauth_transaction_reference : null;
    }

    PreauthTransaction getPreauth() {

        return _preauth_transaction_reference;
    }

    @Override
    public SaleTransactionReceipt getReceipt() {
        return getParent().getReceipt();
    }

    @Override
    public com.jalrorex.domain.payments.TransactionType getType() {
        return com.jalrorex.domain.payments.TransactionType.VOID;
    }

    public void setAuthCode(String authCode) {
        this._auth_code = authCode;
    }

    @Override
    public boolean setCustomer(Customer customer) {
        return getParent().setCustomer(customer);
    }

    public void setPreauth(PreauthTransaction preauthTransaction) {
        this._preauth_transaction_reference = preauthTransaction;
    }

    /**
     * Each of these constructors sets one reference and runs the DbTransaction constructor for
     * date, location, merchant and user.
     */
    DbVoidTransaction(CreditCardSaleTransaction creditCardSaleTransaction) {
        this._credit_card_sale_transaction_reference = creditCardSaleTransaction;
    }

    DbVoidTransaction(CreditCardRefundTransaction creditCardRefundTransaction) {
        _credit_card_refund_transaction_reference = creditCardRefundTransaction;
    }

    DbVoidTransaction(PreauthTransaction preauthTransaction) {
        this._preauth_transaction_reference = preauthTransaction;
    }
}
