/*
 * Joins ISaleServiceCore with the cash-sale and credit-sale helpers and adds calls that span both
 * kinds as DBOfflineTransaction. These are a limit check, counts, lists and deletes selected by
 * status equal to or different from a ResponseCode, and receipt and credit-card load and save.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;

import java.util.List;

public interface IOfflineSaleService extends ISaleServiceCore, IOfflineCreditSaleHelper, IOfflineCashSaleHelper {

    boolean isOfflineTransactionLimitReached();

    Long getTotalOfflineTxnCount(TransactionResponse.ResponseCode status);
    
    Long getTotalOfflineTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status);

    /**
     * Returns a primitive long, while the status-filtered counts above return boxed Long values.
     */
    long getTotalOfflineTxnCount();

    @Nullable List<DBOfflineTransaction> getOfflineSaleTxn();

    @Nullable List<DBOfflineTransaction> getOfflineSaleTxn(TransactionResponse.ResponseCode status);

    @Nullable List<DBOfflineTransaction> getOfflineSaleTxnWithStatusNotEqual(TransactionResponse.ResponseCode status);

    boolean deleteOfflineSale(DBOfflineTransaction offlineTxn);

    boolean deleteOfflineSaleWithStatus(TransactionResponse.ResponseCode status);

    boolean deleteOfflineSaleWithStatusNotEqual(TransactionResponse.ResponseCode status);

    @Nullable Receipt loadReceipt(long id);

    @Nullable Receipt updateReceipt(Receipt receipt);

    @Nullable SaleTransactionReceipt updateReceipt(SaleTransactionReceipt updatedOfflineTxnReceipt);

    @Nullable CreditCard loadCreditCard(long id);

    @Nullable CreditCard newCreditCard(CreditCard cc);

    @Nullable CreditCard updateCreditCard(CreditCard updateCC);

    boolean deleteCreditCard(CreditCard cc);

}
