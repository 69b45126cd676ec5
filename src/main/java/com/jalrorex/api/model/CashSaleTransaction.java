/*
 * Maps a cash sale onto the cash_sale_transactions table. It is built empty for ORMLite, or by
 * copying a receipt cash transaction's id, its amounts as BigDecimal and its customer. The due
 * amount becomes the paid amount, and a receipt is wrapped only when one is present.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cash_sale_transactions")
public final class CashSaleTransaction
        extends DbCashSaleTransaction
        implements SaleTransaction {
    public CashSaleTransaction() { }

    public CashSaleTransaction(ReceiptCashTransaction receiptCashTransaction) {
        setNabPk( receiptCashTransaction.getId() );
        setTenderedAmount( receiptCashTransaction.getTenderedAmount().toBigDecimal() );
        setPaidAmount( receiptCashTransaction.getDueAmount().toBigDecimal() );
        setRefundableAmount( receiptCashTransaction.getRefundableAmount().toBigDecimal() );
        setCustomer( receiptCashTransaction.getCustomer() );

        if ( receiptCashTransaction.getReceipt() != null ) {
            setReceipt( new SaleTransactionReceipt( receiptCashTransaction.getReceipt() ) );
        }
    }
}
