/*
 * Receipt record stored in the sale_transaction_receipts table that adds payment logic to its
 * database base class. It picks a representative transaction from its card, cash and preauth
 * links, and works out the unpaid balance from the subtotal, tax and those payments. It can also
 * be built from a Receipt, copying the money fields first and then storing the unpaid amount
 * derived from them.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Iterator;

@DatabaseTable(tableName = "sale_transaction_receipts")
public class SaleTransactionReceipt extends DbSaleTransactionReceipt {

    public SaleTransactionReceipt() {
        super();
    }

    public SaleTransactionReceipt(BigDecimal unpaidAmount) {
        super(unpaidAmount);
    }

    /**
     * Checks card sales first, then cash sales, then the preauth, and returns the first one found,
     * or null when none exists; a fresh iterator is taken for each check and fetch.
     */
    @Nullable
    public DbTransaction getTransaction() {
        if (_credit_card_sale_transactions.iterator().hasNext()) {
            return _credit_card_sale_transactions.iterator().next();
        }
        if (_cash_sale_transactions.iterator().hasNext()) {
            return _cash_sale_transactions.iterator().next();
        }
        if (_preauth != null) {
            return _preauth;
        }
        return null;
    }

    @Override
    public BigDecimal getUnpaidAmount() {
        // Without a subtotal there is nothing to owe, so the balance is zero whatever payments
        // exist.
        BigDecimal s = getSubtotal();
        if (s == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal tax = getTaxAmount() == null? BigDecimal.ZERO: getTaxAmount();
        BigDecimal total = s.add(tax);
        // Example: subtotal 10 and tax 1 give total 11; one card sale of 8 with a tip of 2 makes
        // payment 6, so 5 stays unpaid.
        BigDecimal totalPayment = BigDecimal.ZERO;
        BigDecimal tipTotal = BigDecimal.ZERO;
        if (getCashSaleTransactions() != null) {
            Iterator<CashSaleTransaction> cashIter = getCashSaleTransactions().iterator();

            while (cashIter.hasNext()) {
                CashSaleTransaction cashTransaction = cashIter.next();
                if (cashTransaction.getPaidAmount() != null) {
                    totalPayment = totalPayment.add(cashTransaction.getPaidAmount());
                }
            }
        }
        if (getCreditCardSaleTransactions() != null) {
            Iterator<CreditCardSaleTransaction> creditCardIter = getCreditCardSaleTransactions().iterator();

            while (creditCardIter.hasNext()) {
                CreditCardSaleTransaction creditCard = creditCardIter.next();
                if (creditCard.getTotalAmount() != null) {
                    totalPayment = totalPayment.add(creditCard.getTotalAmount());
                }
                if (creditCard.getTipAmount() != null) {
                    tipTotal = tipTotal.add(creditCard.getTipAmount());
                }
            }
        }
        // A preauth not yet turned into a card sale counts with its requested amount only
        if (getPreauthTransaction() != null && getPreauthTransaction().getCreditCardSale() == null) {
            totalPayment = getPreauthTransaction().getRequestedAmount();
        }
        // Tips are taken back out of the paid amount
        return total.subtract(totalPayment.subtract(tipTotal));
    }

    public BigDecimal getUnpaidAmountWithTip() {

        // Card tips are subtracted a second time on top of getUnpaidAmount; for example, an unpaid
        // amount of 5 with a tip of 2 gives 3.
        BigDecimal unpaidAmount = getUnpaidAmount();
        for (CreditCardSaleTransaction ccTransaction: getCreditCardSaleTransactions()) {
            if (ccTransaction.getTipAmount() != null) {
                unpaidAmount = unpaidAmount.subtract(ccTransaction.getTipAmount());
            }
        }
        return unpaidAmount;
    }

    public Receipt toReceipt() {
        return new Receipt(this);
    }

    public SaleTransactionReceipt(Receipt receipt) {
        this();
        // The receipt id goes into the NAB key, and it also becomes the primary key only while no
        // positive key is set yet.
        this.setNabPk(receipt.getId());

        if (getPk() <= 0) {
            this.setPk(receipt.getId());
        }
        if (receipt.getTotalDiscountAmount() != null) {
            setItemDiscountTotal(receipt.getTotalDiscountAmount().toBigDecimal());
        }
        if (receipt.getOrderDiscountRate() != null) {
            this.setReceiptDiscountRate(receipt.getOrderDiscountRate());
        }
        if (receipt.getServiceFee() != null) {
            this.setServiceFeeAmount(receipt.getServiceFee().toBigDecimal());
        }
        // The same total discount amount set above as the item discount is also stored as the
        // receipt discount.
        if (receipt.getTotalDiscountAmount() != null) {
            this.setReceiptDiscountAmount(receipt.getTotalDiscountAmount().toBigDecimal());
        }
        if (receipt.getSubtotal() != null) {
            this.setSubtotal(receipt.getSubtotal().toBigDecimal());
        }
        if (receipt.getTaxTotal() != null) {
            this.setTaxAmount(receipt.getTaxTotal().toBigDecimal());
        }
        if (receipt.getReceiptTotal() != null) {
            this.setTotal(receipt.getReceiptTotal().toBigDecimal());
        }
        if (receipt.getTenderAmount() != null) {
            this.setTenderAmount(receipt.getTenderAmount().toBigDecimal());
        }
        this.setInvoiceNumber(receipt.getInvoiceNumber());
        // This must come after the subtotal and tax setters, since getUnpaidAmount returns zero
        // while the subtotal is null.
        this.setUnpaidAmount(this.getUnpaidAmount());
    }
}
