/*
 * Default transaction queries over an ITransactionServiceCore that never read their arguments.
 * Lookups by receipt number, RRN, card or id array, the last-unsettled list and offlineBatch
 * return null. Both getAll overloads return a new empty ArrayList on each call, matching their
 * @NonNull annotation. Both counters return 0.
 */
package jalrorex.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.Response;
import com.jalrorex.api.interfaces.ITransactionServiceCore;

import java.util.ArrayList;
import java.util.List;

public final class TransactionServiceDefaults {
    @Nullable
    public static List findTransactionsByReceiptNumber(ITransactionServiceCore core, @Nullable String receiptNumber) {
        return null;
    }

    @Nullable
    public static List findTransactionsByRRN(ITransactionServiceCore core, @Nullable String rrn) {
        return null;
    }

    @Nullable
    public static List findTransactionsByCreditCard(ITransactionServiceCore core, @Nullable String creditCard) {
        return null;
    }

    @Nullable
    public static List findTransactionsById(ITransactionServiceCore core, Long[] ids) {
        return null;
    }

    @Nullable
    public static List getAllLastUnSettled(ITransactionServiceCore core) {
        return null;
    }

    @NonNull
    public static List getAll(ITransactionServiceCore core) {
        // A new list is created on each call, so a caller may add to it without affecting any
        // other caller.
        return new ArrayList<>();
    }

    @NonNull
    public static List getAll(ITransactionServiceCore core, boolean unSettledOnly) {
        // The unSettledOnly flag has no effect; the result matches the one-argument overload.
        return new ArrayList<>();
    }

    public static long countAllLastUnSettled(ITransactionServiceCore core) {
        return 0L;
    }

    public static long countAll(ITransactionServiceCore core) {
        return 0L;
    }

    @Nullable
    public static Response offlineBatch(ITransactionServiceCore core, List transactions) {
        return null;
    }
}
