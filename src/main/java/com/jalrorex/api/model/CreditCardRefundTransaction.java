/*
 * Persists a card refund in the credit_card_refund_transactions table. It answers card and
 * input-type questions through getParent(), so a refund carries no card data of its own and
 * reports whatever the parent sale holds.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "credit_card_refund_transactions")
public final class CreditCardRefundTransaction extends DbCreditCardRefundTransaction
        implements RefundTransaction, CreditCardRelatedTransaction {

    public CreditCardRefundTransaction() {
    }

    public CreditCardRefundTransaction(CreditCardSaleTransaction sale_transaction) {
        super(sale_transaction);
    }

    public CreditCardRefundTransaction(CreditCardSaleTransaction sale_transaction, String auth_code, BigDecimal refund_amount, String tipAmount) {
        super(sale_transaction, auth_code, refund_amount, tipAmount);
    }

    @Override
    public CreditCard getCreditCard() {
        // Card lookups go through the parent sale, so this needs a parent to be set.
        return getParent().getCreditCard();
    }

    @Override
    public InputType getInputType() {
        return getParent().getInputType();
    }

}
