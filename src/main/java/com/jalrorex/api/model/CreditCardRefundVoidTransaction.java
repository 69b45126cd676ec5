/*
 * Records the void of a card refund in the shared void_transactions table. getParent() returns the
 * voided refund held in _credit_card_refund_transaction_reference, and getType() always returns
 * VOID.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

@DatabaseTable(tableName = "void_transactions")
public class CreditCardRefundVoidTransaction extends DbVoidTransaction
        implements VoidTransaction, CreditCardRelatedTransaction {

    /** @suppress */
    CreditCardRefundVoidTransaction() {
    }

    public CreditCardRefundVoidTransaction(CreditCardRefundTransaction transaction) {
        super(transaction);
    }


    @Override
    public CreditCardRefundTransaction getParent() {
        return _credit_card_refund_transaction_reference;
    }

    @Override
    public TransactionType getType() {
        return TransactionType.VOID;
    }

    @Override
    public CreditCard getCreditCard() {
        // Card and input type take two hops: this void's refund, then that refund's parent sale.
        return getParent().getCreditCard();
    }

    @Override
    public InputType getInputType() {
        return getParent().getInputType();
    }
}
