/*
 * Maps one pre-authorization record to the preauth_transactions table through ORMLite annotations,
 * adding card, amount, auth-code and receipt columns to the DbTransaction base. Rows read back are
 * built with the no-arg constructor and then filled from their columns. New rows come from the
 * six-argument constructor plus the setters. Foreign references to the card, sale, customer, void
 * and receipt are stored as ids and loaded again on every query because of foreignAutoRefresh.
 * getType always reports PREAUTH for this row kind.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "preauth_transactions")
class DbPreauthTransaction extends DbTransaction {
    @DatabaseField(canBeNull = false)
    private String _auth_code;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CreditCardSaleTransaction _credit_card_sale;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Customer _customer;

    @DatabaseField(canBeNull = false)
    private InputType _input_type;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PreauthVoidTransaction _void;

    @DatabaseField(canBeNull = false)
    private boolean _is_card_sale = false;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceipt _sale_transaction_receipt_reference;

    /**
     * foreignAutoCreate makes ORMLite insert this card first when its id is unset, so a new
     * CreditCard can be passed in without a separate save.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CreditCard _credit_card;

    @DatabaseField(canBeNull = false)
    private BigDecimal _requested_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _preauth_amount;

    @DatabaseField(canBeNull = false)
    private boolean _is_forced;

    /**
     * Used by ORMLite when loading rows; each field is then set from its column.
     */
    DbPreauthTransaction() {
        super();
    }

    public String getAuthCode() {
        return _auth_code;
    }

    public CreditCard getCreditCard() {
        return _credit_card;
    }

    public CreditCardSaleTransaction getCreditCardSale() {
        return _credit_card_sale;
    }

    @Override
    public Customer getCustomer() {
        return _customer;
    }

    public InputType getInputType() {
        return _input_type;
    }

    /**
     * Reads the same column as isForced.
     */
    public boolean getIsForced() {
        return _is_forced;
    }

    public BigDecimal getPreauthAmount() {
        return _preauth_amount;
    }

    public PreauthVoidTransaction getVoid() {
        return _void;
    }

    @Override
    public SaleTransactionReceipt getReceipt() {
        return _sale_transaction_receipt_reference;
    }

    public BigDecimal getRequestedAmount() {
        return _requested_amount;
    }

    @Override
    public TransactionType getType(){
        return TransactionType.PREAUTH;
    }

    public boolean isCardSale() {
        return _is_card_sale;
    }

    public boolean isForced() {
        return _is_forced;
    }

    public void setAuthCode(String authCode) { _auth_code = authCode; }

    public void setCreditCard(CreditCard card) {
        _credit_card = card;
    }

    public void setCreditCardSale(CreditCardSaleTransaction transaction) {
        _credit_card_sale = transaction;
    }

    /**
     * While no customer is stored, the argument is taken as is, null included, and true is
     * returned. Once a customer is set, later calls leave it in place and return false.
     */
    @Override
    public boolean setCustomer(Customer customer) {
        if (_customer == null) {
            _customer = customer;
            return true;
        }
        return false;
    }

    public void setInputType(InputType type) { _input_type = type; }

    public void setIsCardSale(boolean isCardSale) {
        _is_card_sale = isCardSale;
    }

    public void setIsForced(boolean isForced) {
        _is_forced = isForced;
    }

    public void setPreauthAmount(BigDecimal preauthAmount) {
        _preauth_amount = preauthAmount;
    }

    public void setReceipt(SaleTransactionReceipt receipt) {
        _sale_transaction_receipt_reference = receipt;
    }

    public void setRequestedAmount(BigDecimal requestedAmount) {
        _requested_amount = requestedAmount;
    }

    public void setVoid(PreauthVoidTransaction transaction) {
        _void = transaction;
    }


    /**
     * Builds a new preauth for saving. Auth code and input type are NOT NULL columns that it
     * leaves unset, so setAuthCode and setInputType must run before the row is inserted. _note is
     * declared in the DbTransaction superclass.
     */
    public DbPreauthTransaction(
            SaleTransactionReceipt sale_transaction_receipt_reference,
            CreditCard credit_card,
            BigDecimal requested_amount,
            BigDecimal preauth_amount,
            String note,
            boolean is_forced
            ) {
        _sale_transaction_receipt_reference = sale_transaction_receipt_reference;
        _credit_card = credit_card;
        _requested_amount = requested_amount;
        _preauth_amount = preauth_amount;
        _note = note;
        _is_forced = is_forced;
    }
}
