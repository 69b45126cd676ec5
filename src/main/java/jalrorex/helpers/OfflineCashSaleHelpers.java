/*
 * Static helpers for offline cash-sale transaction records that take an IOfflineCashSaleHelper
 * first but never read it or any other argument. Each lookup, get-or-create and save method
 * returns null. Each list query returns null rather than an empty list, each predicate returns
 * false, and each counter returns 0L. Callers therefore need null checks on every object or list
 * result, and the counters report no pending, rejected or approved transactions.
 */
package jalrorex.helpers;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCashSaleHelper;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.List;

public final class OfflineCashSaleHelpers {
    @Nullable
    public static DBOfflineCashSaleTransaction findById(IOfflineCashSaleHelper helper, long id) {
        return null;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction findByReceiptNumber(IOfflineCashSaleHelper helper, long receiptNumber) {
        return null;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction getOrCreate(IOfflineCashSaleHelper helper, Receipt receipt, Long localId, String str) {
        return null;
    }

    @Nullable
    public static DBOfflineCashSaleTransaction saveOrUpdate(IOfflineCashSaleHelper helper, DBOfflineCashSaleTransaction offlineCashSaleTransaction) {
        // Returns null rather than the passed transaction, so the result cannot stand in for the
        // saved record.
        return null;
    }

    @Nullable
    public static List getAllPending(IOfflineCashSaleHelper helper) {
        return null;
    }

    @Nullable
    public static List findByResponse(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    @Nullable
    public static List findByRejectCode(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    public static boolean isUnsynced(IOfflineCashSaleHelper helper, DBOfflineCashSaleTransaction transaction) {
        return false;
    }

    public static boolean isRecoverable(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    public static boolean isTerminal(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    /**
     * The counters return a boxed Long of 0, so unboxing them never throws, unlike dereferencing
     * the null list results.
     */
    public static Long countPendingTx(IOfflineCashSaleHelper helper) {
        return 0L;
    }

    public static Long countRejectTx(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }

    public static Long countApproveTx(IOfflineCashSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }
}
