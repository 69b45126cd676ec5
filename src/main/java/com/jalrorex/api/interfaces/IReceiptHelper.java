/*
 * Declares receipt delete, fetch by id, and two update overloads, one for the Receipt model and
 * one for the SaleTransactionReceipt record; fetch and updates may return null.
 */
package com.jalrorex.api.interfaces;

import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;

import org.jetbrains.annotations.Nullable;

public interface IReceiptHelper {

    boolean deleteReceipt(@Nullable SaleTransactionReceipt offlineTxn);

    @Nullable Receipt getReceipt(long id);

    @Nullable Receipt updateReceipt(@Nullable Receipt updatedOfflineTxn);

    @Nullable SaleTransactionReceipt updateReceipt(@Nullable SaleTransactionReceipt updatedOfflineTxnReceipt);

}
