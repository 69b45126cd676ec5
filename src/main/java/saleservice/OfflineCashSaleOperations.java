/*
 * Static answers for the offline cash sale calls of a sale service, each taking the service as its
 * first argument and never reading it. Creating, updating or fetching a sale gives null, every
 * list is new and empty, and every count is 0. Deleting one sale reports false, while both status
 * deletes report true. The answers agree with each other: no lookup finds a sale that a count
 * would count.
 */
package saleservice;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCashSaleHelper;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline cash sale operations of a sale service that keeps no offline cash sales of its own
 * (the live and the test drive services; the offline service stores them): nothing is stored,
 * found or counted, and the status deletes leave nothing behind.
 */
public final class OfflineCashSaleOperations {

    private OfflineCashSaleOperations() {
    }

    @Nullable
    public static DBOfflineCashSaleTransaction newOfflineCashSale(IOfflineCashSaleHelper service, Receipt receipt, Long offlineSaleDate, String transactionSource) {
        // Null means no sale was created, as the annotation warns; the receipt, date and source
        // are not kept anywhere.
        return null;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction updateOfflineCashSale(IOfflineCashSaleHelper service, DBOfflineCashSaleTransaction sale) {
        // The sale passed in is not written anywhere, and callers get null instead of an updated
        // sale.
        return null;
    }

    public static boolean deleteOfflineCashSale(IOfflineCashSaleHelper service, DBOfflineCashSaleTransaction sale) {
        // False, because with nothing stored there is no row for this sale to remove.
        return false;
    }

    public static boolean deleteOfflineCashSaleWithStatus(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        // Reports success without touching anything, for any status including null.
        return true;
    }

    public static boolean deleteOfflineCashSaleWithStatusNotEqual(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        return true;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction getOfflineCashSale(IOfflineCashSaleHelper service, long id) {
        // Null for every id, so callers cannot tell an unknown id from a service that stores
        // nothing.
        return null;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(IOfflineCashSaleHelper service, long receiptId) {
        return null;
    }

    public static List<DBOfflineCashSaleTransaction> getOfflineCashSales(IOfflineCashSaleHelper service) {
        // A fresh mutable list on each call, never null, so callers can iterate over it without a
        // check.
        return new ArrayList<>();
    }

    public static List<DBOfflineCashSaleTransaction> getOfflineCashSales(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        return new ArrayList<>();
    }

    public static List<DBOfflineCashSaleTransaction> getOfflineCashSalesWithStatusNotEqual(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        return new ArrayList<>();
    }

    public static Long getTotalOfflineCashTxnCount(IOfflineCashSaleHelper service) {
        // A boxed 0, never null, which agrees with the empty lists above.
        return 0L;
    }

    public static Long getTotalOfflineCashTxnCount(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        return 0L;
    }

    public static Long getTotalOfflineCashTxnCountWithStatusNotEqual(IOfflineCashSaleHelper service, TransactionResponse.ResponseCode status) {
        return 0L;
    }
}
