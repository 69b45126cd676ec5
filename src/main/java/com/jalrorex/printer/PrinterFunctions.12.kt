package com.jalrorex.printer

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.entityparams.PrintReceiptParams
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import java.text.SimpleDateFormat
import org.koin.core.component.KoinComponent

// Receipt and batch report rendering: the display checks and the bitmap builders.
// The members below are declared with the rest of the class and are used here.
//
// private fun inflateDiscountRow(discount: ReceiptDiscount, inflater: LayoutInflater): LinearLayout
// private fun createItemRow(item: ReceiptItem, inflater: LayoutInflater, transaction: ReceiptTransaction?, receipt: Receipt, hasTab: Boolean, showAllDetails: Boolean): LinearLayout
// private fun bindEbtBalances(view: View, available: Money, cash: Money, food: Money)
// private fun setSummaryInfo(transaction: ReceiptTransaction?, receipt: Receipt, isSplit: Boolean, layout: LinearLayout, isFromReceiptOptions: Boolean, tab: TicketTab?)
// private fun createReceiptLayout(params: PrintReceiptParams): LinearLayout
// private fun bindBatchCloseFooter(binding: ReceiptBatchCloseFooterBinding, model: BatchPrintModel)
// private fun setUpReceiptFooter(view: View, transaction: ReceiptTransaction?, printer: Printer, info: ReceiptOptionInfo)
// private fun getContext(): Context
// private fun getInflater(): LayoutInflater
// private fun bindLoyaltyStatus(view: View, transaction: ReceiptTransaction?, receipt: Receipt?)
// private fun createSampleReceipt(): Receipt
// private fun isPreAuthCardSale(transaction: ReceiptTransaction): Boolean
// private fun inflateBatchPage(records: Array<BatchRecord>, index: Int, count: Int, showHeader: Boolean, model: BatchPrintModel): ReceiptBatchCloseBinding
// fun getDateTimeFromReceipt(receipt: Receipt?): String
// fun getDateTimeFromTransaction(transaction: ReceiptTransaction, receipt: Receipt?): String
// fun isTipOnPaperTransaction(transaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean
// fun setUpReceiptHeader(receiptLayout: LinearLayout, tab: TicketTab?, soldBy: String?, soldByOverrideName: String?)
class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val emvTlvParser: EmvTLVParser,
    private val clientProvidedInfoLazy: Lazy<Any>,
) : KoinComponent {

    /**
     * Merchant and terminal IDs are shown only when present and the card is not Visa.
     */
    fun shouldDisplayMerchantId(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean {
        return creditCardTransaction.merchantId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa()
    }

    fun shouldDisplayTerminalId(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean {
        return creditCardTransaction.terminalId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa()
    }

    /**
     * Tip and signature lines on paper need the setting on and a non-null option info; they then
     * print when reached from receipt options or transaction details, or whenever auto-print is
     * on.
     */
    fun shouldDisplayTipsAndSignOnPaper(receiptOptionInfo: ReceiptOptionInfo?): Boolean {
        return settingsApi.signAndTipOnPaperEnabled
                && receiptOptionInfo != null
                && (receiptOptionInfo.isFromReceiptOptions || receiptOptionInfo.isFromTransDetails || settingsApi.receiptAutoPrintEnabled)
    }

    /**
     * A receipt that has pre-auth transactions shows the tip UI only when this transaction is a
     * pre-auth card sale; custom pre-auths never show it.
     */
    fun shouldDisplayTipsUI(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase, receipt: Receipt): Boolean {
        return isTipOnPaperTransaction(creditCardTransaction)
                && !receipt.isCustomPreAuth()
                && (receipt.preAuthTransaction.isEmpty() || isPreAuthCardSale(creditCardTransaction))
    }

    fun shouldDisplayMerchantId(achTransaction: AchTransaction): Boolean {
        return achTransaction.merchantId.isNotNullAndNotEmpty()
    }

    fun getReceiptAsBitmap(
        printer: Printer,
        transaction: ReceiptTransaction?,
        receipt: Receipt?,
        receiptOptionInfo: ReceiptOptionInfo,
        tab: TicketTab?,
        showEmvFields: Boolean
    ): Bitmap? {
        NABLog.d(TAG, "getReceiptAsBitmap $printer")

        val inflater = getInflater()

        var tempReceipt = receipt ?: transaction?.receipt
        var tempTransaction = transaction
        // With no transaction and no tab in test-drive mode, a generated sample receipt replaces
        // whatever receipt was passed, and its transaction with id 0 is printed.
        if (transaction == null && tab == null && generalApi.isTestDrive()) {
            NABLog.d(TAG, "Fetching test drive receipt")
            tempReceipt = createSampleReceipt()
            tempTransaction = tempReceipt.getTransactionById(0)
        }

        // Only when no receipt was passed in: an ACH sale is printed as its void if one exists,
        // else as its first refund, and the receipt is taken from that transaction. A void takes
        // precedence over refunds.
        if (receipt == null && transaction is AchTransaction) {
            if (transaction.voidTransaction != null) {
                tempTransaction = transaction.voidTransaction
                tempReceipt = tempTransaction?.receipt
            } else if (transaction.refundTransactions.isNotEmpty()) {
                tempTransaction = transaction.refundTransactions[0]
                tempReceipt = tempTransaction.receipt
            }
        }

        // Frozen copies of the chosen receipt and transaction, so the rest of the method reads
        // stable values instead of the reassigned vars.
        val transactionReceipt = tempReceipt
        val receiptTransaction = tempTransaction

        val receiptLayout = getInflater().inflate(printer.receiptLayout, null) as LinearLayout

        val testDriveTextView = receiptLayout.findViewById<View>(R.id.testDriveBannerHeader)
        testDriveTextView.visibility = if (generalApi.isTestDrive()) View.VISIBLE else View.GONE
        val testDriveTextViewFooter = receiptLayout.findViewById<View>(R.id.testDriveBannerFooter)
        testDriveTextViewFooter.visibility = if (generalApi.isTestDrive()) View.VISIBLE else View.GONE

        val soldBy = transactionReceipt?.soldBy
        val soldByOverrideName = transactionReceipt?.soldByOverrideName

        NABLog.d(TAG, "PrintSoldByOverride - Sold by override name: $soldByOverrideName")

        setUpReceiptHeader(receiptLayout, tab, soldBy, soldByOverrideName)

        // The transaction date takes precedence; the receipt date is used only when the
        // transaction or its date is null, and a blank result hides the timestamp row instead of
        // printing an empty line.
        if (tempTransaction?.date != null) {
            val dateText = getDateTimeFromTransaction(tempTransaction, tempReceipt)
            receiptLayout.findViewById<TextView>(R.id.timestamp).text = dateText
        } else {
            val dateText = getDateTimeFromReceipt(tempReceipt)
            if (dateText.isBlank()) {
                receiptLayout.findViewById<TextView>(R.id.timestamp).visibility = View.GONE
            } else {
                receiptLayout.findViewById<TextView>(R.id.timestamp).text = dateText
            }
        }

        // Only credit card transactions can carry EBT data; any other type, or null, leaves the
        // EBT row at its layout default.
        val creditCardTransaction = receiptTransaction as? ReceiptCreditCardTransaction
        if (creditCardTransaction?.isEBTFlagOrNetworkOrSaleType() == true) {
            NABLog.d(TAG, "Printing EBT fields")
            val receiptEbtRowLayout = receiptLayout.findViewById<View>(R.id.receiptEbtRowLayout)
            receiptEbtRowLayout.visibility = View.VISIBLE
            val ebtItemValue = receiptEbtRowLayout.findViewById<TextView>(R.id.ebtItemValue)
            val ebtTotalValue = receiptEbtRowLayout.findViewById<TextView>(R.id.ebtTotalValue)

            transactionReceipt?.subtotal?.let { ebtItemValue.text = it.toDollarString() }
            transactionReceipt?.receiptTotal?.let { ebtTotalValue.text = it.toDollarString() }

            val eBTAvailableBalance = (receiptTransaction as ReceiptCreditCardTransaction).eBTAvailableBalance
            val eBTCashBalance = (receiptTransaction as ReceiptCreditCardTransaction).eBTCashBalance
            val eBTFoodBalance = (receiptTransaction as ReceiptCreditCardTransaction).ebtFoodBalance

            bindEbtBalances(receiptEbtRowLayout, eBTAvailableBalance, eBTCashBalance, eBTFoodBalance)
        }

        if (transactionReceipt != null) {
            run {
                val itemsLL = receiptLayout.findViewById<LinearLayout>(R.id.itemsContainer)
                val itemsList = transactionReceipt.receiptItems

                NABLog.d(TAG, "Printing sold items information. Number of items: ${itemsList.size}")

                // A custom pre-auth prints only its first item, and nothing when that item is null
                // or the list is empty; every other receipt prints all items in list order.
                if (transactionReceipt.isCustomPreAuth()) {
                    if (itemsList.isNotEmpty() && itemsList[0] != null) {
                        val item = itemsList[0]
                        val itemLayout = createItemRow(item, inflater, receiptTransaction, transactionReceipt, tab != null, showEmvFields)
                        itemsLL.addView(itemLayout)
                    }
                } else {
                    for (item in itemsList) {
                        val itemLayout = createItemRow(item, inflater, receiptTransaction, transactionReceipt, tab != null, showEmvFields)
                        itemsLL.addView(itemLayout)
                    }
                }
            }

            run {
                val discountsLL = receiptLayout.findViewById<LinearLayout>(R.id.discountsContainer)
                val discountsList = transactionReceipt.receiptLevelDiscounts

                NABLog.d(TAG, "Printing discounts information. Number of Discounts: ${discountsList.size}")

                for (discountItem in discountsList) {
                    val discountLayout = inflateDiscountRow(discountItem, inflater)
                    discountsLL.addView(discountLayout)
                }
            }

            run {
                // A null invoice number is treated as empty, so the invoice row is hidden for both
                // null and blank values.
                val unparsedInvoiceNum = transactionReceipt.invoiceNumber ?: ""
                val invoiceLayout = receiptLayout.findViewById<View>(R.id.invoiceRow)

                NABLog.d(TAG, "Printing invoice information: $unparsedInvoiceNum")

                if (unparsedInvoiceNum.isBlank()) {
                    invoiceLayout.visibility = View.GONE
                } else {
                    invoiceLayout.visibility = View.VISIBLE
                    receiptLayout.findViewById<TextView>(R.id.invoiceValue).text = unparsedInvoiceNum
                }
            }

            setSummaryInfo(receiptTransaction, transactionReceipt, transactionReceipt.isSplitTender(), receiptLayout, receiptOptionInfo.isFromReceiptOptions, tab)

            // Tender sections and the footer are drawn only without a tab; a tab receipt instead
            // hides the customer copy label and the footer.
            if (tab == null) {
                val transactionCustomLayout = receiptLayout.findViewById<LinearLayout>(R.id.transactionContainer)

                // For a split-tender refund or void only that one transaction is drawn; for
                // anything else one section is drawn per sale transaction on the receipt. The
                // receipt-level split-tender flag is what is passed to each section.
                if (transactionReceipt.isSplitTender()) {

                    if (receiptTransaction is ReceiptRefundTransaction || receiptTransaction is ReceiptVoidTransaction) {
                        val customLayout = createReceiptLayout(PrintReceiptParams(
                            transaction = receiptTransaction,
                            printer = printer,
                            isSplitTender = true,
                            inflater = inflater,
                            receipt = transactionReceipt,
                            receiptOptionInfo = receiptOptionInfo
                        ))
                        transactionCustomLayout.addView(customLayout)

                    } else {
                        for (saleTransaction in transactionReceipt.getAllSaleTransactions()) {
                            val customLayout = createReceiptLayout(PrintReceiptParams(
                                transaction = saleTransaction,
                                printer = printer,
                                isSplitTender = true,
                                inflater = inflater,
                                receipt = transactionReceipt,
                                receiptOptionInfo = receiptOptionInfo
                            ))
                            transactionCustomLayout.addView(customLayout)
                        }
                    }
                } else if (receiptTransaction != null) {
                    val customLayout = createReceiptLayout(PrintReceiptParams(
                        transaction = receiptTransaction,
                        printer = printer,
                        isSplitTender = false,
                        inflater = inflater,
                        receipt = transactionReceipt,
                        receiptOptionInfo = receiptOptionInfo
                    ))
                    transactionCustomLayout.addView(customLayout)
                }

                setUpReceiptFooter(receiptLayout, receiptTransaction, printer, receiptOptionInfo)
            } else {
                receiptLayout.findViewById<TextView>(R.id.customer_copy).visibility = View.GONE
                receiptLayout.findViewById<View>(R.id.footer).visibility = View.GONE
            }

            // Loyalty status reads tempReceipt, which is the same value as transactionReceipt at
            // this point.
            bindLoyaltyStatus(receiptLayout, receiptTransaction, tempReceipt)
        }
        // When no receipt could be resolved, only the header, timestamp and test-drive banners are
        // rendered.
        return getBitmapFromLayout(receiptLayout, printer.receiptWidth)
    }

    /**
     * closedBatchesPageIndex is zero-based and pageNumber is the page count, so index 2 of 3 pages
     * is the last page. Any failure while building the page is logged and returns null instead of
     * throwing.
     */
    fun getBitmapFromClosedBatchesLayout(
        printer: Printer,
        batches: Array<BatchRecord>,
        closedBatchesPageIndex: Int,
        pageNumber: Int,
        isLastBatch: Boolean,
        batchPrintModel: BatchPrintModel,
        finalBatchPrintModel: BatchPrintModel,
        isBatchSummaryPage: Boolean
    ): Bitmap? {
        return try {
            val batchPageRoot = inflateBatchPage(batches, closedBatchesPageIndex, pageNumber, isLastBatch, batchPrintModel)

            // Pages that are not the summary get a 10-pixel-high divider with 5 above and 20
            // below.
            if (!isBatchSummaryPage) {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10)
                lp.setMargins(0, 5, 0, 20)
                batchPageRoot.reportEndBottomDivider.layoutParams = lp
            }

            // Every page except the last is labelled with its position, for example index 0 of 3
            // prints as page 1 of 3.
            val currentPage = closedBatchesPageIndex + 1
            if (currentPage != pageNumber) {
                val reportEndTextView = batchPageRoot.reportEndTV
                val formattedText = String.format(getContext().getString(R.string.batch_printing_report_page), currentPage, pageNumber)
                reportEndTextView.text = formattedText
            }

            // The summary page shows the footer bound to the final model and replaces the page
            // label with the end-of-report text, overriding any label set above.
            if (isBatchSummaryPage) {
                batchPageRoot.allClosedBatchesReportFooterDivider.visibility = View.VISIBLE
                batchPageRoot.allClosedBatchesReportFooterRL.root.visibility = View.VISIBLE
                bindBatchCloseFooter(batchPageRoot.allClosedBatchesReportFooterRL, finalBatchPrintModel)
                batchPageRoot.reportEndTV.setText(R.string.batch_printing_end_of_report)
            }

            getBitmapFromLayout(batchPageRoot.root, printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesLayout Error", e)
            null
        }
    }

    companion object {

        private val receiptTag = "RT"

        val TAG = PrinterFunctions::class.java.simpleName

        /**
         * Pattern kk gives the hour as 1 to 24, so midnight renders as 24. A SimpleDateFormat
         * instance is not thread-safe, and this one is shared by every caller through the
         * companion object.
         */
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")

    }
}
