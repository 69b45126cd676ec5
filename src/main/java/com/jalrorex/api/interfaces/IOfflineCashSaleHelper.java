/*
 * Declares storage for offline cash sales: creating one from a receipt, a sale time and a source
 * string, updating it, deleting it, and fetching it by its own id or by its receipt's id. The bulk
 * delete, count and list calls come in pairs that pick records whose status equals, or differs
 * from, a given ResponseCode. The count and list variants with no argument take no status. Single
 * and list lookups may return null, and counts are boxed Long.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.List;

public interface IOfflineCashSaleHelper {

    @Nullable DBOfflineCashSaleTransaction newOfflineCashSale(Receipt receipt, Long offlineSaleDate, String transactionSource);

    @Nullable DBOfflineCashSaleTransaction updateOfflineCashSale(DBOfflineCashSaleTransaction updatedOfflineTxn);

    boolean deleteOfflineCashSale(DBOfflineCashSaleTransaction offlineTxn);

    @Nullable DBOfflineCashSaleTransaction getOfflineCashSale(long id);

    @Nullable DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(long receiptId);

    boolean deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode status);
    
    boolean deleteOfflineCashSaleWithStatusNotEqual(TransactionResponse.ResponseCode status);

    Long getTotalOfflineCashTxnCount();

    Long getTotalOfflineCashTxnCount(TransactionResponse.ResponseCode status);
    
    Long getTotalOfflineCashTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status);

    @Nullable List<DBOfflineCashSaleTransaction> getOfflineCashSales();

    @Nullable List<DBOfflineCashSaleTransaction> getOfflineCashSales(TransactionResponse.ResponseCode status);
    
    @Nullable List<DBOfflineCashSaleTransaction> getOfflineCashSalesWithStatusNotEqual(TransactionResponse.ResponseCode status);

}
