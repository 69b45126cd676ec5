/*
 * Static answers for the offline credit sale calls of a sale service; each takes the service as
 * its first argument and ignores it. A new sale, an update or a lookup by id or receipt always
 * yields null. Every list is a new empty one and every count is 0. Removing one sale answers
 * false, while removing by status, or by any other status, answers true. Callers see the same
 * empty store from every method.
 */
package saleservice;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCreditSaleHelper;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline credit sale operations of a sale service that keeps no offline credit sales of its own
 * (the live and the test drive services; the offline service stores them): nothing is stored,
 * found or counted, and the status deletes leave nothing behind.
 */
public final class OfflineCreditSaleOperations {

    private OfflineCreditSaleOperations() {
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction newOfflineCreditSale(IOfflineCreditSaleHelper service, Receipt receipt, CreditCard creditCard,
                                                                Long date, String transactionSource, String paymentRequestId) {
        // The receipt, card, date, source and payment request id are all dropped, and null tells
        // the caller that no sale exists.
        return null;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction updateOfflineCreditSale(IOfflineCreditSaleHelper service, DBOfflineCreditSaleTransaction sale) {
        // Null rather than the sale passed in, so callers cannot take the result as a saved copy.
        return null;
    }

    public static boolean deleteOfflineCreditSale(IOfflineCreditSaleHelper service, DBOfflineCreditSaleTransaction sale) {
        // False, because no stored credit sale matches the one given.
        return false;
    }

    public static boolean deleteOfflineCreditSaleWithStatus(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        // True whatever the status, including null, since nothing is ever stored here to remove.
        return true;
    }

    public static boolean deleteOfflineCreditSaleWithStatusNotEqual(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        // Like the status delete above: true for any status, and nothing changes.
        return true;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction getOfflineCreditSale(IOfflineCreditSaleHelper service, long id) {
        // Null for every id; a caller that just made a sale through this class holds no id to look
        // up anyway.
        return null;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction getOfflineCreditSaleFromReceipt(IOfflineCreditSaleHelper service, long receiptId) {
        // The receipt id is never consulted, so every receipt has no credit sale here.
        return null;
    }

    public static List<DBOfflineCreditSaleTransaction> getOfflineCreditSales(IOfflineCreditSaleHelper service) {
        // A fresh list on each call, which callers may fill or sort without affecting later calls.
        return new ArrayList<>();
    }

    public static List<DBOfflineCreditSaleTransaction> getOfflineCreditSales(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        return new ArrayList<>();
    }

    public static List<DBOfflineCreditSaleTransaction> getOfflineCreditSalesWithStatusNotEqual(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        return new ArrayList<>();
    }

    public static Long getTotalOfflineCreditTxnCount(IOfflineCreditSaleHelper service) {
        // A boxed 0, never null, which agrees with the empty lists the lookups return.
        return 0L;
    }

    public static Long getTotalOfflineCreditTxnCount(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        // The status filter changes nothing, because there is nothing to filter.
        return 0L;
    }

    public static Long getTotalOfflineCreditTxnCountWithStatusNotEqual(IOfflineCreditSaleHelper service, TransactionResponse.ResponseCode status) {
        return 0L;
    }
}
