/*
 * ORM entity for the sale_transaction_receipt_line_items table whose constructors pass the sale
 * item, description and owning receipt straight to its database base class.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sale_transaction_receipt_line_items")
public final class SaleTransactionReceiptLineItem extends DbSaleTransactionReceiptLineItem {

    public SaleTransactionReceiptLineItem() {
        super();
    }

    public SaleTransactionReceiptLineItem(SaleTransactionItem saleItem, String description, SaleTransactionReceipt saleTransactionReceipt) {
        super(saleItem, description, saleTransactionReceipt);
    }
}
