/*
 * Splits closed-batch transactions into pages of at most 75 records and prints each page as a
 * bitmap on the default printer when it is built in. The splitBatchReport variants sort
 * transactions by sale date, number them, group them into credit, EBT and gift card sections of a
 * BatchPrintModel, store the page on which each section ends, and slice the merged list into
 * pages. The print entry points split first, then hand each page with its index and the page count
 * to printBatchReport, which renders it through PrinterFunctions on the given dispatcher; after a
 * failed page no further pages print. The single-batch path reuses the batchPrintModel field, so
 * its contents always belong to the latest split, while the multi-batch path builds fresh models
 * per call and gathers every batch into finalBatchPrintModel.
 */
package com.jalrorex.utils

import com.jalrorex.api.ClosedBatch
import com.jalrorex.api.TransactionInfo
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.DetailsReport
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.interfaces.IPrinterApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Holds the PrinterFunctions that renders every report bitmap; this class only pages, dispatches
 * and collects results.
 */
class BatchPrintingUtil(
    private val printerFunctions: PrinterFunctions
) {

    /**
     * Filled by the one-argument splitBatchReport and passed to the layout for each page of
     * printClosedBatchReport; every such split call overwrites it.
     */
    private val batchPrintModel = BatchPrintModel()

    /**
     * Prints one closed batch page by page and returns true only if every page printed; an empty
     * transaction list yields no pages and returns true.
     */
    suspend fun printClosedBatchReport(
        transactions: List<TransactionInfo>,
        iPrinterApi: IPrinterApi,
        dispatchers: CoroutineDispatchers,
        isTms: Boolean
    ): Boolean {
        batchPrintModel.clear()
        var result = true
        // Splitting must come before the loop because it fills batchPrintModel, which is then
        // passed to the layout call for each page.
        val printRecordsBatches = splitBatchReport(transactions)
        NABLog.d(LOG_TAG, "We have ${printRecordsBatches.size} batches to print")

        for ((batchNum, batch) in printRecordsBatches.withIndex()) {
            // Once a page fails, the remaining pages are skipped, but the failure message below is
            // still logged once for each of them, and false is returned.
            if (result) {
                NABLog.d(LOG_TAG, "Printing ${batchNum + 1} with ${batch.size} transactions")
                // batchNum is the zero-based page index and the list size is the page count, e.g.
                // 160 transactions give pages 0, 1 and 2 of 3.
                result = printBatchReport(batch, batchNum, printRecordsBatches.size, iPrinterApi, isTms, dispatchers.io, batchPrintModel)
            }
            if (!result) {
                NABLog.d("(BatchPrint) Printing failed")
            }
        }

        return result
    }
    /**
     * Prints several closed batches in turn, each paged on its own, while collecting all their
     * records in finalBatchPrintModel; returns true only if every attempted page printed.
     */
    suspend fun printAllClosedBatchReport(
        batches: List<ClosedBatch>,
        iPrinterApi: IPrinterApi,
        dispatchers: CoroutineDispatchers,
        isTms: Boolean
    ): Boolean {
        var result = true
        // Never cleared during this call; each split appends its batch's records, so by the last
        // batch it holds the records of every closed batch. Numbering restarts at 1 for each
        // batch, so numbers repeat across batches.
        val finalBatchPrintModel = BatchPrintModel()

        // One print model per closed batch
        val printRecordsBatchesTotal = ArrayList<BatchPrintModel>(batches.size)
        repeat(batches.size) {
            printRecordsBatchesTotal.add(BatchPrintModel())
        }

        // Yields -1 when no closed batch has any TransactionInfo, and then no page is marked as
        // last. Batches with 10, 0 and 0 transactions give index 0.
        val lastBatchWithTransactions = batches.indexOfLast {
            it.transactions?.filterIsInstance<TransactionInfo>()?.isNotEmpty() == true
        }
        for ((batchNum, batch) in batches.withIndex()) {
            // A null transactions list aborts the whole run with false, even if earlier batches
            // already printed; elements that are not TransactionInfo are dropped by the filter.
            val printRecordsPages = splitBatchReport(
                batch.transactions?.filterIsInstance<TransactionInfo>() ?: return false,
                printRecordsBatchesTotal[batchNum],
                finalBatchPrintModel
            )
            // Only the final page of the final closed batch that has transactions gets isLastPage,
            // which is where the combined totals from finalBatchPrintModel are expected to print.
            val isLastBatch = batchNum == lastBatchWithTransactions
            NABLog.d(LOG_TAG, "We have ${printRecordsPages.size} batches to print for closed Batch $batchNum, of ${batches.size} closed batches")

            // A batch with no transactions produces no pages, so nothing prints for it, although
            // its split still refilters finalBatchPrintModel.
            for ((pageNum, batchRecords) in printRecordsPages.withIndex()) {
                // If the last batch with transactions splits into 3 pages, only its pageNum 2 gets
                // true.
                val isLastPage = isLastBatch && pageNum == printRecordsPages.size - 1
                if (result) {
                    NABLog.d(LOG_TAG, "Printing ${pageNum + 1} with ${batchRecords.size} transactions")
                    // pageNum and the page count are per closed batch, so page numbering starts
                    // over for each batch.
                    result = printBatchReport(
                        batchRecords,
                        pageNum,
                        printRecordsPages.size,
                        iPrinterApi,
                        isTms,
                        dispatchers.io,
                        printRecordsBatchesTotal[batchNum],
                        finalBatchPrintModel,
                        isLastPage
                    )
                }
                if (!result) {
                    NABLog.d("(BatchPrint) Printing failed")
                }
            }
        }

        return result
    }

    /**
     * Renders one page on the given dispatcher and prints one copy; returns false for an empty
     * page, no default printer, a printer that is not built in, a null bitmap, or any Exception
     * thrown while rendering or printing. Used by printClosedBatchReport.
     */
    suspend fun printBatchReport(
        transactions: Array<BatchRecord>,
        batchNumber: Int,
        totalBatchNumber: Int,
        iPrinterApi: IPrinterApi,
        isTms: Boolean,
        dispatcher: CoroutineDispatcher,
        batchPrintModel: BatchPrintModel
    ): Boolean {
        return withContext(dispatcher) {
            var result = false
            if (transactions.isNotEmpty()) {
                NABLog.d(LOG_TAG, "We have ${transactions.size} transactions to print")
                try {
                    // takeIf turns a printer that is not built in into null, so the chain ends
                    // without printing and result stays false.
                    iPrinterApi.defaultPrinter?.let { printer ->
                        printer
                            .takeIf { it.isBuiltInPrinter }
                            ?.let {
                                val bitmap = printerFunctions.getBitmapFromClosedBatchesLayout(
                                    it,
                                    transactions,
                                    batchNumber,
                                    totalBatchNumber,
                                    isTms,
                                    batchPrintModel
                                )
                                if (bitmap != null)
                                    // The print result becomes the method's result; copies is
                                    // fixed at 1 here, unlike the no-transaction report.
                                    result = printer.print(PrintRequest(bitmap, 1))
                            }
                    }
                } catch (e: Exception) {
                    NABLog.e("(Alarm)", "Printing batch report failed", e)
                }
            }
            result
        }
    }


    /**
     * Same flow as the other printBatchReport, but it also passes the running all-batches model
     * and the last-page flag to the layout; used by printAllClosedBatchReport.
     */
    suspend fun printBatchReport(
        transactions: Array<BatchRecord>,
        batchNumber: Int,
        totalBatchNumber: Int,
        iPrinterApi: IPrinterApi,
        isTms: Boolean,
        dispatcher: CoroutineDispatcher,
        batchPrintModel: BatchPrintModel,
        finalBatchPrintModel: BatchPrintModel,
        isLastPage: Boolean
    ): Boolean {
        return withContext(dispatcher) {
            var result = false
            if (transactions.isNotEmpty()) {
                NABLog.d(LOG_TAG, "We have ${transactions.size} transactions to print")
                try {
                    iPrinterApi.defaultPrinter?.let { printer ->
                        printer
                            .takeIf { it.isBuiltInPrinter }
                            ?.let {
                                val bitmap = printerFunctions.getBitmapFromClosedBatchesLayout(
                                    it,
                                    transactions,
                                    batchNumber,
                                    totalBatchNumber,
                                    isTms,
                                    batchPrintModel,
                                    finalBatchPrintModel,
                                    isLastPage
                                )
                                if (bitmap != null)
                                    result = printer.print(PrintRequest(bitmap, 1))
                            }
                    }
                } catch (e: Exception) {
                    NABLog.e("(Alarm)", "Printing batch report failed", e)
                }
            }
            result
        }
    }

    /**
     * Prints the report for a batch without transactions in iPrinterApi.numberCopies copies,
     * returning false for no default printer, a printer that is not built in, a null bitmap or an
     * exception.
     */
    suspend fun printBatchReportNoTransactions(
        iPrinterApi: IPrinterApi,
        dispatcher: CoroutineDispatcher
    ): Boolean {

        return withContext(dispatcher) {
            var result = false
            try {
                iPrinterApi.defaultPrinter?.let { printer ->
                    printer
                        .takeIf { it.isBuiltInPrinter }
                        ?.let {
                            val bitmap = printerFunctions.getBitmapFromClosedBatchesNoTransactionsLayout(it)
                            if (bitmap != null)
                                result = printer.print(PrintRequest(bitmap, copies = iPrinterApi.numberCopies))
                        }
                }
            } catch (e: Exception) {
                NABLog.e("(Alarm)", "Printing no transaction batch report failed", e)
            }
            result
        }
    }

    /**
     * Switches to the IO dispatcher and returns whatever PrinterFunctions.printSalesDetailReport
     * returns.
     */
    suspend fun printSalesDetailReport(
        pieChartInfo: DetailsReport,
        iPrinterApi: IPrinterApi,
        isTms: Boolean,
        dispatchers: CoroutineDispatchers
    ): Boolean {
        return withContext(dispatchers.io) {
            // Null when there is no default printer or it is not built in; the null is passed on
            // rather than returning early, so printSalesDetailReport decides what to do with it.
            val printer = iPrinterApi.defaultPrinter
                ?.takeIf { it.isBuiltInPrinter }
            printerFunctions.printSalesDetailReport(printer, isTms, pieChartInfo)
        }
    }

    /**
     * Builds pages for one batch in the batchPrintModel field: records are numbered from 1 in
     * sale-date order, grouped as credit, then EBT, then gift card, and cut into pages of
     * MAX_BATCH_PER_PAGE.
     */
    fun splitBatchReport(
        lastClosedBatchesInfo: List<TransactionInfo>
    ): MutableList<Array<BatchRecord>> {

        val printRecordsBatches = mutableListOf<Array<BatchRecord>>()
        batchPrintModel.clear()
        // sortedBy is stable, so transactions with equal saleDate keep their input order; each
        // record's number is its position after sorting plus one.
        lastClosedBatchesInfo.sortedBy { it.saleDate }.forEachIndexed { index, txInfo ->
            batchPrintModel.allRecords.add(BatchRecord(index + 1, txInfo))
        }
        // Each category list keeps the sale-date order of allRecords.
        batchPrintModel.creditCard.batchRecords = batchPrintModel.allRecords.filter { it.isCreditCard() }
        batchPrintModel.giftCard.batchRecords = batchPrintModel.allRecords.filter { it.isGiftCard() }
        batchPrintModel.ebt.batchRecords = batchPrintModel.allRecords.filter { it.isEbtCard() }
        val totalCC = batchPrintModel.creditCard.batchRecords.size
        val totalGC = batchPrintModel.giftCard.batchRecords.size
        val totalEbt = batchPrintModel.ebt.batchRecords.size
        // Ceiling division giving the page on which the credit section ends. With 100 credit
        // records, 100 / 75 is 1 with remainder 25, so totalPage becomes 2.
        batchPrintModel.creditCard.totalPage = totalCC / MAX_BATCH_PER_PAGE
        if (totalCC % MAX_BATCH_PER_PAGE != 0) {
            batchPrintModel.creditCard.totalPage++
        }
        if (batchPrintModel.ebt.batchRecords.isNotEmpty()) {
            // EBT follows credit in the merged list, so its end page counts both. Adding 20 EBT
            // records, 120 / 75 is 1 with remainder 45, giving 2. Without EBT records this value
            // is not set here.
            batchPrintModel.ebt.totalPage = (totalCC + totalEbt) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.ebt.totalPage++
            }
        }
        if (batchPrintModel.giftCard.batchRecords.isNotEmpty()) {
            // Gift cards come last, so their end page counts all three sections. Adding 40 gift
            // records, 160 / 75 is 2 with remainder 10, giving 3.
            batchPrintModel.giftCard.totalPage = (totalCC + totalEbt + totalGC) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt + totalGC) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.giftCard.totalPage++
            }
        }
        NABLog.d("(BatchPrint) cc  $totalCC with total on page ${batchPrintModel.creditCard.totalPage}")
        NABLog.d("(BatchPrint) gc  $totalGC with total on page ${batchPrintModel.giftCard.totalPage}")
        NABLog.d("(BatchPrint) ebt $totalEbt with total on page ${batchPrintModel.ebt.totalPage}")

        // The order of these additions sets the section order on paper and must match the
        // cumulative totals computed above.
        val mergedList = mutableListOf<BatchRecord>()
        mergedList.addAll(batchPrintModel.creditCard.batchRecords)
        mergedList.addAll(batchPrintModel.ebt.batchRecords)
        mergedList.addAll(batchPrintModel.giftCard.batchRecords)

        // Full pages first, then the remainder as a last page
        val limit = lastClosedBatchesInfo.size / MAX_BATCH_PER_PAGE
        // Page bounds come from the input size rather than mergedList, so the slicing assumes
        // every transaction falls into exactly one of the three categories; if mergedList were
        // shorter, subList would throw IndexOutOfBoundsException.
        val rest = lastClosedBatchesInfo.size % MAX_BATCH_PER_PAGE
        var leftBorder = 0
        var rightBorder = MAX_BATCH_PER_PAGE
        var currentBatchNum = 0

        // With 160 records, limit is 2 and rest is 10, giving slices 0 until 75 and 75 until 150
        // here, and 150 until 160 below.
        while (currentBatchNum < limit) {
            // toTypedArray copies the subList view into a standalone array for the page.
            val batchRecords = mergedList.subList(leftBorder, rightBorder).toTypedArray()

            printRecordsBatches.add(batchRecords)

            currentBatchNum++
            leftBorder = rightBorder
            rightBorder += MAX_BATCH_PER_PAGE
        }
        // The last rest records form the final page; with exactly 75 or 150 records rest is 0 and
        // no partial page is added, and an empty input yields an empty list.
        if (rest != 0) {
            if (mergedList.size == 1) {
                printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
                return printRecordsBatches
            }

            printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
        }
        return printRecordsBatches
    }

    /**
     * Same paging as the one-argument version, but it writes into the caller's model, so each
     * closed batch can keep its own model.
     */
    fun splitBatchReport(
        lastClosedBatchesInfo: List<TransactionInfo>,
        batchPrintModel: BatchPrintModel
    ): MutableList<Array<BatchRecord>> {

        val printRecordsBatches = mutableListOf<Array<BatchRecord>>()
        batchPrintModel.clear()
        lastClosedBatchesInfo.sortedBy { it.saleDate }.forEachIndexed { index, txInfo ->
            batchPrintModel.allRecords.add(BatchRecord(index + 1, txInfo))
        }
        batchPrintModel.creditCard.batchRecords = batchPrintModel.allRecords.filter { it.isCreditCard() }
        batchPrintModel.giftCard.batchRecords = batchPrintModel.allRecords.filter { it.isGiftCard() }
        batchPrintModel.ebt.batchRecords = batchPrintModel.allRecords.filter { it.isEbtCard() }
        val totalCC = batchPrintModel.creditCard.batchRecords.size
        val totalGC = batchPrintModel.giftCard.batchRecords.size
        val totalEbt = batchPrintModel.ebt.batchRecords.size
        batchPrintModel.creditCard.totalPage = totalCC / MAX_BATCH_PER_PAGE
        if (totalCC % MAX_BATCH_PER_PAGE != 0) {
            batchPrintModel.creditCard.totalPage++
        }
        if (batchPrintModel.ebt.batchRecords.isNotEmpty()) {
            batchPrintModel.ebt.totalPage = (totalCC + totalEbt) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.ebt.totalPage++
            }
        }
        if (batchPrintModel.giftCard.batchRecords.isNotEmpty()) {
            batchPrintModel.giftCard.totalPage = (totalCC + totalEbt + totalGC) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt + totalGC) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.giftCard.totalPage++
            }
        }
        NABLog.d("(BatchPrint) cc  $totalCC with total on page ${batchPrintModel.creditCard.totalPage}")
        NABLog.d("(BatchPrint) gc  $totalGC with total on page ${batchPrintModel.giftCard.totalPage}")
        NABLog.d("(BatchPrint) ebt $totalEbt with total on page ${batchPrintModel.ebt.totalPage}")

        val mergedList = mutableListOf<BatchRecord>()
        mergedList.addAll(batchPrintModel.creditCard.batchRecords)
        mergedList.addAll(batchPrintModel.ebt.batchRecords)
        mergedList.addAll(batchPrintModel.giftCard.batchRecords)

        val limit = lastClosedBatchesInfo.size / MAX_BATCH_PER_PAGE
        val rest = lastClosedBatchesInfo.size % MAX_BATCH_PER_PAGE
        var leftBorder = 0
        var rightBorder = MAX_BATCH_PER_PAGE
        var currentBatchNum = 0

        while (currentBatchNum < limit) {
            val batchRecords = mergedList.subList(leftBorder, rightBorder).toTypedArray()

            printRecordsBatches.add(batchRecords)

            currentBatchNum++
            leftBorder = rightBorder
            rightBorder += MAX_BATCH_PER_PAGE
        }
        if (rest != 0) {
            if (mergedList.size == 1) {
                printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
                return printRecordsBatches
            }

            printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
        }
        return printRecordsBatches
    }

    /**
     * Used by printAllClosedBatchReport: fills the per-batch model as above and also appends the
     * same transactions to finalBatchPrintModel, which is not cleared here.
     */
    fun splitBatchReport(
        lastClosedBatchesInfo: List<TransactionInfo>,
        batchPrintModel: BatchPrintModel,
        finalBatchPrintModel: BatchPrintModel,
    ): MutableList<Array<BatchRecord>> {

        val printRecordsBatches = mutableListOf<Array<BatchRecord>>()
        batchPrintModel.clear()
        lastClosedBatchesInfo.sortedBy { it.saleDate }.forEachIndexed { index, txInfo ->
            batchPrintModel.allRecords.add(BatchRecord(index + 1, txInfo))
            // A separate BatchRecord is created for the final model, carrying the same per-batch
            // number.
            finalBatchPrintModel.allRecords.add(BatchRecord(index + 1, txInfo))
        }
        batchPrintModel.creditCard.batchRecords = batchPrintModel.allRecords.filter { it.isCreditCard() }
        batchPrintModel.giftCard.batchRecords = batchPrintModel.allRecords.filter { it.isGiftCard() }
        batchPrintModel.ebt.batchRecords = batchPrintModel.allRecords.filter { it.isEbtCard() }
        // Refiltered from the whole accumulated list on each call, so after the last batch these
        // lists cover all batches; page totals are computed for the per-batch model only.
        finalBatchPrintModel.creditCard.batchRecords = finalBatchPrintModel.allRecords.filter { it.isCreditCard() }
        finalBatchPrintModel.giftCard.batchRecords = finalBatchPrintModel.allRecords.filter { it.isGiftCard() }
        finalBatchPrintModel.ebt.batchRecords = finalBatchPrintModel.allRecords.filter { it.isEbtCard() }
        val totalCC = batchPrintModel.creditCard.batchRecords.size
        val totalGC = batchPrintModel.giftCard.batchRecords.size
        val totalEbt = batchPrintModel.ebt.batchRecords.size
        batchPrintModel.creditCard.totalPage = totalCC / MAX_BATCH_PER_PAGE
        if (totalCC % MAX_BATCH_PER_PAGE != 0) {
            batchPrintModel.creditCard.totalPage++
        }
        if (batchPrintModel.ebt.batchRecords.isNotEmpty()) {
            batchPrintModel.ebt.totalPage = (totalCC + totalEbt) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.ebt.totalPage++
            }
        }
        if (batchPrintModel.giftCard.batchRecords.isNotEmpty()) {
            batchPrintModel.giftCard.totalPage = (totalCC + totalEbt + totalGC) / MAX_BATCH_PER_PAGE
            if ((totalCC + totalEbt + totalGC) % MAX_BATCH_PER_PAGE != 0) {
                batchPrintModel.giftCard.totalPage++
            }
        }
        NABLog.d("(BatchPrint) cc  $totalCC with total on page ${batchPrintModel.creditCard.totalPage}")
        NABLog.d("(BatchPrint) gc  $totalGC with total on page ${batchPrintModel.giftCard.totalPage}")
        NABLog.d("(BatchPrint) ebt $totalEbt with total on page ${batchPrintModel.ebt.totalPage}")

        val mergedList = mutableListOf<BatchRecord>()
        mergedList.addAll(batchPrintModel.creditCard.batchRecords)
        mergedList.addAll(batchPrintModel.ebt.batchRecords)
        mergedList.addAll(batchPrintModel.giftCard.batchRecords)

        // Paging uses only this batch's records, so the accumulated final model never changes the
        // page count.
        val limit = lastClosedBatchesInfo.size / MAX_BATCH_PER_PAGE
        val rest = lastClosedBatchesInfo.size % MAX_BATCH_PER_PAGE
        var leftBorder = 0
        var rightBorder = MAX_BATCH_PER_PAGE
        var currentBatchNum = 0

        while (currentBatchNum < limit) {
            val batchRecords = mergedList.subList(leftBorder, rightBorder).toTypedArray()

            printRecordsBatches.add(batchRecords)

            currentBatchNum++
            leftBorder = rightBorder
            rightBorder += MAX_BATCH_PER_PAGE
        }
        if (rest != 0) {
            if (mergedList.size == 1) {
                printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
                return printRecordsBatches
            }

            printRecordsBatches.add(mergedList.subList(mergedList.size - rest, mergedList.size).toTypedArray())
        }
        return printRecordsBatches
    }

    private companion object {
        const val LOG_TAG = "(BatchPrint)"
        /**
         * Maximum records on one printed page, used both for slicing pages and for the section end
         * pages.
         */
        const val MAX_BATCH_PER_PAGE = 75
    }

}
