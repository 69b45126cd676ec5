/*
 * Static helpers over an IOfflineSaleService that read none of their arguments and return fixed
 * values. Card, receipt and sale-receipt lookups and saves return null, as do the
 * pending-transaction and receipt list queries. The pending, finished, recoverable and terminal
 * checks return false, and the counters return zero. The exception is isOfflineModeActive, which
 * returns true, so a caller branching on it sees offline mode as active while every pending query
 * reports nothing.
 */
package jalrorex.helpers;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineSaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;

import java.util.List;

public final class OfflineSaleServiceHelpers {
    @Nullable
    public static CreditCard getCreditCard(IOfflineSaleService service, long id) {
        return null;
    }

    @Nullable
    public static Receipt getReceipt(IOfflineSaleService service, long id) {
        return null;
    }

    @Nullable
    public static CreditCard saveCreditCard(IOfflineSaleService service, CreditCard card) {
        // Both the save and update card helpers return null rather than the card passed in.
        return null;
    }

    @Nullable
    public static CreditCard updateCreditCard(IOfflineSaleService service, CreditCard card) {
        return null;
    }

    @Nullable
    public static Receipt saveReceipt(IOfflineSaleService service, Receipt receipt) {
        return null;
    }

    @Nullable
    public static SaleTransactionReceipt getSaleTransactionReceipt(IOfflineSaleService service, SaleTransactionReceipt receipt) {
        return null;
    }

    public static boolean isOfflineModeActive(IOfflineSaleService service) {
        return true;
    }

    @Nullable
    public static List getPendingTransactions(IOfflineSaleService service) {
        return null;
    }

    /**
     * Returns a primitive long 0, unlike the boxed Long 0 from the receipt counters below.
     */
    public static long countPendingTransactions(IOfflineSaleService service) {
        return 0L;
    }

    public static boolean isPending(IOfflineSaleService service, CreditCard card) {
        // False for every card, including null.
        return false;
    }

    public static boolean isFinished(IOfflineSaleService service, DBOfflineTransaction transaction) {
        return false;
    }

    public static boolean isRecoverable(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    public static boolean isTerminal(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    @Nullable
    public static List getReceiptsByResponse(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    @Nullable
    public static List getReceiptsByRejectCode(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    public static Long countReceiptsByResponse(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }

    public static Long countReceiptsByRejectCode(IOfflineSaleService service, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }
}
