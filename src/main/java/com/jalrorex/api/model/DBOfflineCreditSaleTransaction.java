/*
 * Offline card sale row in offline_credit_sale_transactions. It adds a card and an optional
 * signature, both foreign rows loaded along with this one, and reports its type as
 * CC_OFFLINE_SALE. The CreditCardSaleTransaction constructor copies its key, card, receipt and
 * amounts.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.TransactionType;

@DatabaseTable(tableName = "offline_credit_sale_transactions")
public class DBOfflineCreditSaleTransaction extends DBOfflineTransaction {

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  protected CreditCard _credit_card;

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private DbMultimediaItem _signature;

  /**
   * True whenever a signature row is linked, whether or not that row has any content.
   */
  public boolean containsSignature() {
    return _signature != null;
  }

  public CreditCard getCreditCard() {
    return _credit_card;
  }

  public DbMultimediaItem getSignature() {
    return _signature;
  }

  @Override
  public TransactionType getType() {
    return TransactionType.CC_OFFLINE_SALE;
  }

  public void setCreditCard(CreditCard value) {
    this._credit_card = value;
  }

  public void setSignature(DbMultimediaItem value) {
    this._signature = value;
  }

}
