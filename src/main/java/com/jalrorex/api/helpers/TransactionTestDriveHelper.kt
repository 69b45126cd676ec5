/*
 * Serves transaction reads and edits for drive mode straight from the local database through the
 * DAOs on generalApi.dbHelper, turning stored cash, credit card, pre-auth, refund and void rows
 * into TransactionInfo list entries or Receipt objects. Listing, search and date-range methods
 * each load whole tables, filter in memory, build entries through parseTransactionInfo or the
 * split-tender parsers, and sort newest first by saleDate. The date-range path shares one
 * TransactionListWithHeader across five per-type helpers, which append entries and add into its
 * zeroed header totals in a fixed order before a final sort. Many batch and recurring-payment
 * operations are forwarded to TransactionServiceDefaults or return fixed values, and SQLExceptions
 * are mostly logged or swallowed so that callers get null or zero instead.
 */
package com.jalrorex.api.helpers

import com.jalrorex.api.ClosedBatch
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptLoader
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Response
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.api.TransactionListWithHeader.TransactionListRange
import com.jalrorex.api.TransactionTotals
import com.jalrorex.api.TransactionUpdater
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.CashRefundTransaction
import com.jalrorex.api.model.CashSaleTransaction
import com.jalrorex.api.model.CreditCardRefundTransaction
import com.jalrorex.api.model.CreditCardSaleTransaction
import com.jalrorex.api.model.CreditCardSaleVoidTransaction
import com.jalrorex.api.model.DbTransaction
import com.jalrorex.api.model.PreauthTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.RecurringPayment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.toEasternTime
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import defaults.TransactionServiceDefaults
import org.json.JSONArray
import org.json.JSONException
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Date

/**
 * Test drive implementation of [ITransactionService]. This class manages the transaction related
 * operations in the drive mode.
 */
class TransactionTestDriveHelper(private val generalApi: GeneralApi) : ITransactionService {
    /**
     * Passes this helper itself to TransactionServiceDefaults, so the shared logic runs against
     * this drive-mode implementation. The same pattern is used by the other delegating overrides
     * below.
     */
    override fun depositInstantFundingTransactions(transactionIds: List<TransactionInfo>): Response? =
        TransactionServiceDefaults.depositInstantFundingTransactions(this, transactionIds)

    override fun getAdjustTipsTransactions(postAutoCloseBatch: Boolean): List<TransactionInfo> =
        TransactionServiceDefaults.getAdjustTipsTransactions(this, postAutoCloseBatch)

    override fun getAdjustTipsTransactionsCount(): Long =
        TransactionServiceDefaults.getAdjustTipsTransactionsCount(this)

    override fun getAllClosedTransactions(deviceId: String?): List<ClosedBatch>? =
        TransactionServiceDefaults.getAllClosedTransactions(this, deviceId)

    override fun getAutoCloseClosedTransactions(deviceId: String?): List<List<TransactionInfo>>? =
        TransactionServiceDefaults.getAutoCloseClosedTransactions(this, deviceId)

    override fun getAutoCloseClosedTransactionsAsClosedBatches(deviceId: String?): List<ClosedBatch>? =
        TransactionServiceDefaults.getAutoCloseClosedTransactionsAsClosedBatches(this, deviceId)

    override fun getClosedBatchesWithDetails(batchIds: Array<Long>): List<List<TransactionInfo>>? =
        TransactionServiceDefaults.getClosedBatchesWithDetails(this, batchIds)

    /**
     * getTransactions sorts newest first, so the first element is the entry with the latest
     * saleDate. The result is null when the list is empty or when getTransactions returned null
     * after an SQLException.
     */
    override fun getLastTransaction(): TransactionInfo? = getTransactions()?.firstOrNull()

    override fun getManualCloseClosedTransactions(): List<List<TransactionInfo>>? =
        TransactionServiceDefaults.getManualCloseClosedTransactions(this)

    override fun getOpenTransactions(): List<List<TransactionInfo>> =
        TransactionServiceDefaults.getOpenTransactions(this)

    override fun getOpenTransactionsCount(): Long =
        TransactionServiceDefaults.getOpenTransactionsCount(this)

    /**
     * Recurring payments are not backed here: deactivation always reports false, and lookup and
     * update always return null.
     */
    override fun deactivateRecurringPayment(
        recurringPayment: RecurringPayment,
        isExternalNotification: Boolean,
        customerTransactionId: String
    ): Boolean = false

    /**
     * Get the pre-authorization transaction link with a credit card transaction
     *
     * @param ccTransactionId - id of the Credit card transaction to get the pre-auth
     * @return PreauthTransaction - the pre-authorization transaction with the specified credit card transaction
     */
    override fun getPreauthForCCTransaction(ccTransactionId: Long): PreauthTransaction? {
        // The id is loaded as a CC_SALE receipt, so only a credit card sale that carries a
        // preauthTransaction yields a result.
        val receipt = ReceiptLoader(generalApi).getReceipt(TransactionType.CC_SALE,
            ccTransactionId)
        if (receipt != null) {
            val transaction = receipt.transaction
            // A receipt whose transaction is any other type falls through to the null return, just
            // like a missing receipt.
            if (transaction is CreditCardSaleTransaction) {
                return transaction.preauthTransaction
            }
        }
        return null
    }

    override fun getRecurringPayment(
        recurringId: Long,
        isExternalNotification: Boolean,
        customerTransactionId: String
    ): RecurringPayment? = null

    /**
     * Sums row counts matching _customer_id across the credit card sale, cash sale and pre-auth
     * tables. A null DAO adds nothing to the total.
     */
    override fun getTransactionCountByCustomer(customerId: Long): Long {
        try {
            var transactionListCount = 0L
            val dbHelper = generalApi.dbHelper

            dbHelper.creditCardSaleTransactionDao?.queryBuilder()?.where()?.eq("_customer_id",
                customerId)?.countOf()?.let { transactionListCount += it }
            dbHelper.cashSaleTransactionDao?.queryBuilder()?.where()?.eq("_customer_id",
                customerId)?.countOf()?.let { transactionListCount += it }
            dbHelper.preauthTransactionDao?.queryBuilder()?.where()?.eq("_customer_id",
                customerId)?.countOf()?.let { transactionListCount += it }
            // Returns the sum, for example 2 card sales, 1 cash sale and 0 pre-auths give 3.
            return transactionListCount
        } catch (e: java.sql.SQLException) {
            // On an SQLException any partial sum is dropped and 0 is returned, so a failed query
            // cannot be told apart from a customer with no transactions.
            NABLog.e(TAG, e)
        }
        return 0
    }

    /**
     * Counts only credit card and cash sale rows whose _sale_transaction_receipt_reference_id
     * equals the receipt id; refunds, voids and pre-auths are not counted.
     */
    override fun getTransactionCountByReceiptId(receiptId: Long): Long {
        try {
            var count = 0L
            val dbHelper = generalApi.dbHelper

            dbHelper.creditCardSaleTransactionDao?.queryBuilder()?.where()?.eq("_sale_transaction_receipt_reference_id",
                receiptId)?.countOf()?.let { count += it }
            dbHelper.cashSaleTransactionDao?.queryBuilder()?.where()?.eq("_sale_transaction_receipt_reference_id",
                receiptId)?.countOf()?.let { count += it }
            return count
        } catch (e: java.sql.SQLException) {
            NABLog.e(TAG, e)
        }
        return 0
    }

    override fun getTransactionDetails(transactionId: Long): Receipt? {
        try {
            val receiptDao = generalApi.dbHelper.saleTransactionReceiptDao
            // The given id is used as a primary key in the sale-transaction receipt table, so it
            // has to be a receipt id. The matching row is then wrapped in a new Receipt.
            val receipt = receiptDao?.queryForId(transactionId)
            if (receipt != null) {
                return Receipt(receipt)
            }
        } catch (e: java.sql.SQLException) {
            NABLog.e(TAG, e)
        }

        return null
    }

    /**
     * Builds the full history list from six tables in a fixed order, then sorts it newest first.
     * Split-tender receipts are shown once, and pre-auths only while they have no linked sale.
     */
    override fun getTransactions(): List<TransactionInfo>? {

        try {
            val dbHelper = generalApi.dbHelper
            val transactionInfoList = ArrayList<TransactionInfo>()

            dbHelper.cashSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for (saleTransaction in transactionListTemp) {
                    // A cash row is listed on its own only when its receipt holds exactly one
                    // transaction and nothing is unpaid. A receipt with two tenders, or with 5.00
                    // still unpaid, takes the split-tender branch instead.
                    if (saleTransaction.receipt.allTransactions.size == 1 && saleTransaction.receipt.unpaidAmount.compareTo(
                            BigDecimal.ZERO
                        ) == 0
                    ) {
                        val transaction: TransactionInfo = parseTransactionInfo(saleTransaction)
                        transaction.saleType = TransactionType.CASH
                        transaction.saleAmount = Money(saleTransaction.paidAmount)
                        transactionInfoList.add(transaction)
                    } else {
                        // Every tender of a split receipt reaches this branch, so the contains
                        // check keeps only the first entry that is equal to one already in the
                        // list. parseSplitTenderTransaction runs only for the entry actually
                        // added.
                        val transaction: TransactionInfo = parseSplitTenderTransactionInfo(saleTransaction)
                        if (!transactionInfoList.contains(transaction)) {
                            parseSplitTenderTransaction(saleTransaction, transaction)
                            transactionInfoList.add(transaction)
                        }
                    }
                }

            }

            dbHelper.creditCardSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for (creditCardTransaction in transactionListTemp) {
                    // A card sale is treated as split tender when its receipt has several
                    // transactions and no pre-auth, or whenever the receipt still has an unpaid
                    // amount. A single fully paid card sale, or one backed by a pre-auth, is
                    // listed as CC_SALE with its totalAmount.
                    if ((creditCardTransaction.receipt.allTransactions.size != 1 && creditCardTransaction.preauthTransaction == null) || creditCardTransaction.receipt.unpaidAmount.compareTo(BigDecimal.ZERO) != 0) {
                        val transaction: TransactionInfo = parseSplitTenderTransactionInfo(creditCardTransaction)
                        if (!transactionInfoList.contains(transaction)) {
                            parseSplitTenderTransaction(creditCardTransaction, transaction)
                            transactionInfoList.add(transaction)
                        }
                    } else {
                        val transaction: TransactionInfo = parseTransactionInfo(creditCardTransaction)
                        transaction.saleType = TransactionType.CC_SALE
                        transaction.saleAmount = Money(creditCardTransaction.totalAmount)
                        transactionInfoList.add(transaction)
                    }
                }
            }

            dbHelper.preauthTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for(preAuthTransaction in transactionListTemp) {
                    // A pre-auth that is already linked to a credit card sale is skipped, because
                    // that sale was listed above. Open pre-auths are shown with their requested
                    // amount.
                    if (preAuthTransaction.creditCardSale == null) {
                        val transaction: TransactionInfo = parseTransactionInfo(preAuthTransaction)
                        transaction.saleType = TransactionType.PREAUTH
                        transaction.saleAmount = Money(preAuthTransaction.requestedAmount)
                        transactionInfoList.add(transaction)
                    }
                }

            }

            dbHelper.cashRefundTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for(cashRefundTransaction in transactionListTemp) {
                    val transaction: TransactionInfo = parseTransactionInfo(cashRefundTransaction)
                    transaction.saleType = TransactionType.CASH_REFUND
                    transaction.saleAmount = Money(cashRefundTransaction.refundAmount)
                    transactionInfoList.add(transaction)
                }
            }

            dbHelper.creditCardRefundTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for(creditCardRefundTransaction in transactionListTemp) {
                    val transaction: TransactionInfo =
                        parseTransactionInfo(creditCardRefundTransaction)
                    transaction.saleType = TransactionType.CC_REFUND
                    transaction.saleAmount = Money(creditCardRefundTransaction.refundAmount)
                    transactionInfoList.add(transaction)
                }
            }

            dbHelper.creditCardSaleVoidTransactionDao?.queryForAll()?.let { transactionListTemp ->
                for(creditCardSaleVoidTransaction in transactionListTemp) {
                    val transaction: TransactionInfo =
                        parseTransactionInfo(creditCardSaleVoidTransaction)
                    transaction.saleType = TransactionType.VOID
                    // The voided sale's requested amount plus its tip, with a null tip treated as
                    // zero; for example 20.00 requested and 3.00 tip show as 23.00.
                    transaction.saleAmount = Money.add(
                        Money(creditCardSaleVoidTransaction.creditCardSale.requestedAmount),
                        Money(creditCardSaleVoidTransaction.creditCardSale.tipAmount ?: BigDecimal.ZERO))
                    transactionInfoList.add(transaction)
                }

            }

            // Sorting is done once, after all six sources have been merged, so the order does not
            // depend on the order in which the tables were read.
            return transactionInfoList.sortedByDescending { transactionInfo -> transactionInfo.saleDate }
        } catch (e: java.sql.SQLException) {
            NABLog.e(TAG, e)
        }
        // Null is returned only when an SQLException was logged above.
        return null
    }

    override fun getTransactionsByDateRange(
        transactionListRange: TransactionListRange,
        postAutoCloseBatch: Boolean
    ): TransactionListWithHeader? {
        // Uses the same local-database range query as getTransactionsHeadersByDateRange;
        // postAutoCloseBatch does not affect the result.
        return getTransactionListByDateRange(transactionListRange)
    }

    /**
     * Collects credit card sale rows first and then cash sale rows for the receipt. The result is
     * an empty list when none match and null after an SQLException.
     */
    override fun getTransactionsByReceiptId(receiptId: Long): List<DbTransaction>? {
        val transactionList = ArrayList<DbTransaction>()

        try {
            generalApi.dbHelper.creditCardSaleTransactionDao?.queryForEq("_sale_transaction_receipt_reference_id",
                receiptId)?.let { transactionList.addAll(it) }
            generalApi.dbHelper.cashSaleTransactionDao?.queryForEq("_sale_transaction_receipt_reference_id",
                receiptId)?.let { transactionList.addAll(it) }
            return transactionList
        } catch (e: java.sql.SQLException) {
            NABLog.e(TAG, e)
        }

        return null
    }

    override fun getTransactionsBySearch(searchTerm: String?): List<TransactionInfo>? {

        try {
            // A null search term skips every query and returns null.
            if (searchTerm != null) {
                val transactionList = ArrayList<TransactionInfo>()
                val dbHelper = generalApi.dbHelper

                dbHelper.cashSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                    for (cashSaleTransaction in transactionListTemp) {
                        val customer = cashSaleTransaction.customer
                        // The customer's emails are loaded before the check, so stored addresses
                        // can match. Every field is compared with a case-insensitive substring
                        // test, so a term like "ann" matches "Joanne".
                        val customerMatch: Boolean =
                            customer?.run {
                                loadEmails()
                                firstName.contains(searchTerm, true) ||
                                        lastName.contains(searchTerm, true) ||
                                        emails.any { it.contains(searchTerm, true) } ||
                                        phoneNumber.contains(searchTerm, true)
                            } ?: false
                        val receiptMatch =
                            cashSaleTransaction.receipt?.invoiceNumber?.contains(searchTerm, true) ?: false
                        // The cash sale's own phone number is checked apart from the customer's
                        // phone, so a walk-in sale without a customer can still match.
                        val phoneMatch = cashSaleTransaction.phoneNumber?.contains(searchTerm, true) ?: false

                        if (customerMatch || receiptMatch || phoneMatch) {
                            val transaction: TransactionInfo = parseTransactionInfo(cashSaleTransaction)
                            transaction.saleType = TransactionType.CASH
                            transaction.saleAmount = Money(cashSaleTransaction.paidAmount)
                            transactionList.add(transaction)
                        }
                    }
                }

                dbHelper.creditCardSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                    for (creditCardTransaction in transactionListTemp) {
                        // Matches the card's last four digits or the text form of its network; a
                        // null field counts as no match.
                        val creditCardNetworkMatch =
                            with(creditCardTransaction.creditCard) {
                                (lastFour?.contains(searchTerm, true)?:false) ||
                                        (creditCardNetwork?.toString()?.contains(searchTerm, true) ?: false)
                            }
                        val customerMatch: Boolean =
                            creditCardTransaction.customer?.run {
                                loadEmails()
                                firstName.contains(searchTerm, true) ||
                                        lastName.contains(searchTerm, true) ||
                                        emails.any { it.contains(searchTerm, true) } ||
                                        phoneNumber.contains(searchTerm, true)
                            } ?: false

                        val receiptMatch =
                            creditCardTransaction.receipt?.invoiceNumber?.contains(searchTerm, true) ?: false
                        // The authorization code is also searched, which lets an operator find a
                        // card sale by the code printed on the slip.
                        val numberAndPhoneMatch =
                            creditCardTransaction.authCode.contains(searchTerm, true) ||
                                    (creditCardTransaction.phoneNumber?.contains(searchTerm, true) ?: false)


                        if (
                            creditCardNetworkMatch ||
                            customerMatch ||
                            receiptMatch ||
                            numberAndPhoneMatch
                        ) {
                            val transaction: TransactionInfo = parseTransactionInfo(creditCardTransaction)
                            transaction.saleType = TransactionType.CC_SALE
                            // Search results show the card sale's authorizedAmount and are never
                            // folded into split-tender entries, unlike getTransactions.
                            transaction.saleAmount = Money(creditCardTransaction.authorizedAmount)
                            transactionList.add(transaction)
                        }
                    }
                }

                // Only cash and card sales are searched; refunds, voids and pre-auths never appear
                // in search results.
                return transactionList.sortedByDescending { it.saleDate }
            }
        } catch (e: java.sql.SQLException) {
            // Ignore; the search yields null
        }
        return null
    }

    override fun getTransactionsForCustomer(
        customerId: Long?,
        postAutoCloseBatch: Boolean
    ): List<TransactionInfo>? {
        try {
            // A null customer id returns null without querying.
            if (customerId != null) {
                val dbHelper = generalApi.dbHelper
                val transactionList = ArrayList<TransactionInfo>()

                dbHelper.cashSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                    for (cashSaleTransaction in transactionListTemp) {
                        val customer = cashSaleTransaction.customer
                        // Rows are matched on the customer's merchantCustomerId, not on the
                        // _customer_id column used by getTransactionCountByCustomer. Every cash
                        // sale row is loaded and filtered in memory.
                        if (customer != null && customer.merchantCustomerId == customerId) {
                            val transaction: TransactionInfo = parseTransactionInfo(cashSaleTransaction)
                            transaction.saleType = TransactionType.CASH
                            transaction.saleAmount = Money(cashSaleTransaction.paidAmount)
                            transactionList.add(transaction)
                        }
                    }
                }

                dbHelper.creditCardSaleTransactionDao?.queryForAll()?.let { transactionListTemp ->
                    for (creditCardTransaction in transactionListTemp) {
                        val customer = creditCardTransaction.customer
                        if (customer != null && customer.merchantCustomerId == customerId) {
                            val transaction = parseTransactionInfo(creditCardTransaction)
                            transaction.saleType = TransactionType.CC_SALE
                            transaction.saleAmount = Money(creditCardTransaction.authorizedAmount)
                            transactionList.add(transaction)
                        }
                    }
                }

                return transactionList.sortedByDescending { transactionInfo -> transactionInfo.saleDate }
            }
        } catch (e: java.sql.SQLException) {
            // Ignore; the lookup yields null
        }
        return null
    }

    override fun getTransactionsHeadersByDateRange(
        transactionListRange: TransactionListRange
    ): TransactionListWithHeader? {
        return getTransactionListByDateRange(transactionListRange)
    }

    /**
     * There is no summary state in drive mode, so there is nothing to reset.
     */
    override fun resetTransactionSummaryState() {

        // No implementation
    }

    override fun setContactedEmails(transaction: DbTransaction, recipients: JSONArray?) {

        if (recipients != null) {

            try {
                // The initial capacity of 10 is only a sizing hint; the list grows as needed for
                // larger arrays.
                val emailReceivers = ArrayList<String>(10)

                for (i in 0 until recipients.length()) {
                    emailReceivers.add(recipients.getString(i))
                }

                // The assignment happens only after every element has been read, so a
                // JSONException part way through leaves contactedEmails as it was rather than
                // partly filled.
                transaction.contactedEmails = emailReceivers
            } catch (ex: JSONException) {
                NABLog.e(TAG, ex)
            }

        }
    }

    /**
     * An SQLException from the query or update is thrown to the caller instead of being logged
     * here.
     */
    @Throws(SQLException::class)
    override fun setInvoiceNumTransactionReceipt(
        receipt: Receipt,
        invoiceNum: String
    ): Long {
        // Re-reads the stored receipt by id, so fields changed on the in-memory Receipt apart from
        // the invoice number are not written. When the DAO is null nothing is stored, but the id
        // is still returned.
        generalApi.dbHelper.saleTransactionReceiptDao?.let { dao ->
            val dbReceipt = dao.queryForId(receipt.id)
            dbReceipt.invoiceNumber = invoiceNum
            dao.update(dbReceipt)
        }
        return receipt.id
    }

    override fun updateRecurringPayment(
        recurringPayment: RecurringPayment,
        isExternalNotification: Boolean,
        customerTransactionId: String
    ): RecurringPayment? = null

    /**
     * Picks the DAO that matches the runtime type of the receipt transaction, copies customer,
     * note and phone onto the loaded row, and hands that row to TransactionUpdater.
     */
    override fun updateTransaction(transaction: ReceiptTransaction?) {

        if (transaction != null) {

            try {
                val dbHelper = generalApi.dbHelper
                var newTransaction: DbTransaction? = null

                if (transaction is ReceiptCashTransaction) {
                    dbHelper.cashSaleTransactionDao?.queryForId(transaction.id)?.let { dbTransaction ->
                        newTransaction = dbTransaction
                        updateTransactionInfo(dbTransaction, transaction)
                    }
                } else if (transaction is ReceiptCreditCardTransaction) {
                    dbHelper.creditCardSaleTransactionDao?.queryForId(transaction.id)?.let { dbTransaction ->
                        newTransaction = dbTransaction
                        updateTransactionInfo(dbTransaction, transaction)
                    }
                } else if (transaction is ReceiptPreAuthTransaction) {
                    dbHelper.preauthTransactionDao?.queryForId(transaction.id)?.let { dbTransaction ->
                        newTransaction = dbTransaction
                        updateTransactionInfo(dbTransaction, transaction)
                    }
                } else if (transaction is ReceiptRefundTransaction) {
                    dbHelper.cashRefundTransactionDao?.queryForId(transaction.id)?.let { dbTransaction ->
                        newTransaction = dbTransaction
                        updateTransactionInfo(dbTransaction, transaction)
                    }
                } else {
                    dbHelper.creditCardSaleVoidTransactionDao?.queryForId(transaction.id)?.let {
                        dbTransaction ->
                            newTransaction = dbTransaction
                            updateTransactionInfo(dbTransaction, transaction)
                    }
                }

                // Called whether or not a row was found, so newTransaction may still be null here.
                // updateTransactionInfo only changes the entity in memory, and this call is the
                // step that is expected to store it.
                TransactionUpdater.createOrUpdate(newTransaction)
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }

        } else {
            NABLog.d(TAG, "transaction is NULL")
        }
    }

    /**
     * Batch close and instant funding lists are not provided in drive mode and always return null.
     */
    override fun getBatchClose(batchIds: Array<Long>): String? = null

    override fun getInstantFundingSupportedTransactions(): List<TransactionInfo>? = null

    /**
     * Get a list of all [TransactionInfo]'s within a given [TransactionListRange].
     *
     * @param timeRange The [TransactionListRange] range for which to get transactions.
     * @return A [List] of [TransactionInfo] objects within the provided [TransactionListRange].
     */
    private fun getTransactionListByDateRange(
        timeRange: TransactionListRange
    ): TransactionListWithHeader? {
        // Date range is in local time, convert it to server time EST (Eastern Time)
        val from = timeRange.start.toEasternTime()
        // Both ends are converted to epoch milliseconds below and compared inclusively against
        // each row's date.
        val to = timeRange.end.toEasternTime()
        try {
            val dbHelper = generalApi.dbHelper
            // The header and its totals are created fresh on every call, so totals never carry
            // over between queries.
            val transactionList = TransactionListWithHeader(TransactionListRange.TODAY())
            val transactionTotal = TransactionTotals()
            // Every total starts at zero because the helpers add with a null-safe call; a null
            // total would stay null and silently drop all sums.
            transactionTotal.cashTotal = BigDecimal.ZERO
            transactionTotal.taxTotal = BigDecimal.ZERO
            transactionTotal.tipTotal = BigDecimal.ZERO
            transactionTotal.creditCardTotal = BigDecimal.ZERO
            transactionTotal.discountTotal = BigDecimal.ZERO
            transactionTotal.refundTotal = BigDecimal.ZERO
            transactionTotal.voidTotal = BigDecimal.ZERO
            transactionTotal.transactionCount = 0
            transactionTotal.voidCount = 0
            transactionTotal.refundCount = 0
            transactionTotal.totalSales = BigDecimal.ZERO
            transactionList.headerTotals = transactionTotal
            // Each table is read in full, in ascending _date order, and filtered in memory by the
            // helpers. A null DAO yields an empty list, so that type just contributes nothing.
            val cashSaleTransactionList = dbHelper.cashSaleTransactionDao?.queryBuilder()
                ?.orderBy("_date", true)?.query() ?: ArrayList()
            val creditCardSaleTransactionList =
                dbHelper.creditCardSaleTransactionDao?.queryBuilder()?.orderBy("_date", true)
                    ?.query() ?: ArrayList()
            val cashRefundTransactionList = dbHelper.cashRefundTransactionDao?.queryBuilder()
                ?.orderBy("_date", true)?.query() ?: ArrayList()
            val creditCardRefundTransactionList =
                dbHelper.creditCardRefundTransactionDao?.queryBuilder()?.orderBy("_date", true)
                    ?.query() ?: ArrayList()
            val creditCardSaleVoidTransactionList =
                dbHelper.creditCardSaleVoidTransactionDao?.queryBuilder()
                    ?.orderBy("_date", true)?.query() ?: ArrayList()
            val sDate = from.toInstant().toEpochMilli()
            val eDate = to.toInstant().toEpochMilli()
            // The helpers all append to the same list and header. Sales run before refunds and
            // voids, so split-tender entries from cash sales are already present when the
            // card-sale dedup check runs.
            getCashTransactionByDate(sDate, eDate, transactionList, cashSaleTransactionList)
            getCreditTransactionsByDate(sDate, eDate, transactionList, creditCardSaleTransactionList)
            getCashRefundsTransactionByDate(sDate, eDate, transactionList, cashRefundTransactionList)
            getCreditRefundsTransactionByDate(
                sDate,
                eDate,
                transactionList,
                creditCardRefundTransactionList
            )
            getVoidTransactionByDate(
                sDate,
                eDate,
                transactionList,
                creditCardSaleVoidTransactionList
            )

            val sortedTransactionlist: MutableList<TransactionInfo> = transactionList.transactionInfoList

            if (sortedTransactionlist.size > 1) {
                // Sorts in place the same list object held by transactionList, so the returned
                // header sees newest-first order. A list with zero or one element is left as it
                // is.
                sortedTransactionlist.sortByDescending { transactionInfo -> transactionInfo.saleDate }
            }

            return transactionList
        } catch (e: java.sql.SQLException) {
            // Ignore.
        }
        // Null is returned only after an SQLException, which is dropped without logging.
        return null
    }

    /**
     * Adds each cash sale dated inside the inclusive range as a single or split-tender entry, and
     * adds its amounts into the header totals.
     */
    private fun getCashTransactionByDate(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        cashSaleTransactionList: List<CashSaleTransaction>
    ): TransactionListWithHeader {
        for (cashSaleTransaction in cashSaleTransactionList) {
            // Emails are loaded for every row before the date check, including rows that are then
            // skipped.
            cashSaleTransaction.customer?.loadEmails()
            val localDate = Date(cashSaleTransaction.date).time

            if (sDate <= localDate && localDate <= eDate) {
                val transaction: TransactionInfo
                // Unlike getTransactions, the choice here only looks at the number of transactions
                // on the receipt, not at the unpaid amount.
                if (cashSaleTransaction.receipt.allTransactions.size == 1) {
                    transaction = parseTransactionInfo(cashSaleTransaction)
                    transaction.saleType = TransactionType.CASH
                    transaction.saleAmount = Money(cashSaleTransaction.paidAmount)
                } else {
                    transaction = parseSplitTenderTransactionInfo(cashSaleTransaction)
                    transaction.saleType = TransactionType.SPLIT_TENDER
                    // Split-tender entries show the receipt total, for example 50.00 for a receipt
                    // paid with 30.00 cash and 20.00 by card.
                    transaction.saleAmount = Money(cashSaleTransaction.receipt.total)
                }

                // Totals are added for every in-range row, even when its entry is dropped as a
                // duplicate below. Receipt-level tax, tip and discount are therefore added once
                // for each tender row that the receipt has in range.
                transactionList.headerTotals?.let {
                    it.cashTotal = it.cashTotal?.add(cashSaleTransaction.paidAmount)
                    cashSaleTransaction.receipt.taxAmount?.let { taxAmount ->
                        it.taxTotal = it.taxTotal?.add(taxAmount)
                    }
                    cashSaleTransaction.receipt.tipAmount?.let { tipAmount ->
                        // sometimes the tip could be null, and this will result in a crash
                        it.tipTotal = it.tipTotal?.add(tipAmount)
                    }

                    cashSaleTransaction.receipt.receiptDiscountTotalAmount?.let { discountAmount ->
                        it.discountTotal = it.discountTotal?.add(discountAmount)
                    }

                    it.transactionCount += 1
                    // totalSales grows by the cash actually paid, matching cashTotal for cash
                    // rows.
                    it.totalSales = it.totalSales?.add(cashSaleTransaction.paidAmount)
                }

                // Keeps a single split-tender entry per receipt when entries built from its other
                // tenders compare equal.
                if (!transactionList.transactionInfoList.contains(transaction)) {
                    transactionList.transactionInfoList.add(transaction)
                }
            }
        }
        return transactionList
    }


    /**
     * Same flow as the cash helper for credit card sales, using authorizedAmount for the card
     * total and totalSales.
     */
    private fun getCreditTransactionsByDate(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        creditCardSaleTransactionList: List<CreditCardSaleTransaction>
    ): TransactionListWithHeader {
        for (creditCardTransaction in creditCardSaleTransactionList) {
            creditCardTransaction.customer?.loadEmails()
            val activeDate = Date(creditCardTransaction.date).time

            if (sDate <= activeDate && activeDate <= eDate) {
                // A card sale counts as split tender only when its receipt holds more than one
                // transaction and it has no linked pre-auth; a pre-auth-backed sale on a shared
                // receipt is still listed as CC_SALE.
                val transaction = if((creditCardTransaction.receipt.allTransactions.size != 1) && creditCardTransaction.preauthTransaction == null) {
                    parseSplitTenderTransactionInfo(creditCardTransaction).apply {
                        saleType = TransactionType.SPLIT_TENDER
                        saleAmount = Money(creditCardTransaction.receipt.total)
                    }
                } else {
                    parseTransactionInfo(creditCardTransaction).apply {
                        saleType = TransactionType.CC_SALE
                        saleAmount = Money(creditCardTransaction.authorizedAmount)
                    }
                }
                transactionList.headerTotals?.let {
                    it.creditCardTotal = it.creditCardTotal?.add(creditCardTransaction.authorizedAmount)
                    creditCardTransaction.receipt.taxAmount?.let { taxAmount ->
                        it.taxTotal = it.taxTotal?.add(taxAmount)
                    }

                    creditCardTransaction.receipt.tipAmount?.let { tipAmount ->
                     // sometimes the tip could be null, and this will result in a crash
                     it.tipTotal = it.tipTotal?.add(tipAmount)
                    }

                    creditCardTransaction.receipt.receiptDiscountTotalAmount?.let { discountAmount ->
                        it.discountTotal = it.discountTotal?.add(discountAmount)
                    }

                    it.transactionCount += 1
                    it.totalSales = it.totalSales?.add(creditCardTransaction.authorizedAmount)
                }
                // This check also drops a card-sale split-tender entry that equals one already
                // added by getCashTransactionByDate for the same receipt.
                if (!transactionList.transactionInfoList.contains(transaction)) {
                    transactionList.transactionInfoList.add(transaction)
                }
            }
        }
        return transactionList
    }

    private fun getCashRefundsTransactionByDate(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        cashRefundTransactionList: List<CashRefundTransaction>
    ): TransactionListWithHeader {
        // Cash and card refunds share getRefundTransaction, which finds each row's type with an
        // is-check.
        return getRefundTransaction(sDate, eDate, transactionList, cashRefundTransactionList)
    }

    private fun getCreditRefundsTransactionByDate(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        creditCardRefundTransactionList: List<CreditCardRefundTransaction>
    ): TransactionListWithHeader {
        return getRefundTransaction(
            sDate,
            eDate,
            transactionList,
            creditCardRefundTransactionList
        )
    }

    /**
     * Every element must be a non-null CashRefundTransaction or CreditCardRefundTransaction. Any
     * other element, including null, fails the cast in the else branch.
     */
    private fun getRefundTransaction(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        refundTransactionList: List<DbTransaction?>
    ): TransactionListWithHeader {
        for (transaction in refundTransactionList) {
            var refundAmount = BigDecimal.ZERO
            val type: TransactionType
            if (transaction is CashRefundTransaction) {
                // A null refund amount is counted as zero both in the entry and in refundTotal.
                refundAmount = transaction.refundAmount ?: BigDecimal.ZERO
                type = TransactionType.CASH_REFUND
            } else {
                refundAmount =
                    (transaction as CreditCardRefundTransaction).refundAmount ?: BigDecimal.ZERO
                type = TransactionType.CC_REFUND
            }

            transaction.customer?.loadEmails()

            val localDate: Long = Date(transaction.date).time
            if (sDate <= localDate && localDate <= eDate) {
                val transactionInfo = parseTransactionInfo(transaction)
                transactionInfo.saleType = type
                transactionInfo.saleAmount = Money(refundAmount)
                // The entry is added inside the totals block, so refunds are listed only when
                // headerTotals is set, which getTransactionListByDateRange always does. Refund
                // entries are not deduplicated.
                transactionList.headerTotals?.let {
                    it.refundTotal = it.refundTotal?.add(refundAmount)
                    // Refunds add into refundTotal and refundCount only, never into
                    // transactionCount or totalSales.
                    it.refundCount += 1
                    transactionList.transactionInfoList.add(transactionInfo)
                }
            }
        }
        return transactionList
    }

    private fun getVoidTransactionByDate(
        sDate: Long,
        eDate: Long,
        transactionList: TransactionListWithHeader,
        creditCardSaleVoidTransactionList: List<CreditCardSaleVoidTransaction>
    ): TransactionListWithHeader {

        for (creditCardSaleVoidTransaction in creditCardSaleVoidTransactionList) {
            creditCardSaleVoidTransaction.customer?.loadEmails()
            val localDate: Long = Date(creditCardSaleVoidTransaction.date).time

            if (sDate <= localDate && localDate <= eDate) {
                val transaction: TransactionInfo = parseTransactionInfo(creditCardSaleVoidTransaction)
                transaction.saleType = TransactionType.VOID
                // Void entries show the voided sale's totalAmount, whereas getTransactions shows
                // requested amount plus tip for the same void.
                transaction.saleAmount = Money(creditCardSaleVoidTransaction.creditCardSale.totalAmount)

                transactionList.headerTotals?.let {
                    // A void adds the receipt discount again into discountTotal, on top of
                    // whatever the original sale added if it is also in range.
                    it.voidTotal = it.voidTotal?.add(creditCardSaleVoidTransaction.creditCardSale.totalAmount)
                    creditCardSaleVoidTransaction.receipt.receiptDiscountTotalAmount?.let { discountAmount ->
                        it.discountTotal = it.discountTotal?.add(discountAmount)
                    }

                    it.voidCount += 1
                    // As with refunds, void entries are added only inside the totals block and are
                    // never deduplicated.
                    transactionList.transactionInfoList.add(transaction)
                }
            }
        }
        return transactionList
    }
    /**
     * Parse a Database [DbTransaction] and return a [TransactionInfo]
     *
     * @param transactionT The [DbTransaction] object to parse.
     * @return An appropriate [TransactionInfo] for the given [DbTransaction].
     */
    private  fun parseTransactionInfo(
        transactionT: DbTransaction
    ): TransactionInfo {
        // Builds a plain entry keyed by the row's pk. receiptId is 0 when the row has no receipt.
        val transaction = TransactionInfo()
        transaction.saleDate = Date(transactionT.date)
        transaction.nabPk = transactionT.pk
        transaction.receiptId = transactionT.receipt?.pk ?: 0
        val customer = transactionT.customer
        var customerName = ""
        if (customer != null) {
            // Both names present give "Ann Lee", only a first name gives "Ann", only a last name
            // gives "Lee", and neither gives an empty string. The last name is trimmed only when
            // both are present.
            customerName = if (customer.firstName.isNotEmpty() && customer.lastName.isNotEmpty()) {
                customer.firstName + " " + customer.lastName.trim()
            } else {
                if(customer.firstName.isNotEmpty()) {
                    customer.firstName
                } else if(customer.lastName.isNotEmpty()) {
                    customer.lastName
                } else {
                    ""
                }
            }
        }
        transaction.customerName = customerName
        return transaction
    }

    /**
     * Parse a Database [DbTransaction] and return a [TransactionInfo]. This method looks
     * at the transactionT parameter and sets the status to true or false based on whether the
     * total amount has been paid or an amount is outstanding still.
     *
     * @param transactionT the [DbTransaction] to create a [TransactionInfo]
     * @return A populated [TransactionInfo]
     */
    private fun parseSplitTenderTransactionInfo(
        transactionT: DbTransaction
    ): TransactionInfo {
        val transaction = TransactionInfo()
        transaction.saleDate = Date(transactionT.date)
        // Every split-tender entry gets the same nabPk of -1, so it cannot be traced back to one
        // tender row; receiptId identifies the receipt instead.
        transaction.nabPk = -1 // Special case for split tender transactions
        transaction.receiptId = transactionT.receipt?.pk ?: 0
        val customer = transactionT.customer
        var customerName = ""
        if (customer != null) {
            // The name is always joined with a space, so a customer with only a last name gives "
            // Lee" here, unlike parseTransactionInfo.
            customerName = customer.firstName + " " + customer.lastName.trim()
        }
        transaction.customerName = customerName
        // compareTo returning less than 1 means the unpaid amount with tip is zero or negative:
        // 0.00 or -1.00 mark the entry complete, while 0.01 does not. The receipt must not be null
        // here.
        transaction.isComplete =
            transactionT.receipt.unpaidAmountWithTip.compareTo(BigDecimal.ZERO) < 1
        return transaction
    }

    /**
     * Sets the entry's amount to the sum of all tenders on the row's receipt, including card tips,
     * and marks it as SPLIT_TENDER.
     */
    private fun parseSplitTenderTransaction(transactionT: DbTransaction, transaction: TransactionInfo) {
        transaction.saleType = TransactionType.SPLIT_TENDER
        val transactions = transactionT.receipt.allTransactions
        var totalTransactionAmount = BigDecimal.ZERO

        for (transaction1 in transactions) {
            val paidAmount = when (transaction1) {
                is CashSaleTransaction -> {
                    transaction1.paidAmount
                }
                is CreditCardSaleTransaction -> {
                    // Which card amount is used depends on the type of the row that started the
                    // parse: authorizedAmount when it is cash, requestedAmount when it is a card
                    // sale. For example, 30.00 cash plus a card with 20.00 authorized and 2.00 tip
                    // gives 52.00 when parsed from the cash row.
                    val paidAmount = if (transactionT is CashSaleTransaction) {
                        transaction1.authorizedAmount
                    } else if(transactionT is CreditCardSaleTransaction) {
                        transaction1.requestedAmount
                    } else {
                        BigDecimal.ZERO
                    }
                    paidAmount.add(transaction1.tipAmount ?: BigDecimal.ZERO)
                }
                else -> {
                    BigDecimal.ZERO
                }

            }

            totalTransactionAmount = totalTransactionAmount.add(paidAmount)
        }

        transaction.saleAmount = Money(totalTransactionAmount)
    }

    /**
     * Update a [DbTransaction] with all the values in the provided [ReceiptTransaction].
     * This comprises of setting the customer, note, and phoneNumber.
     *
     * @param transactionT The [DbTransaction] to update
     * @param transaction The [ReceiptTransaction] whose values will be set to [transactionT].
     */
    private fun updateTransactionInfo(
        transactionT: DbTransaction,
        transaction: ReceiptTransaction
    ) {
        // Only these three fields are copied; the row is not stored here, so callers must persist
        // it afterwards, as updateTransaction does.
        transactionT.customer = transaction.customer
        transactionT.note = transaction.comment
        transactionT.phoneNumber = transaction.phoneNumber
    }

    companion object {

        /**
         * Log tag used by the NABLog calls in this class.
         */
        private val TAG = TransactionTestDriveHelper::class.java.simpleName
    }
}
