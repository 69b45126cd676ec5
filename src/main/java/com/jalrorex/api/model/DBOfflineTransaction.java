/*
 * Base for sales recorded while offline. It links a sale receipt, a response status and a payment
 * request id. Customers are not kept: getCustomer always returns null, and setCustomer refuses
 * with false. The FIELD_ constants name columns for use in queries.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.jalrorex.api.TransactionResponse;

public abstract class DBOfflineTransaction extends DbTransaction {

  public static final String FIELD_DATE_TIME = "_date";
  public static final String FIELD_MERCHANT_ID = "_merchant_reference_id";
  public static final String FIELD_RECEIPT_PK = "_receipts_id";
  public static final String FIELD_STATUS = "_status";
  public static final String FIELD_USER_ID = "_user_reference_id";

  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  protected SaleTransactionReceipt _receipts;

  /**
   * Starts as Unknown until setStatus records a result.
   */
  @DatabaseField
  protected TransactionResponse.ResponseCode _status = TransactionResponse.ResponseCode.Unknown;

  @DatabaseField
  protected String paymentRequestId = null;

  public String getPaymentRequestId() {
    return paymentRequestId;
  }

  @Override
  public SaleTransactionReceipt getReceipt() {
    return _receipts;
  }

  /**
   * Each call builds a new Receipt from the stored one and flags it as offline; getReceiptRaw does
   * the same without the flag.
   */
  public Receipt getReceiptOffline() {

    Receipt receipt = new Receipt(_receipts);

    receipt.setOfflineReceipt(true);

    return receipt;
  }

  public Receipt getReceiptRaw() {
    return new Receipt(_receipts);
  }

  @Nullable
  @Override
  public Customer getCustomer() {
    return null;
  }

  @Override
  public boolean setCustomer(Customer value) {
    return false;
  }

  public TransactionResponse.ResponseCode getStatus() {
    return _status;
  }

  public void setPaymentRequestId(String paymentRequestId) {
    this.paymentRequestId = paymentRequestId;
  }

  /**
   * Wraps a Receipt in a new SaleTransactionReceipt, whereas setSaleReceipt stores the given
   * object as it is.
   */
  public void setReceipt(Receipt value) {
    _receipts = new SaleTransactionReceipt(value);
  }

  public void setSaleReceipt(SaleTransactionReceipt value) {
    this._receipts = value;
  }

  public void setStatus(TransactionResponse.ResponseCode value) {
    this._status = value;
  }

}
