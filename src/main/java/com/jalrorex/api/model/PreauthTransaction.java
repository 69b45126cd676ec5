/*
 * Represents a pre-authorization stored in the preauth_transactions table. The no-argument
 * constructor serves ORMLite loading, while the receipt constructor copies receipt fields through
 * inherited setters. Completion and completability depend only on which child transactions are
 * attached.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a Preauthorization transaction
 */
@DatabaseTable(tableName = "preauth_transactions")
public final class PreauthTransaction extends DbPreauthTransaction implements CreditCardRelatedTransaction {

    public PreauthTransaction() {
        super();
    }

    /**
     * True once a credit card sale is attached, which the receipt constructor does only when the
     * receipt has a card transaction.
     */
    public boolean getIsPreauthComplete() {
        return (getCreditCardSale() != null);
    }

    /**
     * Depends only on whether a void is attached, so a preauth that is already complete still
     * reports completable.
     */
    public boolean isPreauthCompletable() {
        return getVoid() == null;
    }


    /**
     * Basic Constructor for converting the receipt to a database transaction.
     *
     * @param transaction The original receipt transaction data
     */
    public PreauthTransaction(ReceiptPreAuthTransaction transaction) {
        super();

        setNabPk(transaction.getId());
        setNote(transaction.getComment());
        setCustomer(transaction.getCustomer());
        setLatitude(transaction.getLatitude());
        setLongitude(transaction.getLongitude());
        setDate(transaction.getDate().getTime());
        setContactedEmails(transaction.getEmailList());
        // setCreditCard must run before this line, because the network is set on whatever
        // getCreditCard returns.
        setCreditCard(new CreditCard(transaction.getLastFour(), transaction.getNameOnCard()));
        getCreditCard().setCreditCardNetwork(transaction.getCreditCardNetwork());
        setInputType(transaction.getInputType());
        // getDate() and getRequestedAmount() must be non-null, as both are dereferenced
        // unconditionally.
        setRequestedAmount(transaction.getRequestedAmount().toBigDecimal());
        setAuthCode(transaction.getAuthCode());

        if (transaction.getCCTransaction() != null) {
            setCreditCardSale(new CreditCardSaleTransaction(transaction.getCCTransaction()));
        }

        setReceipt(new SaleTransactionReceipt(transaction.getReceipt()));
        setIsCardSale(transaction.isCardSale());

    }
}
