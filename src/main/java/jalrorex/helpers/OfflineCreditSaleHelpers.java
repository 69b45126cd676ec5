/*
 * Static helpers for offline credit-sale transaction records over an IOfflineCreditSaleHelper;
 * none of them reads its arguments. Create, lookup and update return null, and the pending,
 * response and reject-code list queries return null rather than empty lists. The unsynced,
 * recoverable and terminal checks return false, and the three counters return 0L. Any caller that
 * dereferences an object or list result without a null check will throw NullPointerException.
 */
package jalrorex.helpers;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCreditSaleHelper;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Receipt;

import java.util.List;

public final class OfflineCreditSaleHelpers {
    @Nullable
    public static DBOfflineCreditSaleTransaction create(IOfflineCreditSaleHelper helper, Receipt receipt, CreditCard card, Long localId, String str, String str2) {
        return null;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction findById(IOfflineCreditSaleHelper helper, long id) {
        return null;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction findByReceiptNumber(IOfflineCreditSaleHelper helper, long receiptNumber) {
        return null;
    }

    @Nullable
    public static DBOfflineCreditSaleTransaction update(IOfflineCreditSaleHelper helper, DBOfflineCreditSaleTransaction offlineCreditSaleTransaction) {
        return null;
    }

    @Nullable
    public static List getAllPending(IOfflineCreditSaleHelper helper) {
        return null;
    }

    @Nullable
    public static List findByResponse(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    @Nullable
    public static List findByRejectCode(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return null;
    }

    /**
     * False for every transaction, including null, since the argument is never read.
     */
    public static boolean isUnsynced(IOfflineCreditSaleHelper helper, DBOfflineCreditSaleTransaction transaction) {
        return false;
    }

    public static boolean isRecoverable(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    public static boolean isTerminal(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return false;
    }

    public static Long countPendingTx(IOfflineCreditSaleHelper helper) {
        return 0L;
    }

    public static Long countRejectTx(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }

    public static Long countApproveTx(IOfflineCreditSaleHelper helper, TransactionResponse.ResponseCode responseCode) {
        return 0L;
    }
}
