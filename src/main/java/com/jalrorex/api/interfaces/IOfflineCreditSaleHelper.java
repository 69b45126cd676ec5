/*
 * Declares storage for offline credit sales with the same shape as the cash-sale helper: create,
 * update, delete, fetch by id or receipt id, and bulk delete, count and list selected by status
 * equal to or different from a ResponseCode. Creating one also takes the card used, a boxed Long
 * date, a source string and a payment request id. Lookups and lists may return null.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.List;

public interface IOfflineCreditSaleHelper {

    /**
     * Every argument is an object reference, so the date can be null as well as a value.
     */
    @Nullable DBOfflineCreditSaleTransaction newOfflineCreditSale(Receipt receipt, CreditCard creditCard, Long date,
                                                                  String transactionSource, String paymentRequestId);

    @Nullable DBOfflineCreditSaleTransaction updateOfflineCreditSale(DBOfflineCreditSaleTransaction updatedOfflineTxn);

    boolean deleteOfflineCreditSale(DBOfflineCreditSaleTransaction offlineTxn);

    @Nullable DBOfflineCreditSaleTransaction getOfflineCreditSale(long id);

    @Nullable DBOfflineCreditSaleTransaction getOfflineCreditSaleFromReceipt(long receiptId);

    boolean deleteOfflineCreditSaleWithStatus(TransactionResponse.ResponseCode status);
    
    boolean deleteOfflineCreditSaleWithStatusNotEqual(TransactionResponse.ResponseCode status);
    
    Long getTotalOfflineCreditTxnCount();

    Long getTotalOfflineCreditTxnCount(TransactionResponse.ResponseCode status);
    
    Long getTotalOfflineCreditTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status);

    @Nullable List<DBOfflineCreditSaleTransaction> getOfflineCreditSales();

    @Nullable List<DBOfflineCreditSaleTransaction> getOfflineCreditSales(TransactionResponse.ResponseCode status);
    
    @Nullable List<DBOfflineCreditSaleTransaction> getOfflineCreditSalesWithStatusNotEqual(TransactionResponse.ResponseCode status);

}
