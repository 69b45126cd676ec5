package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

/**
 * A void transaction which is referenced in the local database as a child of a PreauthTransaction
 */
@DatabaseTable(tableName = "void_transactions")
public final class PreauthVoidTransaction extends DbVoidTransaction implements VoidTransaction, CreditCardRelatedTransaction {

    /**
     * Invoked by ormlite when returning from the database.
     */
    public PreauthVoidTransaction() {
        super();
    }

    /**
     * Card and input type are always read from the parent preauth, so a void with no parent throws
     * when either is requested.
     */
    @Override
    public CreditCard getCreditCard() {
        return getParent().getCreditCard();
    }

    @Override
    public InputType getInputType() {
        return getParent().getInputType();
    }

    /**
     * Convenience method, should only ever be a PREAUTH_VOID
     */
    @Override
    public TransactionType getType() {
        return TransactionType.PREAUTH_VOID;
    }

    /**
     * Basic Constructor for converting the receipt to a database transaction.
     *
     * @param transaction The original receipt transaction data
     */
    public PreauthVoidTransaction(ReceiptVoidTransaction transaction) {
        super();

        setNabPk(transaction.getId());
        setNote(transaction.getComment());
        setLatitude(transaction.getLatitude());
        setLongitude(transaction.getLongitude());
        setDate(transaction.getDate().getTime());
    }

    /**
     * Basic Constructor that purely initializes the relationship properly.
     *
     * @param transaction The preauth parent transaction
     */
    public PreauthVoidTransaction(PreauthTransaction transaction) {
        super(transaction);
    }

    @Override
    public PreauthTransaction getParent() {
        return _preauth_transaction_reference;
    }
}
