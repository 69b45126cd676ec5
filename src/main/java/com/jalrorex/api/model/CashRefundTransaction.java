/*
 * Maps a cash refund onto the cash_refund_transactions table. It can be built empty for ORMLite,
 * from a cash sale, or from a receipt refund whose id and refund amount are copied.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cash_refund_transactions")
public final class CashRefundTransaction
        extends DbCashRefundTransaction
        implements RefundTransaction
{
    public CashRefundTransaction() {
    }

    public CashRefundTransaction(CashSaleTransaction cashSaleTransaction) {
        super(cashSaleTransaction);
    }

    public CashRefundTransaction(ReceiptRefundTransaction receiptRefundTransaction) {
        setNabPk( receiptRefundTransaction.getId() );
        setRefundAmount( receiptRefundTransaction.getRefundAmount().toBigDecimal() );
    }
}
