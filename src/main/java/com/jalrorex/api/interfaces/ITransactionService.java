/*
 * Extends the core transaction queries with updates, per-receipt and per-customer lookups,
 * date-range listings and recurring-payment management. Readers return nullable lists or objects,
 * and counts come back as long. setInvoiceNumTransactionReceipt alone declares SQLException, so
 * only it forces checked handling.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionListWithHeader;
import com.jalrorex.api.model.DbTransaction;
import com.jalrorex.api.model.PreauthTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringPayment;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;

public interface ITransactionService extends ITransactionServiceCore {
    void updateTransaction(ReceiptTransaction transactionInfo);
    void setContactedEmails(DbTransaction dbTransaction, JSONArray emails);

    long getTransactionCountByReceiptId(long receiptId);

    @Nullable
    TransactionListWithHeader getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange range);
    /**
     * Unlike the headers variant above, this one takes a remote flag, as
     * getTransactionsForCustomer does.
     */
    @Nullable
    TransactionListWithHeader getTransactionsByDateRange(TransactionListWithHeader.TransactionListRange range, boolean remote);

    long getTransactionCountByCustomer(long id);

    @Nullable
    List<DbTransaction> getTransactionsByReceiptId(long id);
    @Nullable
    PreauthTransaction getPreauthForCCTransaction(long id);


    long setInvoiceNumTransactionReceipt(Receipt fullReceipt, String text) throws SQLException;
    /**
     * The external notification flag and the customer transaction id are sent with the update.
     */
    @Nullable
    RecurringPayment updateRecurringPayment(RecurringPayment recurringPayment, boolean isExternalNotification, String customerTransactionId);
    /**
     * Returns a plain boolean, not a nullable object, while taking the same notification arguments
     * as updateRecurringPayment.
     */
    boolean deactivateRecurringPayment(RecurringPayment recurringPayment, boolean isExternalNotification,  String customerTransactionId);

    /**
     * The external notification flag and the customer transaction id are not sent with the lookup.
     */
    @Nullable
    RecurringPayment getRecurringPayment(long recurringPaymentId, boolean isExternalNotification, String customerTransactionId);

    /**
     * customerId is a boxed Long, so a null compiles here; getTransactionCountByCustomer takes a
     * primitive long instead.
     */
    @Nullable
    List<TransactionInfo> getTransactionsForCustomer(Long customerId, boolean remote);
}
