/*
 * Records the void of a card sale in void_transactions. It either wraps the sale being voided or
 * is rebuilt from a server void receipt. Card and input type are read from getCreditCardSale(),
 * and getType() always returns VOID.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

@DatabaseTable(tableName = "void_transactions")
public final class CreditCardSaleVoidTransaction extends DbVoidTransaction
        implements VoidTransaction, CreditCardRelatedTransaction {

    /** @suppress */
    public CreditCardSaleVoidTransaction() {
    }

    public CreditCardSaleVoidTransaction(CreditCardSaleTransaction transaction) {
        super(transaction);
    }

    public CreditCardSaleVoidTransaction(ReceiptVoidTransaction receipt) {
        // Only id, note, location and date are copied, with coordinates copied even when absent.
        // This constructor links no sale, so the card getters need one to be set before use.
        setNabPk(receipt.getId());
        setNote(receipt.getComment());
        setLatitude(receipt.getLatitude());
        setLongitude(receipt.getLongitude());
        setDate(receipt.getDate().getTime());
    }

    @Override
    public CreditCard getCreditCard() {
        return getCreditCardSale().getCreditCard();
    }

    @Override
    public InputType getInputType() {
        return getCreditCardSale().getInputType();
    }

    @Override
    public TransactionType getType() {
        return TransactionType.VOID;
    }
}
