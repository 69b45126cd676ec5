/*
 * Static answers that a transaction service without server batches can hand its batch, tip-adjust
 * and instant funding calls to, each taking the service as its first argument. Most of them ignore
 * the service and return a new empty list or a bare Response. Only getOpenTransactions and the two
 * counts read the service. The counts go back through the service's own interface methods, so a
 * count always matches the list that service actually answers with.
 */
package defaults;

import com.jalrorex.api.ClosedBatch;
import com.jalrorex.api.Response;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.interfaces.ITransactionServiceCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The batch, tip-adjust and instant funding queries of a transaction service that has no server
 * batches (test drive and offline): no batch has been closed, every transaction it holds is open,
 * none waits for a tip adjustment, and instant funding is not available.
 */
public final class TransactionServiceDefaults {

    private TransactionServiceDefaults() {
    }

    /** Not available: the response is a failure. */
    public static Response depositInstantFundingTransactions(ITransactionServiceCore service, List<?> transactions) {
        return new Response();
    }

    public static List<TransactionInfo> getAdjustTipsTransactions(ITransactionServiceCore service, boolean remote) {
        // A new list on every call, so a caller that adds to it changes nothing that later calls
        // return.
        return new ArrayList<>();
    }

    public static long getAdjustTipsTransactionsCount(ITransactionServiceCore service) {
        // Counts through the service's own getAdjustTipsTransactions(false), not this class's
        // list, so a service that answers that call differently gets a matching count. With the
        // default above, the count is 0.
        return service.getAdjustTipsTransactions(false).size();
    }

    public static List<ClosedBatch> getAllClosedTransactions(ITransactionServiceCore service, String deviceId) {
        return new ArrayList<>();
    }

    public static List<List<TransactionInfo>> getAutoCloseClosedTransactions(ITransactionServiceCore service, String deviceId) {
        return new ArrayList<>();
    }

    public static List<ClosedBatch> getAutoCloseClosedTransactionsAsClosedBatches(ITransactionServiceCore service, String deviceId) {
        return new ArrayList<>();
    }

    public static List<List<TransactionInfo>> getClosedBatchesWithDetails(ITransactionServiceCore service, Long[] batchIds) {
        return new ArrayList<>();
    }

    public static List<List<TransactionInfo>> getManualCloseClosedTransactions(ITransactionServiceCore service) {
        return new ArrayList<>();
    }

    /** One group holding every transaction of the service, or no group when it holds none. */
    public static List<List<TransactionInfo>> getOpenTransactions(ITransactionServiceCore service) {
        List<TransactionInfo> transactions = service.getTransactions();
        // Null and empty both give an empty outer list, so callers never get a group with nothing
        // in it.
        if (transactions == null || transactions.isEmpty()) {
            return new ArrayList<>();
        }
        // singletonList cannot be changed, so it is wrapped in an ArrayList to make the outer list
        // modifiable; the one group is the list the service returned.
        return new ArrayList<>(Collections.singletonList(transactions));
    }

    public static long getOpenTransactionsCount(ITransactionServiceCore service) {
        long count = 0;
        // Adds up the group sizes of whatever the service's getOpenTransactions returns. With the
        // default above, 3 transactions make one group of 3 and a count of 3, and none make no
        // group and a count of 0.
        for (List<TransactionInfo> group : service.getOpenTransactions()) {
            count += group.size();
        }
        return count;
    }
}
