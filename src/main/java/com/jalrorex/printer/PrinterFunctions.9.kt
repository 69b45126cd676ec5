package com.jalrorex.printer

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Util
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.common.v2.GiftCardResponseData
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintOneColumnTextBinding
import com.jalrorex.paymentengine.databinding.ReceiptEbtBalanceBinding
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.core.component.KoinComponent

class PrinterFunctions : KoinComponent {

    @VisibleForTesting
    fun getDateTimeFromReceipt(receipt: Receipt?): String {
        try {
            val isInvoice = receipt?.isInvoice ?: false
            // A null receipt or a null receiptDate skips this block and ends in the empty string
            // below.
            receipt?.receiptDate?.let {
                val date = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
                val time = SimpleDateFormat("hh:mm a", Locale.getDefault())
                // Invoices take their date from the first sale transaction, and an empty list
                // throws into the catch below. A null date there returns an empty string. Other
                // receipts fall back to the raw receiptDate when local-time conversion gives null.
                val saleDate =
                    if (isInvoice) (receipt.allSaleTransactions[0] as ReceiptTransaction).date ?: return ""
                    else Formatter.getDateTimeInLocalTimeZone(dateTimeFormat.format(it)) ?: it

                return if (isInvoice)
                    getContext().getString(R.string.paid_on) + date.format(saleDate) + " ${getContext().getString(
                    R.string.at
                )} ${time.format(saleDate)}"
                else date.format(saleDate) + " ${getContext().getString(
                    R.string.at
                )} ${time.format(saleDate)}"
            }
        } catch (e: Exception) { NABLog.e(TAG, e) }
        return ""
    }

    @VisibleForTesting
    fun getDateTimeFromTransaction(transaction: ReceiptTransaction, receipt: Receipt?): String =
        try {
            val isInvoice = receipt?.isInvoice ?: false
            // requireNotNull throws when the chosen date is missing. The catch turns that into an
            // empty string, so callers never see the exception.
            val time = requireNotNull(
                if (isInvoice) (receipt!!.allSaleTransactions[0] as ReceiptTransaction).date?.time
                else transaction.date?.time
            )
            if (isInvoice) getContext().getString(R.string.paid_on)
            val builder = StringBuilder()
            // Invoices get the "paid on" prefix before the formatted date.
            if (isInvoice) builder.append(getContext().getString(R.string.paid_on))
            builder.append(DateFormat.getDateTimeInstance().format(Date(time))).toString()
        } catch (e: Exception) {
            NABLog.e(TAG, "Get DateTime from Transaction Error", e)
            ""
        }

    /**
     * Generates a bitmap from a EBTBalance layout.
     */
    fun getEBTBalanceReceiptBitmap(
        ebtBalance: Balance,
        printRequest: PrintRequest
    ): Bitmap? {
        // No printer means no receipt width to render at, so nothing is drawn and null is
        // returned.
        val printer = printRequest.printer ?: return null

        return try {
            val bindingContainer = ReceiptEbtBalanceBinding.inflate(getInflater(), null, false)

            val binding = bindingContainer.root

            // Set fixed data
            setUpHeader(binding, null)
            val date = Util.getDateTimeObjectInLocalTime()
            bindingContainer.receiptHeader.timestamp.text = DateFormat.getDateTimeInstance().format(date)

            bindingContainer.receiptHeader.receiptHighlight.visibility = View.VISIBLE
            // EBT balance receipts show the inquiry banner and only the balance rows. The item and
            // total rows are hidden because no purchase took place.
            bindingContainer.receiptHeader.receiptHighlight.setText(R.string.ebt_balance_inquiry)

            bindingContainer.receiptHeader.receiptEbtRowLayout.root.visibility = View.VISIBLE
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtItemRow.visibility = View.GONE
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtTotalRow.visibility = View.GONE

            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtAvailableBalanceValue.text =
                ebtBalance.availableBalance.toDollarString()
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtFoodBalance.text =
                ebtBalance.foodBalance.toDollarString()
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtCashBalance.text =
                ebtBalance.cashBalance.toDollarString()

            setUpCardInfo(binding, ebtBalance.card)

            // A balance inquiry has no authorization code or separate available-balance row on the
            // card block. The balance is already shown in the header rows.
            bindingContainer.creditCardInfoLayout.authCodeRow.visibility = View.GONE
            bindingContainer.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE


            // Footer setup runs before the cutter-dependent spacing below is turned on.
            setUpReceiptFooter(binding, null, printer, null)

            getBitmapFromLayout(bindingContainer.root, printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getEBTBalanceReceiptBitmap Error", e)
            null
        }
    }

    /**
     * Generates a bitmap from a Gift Card Balance layout.
     */
    fun getGiftCardBalanceReceiptBitmap(
        giftCardBalance: Balance,
        printRequest: PrintRequest
    ): Bitmap? {
        val printer = printRequest.printer ?: return null

        return try {
            val bindingContainer = ReceiptEbtBalanceBinding.inflate(getInflater(), null, false)

            val binding = bindingContainer.root

            // Set fixed data
            setUpHeader(binding, null)

            val date = Util.getDateTimeObjectInLocalTime()
            bindingContainer.receiptHeader.timestamp.text = DateFormat.getDateTimeInstance().format(date)
            bindingContainer.receiptHeader.receiptHighlight.visibility = View.GONE

            bindingContainer.receiptHeader.giftCardLayout.root.visibility = View.VISIBLE
            bindingContainer.receiptHeader.giftCardLayout.giftCardTransactionType.setText(R.string.gift_card_balance_inquiry)
            bindingContainer.receiptHeader.giftCardLayout.giftCardAvailableBalanceValue.text = giftCardBalance.availableBalance.toDollarString()

            setUpCardInfo(binding, giftCardBalance.card)

            bindingContainer.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE
            bindingContainer.creditCardInfoLayout.authCodeRow.visibility = View.GONE

            setUpReceiptFooter(binding, null, printer, null)
            // Gift card balance receipts print without the customer-copy line.
            bindingContainer.receiptFooter.customerCopy.visibility = View.GONE

            // The extra bottom spacing depends on whether the printer has a cutter, so the paper
            // can be torn or cut past the printed text.
            if (printer.isPrinterWOCutter) {
                bindingContainer.receiptFooter.giftCardNoCutterBottomSpacing.visibility = View.VISIBLE
            } else {
                bindingContainer.receiptFooter.giftCardBottomSpacing.visibility = View.VISIBLE
            }


            getBitmapFromLayout(binding, printer.receiptWidth)

        } catch (e: Exception) {
            NABLog.e(TAG, "getGiftCardBalanceReceiptBitmap Error", e)
            null
        }
    }

    /**
     * Unlike the balance methods, this one has no try/catch. Any failure in inflating or binding
     * reaches the caller instead of coming back as null.
     */
    fun getGiftCardAuthorizationReceiptBitmap(
        printer: Printer,
        receipt: Receipt,
        giftCardData: GiftCardResponseData
    ): Bitmap? {
        NABLog.d(TAG, "getReceiptAsBitmap $printer")

        val bindingContainer = ReceiptEbtBalanceBinding.inflate(getInflater(), null, false)
        val binding = bindingContainer.root

        // Set fixed data
        setUpHeader(binding, null)

        bindingContainer.receiptHeader.header.text = receipt.soldBy
        // receiptDate is passed straight to the formatter here, with no null check and no
        // local-time conversion, unlike the other receipt paths.
        bindingContainer.receiptHeader.timestamp.text = DateFormat.getDateTimeInstance().format(receipt.receiptDate)
        bindingContainer.receiptHeader.receiptHighlight.visibility = View.GONE

        bindingContainer.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE

        bindingContainer.receiptHeader.giftCardLayout.root.visibility = View.VISIBLE
        bindingContainer.receiptHeader.giftCardLayout.giftCardTransactionType.setText(R.string.gift_card_authorization)
        bindingContainer.receiptHeader.giftCardLayout.giftCardPurchaseAmountValue.text = giftCardData.authorizedAmount.toDollarString()
        // The available balance is optional, and a null value leaves the field with no text.
        bindingContainer.receiptHeader.giftCardLayout.giftCardAvailableBalanceValue.text = giftCardData.availableBalance?.toDollarString()

        // The authorization response carries only last4, so a minimal card with the gift card
        // network is built for the card info block.
        val card = SimpleCreditCard(
            last4 = giftCardData.last4, network = CreditCardNetwork.GIFT_CARD
        )
        setUpCardInfo(binding, card)

        bindingContainer.creditCardInfoLayout.authCodeRow.visibility = View.GONE


        setUpReceiptFooter(binding, null, printer, null)

        if (printer.isPrinterWOCutter) {
            bindingContainer.receiptFooter.giftCardNoCutterBottomSpacing.visibility = View.VISIBLE
        } else {
            bindingContainer.receiptFooter.giftCardBottomSpacing.visibility = View.VISIBLE
        }

        return getBitmapFromLayout(binding, printer.receiptWidth)
    }

    /**
     * Generates a bitmap from a qr code.
     */
    fun getQrReceipt(
        qrCode: Bitmap,
        printer: Printer,
        receipt: Receipt,
        receiptOptionInfo: ReceiptOptionInfo,
        tab: TicketTab?
    ): Bitmap? {
        NABLog.d(TAG, "getQrReceipt: Generating QR Receipt ")

        // The layout comes from the printer, so the views looked up below must exist in every
        // printer's receipt layout.
        val layout = getInflater().inflate(printer.receiptLayout, null) as LinearLayout // get layout for printer

        // Hide transaction container and sale summary
        layout.findViewById<View>(R.id.saleSummary).visibility = View.GONE
        layout.findViewById<View>(R.id.transactionContainer).visibility = View.GONE

        // The test-drive banners, at both top and bottom, follow the general test-drive flag.
        layout.findViewById<View>(R.id.testDriveBannerHeader).visibility =
            if (generalApi.isTestDrive) View.VISIBLE else View.GONE
        layout.findViewById<View>(R.id.testDriveBannerFooter).visibility =
            if (generalApi.isTestDrive) View.VISIBLE else View.GONE

        // Show QR layout
        layout.findViewById<LinearLayout>(R.id.qrCodeContainer).visibility = View.VISIBLE
        val qrCodeView = layout.findViewById<ImageView>(R.id.qrCode)

        setUpReceiptHeader(layout, tab, receipt.soldBy)

        // Set receipt date time
        val date = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
        val time = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // With no receipt date the timestamp view is hidden instead of printing an empty line.
        if (receipt.receiptDate != null) {
            val saleDate = Formatter.getDateTimeInLocalTimeZone(dateTimeFormat.format(receipt.receiptDate))
                ?: receipt.receiptDate
            layout.findViewById<TextView>(R.id.timestamp).text =
                "${date.format(saleDate)} at ${time.format(saleDate)}"
        } else {
            layout.findViewById<TextView>(R.id.timestamp).visibility = View.GONE
        }

        qrCodeView.visibility = View.VISIBLE
        qrCodeView.setImageBitmap(qrCode)

        setUpReceiptFooter(layout, null, printer, receiptOptionInfo)

        return getBitmapFromLayout(layout, printer.receiptWidth)
    }

    /**
     * Generate bitmaps from closed batches
     *
     */

    fun getBitmapFromClosedBatchesLayout(
        printer: Printer,
        batches: Array<BatchRecord>,
        batchIndex: Int,
        batchesSize: Int,
        hideTipsAndFeesInfo: Boolean,
        batchPrintModel: BatchPrintModel
    ): Bitmap? =
        try {
            val binding = inflateBatchPage(
                batches, batchIndex, batchesSize, hideTipsAndFeesInfo, batchPrintModel
            )
            // batchIndex is zero-based. Every page but the last shows "page n of total", so index
            // 0 of 3 prints 1 of 3. The last page, index 2 of 3, gets the end-of-report text
            // instead.
            if (batchIndex + 1 != batchesSize) {
                binding.reportEndTV.text = String.format(
                    getContext().getString(R.string.batch_printing_report_page),
                    batchIndex + 1,
                    batchesSize
                )
            } else {
                binding.reportEndTV.setText(R.string.batch_printing_end_of_report)
            }
            getBitmapFromLayout(binding.root, printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesLayout Error", e)
            null
        }

    /**
     * Used when a batch has no transactions: a single batch-close view is rendered, and null is
     * returned on failure.
     */
    fun getBitmapFromClosedBatchesNoTransactionsLayout(printer: Printer): Bitmap? =
        try {
            getBitmapFromLayout(
                createBatchCloseView(getInflater()),
                printer.receiptWidth
            )
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesNoTransactionsLayout Error", e)
            null
        }

    companion object {
        private val TAG: String = PrinterFunctions::class.java.simpleName
        private const val IMAGE_HEIGHT = 300
        /**
         * Pattern used to turn receipt dates back into text before they are converted to local
         * time. "kk" is the 1–24 hour field. The instance lives in the companion, so every
         * PrinterFunctions object shares it.
         */
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")


        private fun setEndOfReportText(alignedText: PrintOneColumnTextBinding) {
            alignedText.textContent.setText(R.string.card_brand_report_end_of_report)
        }
    }

    /**
     * Returns nothing, so every total reaches the caller only through the Money arguments passed
     * in. Gift card sales count against the totals, while other sales add to them.
     */
    private fun accumulateBatchTotals2(
        records: List<BatchRecord>, totalSales: Money,
        totalTips: Money, totalTipsAndSales: Money, totalFees: Money,
        totalFeesAndSales: Money, totalAll: Money, hasTips: Boolean, hasFees: Boolean
    ) {
        records.forEach { batchRec ->
            if (isGiftCardSale(batchRec.trans)) {
                // subtract amount for gift card
                totalSales.subtract(batchRec.trans.saleAmount)
            } else {
                totalSales.add(batchRec.trans.saleAmount)
            }
            // Tips are counted only when the batch shows tips and the amount is non-zero.
            // Non-credit, non-gift-card records never touch the tip total.
            if (hasTips && batchRec.trans.tipAmount != Money.ZERO) {
                if (isCreditTransaction(batchRec.trans)) {
                    totalTips.add(batchRec.trans.tipAmount)
                } else if (isGiftCardSale(batchRec.trans)) {
                    // subtract tip for gift card
                    totalTips.subtract(batchRec.trans.tipAmount)
                }
            }
            // The fee rule matches the tip rule: credit records add their fee, gift card sales
            // subtract it, and every other record is left out.
            if (hasFees && batchRec.trans.serviceFee != Money.ZERO) {
                if (isCreditTransaction(batchRec.trans)) {
                    totalFees.add(batchRec.trans.serviceFee)
                } else if (isGiftCardSale(batchRec.trans)) {
                    // subtract fee for gift card
                    totalFees.subtract(batchRec.trans.serviceFee)
                }
            }
        }
        // From this point totalSales includes tips. The combined totals below start from this
        // value and take tips back out, so moving this line would change all three results.
        totalSales.add(totalTips)

        // Example: sales 100.00 and tips 15.00 give totalSales 115.00, and totalTipsAndSales rises
        // by 115.00 - 15.00 = 100.00.
        if (hasTips) {
            totalTipsAndSales.add(totalSales)
            totalTipsAndSales.subtract(totalTips)
        }

        // With sales 100.00, tips 15.00 and fees 3.00, totalFeesAndSales rises by 115.00 - 3.00 =
        // 112.00.
        if (hasFees) {
            totalFeesAndSales.add(totalSales)
            totalFeesAndSales.subtract(totalFees)
        }

        // With the same numbers, totalAll rises by 115.00 - 15.00 - 3.00 = 97.00. This only
        // happens when both tips and fees are shown.
        if (hasTips && hasFees) {
            totalAll.add(totalSales)
            totalAll.subtract(totalTips)
            totalAll.subtract(totalFees)
        }
    }
}
