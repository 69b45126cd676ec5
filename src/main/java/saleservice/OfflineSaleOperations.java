/*
 * Static helpers that merge an offline sale service's separate credit and cash sale stores into
 * one view. Each list query fetches both kinds with the same filter and merges them through
 * newestFirst. Counts add both sides, with a null count read as zero. Deletes either dispatch on
 * the sale's runtime type or run against both stores. The limit check compares the combined count
 * with a setting fetched from Koin on every call.
 */
package saleservice;

import androidx.annotation.Nullable;

import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineSaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline sale operations of a sale service that keeps no offline receipts or cards of its own.
 * The combined sale lists, counts and deletes are worked out from the service's own credit and
 * cash sale methods, newest sale first; receipts and cards are neither stored nor found.
 */
public final class OfflineSaleOperations {

    /**
     * Private so the class is used only through its static methods.
     */
    private OfflineSaleOperations() {
    }

    public static List<DBOfflineTransaction> getOfflineSaleTxn(IOfflineSaleService service) {
        return newestFirst(service.getOfflineCreditSales(), service.getOfflineCashSales());
    }

    public static List<DBOfflineTransaction> getOfflineSaleTxn(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        return newestFirst(service.getOfflineCreditSales(status), service.getOfflineCashSales(status));
    }

    public static List<DBOfflineTransaction> getOfflineSaleTxnWithStatusNotEqual(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        return newestFirst(service.getOfflineCreditSalesWithStatusNotEqual(status), service.getOfflineCashSalesWithStatusNotEqual(status));
    }

    /**
     * A null transaction, or one of neither subtype, matches no branch and returns false without
     * calling the service.
     */
    public static boolean deleteOfflineSale(IOfflineSaleService service, DBOfflineTransaction transaction) {
        if (transaction instanceof DBOfflineCreditSaleTransaction) {
            return service.deleteOfflineCreditSale((DBOfflineCreditSaleTransaction) transaction);
        }
        return transaction instanceof DBOfflineCashSaleTransaction
                && service.deleteOfflineCashSale((DBOfflineCashSaleTransaction) transaction);
    }

    public static boolean deleteOfflineSaleWithStatus(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        // Both deletes are evaluated into locals before the &&, so the cash delete still runs when
        // the credit delete reports false; the result is true only when both succeed.
        boolean credit = service.deleteOfflineCreditSaleWithStatus(status);
        boolean cash = service.deleteOfflineCashSaleWithStatus(status);
        return credit && cash;
    }

    public static boolean deleteOfflineSaleWithStatusNotEqual(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        // As in deleteOfflineSaleWithStatus, both stores are always asked to delete, and the
        // results are combined afterwards.
        boolean credit = service.deleteOfflineCreditSaleWithStatusNotEqual(status);
        boolean cash = service.deleteOfflineCashSaleWithStatusNotEqual(status);
        return credit && cash;
    }

    public static long getTotalOfflineTxnCount(IOfflineSaleService service) {
        return orZero(service.getTotalOfflineCreditTxnCount()) + orZero(service.getTotalOfflineCashTxnCount());
    }

    /**
     * The sum is a primitive long boxed on return, so this never returns null even though the
     * service's counts may be null.
     */
    public static Long getTotalOfflineTxnCount(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        return orZero(service.getTotalOfflineCreditTxnCount(status)) + orZero(service.getTotalOfflineCashTxnCount(status));
    }

    public static Long getTotalOfflineTxnCountWithStatusNotEqual(IOfflineSaleService service, TransactionResponse.ResponseCode status) {
        return orZero(service.getTotalOfflineCreditTxnCountWithStatusNotEqual(status))
                + orZero(service.getTotalOfflineCashTxnCountWithStatusNotEqual(status));
    }

    /**
     * Reached when the stored offline sales, whatever their status, are as many as the merchant's
     * offline transaction limit.
     */
    public static boolean isOfflineTransactionLimitReached(IOfflineSaleService service) {
        // Looked up per call, so a changed limit takes effect on the next check without holding a
        // reference.
        SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
        // Uses the unfiltered count; for example, with a limit of 50, 30 credit and 20 cash sales
        // of any status already count as reached.
        return getTotalOfflineTxnCount(service) >= settingsApi.getOfflineMaxNumberOfTransactions();
    }

    @Nullable
    public static Receipt loadReceipt(IOfflineSaleService service, long id) {
        // Returns null for every id; callers must handle the null.
        return null;
    }

    @Nullable
    public static Receipt updateReceipt(IOfflineSaleService service, Receipt receipt) {
        return null;
    }

    @Nullable
    public static SaleTransactionReceipt updateReceipt(IOfflineSaleService service, SaleTransactionReceipt receipt) {
        return null;
    }

    @Nullable
    public static CreditCard loadCreditCard(IOfflineSaleService service, long id) {
        return null;
    }

    @Nullable
    public static CreditCard newCreditCard(IOfflineSaleService service, CreditCard creditCard) {
        return null;
    }

    @Nullable
    public static CreditCard updateCreditCard(IOfflineSaleService service, CreditCard creditCard) {
        return null;
    }

    /**
     * Always reports that nothing was deleted.
     */
    public static boolean deleteCreditCard(IOfflineSaleService service, CreditCard creditCard) {
        return false;
    }

    private static long orZero(@Nullable Long value) {
        return value == null ? 0L : value;
    }

    private static List<DBOfflineTransaction> newestFirst(@Nullable List<? extends DBOfflineTransaction> credit,
                                                          @Nullable List<? extends DBOfflineTransaction> cash) {
        List<DBOfflineTransaction> all = new ArrayList<>();
        if (credit != null) all.addAll(credit);
        if (cash != null) all.addAll(cash);
        // Sorts descending by date; for example, credit dates 100 and 300 and a cash date of 200
        // give 300, 200, 100. ArrayList's sort is stable, so on equal dates credit sales stay
        // ahead of cash sales.
        all.sort((t0, t1) -> Long.compare(t1.getDate(), t0.getDate()));
        return all;
    }
}
