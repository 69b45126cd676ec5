/*
 * Offline cash sale stored in offline_cash_sale_transactions. It adds nothing to its base except
 * reporting its type as CASH.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

@DatabaseTable(tableName = "offline_cash_sale_transactions")
public class DBOfflineCashSaleTransaction extends DBOfflineTransaction {

  @Override
  public TransactionType getType() {
    return TransactionType.CASH;
  }
}
