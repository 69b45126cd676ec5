/*
 * Turns receipt, balance, ticket and report data into Android views, then into bitmaps. Each entry
 * point inflates a layout or binding, fills and hides its rows, and ends with getBitmapFromLayout
 * at the printer's receiptWidth. getReceiptAsBitmap drives the main path: setUpReceiptHeader, then
 * createItemRow, inflateDiscountRow and setSummaryInfo, then createReceiptLayout (which picks the
 * payment row by transaction subtype), and finally setUpReceiptFooter. The batch close and report
 * helpers share mutable Money accumulators that they add into in place. Which object is passed in
 * which position, and the order of the calls, therefore decide every printed total.
 */
package com.jalrorex.printer

import org.koin.core.annotation.KoinInternalApi
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.ImageApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptInfo
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.Util
import com.jalrorex.api.citi.CitiApi
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptDiscount
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.string.takeIfNotBlank
import com.jalrorex.core.time.reportTimestamp
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.core.view.textOrGone
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.nativereports.CardBrandReport
import com.jalrorex.data.nativereports.CardBrandReportSummary
import com.jalrorex.data.nativereports.CardBrandReportTransactionType
import com.jalrorex.domain.DetailsReport
import com.jalrorex.domain.DetailsReportReversal
import com.jalrorex.domain.DetailsReportSummary
import com.jalrorex.domain.DetailsReportTransaction
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.common.v2.GiftCardResponseData
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintBodyBinding
import com.jalrorex.paymentengine.databinding.PrintOneColumnTextBinding
import com.jalrorex.paymentengine.databinding.PrintTwoColumnsSpreadBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseCreditFooterBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseFooterBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseItemBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseNoTransBinding
import com.jalrorex.paymentengine.databinding.ReceiptCartDiscountRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCashPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardDeclinePaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardTxnCodeInfoBinding
import com.jalrorex.paymentengine.databinding.ReceiptDetailReportItemBinding
import com.jalrorex.paymentengine.databinding.ReceiptDetailReportReversalBinding
import com.jalrorex.paymentengine.databinding.ReceiptEbtBalanceBinding
import com.jalrorex.paymentengine.databinding.ReceiptItemOptionRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptItemRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptKitchenBinding
import com.jalrorex.paymentengine.databinding.ReceiptRefundPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptVoidPaymentRowBinding
import com.jalrorex.paymentengine.databinding.SalesDetailReportBinding
import com.jalrorex.paymentengine.databinding.SalesDetailReportFooterBinding
import com.jalrorex.printer.entityparams.PrintReceiptParams
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.getDiscountDescription
import com.jalrorex.util.toFormattedPhone
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.sql.SQLException
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.Lazy
import kotlin.jvm.JvmField
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Builds the receipts and reports the printers print, as bitmaps: sale, void, refund, decline and
 * pre-auth receipts with their rows, summary, header and footer; kitchen station tickets; EBT and
 * gift card balance slips; QR receipts; batch close, card brand and sales detail reports.
 * generalApi supplies the test-drive flag, imageApi the stored signature images, settingsApi the
 * receipt settings and emvTlvParser the EMV fields printed on card receipts.
 */
@OptIn(ExperimentalStdlibApi::class, KoinInternalApi::class)
class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val imageApi: ImageApi,
    emvTLVParser: EmvTLVParser
): KoinComponent {
    /**
     * Used only by inflateCreditCardPaymentRow, which parses a card's raw TLV string with it
     * before building a CreditCard from both forms.
     */
    private val emvTlvParser: EmvTLVParser = emvTLVParser

    companion object {
        /**
         * Page size for printSalesDetailReport, which chunks the transactions into lists of this
         * many. For example, 160 transactions become pages of 75, 75 and 10, and each page is
         * rendered and printed as its own bitmap.
         */
        const val MAX_PRINTABLE_TRANSACTION_PER_PAGE = 75

        val TAG = PrinterFunctions::class.java.simpleName
        /**
         * Signature bitmaps are scaled to exactly IMAGE_WIDTH by IMAGE_HEIGHT with filtering off.
         * A signature of any shape is therefore stretched to a 300 by 300 square.
         */
        private const val IMAGE_WIDTH = 300
        private const val IMAGE_HEIGHT = 300
        /**
         * Two-letter type codes. They hold the same values that inflateBatchCloseRow writes into a
         * batch row's type column, and the report amount helpers compare against "SL".
         */
        private const val SALE_CODE = "SL"
        private const val VOID_CODE = "VD"
        private const val receiptTag = "RT"
        private const val AUTH_CODE = "AU"
        private const val GIFT_CARD_CODE = "GC"
        /**
         * Pattern used to turn receipt dates back into text before they are converted to local
         * time. "kk" is the 1–24 hour field, so midnight renders as 24. A SimpleDateFormat is not
         * thread-safe, and this one instance in the companion is shared by every PrinterFunctions
         * object.
         */
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")
        /**
         * Extra height passed to spacer at the end of the card brand and sales detail reports when
         * the printer has no cutter.
         */
        private const val SPACER_HEIGHT = 100

        /**
         * Lays out the card brand report in the given body in call order: merchant header,
         * timestamp and merchant id, bold title, one block per transaction type, summary rows and
         * the end text. It lives in the companion, so it takes the PrinterFunctions instance to
         * reach that instance's context, settings and row helpers. Header lines whose value is
         * blank are skipped rather than printed empty.
         */
        private fun configureReportBody(
            info: ReceiptInfo,
            functions: PrinterFunctions,
            cardBrandReport: CardBrandReport,
            printer: Printer,
            b: PrintBodyBinding,
        ) {
            // Header block — centered horizontally
            b.alignedText(Gravity.CENTER_HORIZONTAL) { setMerchantNameRow(info, this) }
            info.address1.takeIfNotBlank()?.let { address ->
                b.alignedText(Gravity.CENTER_HORIZONTAL) { setAddressRow(address, this) }
            }
            // formatCityStateZip returns either text ending in a newline or an empty string. The
            // empty case is dropped here, and setCityLineRow trims the newline off the rest.
            functions.formatCityStateZip(info.city, info.state, info.zipCode).takeIfNotBlank()
                ?.let { cityLine -> b.alignedText(Gravity.CENTER_HORIZONTAL) { setCityLineRow(cityLine, this) } }
            info.phone.takeIfNotBlank()?.let { phone ->
                b.alignedText(Gravity.CENTER) { setPhoneRow(phone, this) }
            }
            // Spacers and dividers are added in the order of these calls, so moving a call moves
            // that gap or line on the printout.
            b.spacer()

            // Metadata — centered
            b.alignedText(Gravity.CENTER) { setTimestampRow(this) }
            b.alignedText(Gravity.CENTER) { setMerchantIdRow(functions, this) }
            b.spacer()

            // Report title — center bold
            b.alignedText(Gravity.CENTER) { setReportTitleRow(functions, this) }
            b.spacer()
            b.divider()
            b.spacer()

            // Fixed print order of the transaction type blocks. Names are matched by exact,
            // case-sensitive equality against CardBrandReportTransactionType.type, and a type
            // whose name is not in this list is never printed.
            val orderedTypes = listOf(
                "American Express",
                "Diners Club/Carte Blanche",
                "Discover",
                "JCB",
                "Mastercard",
                "Visa",
                "Debit Card",
                "Gift Card",
                "EBT",
                "Refunds",
                "Voids",
            )
            // Walks the fixed order and keeps only the types the report contains, taking the first
            // match for each name. For example, a report holding Refunds and then EBT prints EBT
            // first, then the divider, then Refunds.
            val sortedTypes = orderedTypes.mapNotNull { name ->
                cardBrandReport.transactionTypes.find { it.type == name }
            }

            // Makes sure a single divider separates the card types from the reversals. Refunds
            // precedes Voids in the order, so the divider lands before whichever of the two
            // appears first.
            var refundsVoidsDividerShown = false
            sortedTypes.forEach { type ->
                if (!refundsVoidsDividerShown && (type.type == "Refunds" || type.type == "Voids")) {
                    b.divider()
                    refundsVoidsDividerShown = true
                }
                // Every block, the last one included, is followed by a spacer before the summary
                // divider.
                functions.printCardBrandTypeRows(b, type)
                b.spacer()
            }

            b.divider()
            b.spacer()
            // The summary rows read CardBrandReport.summary directly; nothing from the per-type
            // blocks is re-added into them here.
            functions.addCardBrandSummaryRows(b, cardBrandReport.summary)
            b.spacer()
            b.divider()
            b.alignedText(Gravity.CENTER) { setEndOfReportText(this) }
            // Only printers without a cutter get the extra SPACER_HEIGHT of blank space after the
            // end text.
            if (printer.isPrinterWOCutter) {
                b.spacer(SPACER_HEIGHT)
            }
        }

        private fun setMerchantNameRow(info: ReceiptInfo, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = info.merchantName
        }

        private fun setAddressRow(address: String, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = address
        }

        /**
         * Trims the trailing newline that formatCityStateZip appends to every non-empty result.
         */
        private fun setCityLineRow(cityLine: String, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = cityLine.trim()
        }

        private fun setPhoneRow(phone: String, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = phone
        }

        private fun setTimestampRow(binding: PrintOneColumnTextBinding) {
            binding.textContent.text = reportTimestamp()
        }

        private fun setMerchantIdRow(
            functions: PrinterFunctions,
            binding: PrintOneColumnTextBinding,
        ) {
            // Resolves MerchantIdProvider from Koin on every call and fills its requireMerchantMid
            // into the card_brand_report_merchant_id format string.
            binding.textContent.text = functions.context.getString(
                R.string.card_brand_report_merchant_id,
                functions.get<MerchantIdProvider>().requireMerchantMid,
            )
        }

        private fun setReportTitleRow(
            functions: PrinterFunctions,
            binding: PrintOneColumnTextBinding,
        ) {
            binding.textContent.setText(R.string.card_brand_report_title)
            functions.makeBold(binding.textContent)
        }

        /**
         * Prints the type's name exactly as it appears in the report, in bold. This is the same
         * string configureReportBody matched against its fixed order.
         */
        private fun setTransactionTypeTitle(
            type: CardBrandReportTransactionType,
            functions: PrinterFunctions,
            binding: PrintOneColumnTextBinding,
        ) {
            binding.textContent.text = type.type
            functions.makeBold(binding.textContent)
        }

        private fun setQuantityRow(
            type: CardBrandReportTransactionType,
            binding: PrintTwoColumnsSpreadBinding,
        ) {
            binding.textLeft.setText(R.string.card_brand_report_quantity)
            // The transaction count is printed as plain integer text, with no number formatting.
            binding.textRight.text = "${type.transactions}"
        }

        private fun setTotalRow(
            type: CardBrandReportTransactionType,
            functions: PrinterFunctions,
            binding: PrintTwoColumnsSpreadBinding,
        ) {
            binding.textLeft.text = "${functions.context.getString(R.string.card_brand_report_total)}"
            binding.textRight.text = type.totalCollected
        }

        private fun setCashDiscountRow(
            discount: String,
            functions: PrinterFunctions,
            binding: PrintTwoColumnsSpreadBinding,
        ) {
            // The leading tab character indents the cash discount label under the type's total
            // row.
            binding.textLeft.text = "\t${functions.context.getString(R.string.card_brand_report_cd_collected)}"
            binding.textRight.text = discount
        }

        private fun setEndOfReportText(alignedText: PrintOneColumnTextBinding) {
            alignedText.textContent.setText(R.string.card_brand_report_end_of_report)
        }
    }

    /**
     * Exposed as a plain Java field so Java callers can read and write it directly; it starts as
     * true.
     */
    @JvmField
    var isPrinterFree: Boolean = true

    private val layoutInflater = inject<LayoutInflater>()

    /**
     * US-locale currency formatter shared by the batch report helpers. Formatting 12.5 gives
     * "$12.50", and the batch rows strip the dollar sign to print "12.50".
     */
    private val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)

    /**
     * Adds into zeroMoney in place: the results of its add and subtract calls are not kept, so the
     * caller's object carries the sum. Gift card sales are subtracted, EBT sales are added, and
     * any other record is skipped. For example, EBT records of 10.00 and 5.00 leave 15.00 in it.
     */
    private fun accumulateSaleAmounts(sales: List<BatchRecord>, zeroMoney: Money) {
        sales.forEach { sale ->
            when {
                isGiftCardSale(sale.trans) -> zeroMoney.subtract(sale.trans.saleAmount)
                isEbtSale(sale.trans) -> zeroMoney.add(sale.trans.saleAmount)
            }
        }
    }

    /**
     * Builds one page of the sales detail report and appends it to body. The flag arriving as
     * hideChargeDetails (markAsPrinted from printSalesDetailReport) is what
     * createSalesDetailReport receives as useCurrentDateTime. It therefore only decides whether
     * the current time is printed. self is the same instance the method runs on.
     */
    private fun addSalesDetailSection(
        self: PrinterFunctions, i: Int, pages: Int, hideChargeDetails: Boolean,
        detailsSummary: DetailsReportSummary,
        reversal: DetailsReportReversal,
        printer: Printer,
        transactions: List<DetailsReportTransaction>,
        body: PrintBodyBinding
    ) {
        val transactionRows = self.createSalesDetailReport(
            self.getInflater(),
            i,
            pages,
            hideChargeDetails,
            detailsSummary,
            reversal
        )

        // The credit container and its footer divider start hidden and become visible as soon as
        // one row is added, so a page with no transactions shows neither.
        with(transactionRows) {
            creditBatchesContainer.visibility = View.GONE
            transactions.forEach {
                creditFooterDiv.visibility = View.VISIBLE
                creditBatchesContainer.visibility = View.VISIBLE
                creditBatchesContainer.addView(
                    self.inflateDetailReportRow(
                        it,
                        self.getInflater(),
                        self.settingsApi.tipEnabled,
                        self.settingsApi.cashDiscountEnabled
                    )
                )
            }
            // Pages other than the last carry a page counter built from the zero-based index; i =
            // 0 with pages = 3 fills in 1 and 3. The last page prints the end-of-report text
            // instead.
            if (i + 1 != pages) {
                reportEndTV.text =
                    self.context.getString(R.string.batch_printing_report_page).format(i + 1, pages)
            } else {
                reportEndTV.setText(R.string.batch_printing_end_of_report)
            }
        }

        body.addBinding(transactionRows)
        if (printer.isPrinterWOCutter) body.spacer(SPACER_HEIGHT)
    }

    /**
     * Sums a batch into six caller-owned accumulators in place. Gift card sales count negatively
     * and all other records positively into the sale, tip and service fee totals; tips and fees
     * count only when their flag is on and the amount is non-zero. It then folds the tips into the
     * sale total and derives the totals without tips, without fees and without both. Callers pass
     * accumulators under other names, so each one's role is fixed by its position here. An empty
     * batch leaves every accumulator as given.
     */
    private fun accumulateBatchTotals(
        batch: List<BatchRecord>,
        viSaleAmount: Money,
        viTipTotal: Money,
        subTotal: Money,
        tipTotalWithoutServiceFeeTotal: Money,
        serviceFeeNotTipped: Money,
        netSubTotal: Money,
        tipEnabled: Boolean,
        serviceFeeEnabled: Boolean
    ) {
        if (batch.isNotEmpty()) {
            batch.forEach { sale ->
                when {
                    isGiftCardSale(sale.trans) -> {
                        viSaleAmount.subtract(sale.trans.saleAmount)
                        if (tipEnabled && sale.trans.tipAmount != Money.ZERO) viTipTotal.subtract(
                            sale.trans.tipAmount
                        )
                        if (serviceFeeEnabled && sale.trans.serviceFee != Money.ZERO) tipTotalWithoutServiceFeeTotal.subtract(
                            sale.trans.serviceFee
                        )
                    }

                    else -> {
                        viSaleAmount.add(sale.trans.saleAmount)
                        if (tipEnabled && sale.trans.tipAmount != Money.ZERO) viTipTotal.add(
                            sale.trans.tipAmount
                        )
                        if (serviceFeeEnabled && sale.trans.serviceFee != Money.ZERO) tipTotalWithoutServiceFeeTotal.add(
                            sale.trans.serviceFee
                        )
                    }
                }
            }

            // Derive the totals without tips and/or service fees from the gross amount
            viSaleAmount.add(viTipTotal)
            // Worked example with both flags on and two non-gift records: one with sale 20.00, tip
            // 2.00 and fee 1.00, and one with sale 10.00. Sales of 30.00 plus tips give 32.00, so
            // subTotal is 30.00, serviceFeeNotTipped is 31.00 and netSubTotal is 29.00.
            if (tipEnabled) {
                subTotal.add(viSaleAmount)
                subTotal.subtract(viTipTotal)
            }
            if (serviceFeeEnabled) {
                serviceFeeNotTipped.add(viSaleAmount)
                serviceFeeNotTipped.subtract(tipTotalWithoutServiceFeeTotal)
            }
            if (tipEnabled && serviceFeeEnabled) {
                netSubTotal.add(viSaleAmount)
                netSubTotal.subtract(viTipTotal)
                netSubTotal.subtract(tipTotalWithoutServiceFeeTotal)
            }
        }
    }

    /**
     * Appends the summary rows in a fixed order: credit record count, net sales, then cash
     * discount, tax and tip, and finally total collected. Each optional row needs both a non-null
     * value in the summary and its setting turned on. takeIf turns a disabled setting into null,
     * so the row is skipped.
     */
    private fun addCardBrandSummaryRows(
        printBody: PrintBodyBinding,
        summary: CardBrandReportSummary,
    ) {
        val cashDiscountEnabled = settingsApi.cashDiscountEnabled

        printBody.twoColumnText {
            textLeft.setText(R.string.card_brand_report_credit_records)
            textRight.text = "${summary.transactions}"
        }

        printBody.twoColumnText {
            // With cash discount enabled, the net sales label switches to the variant for sales
            // without cash discount. The value printed is netSalesWithoutCD either way.
            textLeft.setText(if (cashDiscountEnabled) R.string.card_brand_report_net_sales_no_cd else R.string.card_brand_report_net_sales)
            textRight.text = summary.netSalesWithoutCD
        }

        summary.cashDiscountAmount?.takeIf { cashDiscountEnabled }?.let { cashAmount ->
            printBody.twoColumnText {
                this.textLeft.setText(R.string.card_brand_report_cd_collected)
                textRight.text = cashAmount
            }
        }

        summary.tax?.takeIf { settingsApi.isTaxEnabled }?.let { cashAmount ->
            printBody.twoColumnText {
                textLeft.setText(R.string.card_brand_report_tax)
                textRight.text = cashAmount
            }
        }

        summary.tip?.takeIf { settingsApi.tipEnabled }?.let { cashAmount ->
            printBody.twoColumnText {
                fillCardBrandReportRow(cashAmount, this)
            }
        }

        printBody.twoColumnText {
            bindCardBrandTotal(summary, this)
        }
    }

    /**
     * Drops an endToStart constraint by setting it to NO_ID, so the view's end is no longer tied
     * to another view's start. Views whose params are not ConstraintLayout.LayoutParams are left
     * as they are. Reassigning layoutParams is what makes the view pick up the change.
     */
    private fun clearEndToStart(view: View) {

        if (view.layoutParams is ConstraintLayout.LayoutParams) {
            view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToStart = View.NO_ID
            }
        }
    }

    /**
     * Builds one receipt-level discount line. A null or zero rate prints the discount name alone.
     * Otherwise the rate, with trailing zeros stripped, goes into the star_s_s_percent_off text,
     * so a rate of 10 prints as "10" and 12.50 as "12.5".
     */
    private fun inflateDiscountRow(
        cartDiscount: ReceiptDiscount,
        inflater: LayoutInflater
    ): LinearLayout {
        val binding = ReceiptCartDiscountRowBinding.inflate(inflater, null, false)
        val amount = cartDiscount.appliedDollarAmount
        if (cartDiscount.discountRate == null || cartDiscount.discountRate == BigDecimal.ZERO) {
            binding.discountName.text = cartDiscount.name
        } else {
            binding.discountName.text =
                context.getString(
                    R.string.star_s_s_percent_off,
                    cartDiscount.name,
                    cartDiscount.discountRate.stripTrailingZeros().toPlainString()
                )
        }
        // The amount column always shows appliedDollarAmount, whichever label form was chosen
        // above.
        binding.discountAmount.text = amount.toString()
        return binding.root
    }

    /**
     * Cash payment row. Tendered and change are always filled; the sale type label and the amount
     * due are shown only on split tender receipts. The sold-to line follows setSoldTo's rules.
     */
    private fun inflateCashPaymentRow(
        transaction: ReceiptCashTransaction,
        isSplitTender: Boolean,
        inflater: LayoutInflater
    ): LinearLayout {
        val binding = ReceiptCashPaymentRowBinding.inflate(inflater, null, false)
        binding.tenderedValue.text = "${transaction.tenderedAmount}"
        binding.changeDueValue.text = "${transaction.changeAmount}"
        if (isSplitTender) {
            binding.saleType.visibility = View.VISIBLE
            binding.splitTenderTotalValue.visibility = View.VISIBLE
            binding.splitTenderTotalValue.text = "${transaction.dueAmount}"
        }
        binding.customerName.setSoldTo(transaction)
        return binding.root
    }

    /**
     * Builds the card row for the decline receipt branch of createReceiptLayout, working from the
     * card's raw TLV data. The transaction must be a ReceiptCreditCardTransaction with non-null
     * tlv, or the cast or the !! throws. createReceiptLayout passes its split tender flag in the
     * isDeclinePayment position. The row shows the cardholder name, a merchant id chosen by
     * network, input type, last four, requested amount plus tip, and one line per TLV tag found.
     */
    private fun inflateCreditCardPaymentRow(
        transaction: ReceiptTransaction,
        isDeclinePayment: Boolean,
        inflater: LayoutInflater,
        printCryptogramText: Boolean
    ): LinearLayout  {
        val creditCard = transaction as ReceiptCreditCardTransaction
        val binding = ReceiptCreditCardDeclinePaymentRowBinding.inflate(inflater, null, false)

        val tlvData = creditCard.tlv
        val emvTLVData = emvTlvParser.parseTlvData(tlvData!!)
        val card = CreditCard(
            tlvData,
            emvTLVData,
            ReaderBrand.NOT_SET
        )

        // Tags looked up as keys in the decoded map, in this print order; each value found is
        // printed beside its tag.
        var tlvTags = arrayOf(
            "50",
            "5F2A",
            "5F34",
            "82",
            "95",
            "9A",
            "9C",
            "9F02",
            "9F03",
            "9F07",
            "9F0D",
            "9F0E",
            "9F0F",
            "9F12",
            "9F1A",
            "9F26",
            "9F27",
            "9F34",
            "9F36",
            "9F37"
        )
        // One target view per tag, 20 of each. The list is an ArrayList so removeAt(0) hands out
        // the next free view. For example, if only the 3rd and 7th tags are present, they land in
        // tlvTextView1 and tlvTextView2, and the other views keep their layout visibility.
        var tlvViews = arrayOf(
            R.id.tlvTextView1,
            R.id.tlvTextView2,
            R.id.tlvTextView3,
            R.id.tlvTextView4,
            R.id.tlvTextView5,
            R.id.tlvTextView6,
            R.id.tlvTextView7,
            R.id.tlvTextView8,
            R.id.tlvTextView9,
            R.id.tlvTextView10,
            R.id.tlvTextView11,
            R.id.tlvTextView12,
            R.id.tlvTextView13,
            R.id.tlvTextView14,
            R.id.tlvTextView15,
            R.id.tlvTextView16,
            R.id.tlvTextView17,
            R.id.tlvTextView18,
            R.id.tlvTextView19,
            R.id.tlvTextView20
        ).toCollection(ArrayList<Int>())

        // rawName comes from the parsed card data; without it the name line is hidden.
        if (card.rawName != null) {
            binding.customerName.text = card.rawName
        } else {
            binding.customerName.visibility = View.GONE
        }
        val network = card.creditCardNetwork
        // merchantIdForNetwork returns null for networks it does not list, and a null result hides
        // the whole merchant id row.
        val merchantId: String? = merchantIdForNetwork(network)
        if (merchantId != null) binding.merchantId.text = merchantId
        else binding.merchantIdRow.visibility = View.GONE

        // Only the three EMV and contactless input types get a label here; every other input type
        // hides the line.
        when (card.inputType) {
            InputType.EMV -> {
                binding.cardInputType.setText(R.string.chip_read_parenthesis)
            }
            InputType.CONTACTLESS_EMV -> {
                binding.cardInputType.setText(R.string.contactless_emv_parenthesis)
            }
            InputType.CONTACTLESS -> {
                binding.cardInputType.setText(R.string.contactless_parenthesis)
            }
            else -> {
                binding.cardInputType.visibility = View.GONE
            }
        }

        // Hide the last four digits for PayPal cards or when they are missing.
        if (card.creditCardNetwork == null || card.creditCardNetwork == CreditCardNetwork.PAYPAL || card.lastFour == null) {
            binding.cardLastFour.visibility = View.GONE
        } else {
            binding.cardLastFour.text = card.lastFour
        }
        binding.cardNetwork.text = network.toString()
        // The total printed is requestedAmount plus tipAmount, through Money.add's two-argument
        // form; 40.00 and 6.00 print 46.00.
        binding.totalValue.text = Money.add(creditCard.requestedAmount, creditCard.tipAmount).toString()
        // BBDeviceController.decodeTlv parses the raw TLV into a map keyed by tag, and a null map
        // prints no tag lines at all. Each line reads the R.string.tag label, then the tag, then
        // its value.
        val map = BBDeviceController.decodeTlv(tlvData)
        if (map != null) {
            val tag = context.getString(R.string.tag)
            // Tags are checked in tlvTags order, so the printed lines follow that list whatever
            // their order in the raw data.
            for (i in tlvTags.indices) {
                val value = map[tlvTags[i]]
                if (value != null) {
                    val textId = tlvViews.removeAt(0)
                    val textView =
                        binding.root.findViewById<TextView>(textId)
                    textView.visibility = View.VISIBLE
                    textView.text = "$tag ${tlvTags[i]} $value"
                }
            }
        }

        return binding.root
    }

    /* ************ */
    /* Rows */
    /* ************ */

    /**
     * Credit Card Payment Row
     *
     * @param params
     * @return LinearLayout
     */
    private fun createCreditCardTransactionRow(params: PrintReceiptParams): LinearLayout {
        val transaction = params.transaction
        val printer = params.printer
        val splitTender = params.isSplitTender
        val inflater = params.inflater
        val receiptOptionInfo = params.receiptOptionInfo
        val receipt: Receipt = params.receipt

        NABLog.d(TAG, "createCreditCardTransactionRow: Printing tips/total/signature on paper for customer")

        // Inflates the printer's own credit row layout and binds it. That layout must contain
        // every view the binding declares, because ViewBinding.bind throws when a required view is
        // missing.
        val binding =
            ReceiptCreditCardPaymentRowBinding.bind(
                inflater.inflate(printer.receiptCreditRowLayout, null)
            )

        // Filled by whichever branch below matches: the card and pre-auth branch, or the ACH
        // branch, which overwrites authCode and lastFour. For other transaction types they stay
        // null, which removes the auth code row, hides the last four and skips the stored
        // signature.
        var signatureImage: DbMultimediaItem? = null
        var authCode: String? = null
        var lastFour: String? = null

        var creditCardNetwork: CreditCardNetwork? = null
        var creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase? = null

        // Card sales and pre-auths that are not cancelled get the card details.
        // createReceiptLayout sends cancelled pre-auths to inflateVoidRow before they can reach
        // this method.
        if ((transaction is ReceiptCreditCardTransaction)
            || (transaction is ReceiptPreAuthTransaction && !transaction.isCancelled())
        ) {
            creditCardTransaction = transaction as ReceiptCCSaleAndPreAuthTransactionBase
            setInputTypeText(creditCardTransaction, binding.creditCardInfoLayout.cardInputType)
            creditCardNetwork = creditCardTransaction.creditCardNetwork
            authCode = creditCardTransaction.authCode
            lastFour = creditCardTransaction.lastFour
            signatureImage =
                getMultimediaItemById(creditCardTransaction.signatureImageId)

            // The available balance follows showAvailableBalance: it is shown only for a gift card
            // sale that has a balance.
            showAvailableBalance(binding.root, creditCardTransaction)

        // On split tender receipts each card row shows its own authorized amount, and with a tip
        // also the tip line and a total with tip. The constraints are cleared first so the name,
        // input type and auth code lines are no longer constrained end-to-start to neighboring
        // views.
        if (splitTender) {
                clearEndToStart(binding.creditCardInfoLayout.customerName)
                clearEndToStart(binding.creditCardInfoLayout.cardInputType)
                clearEndToStart(binding.creditCardInfoLayout.authCode)
                binding.creditCardInfoLayout.splitTenderAmountsContainer.visibility = View.VISIBLE
                binding.creditCardInfoLayout.totalValue.text =
                    creditCardTransaction.authorizedAmount.toString()

                if (creditCardTransaction.tipAmount.isGreaterThanZero()) {
                    binding.creditCardInfoLayout.tipValue.visibility = View.VISIBLE
                    binding.creditCardInfoLayout.tipValue.text = context.getString(
                        R.string.star_plus_s_tip, creditCardTransaction.tipAmount.toString()
                    )

                    binding.creditCardInfoLayout.totalWithTipValue.visibility = View.VISIBLE
                    // A fresh Money is built from the authorized amount so that the in-place add
                    // below does not change the transaction's own authorizedAmount. For example,
                    // 40.00 with a 6.00 tip prints 46.00.
                    val totalWithTip = Money(creditCardTransaction.authorizedAmount.toBigDecimal())
                    totalWithTip.add(creditCardTransaction.tipAmount)
                    binding.creditCardInfoLayout.totalWithTipValue.text = totalWithTip.toString()
                    binding.creditCardInfoLayout.totalWithTipDivider.visibility = View.VISIBLE
                }
            } else {
                binding.creditCardInfoLayout.splitTenderAmountsContainer.visibility = View.GONE
            }
            // Terminal id and merchant id rows are hidden when isVisa is true or the value is
            // empty. The merchant id is printed masked through Util.maskMerchantId.
            if (shouldDisplayTerminalId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text =
                    creditCardTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (creditCardTransaction.merchantId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                val merchantIdMasked =
                    Util.maskMerchantId(creditCardTransaction.merchantId)
                binding.creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // Only contact or contactless EMV transactions get the EMV block. A decline receipt
            // shows the declined rows and the status message as the reason when present, and
            // relabels the response code as a declined code; any other receipt hides those rows.
            // setEmvFields then fills the application, BRIC, cryptogram and response code rows
            // that have values.
            if (creditCardTransaction.isContactEmvOrContactlessEmv) {
                if (receiptOptionInfo != null && receiptOptionInfo.isDeclineReceipt) {
                    binding.declinedInfoRow.visibility = View.VISIBLE
                    binding.validationModeRow.visibility = View.VISIBLE
                    if (creditCardTransaction.statusMessage.isNotNullAndNotEmpty()) {
                        binding.declineReasonRow.visibility = View.VISIBLE
                        binding.declineReasonView.text = creditCardTransaction.statusMessage
                    }
                    binding.declinedLabel.visibility = View.VISIBLE
                    binding.creditCardTransactionCodeInfo.responseCodeLabel.setText(R.string.declined_code)
                } else {
                    binding.declinedInfoRow.visibility = View.GONE
                    binding.creditCardTransactionCodeInfo.responseCodeLabel.setText(R.string.response_code)
                    binding.validationModeRow.visibility = View.GONE
                    binding.declineReasonRow.visibility = View.GONE
                    binding.declinedLabel.visibility = View.GONE
                }
                setEmvFields(binding.creditCardTransactionCodeInfo, creditCardTransaction)
            }
            // Display pin verification text view if debit
            if (creditCardTransaction.isDebit) {
                binding.creditCardTransactionCodeInfo.pinVerifiedTextView.visibility = View.VISIBLE
            }
        }

        // Display the Payment type if it is ACH (overrides card input type, auth code and last four)
        if (transaction is AchTransaction) {
            binding.creditCardInfoLayout.cardInputType.text = transaction.achType.displayName
            authCode = transaction.authCode
            // The last four gets a leading asterisk, so "1234" prints as "*1234".
            lastFour = "*" + transaction.lastFour
            // ACH rows never show an available balance row.
            binding.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE

            val achBase = transaction as ReceiptCCSaleAndPreAuthTransactionBase
            if (shouldDisplayTerminalId(achBase)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text = transaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (shouldDisplayMerchantId(transaction)) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                val merchantIdMasked = Util.maskMerchantId(transaction.merchantId)
                binding.creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // ACH shows approved online whenever an auth code exists; the shared auth code check
            // further down sets the same result again.
            if (authCode.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
            }
            setEmvFields(binding.creditCardTransactionCodeInfo, achBase)
        }

        binding.creditCardInfoLayout.customerName.setSoldTo(transaction)

        // EBT transactions get a sale type label, with food benefits checked before cash benefits.
        // An EBT transaction that matches neither hides the label again.
        val receiptCreditCardTransaction = (transaction as? ReceiptCreditCardTransaction)
        if (receiptCreditCardTransaction != null && (receiptCreditCardTransaction.isEBTFlagOrNetworkOrSaleType())) {
            binding.creditCardInfoLayout.saleTypeTV.visibility = View.VISIBLE
            if (receiptCreditCardTransaction.isEBTFoodBenefitsFlagOrSale()) {
                binding.creditCardInfoLayout.saleTypeTV.setText(R.string.ebt_food_stamp)
            } else if (receiptCreditCardTransaction.isEBTCashBenefitsFlagOrSale()) {
                binding.creditCardInfoLayout.saleTypeTV.setText(R.string.ebt_cash_benefit)
            } else {
                binding.creditCardInfoLayout.saleTypeTV.visibility = View.GONE
            }
        }

        // For CreditCardNetwork.PAYPAL the last-four view is neither filled nor hidden. For other
        // networks it shows lastFour, or is hidden when lastFour is empty.
        if (creditCardNetwork !== CreditCardNetwork.PAYPAL) {
            if (lastFour.isNotNullAndNotEmpty()) {
                binding.creditCardInfoLayout.cardLastFour.text = lastFour
            } else {
                binding.creditCardInfoLayout.cardLastFour.visibility = View.GONE
            }
        }

        // Card rows print the network name, followed by a space and TransactionType.PREAUTH for
        // pre-auths that are not card sales; with no network the line is hidden. ACH rows print
        // the ACH type there instead and make the input type INVISIBLE, which keeps its space in
        // the layout.
        if (transaction !is AchTransaction) {
            if (creditCardNetwork != null) {
                val cardNetworkAndTransactionType = StringBuilder()
                cardNetworkAndTransactionType.append(creditCardNetwork)
                if (transaction is ReceiptPreAuthTransaction) {
                    if (!isPreAuthCardSale(transaction)) {
                        cardNetworkAndTransactionType.append(" " + TransactionType.PREAUTH)
                    }
                }
                if (cardNetworkAndTransactionType.toString()
                        .isNotNullAndNotEmpty()
                ) {
                    binding.creditCardInfoLayout.cardNetwork.text =
                        cardNetworkAndTransactionType.toString()
                } else {
                    binding.creditCardInfoLayout.cardNetwork.visibility =
                        View.GONE
                }
            } else {
                binding.creditCardInfoLayout.cardNetwork.visibility = View.GONE
            }
        } else {
            binding.creditCardInfoLayout.cardNetwork.text =
                (transaction as AchTransaction).achType.displayName
            binding.creditCardInfoLayout.cardInputType.visibility = View.INVISIBLE
        }

        // A present auth code is printed and also sets the transaction result to approved online;
        // without one the auth code row is removed.
        if (authCode.isNotNullAndNotEmpty()) {
            binding.creditCardInfoLayout.authCode.text = authCode
            binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
            binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
        } else {
            binding.creditCardInfoLayout.authCodeRow.visibility = View.GONE
        }

        // A stored signature item with a file path shows the signature view, and its bitmap is
        // decoded from that path. getMultimediaItemById returns an item only in test drive, so
        // this branch is only reached in test drive.
        if (signatureImage != null && signatureImage.filePath.isNotNullAndNotEmpty()) {
            if (generalApi.isTestDrive) {
                var bitmap = BitmapFactory.decodeFile(signatureImage.filePath)
                bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false)
                binding.signature.setImageBitmap(bitmap)
            }
            binding.signature.visibility = View.VISIBLE
        } else {
            // Without a stored item, card sales and card-sale pre-auths try three sources in turn.
            // First the bundled test drive asset, then the image from imageApi looked up by the
            // transaction id when signatureImageId is not -1, and otherwise the paper signature
            // and tip lines. A null decode leaves the signature view as inflated.
            if ((transaction is ReceiptCreditCardTransaction) || isPreAuthCardSale(transaction)) {
                val creditCardTransaction1 = transaction as ReceiptCCSaleAndPreAuthTransactionBase
                if (generalApi.isTestDrive) {
                    try {
                        val bitmap: Bitmap? =
                            BitmapFactory.decodeStream(
                                inflater.context.resources.assets.open("testdrive/testdrive_sig.png")
                            )
                        if (bitmap != null) {
                            val scaledBitmap =
                                Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false)
                            binding.signature.setImageBitmap(scaledBitmap)
                            binding.signature.visibility = View.VISIBLE
                        }
                    } catch (e: IOException) {
                        NABLog.e(TAG, "createCreditCardTransactionRow Error", e)
                    }
                } else if ((creditCardTransaction1.signatureImageId != -1L)) {
                    val bitmap: Bitmap? =
                        BitmapFactory.decodeStream(
                            imageApi.getSignatureImage(creditCardTransaction1.id.toLong())
                        )
                    if (bitmap != null) {
                        val scaledSignatureBitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false)
                        binding.signature.setImageBitmap(scaledSignatureBitmap)
                        binding.signature.visibility = View.VISIBLE
                    }
                } else {
                    // Display Tips and Signature on paper
                    if (shouldDisplayTipsAndSignOnPaper(receiptOptionInfo)) {
                        binding.signature.visibility = View.GONE
                        // The sign-here lines need signing and tipping on paper allowed by
                        // settings, and a card that is neither debit nor barcode. The tip lines
                        // also need shouldDisplayTipsUI, and they print the authorized amount as
                        // the amount before the tip.
                        if (isSignTipOnPaperTransaction(creditCardTransaction1)) {
                            binding.signHereLL.visibility = View.VISIBLE

                            if (shouldDisplayTipsUI(creditCardTransaction1, receipt)) {
                                binding.adjustTipsLL.visibility = View.VISIBLE
                                binding.amountValueTV.text =
                                    creditCardTransaction1.authorizedAmount.toString()
                            }
                        }
                    }
                }
            }
        }

        // Runs after everything above, so a decline receipt always drops the name, signature and
        // auth code rows, whatever was set earlier.
        if (receiptOptionInfo != null && receiptOptionInfo.isDeclineReceipt) {
            binding.creditCardInfoLayout.customerName.visibility = View.GONE
            binding.signature.visibility = View.GONE
            binding.creditCardInfoLayout.authCodeRow.visibility = View.GONE
        }

        // An offline receipt overwrites any approved online text with the pending approval
        // message.
        if (receiptOptionInfo != null && receiptOptionInfo.isOfflineReceipt) {
            binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
            binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.offline_txn_pending_approval)
        }
        return binding.root
    }

    private fun fillCardBrandReportRow(value: String, twoColumnText: PrintTwoColumnsSpreadBinding) {
        twoColumnText.textLeft.setText(R.string.card_brand_report_tip)
        twoColumnText.textRight.text = value
    }

    /**
     * Builds one line item row with its modifiers and discount. showDiscountValues selects the
     * price columns used on station tickets and tab receipts, and visible then decides how those
     * columns appear. With visible true they show; with visible false the item total is GONE,
     * while the discount and option values are INVISIBLE and keep their space. Without
     * showDiscountValues, the item total keeps its layout visibility and a taxable marker may
     * appear.
     */
    private fun createItemRow(
        item: ReceiptItem,
        inflater: LayoutInflater,
        transaction: ReceiptTransaction?,
        receipt: Receipt,
        showDiscountValues: Boolean,
        visible: Boolean
    ): LinearLayout {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        val gone = if (visible) View.VISIBLE else View.GONE
        val itemRow = ReceiptItemRowBinding.inflate(inflater, null, false)

        val items = item.itemModifiers

        // The stored line total is used only for receipts with cdVersion 4. Otherwise the total is
        // unitPrice times quantity plus serviceFee, so 29.95 times 2 plus a 0.60 fee prints 60.50.
        var priceTotalAmount: Money? =
            if (item.priceTotalAmount != null && receipt.cdVersion == 4) {
                item.priceTotalAmount
            } else {
                Money(
                    item.unitPrice.toBigDecimal()
                        .multiply(item.quantity.toBigDecimal())
                        .add(item.serviceFee.toBigDecimal())
                )
            }

        val category = item.category
        // Express items with a real category are prefixed with the category name in parentheses.
        // The category named "not categorized", in any letter case, adds no prefix.
        var itemName: String =
            if (item.expressItem && category != null && !"not categorized".equals(
                    category.name, ignoreCase = true
                )
            ) {
                "(" + category.name + ") " + item.getItemName()
            } else {
                item.getItemName()
            }
        // A custom amount pre-auth replaces the name with the adjusted pre-auth text and the price
        // with the receipt subtotal.
        if (receipt.isCustomPreAuth()) {
            itemName = context.getString(R.string.custom_amount_adjusted_preauth)
            priceTotalAmount = receipt.subtotal
        }

        // If the price name contains the default value there is no need to display it
        if (!item.priceNameContainsDefaultValue()) {
            // The price name is appended only when the item's raw name has no hyphen, so "Shirt"
            // with price name "Large" becomes "Shirt - Large". The check reads item.name, so a
            // category prefix added above does not affect it.
            if (!item.name.contains("-")) {
                itemName += " - " + item.priceName
            }
        }
        if ((context.getString(R.string.express_item) == itemName) && (transaction != null) && (transaction.isCreditOrDebitSale())) {
            itemName = context.getString(R.string.express_item)
        }
        // Quantities above zero add the quantity_value_print suffix after the name.
        if (item.quantity > ItemQuantity.ZERO) {
            itemName += " " + context.getString(R.string.quantity_value_print, item.quantity.toString())
        }

        NABLog.d(TAG, "Printing item info with name: $itemName")

        itemRow.itemName.text = itemName
        itemRow.itemTotal.text = priceTotalAmount?.toString()
        // With showDiscountValues the taxable marker is never shown. Otherwise it appears for an
        // item whose tax rate is not zero, on a receipt whose tax total is above zero.
        if (showDiscountValues) {
            itemRow.itemTotal.visibility = gone
            itemRow.itemDiscountValue.visibility = visibility
        } else if ((item.taxRate != BigDecimal.ZERO) && (receipt.taxTotal.isGreaterThanZero())) {
            itemRow.itemTaxable.visibility = View.VISIBLE
        }

        // Each modifier gets its own row. Its amount is the stored totalAmount, or else price
        // times the item quantity, so a 19.95 modifier on 2 items prints 39.90.
        if (items.isNotEmpty()) {
            for (itemModifier in items) {
                val itemOptionRow = ReceiptItemOptionRowBinding.inflate(inflater, null, false)
                itemOptionRow.optionName.text = itemModifier.name
                if (showDiscountValues) itemOptionRow.optionValue.visibility = visibility
                itemOptionRow.optionValue.text =
                    (itemModifier.totalAmount
                        ?: Money(
                            itemModifier.price.toBigDecimal().multiply(item.quantity.toBigDecimal())
                        )).toString()

                itemRow.itemOptionsContainer.addView(itemOptionRow.root)
            }
        }
        // Item discount
        if (item.discountValue > BigDecimal.ZERO) {
            itemRow.itemDiscountRow.visibility = View.VISIBLE

            if (item.isDiscountPercent) {
                itemRow.itemDiscountName.text = context.getString(
                    R.string.star_discount_s_percent_off,
                    item.discountValue.stripTrailingZeros().toPlainString()
                )
            }

            itemRow.itemDiscountValue.text =
                "-" + (item.discountTotalAmount ?: Money(item.discountValue))
        }

        return itemRow.root
    }

    private fun bindCardBrandTotal(summary: CardBrandReportSummary, binding: PrintTwoColumnsSpreadBinding) {
        binding.textLeft.setText(R.string.card_brand_report_total_collected)
        binding.textRight.text = summary.totalCollected
    }

    /**
     * Builds the void row for a cancelled pre-auth; the transaction must be a
     * ReceiptPreAuthTransaction or the cast throws. The totals container and balance row are
     * hidden, and the void amount is the requested amount plus the receipt's tip total, so 50.00
     * with a 5.00 tip prints 55.00. Several views are filled twice, and the later network, last
     * four and auth code assignments below replace the first ones.
     */
    private fun inflateVoidRow(transaction: ReceiptTransaction, printer: Printer, inflater: LayoutInflater): LinearLayout {

        // Inflates the printer's void row layout, the same one createVoidRow binds.
        val binding = ReceiptVoidPaymentRowBinding.bind(inflater.inflate(printer.receiptVoidRowLayout, null))
        with(binding) {
            transactionTotalsContainer.visibility = View.GONE
            availableBalanceRow.visibility = View.GONE

            transactionHeader.setText(R.string.void_)

            val baseTransaction = transaction as ReceiptPreAuthTransaction

            val receipt = baseTransaction.receipt
            val taxAmount = receipt.taxTotal
            val saleAmount = baseTransaction.requestedAmount
            val subtotal = receipt.subtotal
            var tipAmount = Money()
            val creditCardNetwork = baseTransaction.creditCardNetwork
            val authCode = baseTransaction.authCode
            val lastFour = baseTransaction.lastFour

            if (taxAmount != null) {
                taxValue.text = taxAmount.toString()
            }

            subtotalValue.text = subtotal.toString()

            // The tip is shown and added only when the receipt tip total is not zero; otherwise
            // tipAmount stays a zero Money.
            if (!receipt.tipTotal.isEqualToZero()) {
                tipValue.visibility = View.VISIBLE
                tipAmount = Money.add(tipAmount, receipt.tipTotal)
                tipValue.text = receipt.tipTotal.toString()
            }

            val amount = Money.add(tipAmount, saleAmount)

            if (creditCardNetwork != CreditCardNetwork.PAYPAL) {
                cardLastFour.text = lastFour
            }

            cardNetwork.text = creditCardNetwork.toString()
            binding.authCode.text = authCode
            setInputTypeText(baseTransaction, binding.cardInputType)

            totalValue.text = context.getString(R.string.void_amount_s, amount.toString())

            if (isNotNullAndNotEmpty(authCode)) {
                creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
            }

            if (shouldDisplayTerminalId(baseTransaction)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text = baseTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (isNotNullAndNotEmpty(baseTransaction.merchantId) && !baseTransaction.isVisa) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                val merchantIdMasked = Util.maskMerchantId(baseTransaction.merchantId)
                binding.creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            setEmvFields(binding.creditCardTransactionCodeInfo, baseTransaction)

            customerName.setSoldTo(transaction)

            if (baseTransaction.creditCardNetwork != CreditCardNetwork.PAYPAL) {
                if (isNotNullAndNotEmpty(baseTransaction.lastFour)) {
                    cardLastFour.text = baseTransaction.lastFour
                } else {
                    cardLastFour.visibility = View.GONE
                }
            }
            // The network line always ends with TransactionType.PREAUTH here, because every
            // transaction on this path is a pre-auth.
            val cardNetworkText = "${baseTransaction.creditCardNetwork} ${TransactionType.PREAUTH}"
            if (isNotNullAndNotEmpty(cardNetworkText)) {
                cardNetwork.text = cardNetworkText
            } else {
                cardNetwork.visibility = View.GONE
            }
            if (isNotNullAndNotEmpty(baseTransaction.authCode)) {
                binding.authCode.text = baseTransaction.authCode
            } else {
                binding.authCode.visibility = View.GONE
            }

            return root
        }
    }

    private fun bindEbtBalances(
        view: View,
        ebtAvailableBalance: Money?,
        ebtCashBalanceAmount: Money?,
        ebtFoodBalanceAmount: Money?
    ) {
        val availableBalanceValue = view.findViewById<TextView>(R.id.ebtAvailableBalanceValue)
        val ebtFoodBalanceValue = view.findViewById<TextView>(R.id.ebtFoodBalanceValue)
        val ebtCashBalanceValue = view.findViewById<TextView>(R.id.ebtCashBalanceValue)

        val availableBalanceLable = view.findViewById<TextView>(R.id.ebtAvailableBalance)
        val ebtFoodBalanceLable = view.findViewById<TextView>(R.id.ebtFoodBalance)
        val ebtCashBalanceLable = view.findViewById<TextView>(R.id.ebtCashBalance)

        if (ebtAvailableBalance != null) {
            availableBalanceValue.text = ebtAvailableBalance.toDollarString()
        } else {
            availableBalanceValue.visibility = View.GONE
            availableBalanceLable.visibility = View.GONE
        }

        if (ebtCashBalanceAmount != null) {
            ebtCashBalanceValue.text = ebtCashBalanceAmount.toDollarString()
        } else {
            ebtCashBalanceValue.visibility = View.GONE
            ebtCashBalanceLable.visibility = View.GONE
        }

        if (ebtFoodBalanceAmount != null) {
            ebtFoodBalanceValue.text = ebtFoodBalanceAmount.toDollarString()
        } else {
            ebtFoodBalanceValue.visibility = View.GONE
            ebtFoodBalanceLable.visibility = View.GONE
        }
    }

    /**
     * Builds the refund row from the printer's refund layout. Card details come from
     * creditCardParentTransaction, or else from a parent pre-auth that is a card sale. With
     * neither, a cash parent only sets the cash refund header and makes the card block INVISIBLE,
     * and any other refund keeps the layout's header. A missing refund tax prints as a zero Money.
     */
    private fun inflateRefundRow(transaction: ReceiptRefundTransaction, printer: Printer, inflater: LayoutInflater): LinearLayout {

        val binding = ReceiptRefundPaymentRowBinding.bind(inflater.inflate(printer.receiptRefundRowLayout, null))
        with(binding) {
            // Subtotal and total come from the refund's own amounts, not from the parent sale.
            subtotalValue.text = transaction.refundSubtotal.toString()
            totalValue.text = context.getString(R.string.refund_amount_s, transaction.refundAmount)

            if (transaction.refundTaxAmount != null) {
                taxValue.text = transaction.refundTaxAmount.toString()
            } else {
                taxValue.text = Money().toString()
            }

            var refundBase: ReceiptCCSaleAndPreAuthTransactionBase? = transaction.creditCardParentTransaction

            // Card parents are checked first; a pre-auth parent is used only when it is a card
            // sale.
            if (refundBase == null) {
                val parent = transaction.parentTransaction
                if (parent is ReceiptPreAuthTransaction && parent.isCardSale) {
                    refundBase = parent
                }
            }

            if (refundBase != null) {
                // Credit card refund
                // Set values based on transaction (credit card parent) type
                val typeText = if (refundBase.isGiftCard) {
                    context.getString(R.string.gift_card_refund)
                } else {
                    context.getString(R.string.credit_refund)
                }
                transactionHeader.text = typeText
                setInputTypeText(refundBase, cardInputType)

                // The available balance follows showAvailableBalance's rule, applied to the parent
                // card transaction.
                showAvailableBalance(root, refundBase)
                customerName.setSoldTo(transaction)
                if (refundBase.creditCardNetwork != CreditCardNetwork.PAYPAL) {
                    cardLastFour.text = refundBase.lastFour
                }

                cardNetwork.text = refundBase.creditCardNetwork.toString()
                authCode.text = refundBase.authCode

                if (shouldDisplayTerminalId(refundBase)) {
                    creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                    creditCardTransactionCodeInfo.terminalID.text = refundBase.terminalId
                } else {
                    creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
                }

                if (shouldDisplayMerchantId(refundBase)) {
                    creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                    val merchantIdMasked = Util.maskMerchantId(refundBase.merchantId)
                    creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
                } else {
                    creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
                }

                // Only EMV refunds get the approved online result and the EMV fields; the auth
                // code itself is printed above for every card refund.
                if (refundBase.isContactEmvOrContactlessEmv) {
                    val authCode = refundBase.authCode

                    if (isNotNullAndNotEmpty(authCode)) {
                        creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                        creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
                    }
                    setEmvFields(creditCardTransactionCodeInfo, refundBase)
                }
                // Print the tip even if it's empty
                tipValue.visibility = View.VISIBLE
                tipValue.text = refundBase.tipAmount.toString()
            } else if (transaction.cashParentTransaction != null) {
                transactionHeader.text = context.getString(R.string.cash_refund)
                // INVISIBLE keeps the card block's space on the printout while showing nothing in
                // it.
                creditCardInfoLayout.visibility = View.INVISIBLE
            }
            return root
        }
    }

    /**
     * Sets the bracketed input type label; a null transaction or any unlisted input type hides the
     * view instead. A swiped card with a chip condition code is labeled as a fallback rather than
     * a swipe. text stays 0 only in the hiding branch, which is why setText is skipped for 0.
     */
    private fun setInputTypeText(base: ReceiptCCSaleAndPreAuthTransactionBase?, view: TextView) {
        with(base?.inputType) {
            @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
            var text = 0
            when (this) {
                InputType.CONTACTLESS -> text = R.string.contactless_parenthesis
                InputType.CONTACTLESS_EMV -> text = R.string.contactless_emv_parenthesis
                InputType.EMV -> text = R.string.chip_read_parenthesis
                InputType.KEYED -> text = R.string.keyed_parenthesis
                InputType.BARCODE -> text = R.string.barcode_paranthesis
                InputType.SWIPED -> {
                    text = if (isNotNullAndNotEmpty(base?.chipConditionCode)) {
                        R.string.fallback_paranthesis
                    } else {
                        R.string.swiped_parenthesis
                    }
                }
                else -> view.visibility = View.GONE
            }
            if (text != 0) view.setText(text)
        }
    }

    /**
     * Builds one batch close row: record number, card brand label, two-letter type code, last four
     * and amount text. Exact card sale names become SL and "Void" becomes VD. Otherwise the first
     * match among Refund or Return (RT), Auth (AU) and Gift Card (GC) wins, so a gift card refund
     * is RT, and unmatched text is printed whole.
     */
    @SuppressLint("DefaultLocale")
    private fun inflateBatchCloseRow(
        reportTransaction: TransactionInfo,
        transactionNumber: Int,
        inflater: LayoutInflater,
        printCentsInAmountAndTip: Boolean
    ): LinearLayout {
        val binding = ReceiptBatchCloseItemBinding.inflate(
            /* inflater = */ inflater,
            /* root = */ null,
            /* attachToRoot = */ false
        )
        with(binding) {
            txnNumTV.text = transactionNumber.toString()
            // A missing network gives an empty brand, and the brand view then keeps its layout
            // text.
            val cardBrand = reportTransaction.saleNetwork?.label ?: ""
            if (isNotNullAndNotEmpty(cardBrand)) {
                cardTypeTV.text = cardBrand
            }

            var saleType = reportTransaction.saleType.toString()

            if (isNotNullAndNotEmpty(saleType)) {
                when (saleType) {
                    "Credit Card Sale", "Debit Card Sale" -> {
                        saleType = "SL"
                    }
                    "Void" -> {
                        saleType = "VD"
                    }
                    else -> if (saleType.contains("Refund") || saleType.contains("Return")) {
                        saleType = "RT"
                    } else if (saleType.contains("Auth")) {
                        saleType = "AU"
                    } else if (saleType.contains("Gift Card")) {
                        saleType = "GC"
                    }
                }
                saleTypeTV.text = saleType
            }

            val lastFour = reportTransaction.lastFour

            if (isNotNullAndNotEmpty(lastFour)) {
                lastFourTV.text = lastFour
            }

            val saleAmount = reportTransaction.saleAmount

            val amountTextString = saleAmount?.toBigDecimal().toString()

            // With cents on, the tip column shows sale and tip side by side and the amount column
            // shows their total, all signed by the getReport helpers. An SL of 12.50 with a 2.00
            // tip shows "12.50    2.00" and 14.50, while a VD with the same numbers gets all three
            // negated.
            if (printCentsInAmountAndTip && isNotNullAndNotEmpty(amountTextString)) {
                val reportSaleValue = getReportSaleAmount(reportTransaction, saleType)
                val reportTipValue = getReportTipAmount(reportTransaction, saleType)
                val reportTotalAmount = getReportTotalAmount(reportSaleValue, reportTipValue, saleType)

                val sale = numberFormat.format(reportSaleValue).replace("$", "")
                val tip = numberFormat.format(reportTipValue).replace("$", "")
                tipTV.visibility = View.VISIBLE
                tipTV.text = "$sale    $tip"
                amountTV.text = numberFormat.format(reportTotalAmount).replace("$", "")
            } else if (isNotNullAndNotEmpty(amountTextString)) {
                // Without cents only the amount is shown. SL and GC keep their sign and every
                // other code is negated, so a VD of 8.00 is formatted from -8.0.
                val isDebit = saleType == "SL" || saleType == "GC"
                val amountValue = if (isDebit) {
                    amountTextString.toDouble()
                } else {
                    -amountTextString.toDouble()
                }
                amountTV.text = numberFormat.format(amountValue).replace("$", "")
            }
            return root
        }
    }

    /**
     * Prints the sold-to line as the sold_to text followed by the name. A customer with a name
     * supplies it; otherwise card transactions fall back to nameOnCard. No customer, or a blank
     * name, hides the view, and the missing-customer case is logged as an error.
     */
    private fun TextView.setSoldTo(transaction: ReceiptTransaction) {
        val customer = transaction.customer
        if (customer == null) {
            visibility = View.GONE
            NABLog.e(TAG, "setSoldTo(): No customer on transaction")
            return
        }

        val name = when {
            customer.hasName() -> customer.fullName
            transaction is ReceiptCCSaleAndPreAuthTransactionBase -> transaction.nameOnCard ?: ""
            else -> ""
        }

        if (name!!.isBlank()) {
            visibility = View.GONE
            return
        }

        text = context.getString(R.string.sold_to) + name
    }

    /**
     * Fills one sales detail row with strings the report has already formatted. Tip and cash
     * discount cells are blank when their setting is off. Card brand and transaction type are cut
     * to their first two characters, so "Sale" prints "Sa", and a blank brand prints nothing.
     */
    @SuppressLint("DefaultLocale")
    private fun inflateDetailReportRow(transaction: DetailsReportTransaction, inflater: LayoutInflater, ccTip: Boolean, isCashDiscountEnabled: Boolean): LinearLayout {
        val binding = ReceiptDetailReportItemBinding.inflate(inflater, null, false)
        with(binding) {
            txnNumTV.text = transaction.transactionNumber.toString()
            subTotalTV.text = transaction.subtotal
            cdTV.text = if (isCashDiscountEnabled) transaction.cashDiscountAmount else ""
            authTV.text = transaction.authNumber
            amountTV.text = transaction.total
            tipTV.text = if (ccTip) transaction.tip else ""
            lastFourTV.text = transaction.last4 ?: ""
            cardTypeTV.text = transaction.cardBrand?.takeIfNotBlank()?.take(2) ?: ""
            saleTypeTV.text = transaction.transactionType.take(2)
            return root
        }
    }

    /**
     * Fills the summary block: subtotal, tax, tip, unpaid amount and total. Tab receipts read the
     * live cart through CartApi rather than the receipt, and hide the whole block unless priced
     * ticket printing is on and QSR mode is off. For other receipts the total depends on the kind
     * of transaction, and each branch below adds the tip it finds to its own base amount.
     */
    private fun setSummaryInfo(transaction: ReceiptTransaction?, receipt: Receipt, isSplitTender: Boolean, receiptView: LinearLayout, tipIncludedInTotal: Boolean, ticketTab: TicketTab?) {
        NABLog.d(TAG, "setSummaryInfo: Print summary information. Printing for tab or ticket? ${ticketTab != null}")

        val subtotalValue = receiptView.findViewById<TextView>(R.id.subtotalValue)
        val taxValue = receiptView.findViewById<TextView>(R.id.taxValue)
        val tipLayout = receiptView.findViewById<View>(R.id.totalTipRow)
        val tipString = receiptView.findViewById<TextView>(R.id.totalTipValue)
        val unpaidAmountRow = receiptView.findViewById<View>(R.id.unpaidAmountRow)
        val unpaidAmount = receiptView.findViewById<TextView>(R.id.unpaidAmountValue)
        val totalValue = receiptView.findViewById<TextView>(R.id.totalValue)
        val totalRow = receiptView.findViewById<View>(R.id.totalRow)

        // Computed once; only the non-tab subtotal reads it.
        val isCbd = settingsApi.isCbdMerchant || settingsApi.isMJMerchant

        // The tab path never reads the receipt argument, so its figures reflect the cart at print
        // time.
        if (ticketTab != null) {
            if (!settingsApi.printTicketTabWithPriceEnabled || settingsApi.qsrMode) {
                receiptView.findViewById<View>(R.id.saleSummary).visibility = View.GONE
                return
            }

            unpaidAmountRow.visibility = View.INVISIBLE
            subtotalValue.text = CartApi.getSubtotal().toDollarString()
            taxValue.text = CartApi.getTax().toDollarString()
            totalValue.text = CartApi.getTotal().toDollarString()

            // With discounted cash display eligible, a tab that includes the service fee shows
            // both the card-price total and the pay-with-cash total in place of the single total
            // row. A tab without the fee keeps the single row.
            if (settingsApi.isDiscountedCashDisplayEligible) {
                receiptView.findViewById<View>(R.id.retailPriceTotalText).apply {
                    visibility = if (ticketTab.serviceFeeIncluded) View.VISIBLE else View.GONE
                }
                receiptView.findViewById<View>(R.id.payWithCashTotalText).apply {
                    visibility = if (ticketTab.serviceFeeIncluded) View.VISIBLE else View.GONE
                }
                totalRow.visibility = if (!ticketTab.serviceFeeIncluded) View.VISIBLE else View.GONE
                receiptView.findViewById<TextView>(R.id.retailPriceTotalValue).apply {
                    visibility = if (ticketTab.serviceFeeIncluded) View.VISIBLE else View.GONE
                    text = CartApi.getTotal(true).toDollarString()
                }
                receiptView.findViewById<TextView>(R.id.payWithCashTotalValue).apply {
                    visibility = if (ticketTab.serviceFeeIncluded) View.VISIBLE else View.GONE
                    text = CartApi.getTotal(false).toDollarString()
                }
            }
        } else {
            // Merchants flagged isCbdMerchant or isMJMerchant always print getSubtotal(false).
            // Others pass true unless the receipt's cdVersion is 4.
            if (receipt.subtotal != null) {
                if (isCbd) subtotalValue.text = "${receipt.getSubtotal(false)}"
                else subtotalValue.text = "${receipt.getSubtotal(receipt.cdVersion != 4)}"
            }

            unpaidAmount.let {
                // The unpaid row appears only for a positive unpaid amount; a null or zero amount
                // removes the row.
                if (receipt.unpaidAmount?.isGreaterThanZero == true) {
                    unpaidAmountRow.visibility = View.VISIBLE
                    it.text = "${receipt.unpaidAmount}"
                } else {
                    unpaidAmountRow.visibility = View.GONE
                }
            }

            val taxTotal = receipt.taxTotal ?: Money()
            // Tax is filled only when it is above zero and the receipt is not a custom pre-auth;
            // otherwise the layout's own text stays.
            if(taxTotal.isGreaterThanZero && !receipt.isCustomPreAuth){
                taxValue.text = "${taxTotal}"
            }

            if (isSplitTender) {
                // Receipt for split tenders will always show the total amount regardless of the payment
                // type (debit and credit)
                val tipTotal = Money()
                // Sums tips over every sale transaction that is a card sale or pre-auth. A receipt
                // total of 100.00 with tips of 5.00 and 3.00 prints 108.00, unless combined
                // tip-and-sign is on and the caller says the tip is already in the total.
                // getReceiptAsBitmap passes isFromReceiptOptions for that flag.
                receipt.allSaleTransactions.forEach {
                    if (it is ReceiptCCSaleAndPreAuthTransactionBase) {
                        tipTotal.add(it.tipAmount)
                    }
                }

                if (tipTotal.isGreaterThanZero) {
                    tipLayout.visibility = View.VISIBLE
                }

                tipString.text = "$tipTotal"

                if (settingsApi.combineTipSignEnabled && tipIncludedInTotal) {
                    // Total is already displayed with tip included in it
                    totalValue.text = "${receipt.receiptTotal}"
                } else {
                    totalValue.text = "${Money.add(receipt.receiptTotal, tipTotal)}"
                }
            } else {
                // Without a transaction, the receipt total is printed alone with no tip line.
                if (transaction == null) {
                    totalValue.text = "${receipt.receiptTotal}"
                } else if (transaction is ReceiptRefundTransaction) {
                    // A refund takes its amounts from the card parent, or else from a pre-auth
                    // parent: authorized amount plus tip, so 40.00 and 6.00 print 46.00 with a tip
                    // line. A refund with neither uses the cash parent's receipt total. With no
                    // parent at all, the total keeps its layout text.
                    val preAuthTransaction = transaction.creditCardParentTransaction ?: transaction.parentTransaction as? ReceiptPreAuthTransaction
                    if (preAuthTransaction != null) {
                        val amount = preAuthTransaction.authorizedAmount
                        val tipAmount: Money = preAuthTransaction.tipAmount

                        if (tipAmount.isGreaterThanZero) {
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "$tipAmount"
                            totalValue.text = "${Money.add(amount, tipAmount)}"
                        } else {
                            totalValue.text = amount.toString()
                        }
                    } else {
                        transaction.cashParentTransaction?.let { parent ->
                            totalValue.text = "${parent.receipt.receiptTotal}"
                        }
                    }
                } else if (transaction is ReceiptVoidTransaction) {
                    val saleAmount: Money
                    val tipAmount: Money

                    // A void shows the amounts of the transaction it voided
                    val voidParent = transaction.parentTransaction
                    if (voidParent is ReceiptCreditCardTransaction) {
                        saleAmount = voidParent.authorizedAmount
                        tipAmount = voidParent.tipAmount
                    } else if (voidParent is AchTransaction) {
                        saleAmount = voidParent.authorizedAmount
                        tipAmount = voidParent.tipAmount
                    } else {
                        // A parent of any other kind, or none, contributes zero amounts through
                        // nonNullMoney, so the total prints a zero Money.
                        val preAuthParent = voidParent as? ReceiptPreAuthTransaction
                        saleAmount = nonNullMoney(preAuthParent?.requestedAmount)
                        tipAmount = nonNullMoney(preAuthParent?.tipAmount)
                    }

                    // A zero tip prints the sale amount alone; a positive tip shows the tip line
                    // and is added to the total.
                    if (tipAmount.isEqualToZero) {
                        totalValue.text = "$saleAmount"
                    } else {
                        if (tipAmount.isGreaterThanZero) {
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "$tipAmount"
                        }
                        totalValue.text = "${Money.add(saleAmount, tipAmount)}"
                    }
                } else {
                    var tipAmount = Money()
                    var receiptTotal: Money? = receipt.receiptTotal

                    // Card sales, card-sale pre-auths and ACH below use the requested amount as
                    // the base when the receipt carries a pre-auth, and add any positive tip. For
                    // example, requested 50.00 with a 10.00 tip prints 60.00. A custom pre-auth
                    // receipt uses its subtotal as the base instead.
                    if (transaction is ReceiptCreditCardTransaction || isPreAuthCardSale(transaction)) {
                        val saleTransaction = transaction as ReceiptCCSaleAndPreAuthTransactionBase
                        // With a pre-auth on the receipt, the requested amount is shown as the total
                        if (receipt.preAuthTransaction.isNotEmpty()) {
                            receiptTotal = saleTransaction.requestedAmount
                        }
                        if (saleTransaction.tipAmount.isGreaterThanZero) {
                            tipAmount = saleTransaction.tipAmount
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "${saleTransaction.tipAmount}"
                        }
                    } else if (transaction is AchTransaction) {
                        if (receipt.preAuthTransaction.isNotEmpty()) {
                            receiptTotal = transaction.requestedAmount
                        }
                        if (transaction.tipAmount.isGreaterThanZero) {
                            tipAmount = transaction.tipAmount
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "${transaction.tipAmount}"
                        }
                    } else if (transaction is ReceiptPreAuthTransaction) {
                        // A pre-auth that is not a card sale relabels the total as balance due and
                        // adds no tip.
                        receiptView.findViewById<TextView>(R.id.totalTextView).setText(R.string.balance_due)
                    }

                    if (receiptTotal != null) {
                        totalValue.text = "${Money.add(if (receipt.isCustomPreAuth) receipt.subtotal else receiptTotal, tipAmount)}"
                    }
                }
            }
        }
    }

    /**
     * Picks the payment row by transaction type, and the order of the checks matters. A cancelled
     * pre-auth must reach inflateVoidRow before the general card row, and the decline branch
     * applies only to the one transaction id it names. Everything else, such as card sales and
     * pre-auths that are not cancelled, goes to createCreditCardTransactionRow.
     */
    private fun createReceiptLayout(params: PrintReceiptParams): LinearLayout {
        val transaction = params.transaction
        val printer = params.printer
        val isSplitTender = params.isSplitTender
        val inflater = params.inflater
        val receiptOptionInfo = params.receiptOptionInfo
        if (transaction is ReceiptCashTransaction) {
            return inflateCashPaymentRow(transaction, isSplitTender, inflater)
        }  else if (transaction is ReceiptRefundTransaction) {
            return inflateRefundRow(transaction, printer, inflater)
        }  else if (transaction is ReceiptVoidTransaction) {
            return createVoidRow(transaction, printer, inflater)
        }  else if (transaction is ReceiptPreAuthTransaction && transaction.isCancelled) {
            return inflateVoidRow(transaction, printer, inflater)
        }
        // A decline receipt for this transaction id is drawn with the credit card payment layout
        else if (receiptOptionInfo!= null && receiptOptionInfo.isDeclineReceipt && transaction.id == 879456421L) {
            return inflateCreditCardPaymentRow(transaction, isSplitTender, inflater, true)
        } else {
            return createCreditCardTransactionRow(params)
        }
    }

    /**
     * Builds the all-batches summary footer from the whole model. By position, totalCcCount ends
     * up holding the total without tips, totalCounts the service fees, totalCharges the total
     * without fees, and totalSales the total without tips and fees. These match the
     * bindBatchCloseFooter parameters they are handed to. Tip and fee columns show when any record
     * in the model has a non-zero tip or fee.
     */
    @SuppressLint("InflateParams")
    private fun bindBatchCloseFooter(binding: ReceiptBatchCloseFooterBinding, batchPrintModel: BatchPrintModel) {
        var totalCcSales = Money()
        var totalCcTips = Money()
        var totalCcCount = Money()
        var totalCounts = Money()
        var totalCharges = Money()
        var totalSales = Money()
        var totalEbtSales = Money()
        var totalGcSales = Money()
        var totalGcTips = Money()
        var totalGcCount = Money()
        var totalGcCharges = Money()
        var totalGiftCardReloads = Money()

        val tipColumnVisible = hasTip(batchPrintModel.allRecords)
        val surchargeColumnVisible = hasServiceFee(batchPrintModel.allRecords)

        //We have to do these functions in the correct order for it to work..
        accumulateBatchTotals2(batchPrintModel.creditCard.batchRecords, totalCcSales, totalCcTips, totalCcCount, totalCounts, totalCharges, totalSales, tipColumnVisible, surchargeColumnVisible)
        // EBT sales are summed on their own and then added by addToTotals into the gross,
        // without-fees and without-both totals. The without-tips total does not receive them.
        accumulateSaleAmounts(batchPrintModel.ebt.batchRecords, totalEbtSales)
        addToTotals(totalCcSales, totalCharges, totalSales, totalEbtSales)
        // Gift card records go through accumulateBatchTotals into their own accumulators, except
        // totalCounts, which is shared, so their service fees add into the same fee total as
        // credit. accumulateTotals then adds each gift card figure into the credit figure of the
        // same role.
        accumulateBatchTotals(batchPrintModel.giftCard.batchRecords, totalGcSales, totalGcTips, totalGcCount, totalCounts, totalGcCharges, totalGiftCardReloads, tipColumnVisible, surchargeColumnVisible)
        accumulateTotals(totalCcSales, totalCcTips, totalCcCount, totalCharges, totalSales, totalGcSales, totalGcTips, totalGcCount, totalGcCharges, totalGiftCardReloads)

        boldFooterTitles(binding)
        bindBatchCloseFooter(binding, totalCcSales, totalCcTips, totalCcCount, totalCounts, totalCharges, totalSales, tipColumnVisible, surchargeColumnVisible, batchPrintModel.allRecords.size)
    }

    /**
     * Builds the void or reversal row for a ReceiptVoidTransaction. The voided total is the void
     * tip, when present, plus the parent's authorized amount for card and ACH parents, or its
     * requested amount for pre-auth parents. For example, a 3.00 void tip on a 47.00 sale prints
     * 50.00. An unexpected parent type is logged and leaves an empty auth code and last four, with
     * the network line hidden.
     */
    private fun createVoidRow(
        transaction: ReceiptVoidTransaction,
        printer: Printer,
        inflater: LayoutInflater
    ): LinearLayout {
        val binding = ReceiptVoidPaymentRowBinding.bind(inflater.inflate(printer.receiptVoidRowLayout, null))

        // isReversal picks the header text here and the amount label at the end.
        if (transaction.isReversal) {
            binding.transactionHeader.setText(R.string.reversal)
        } else {
            binding.transactionHeader.setText(R.string.void_)
        }
        val voidTaxAmount = transaction.voidTaxAmount

        val voidSubtotal = transaction.voidSubtotal

        if (voidTaxAmount != null)
            binding.taxValue.text = voidTaxAmount.toString()
        binding.subtotalValue.text = voidSubtotal.toString()

        var totalVoidedAmount: Money = Money()
        // A null void tip leaves the tip row in its layout state and adds nothing to the total.
        if (transaction.voidTipAmount != null) {
            binding.tipValue.visibility = View.VISIBLE
            totalVoidedAmount = Money.add(totalVoidedAmount, transaction.voidTipAmount)
            binding.tipValue.text = transaction.voidTipAmount.toString()
        }
        // Each branch below assigns all three values, which Kotlin's definite-assignment rule
        // requires before they are read after the chain.
        val lastFour: String
        val cardNetwork: CreditCardNetwork?
        val cardHolderAuthorizationNumber: String
        val parentTransaction = transaction.parentTransaction
        if (parentTransaction is ReceiptCreditCardTransaction) {
            val creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase = parentTransaction
            setInputTypeText(creditCardTransaction, binding.cardInputType)
            // Card parents show an available balance by showAvailableBalance's rule, while ACH
            // parents remove the row.
            showAvailableBalance(binding.root, parentTransaction)
            totalVoidedAmount = Money.add(totalVoidedAmount, parentTransaction.authorizedAmount)
            cardNetwork = parentTransaction.creditCardNetwork
            cardHolderAuthorizationNumber = parentTransaction.authCode
            lastFour = parentTransaction.lastFour

            // Unlike setSoldTo, this line needs both a first and a last name that are not blank,
            // and it has no fallback to the name on the card.
            val cardHolder = transaction.customer?.let { customer ->
                if (customer.firstName.isNotBlank() && customer.lastName.isNotBlank()) {
                    customer.fullName
                } else {
                    ""
                }
            } ?: ""

            if (cardHolder.isNotBlank()) {
                binding.customerName.text = "Sold to $cardHolder"
            } else {
                binding.customerName.visibility = View.GONE
            }

            if (shouldDisplayTerminalId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text =  parentTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (shouldDisplayMerchantId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.merchantId.text =  Util.maskMerchantId(
                    parentTransaction.merchantId
                )
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            if (parentTransaction.isContactEmvOrContactlessEmv) {
                // Make the approved on line row visible if the authorization code is not null or empty
                if (parentTransaction.authCode.isNotNullAndNotEmpty()) {
                    binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                    binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
                }

                // A reversal is shown as declined by card
                if (transaction.isReversal) {
                    binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                    binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.declined_by_card)
                }
                setEmvFields(binding.creditCardTransactionCodeInfo, creditCardTransaction)
            }
        } else if (parentTransaction is AchTransaction){
            // ACH parents fill their application id, label and BRIC rows directly, and always show
            // approved online whatever the auth code.
            val achTransaction = parentTransaction
            binding.cardInputType.text = achTransaction.achType.displayName
            binding.availableBalanceRow.visibility = View.GONE
            cardNetwork = null
            totalVoidedAmount = Money.add(totalVoidedAmount, achTransaction.authorizedAmount)
            cardHolderAuthorizationNumber = achTransaction.authCode
            lastFour = "*"+achTransaction.lastFour

            val cardHolder = transaction.customer?.let { customer ->
                if (customer.firstName.isNotBlank() && customer.lastName.isNotBlank()) {
                    customer.fullName
                } else {
                    ""
                }
            } ?: ""
            if (cardHolder.isNotBlank()) {
                binding.customerName.text = "Sold to $cardHolder"
            } else {
                binding.customerName.visibility = View.GONE
            }

            if (shouldDisplayTerminalId(parentTransaction as ReceiptCCSaleAndPreAuthTransactionBase)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text = achTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (shouldDisplayMerchantId(achTransaction)) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.merchantId.text =  Util.maskMerchantId(
                    achTransaction.merchantId
                )
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // Transaction result
            binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
            binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)

            // Application ID
            if (achTransaction.applicationId.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.applicationIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.applicationId.text = achTransaction.applicationId
            }
            // Application Label
            if (achTransaction.applicationLabel.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.applicationLabelRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.applicationLabel.text = achTransaction.applicationLabel
            }

            // BRIC
            if (achTransaction.bricNumber.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.BRICRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.BRICValue.text = achTransaction.bricNumber
            }

        }else if (parentTransaction is  ReceiptPreAuthTransaction) {
            // Pre-auth parents set no input type, balance, name or EMV rows, so those keep their
            // layout state.
            val preAuthTransaction: ReceiptCCSaleAndPreAuthTransactionBase = parentTransaction
            totalVoidedAmount = Money.add(totalVoidedAmount, preAuthTransaction.requestedAmount)
            cardNetwork = preAuthTransaction.creditCardNetwork
            cardHolderAuthorizationNumber = preAuthTransaction.authCode
            lastFour = preAuthTransaction.lastFour
        } else {
            NABLog.e(TAG, "Unexpected parent transaction type while setting up void transaction row on printed receipt")
            cardNetwork = null
            cardHolderAuthorizationNumber = ""
            lastFour = ""
        }
// Last four is not shown for PayPal
       if (cardNetwork != CreditCardNetwork.PAYPAL) {
           binding.cardLastFour.text = lastFour
       }
        if (cardNetwork == null) {
            binding.cardNetwork.visibility = View.GONE
        } else {
            binding.cardNetwork.text = cardNetwork.toString()
        }
        binding.authCode.text = cardHolderAuthorizationNumber
        // A reversal prints its total with the reversal_amount_s text, and a plain void with
        // void_amount_s.
        if (transaction.isReversal) {
            binding.totalValue.text = context.getString(R.string.reversal_amount_s, totalVoidedAmount.toString())
        } else {
        binding.totalValue.text = context.getString(R.string.void_amount_s, totalVoidedAmount.toString())
       }
        return binding.root
    }

    /**
     * Builds one page of the closed batch report: the header, the sections that have records on
     * this page, and any category footers that fall on this page. Credit, EBT and gift card totals
     * each print on the page where page + 1 equals that category's totalPage. The combined footer
     * prints on the last page, or when lastPage is 0. The page reads allRecords[0] for the batch
     * number, so the model needs at least one record.
     */
    @SuppressLint("InflateParams")
    private fun createBatchCloseView(
        inflater: LayoutInflater,
        creditRecords: MutableList<BatchRecord>,
        ebtRecords:  MutableList<BatchRecord>,
        giftCardRecords:  MutableList<BatchRecord>,
        page: Int,
        lastPage: Int,
        useCurrentTime: Boolean = false,
        model: BatchPrintModel
    ): ReceiptBatchCloseBinding {
        val binding = ReceiptBatchCloseBinding.inflate(inflater, null, false)

        // Fresh zero accumulators for this page. They only receive values from category footers
        // that print here, so totals from a footer on another page do not carry over.
        val totalCCSales: Money = Money()
        val totalCCRefund: Money = Money()
        val totalTip: Money = Money()
        val totalCCVoid: Money = Money()
        val totalCCVoidTip: Money = Money()
        val totalCCServiceFee: Money = Money()
        val totalEBTAmount: Money = Money()
        val totalGCSales: Money = Money()
        val totalGCRefund: Money = Money()
        val totalGCTip: Money = Money()
        val totalGCVoid: Money = Money()
        val totalGCVoidTip: Money = Money()
        val totalGCServiceFee: Money = Money()

        val isCCTipColumnRequired = hasTip(model.allRecords)
        val isCCServiceFeeColumnRequired = hasServiceFee(model.allRecords)
        val receiptMerchantName = receiptInfoApi.receiptMerchantName
        val receiptAddress1 = receiptInfoApi.receiptAddress1
        val receiptCity = receiptInfoApi.receiptCity
        val receiptState = receiptInfoApi.receiptState
        val receiptZip = receiptInfoApi.receiptZip
        val receiptPhone = receiptInfoApi.receiptPhone.toFormattedPhone()
        if (receiptMerchantName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = receiptMerchantName
        }
        val address = buildAddress(
                receiptAddress1,
                receiptCity,
                receiptState,
                receiptZip,
                ""
            )
        if (address.isNotNullAndNotEmpty()) {
            // Name, address and phone are shown on the first page only
            binding.nameAddressPhoneLL.visibility = if (page == 0) View.VISIBLE else View.GONE
            binding.addressTV.text = address
        }

        if (receiptPhone.isNotNullAndNotEmpty()) {
            binding.phoneTV.text = receiptPhone
        }
        val terminalNumber = get<DeviceUtil>().getDeviceID()
        if (terminalNumber.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = terminalNumber
        }

        // The tip column header depends only on credit records with a tip, while the footers check
        // every record in the model.
        val tipHeader: Boolean =  hasTip(model.creditCard.batchRecords)
        if (tipHeader) {
            binding.tipHeaderTV.visibility = View.VISIBLE
        }

        val merchantId =  loginApi.loggedInMerchantId
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }

        val batchNumber: String =  "${model.allRecords[0].trans.batchNumber}"
        if (batchNumber.isNotNullAndNotEmpty()) {
            binding.batchNumTV.text = batchNumber
        }

//                Use the close time of the first record in the batch
        if (useCurrentTime) {
            // When useCurrentTime is set, the page prints the current local time. Otherwise the
            // first record's batchCloseTime is reparsed with a pattern chosen by whether it
            // contains 'T', and printed as MM/dd/yyyy HH:mm:ss. A null value or any parse error
            // prints the not-applicable text.
            val currentDateTime = Formatter.getDateTimeInLocalTimeZone(ZonedDateTime.now().toString())
            binding.timestampTV.text = Formatter.getFormattedTransactionDate(currentDateTime)
        } else {
            if (model.allRecords.isNotEmpty()) {
                try {
                    val createDate: String? = model.allRecords.get(0).trans.batchCloseTime
                    if (createDate != null) {
                        val formattedDate: String? = Util.getDateFormatted(
                            createDate,
                            if (createDate.contains("T")) "yyyy-MM-dd'T'HH:mm:ss.SSSSS" else "yyyy-MM-dd HH:mm:ss.SSS",
                            "MM/dd/yyyy HH:mm:ss"
                        )
                        binding.timestampTV.text = formattedDate
                    } else {
                        binding.timestampTV.setText(R.string.not_applicable)
                    }
                }catch (e: java.lang.Exception) {
                    NABLog.e(TAG, "setupBatchReportHeaderAndFooter Error", e)
                    binding.timestampTV.setText(R.string.not_applicable)
                }
            }

        }

        // Status and host response are fixed values written on every page, not read from the
        // batch.
        binding.statusTV.setText(R.string.approval)
        binding.hostRspTV.setText("00")
//        Setup EbtRow
        if (!ebtRecords.isEmpty()) {
            // The EBT and gift card sections are shown only when this page holds records of that
            // kind.
            binding.ebtRL.visibility = View.VISIBLE
        }

        if (!giftCardRecords.isEmpty()) {
            binding.gcRL.visibility = View.VISIBLE
        }

        // A page without credit records drops the credit column headers, the tip header and the
        // divider; a page with credit records shows the credit section.
        if (creditRecords.isEmpty()) {
            binding.creditColumnHeaders.root.visibility = View.GONE
            binding.tipHeaderTV.visibility = View.GONE
            binding.creditHeaderDivider.visibility = View.GONE
        } else  {
            binding.creditEdcRL.visibility = View.VISIBLE
        }

        //        Hide the credit and ebt footers
        binding.creditFooterRL.root.visibility = View.GONE
        binding.ebtFooterRL.root.visibility = View.GONE

//        Print totals in footer if this is last page for respective category

        if (page + 1 == model.creditCard.totalPage) {
            NABLog.d("(BatchPrint)", "CC total printing on page $page")
            binding.creditFooterRL.root.visibility = View.VISIBLE
            // By position, totalCCRefund receives the tips, totalTip the total without tips,
            // totalCCVoid the service fees, totalCCVoidTip the total without fees, and
            // totalCCServiceFee the total without both. bindCreditFooter then prints them in those
            // same roles.
            accumulateBatchTotals2(
                model.creditCard.batchRecords,
                totalCCSales,
                totalCCRefund,
                totalTip,
                totalCCVoid,
                totalCCVoidTip,
                totalCCServiceFee,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired
            )

            bindCreditFooter(
                model.creditCard.batchRecords,
                totalCCSales,
                totalCCRefund,
                totalTip,
                totalCCVoid,
                totalCCVoidTip,
                totalCCServiceFee,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired,
                binding.creditFooterRL
            )
        } else {
            // Pages without the credit footer also drop the credit footer divider and the EBT
            // divider.
            binding.creditFooterDiv.visibility = View.GONE
            binding.ebtDivider.visibility = View.GONE
        }

        if (page + 1 == model.ebt.totalPage) {
            NABLog.d("(BatchPrint)", "EBT total printing on page $page")
            binding.ebtFooterRL.root.visibility = View.VISIBLE

            fillEbtTotals(
                model.ebt.batchRecords,
                totalEBTAmount,
                binding.ebtRL
            )

            // EBT sales are added into the gross, without-fees and without-both credit totals.
            // These hold credit figures only when the credit footer also printed on this page.
            addToTotals(totalCCSales, totalCCVoidTip, totalCCServiceFee, totalEBTAmount)

        } else {
            binding.ebtFooterDivider.visibility = View.GONE
        }

        if (page + 1 == model.giftCard.totalPage) {
            NABLog.d("(BatchPrint)", "GC total printing on page $page")
            binding.gcRL.visibility = View.VISIBLE

            // A gift card void total of its own is passed here, so gift card voids are kept apart
            // from the credit void accumulator.
            printBatchTotals(model.giftCard.batchRecords, totalGCSales, totalGCRefund, totalGCTip, totalGCVoid, totalGCVoidTip, totalGCServiceFee, isCCTipColumnRequired, isCCServiceFeeColumnRequired,
                binding.gcRL
            )

            // After the gift card section has printed its own totals, its figures are added into
            // the credit accumulators of the same role; fee totals are not combined here.
            accumulateTotals(totalCCSales, totalCCRefund, totalTip, totalCCVoidTip, totalCCServiceFee, totalGCSales, totalGCRefund, totalGCTip, totalGCVoidTip, totalGCServiceFee)
        } else {
            binding.gcFooterDivider.visibility = View.GONE
        }

        // The combined footer recomputes the credit totals into fresh accumulators, then adds the
        // EBT and gift card amounts that were summed on this page. By position the roles are
        // gross, tips, without tips, fees, without fees and without both, as bindBatchCloseFooter
        // expects.
        if (page + 1 == lastPage || lastPage == 0) {
            val reportTotalSaleAmount: Money = Money()
            val reportTotalRefundAll: Money = Money()
            val reportTotalTipAmount: Money = Money()
            val reportTotalVoidAll: Money = Money()
            val reportTotalVoidTipAmount: Money = Money()
            val reportTotalServiceFeeAmount: Money = Money()
            accumulateBatchTotals2(
                model.creditCard.batchRecords,
                reportTotalSaleAmount,
                reportTotalRefundAll,
                reportTotalTipAmount,
                reportTotalVoidAll,
                reportTotalVoidTipAmount,
                reportTotalServiceFeeAmount,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired
            )

            addToTotals(reportTotalSaleAmount, reportTotalVoidTipAmount, reportTotalServiceFeeAmount, totalEBTAmount)
            accumulateTotals(reportTotalSaleAmount, reportTotalRefundAll, reportTotalTipAmount, reportTotalVoidTipAmount, reportTotalServiceFeeAmount,
                totalGCSales, totalGCRefund, totalGCTip, totalGCVoidTip, totalGCServiceFee)

            // The combined footer prints only when EBT or gift cards are enabled and this page
            // holds EBT records. Its record count covers the whole model.
            if ((settingsApi.ebtSnapEnabled || settingsApi.giftCardEnabled) && !ebtRecords.isEmpty()) {
                binding.reportFooterRL.root.visibility = View.VISIBLE
                bindBatchCloseFooter(
                    binding.reportFooterRL,
                    reportTotalSaleAmount,
                    reportTotalRefundAll,
                    reportTotalTipAmount, reportTotalVoidAll, reportTotalVoidTipAmount, reportTotalServiceFeeAmount,
                    isCCTipColumnRequired,
                    isCCServiceFeeColumnRequired,
                    model.allRecords.size

                )
            }
        }

        return  binding
    }

    /**
     * Koin lookups are lazy, so the connectivity checker and the context are resolved on first use
     * rather than at construction.
     */
    private val connectivityVerifierLazy: Lazy<ConnectivityVerifier> = inject()
    private val connectivityVerifier get() = connectivityVerifierLazy.value
    private val contextLazy: Lazy<Context> = inject()
    private val context get() = contextLazy.value

    /**
     * Joins prefix, an optional street line and formatCityStateZip's line. With an empty prefix,
     * street "S", city "C", state "ST" and zip "Z" give "S\nC, ST Z\n". With nothing given, the
     * result is just the prefix.
     */
    private fun buildAddress(street: String?, city: String?, state: String?, zip: String?, prefix: String): String =
        buildString {
            append(prefix)
            if (street.isNotNullAndNotEmpty()) {
                append(street)
                append('\n')
            }
            append(formatCityStateZip(city, state, zip))
        }

    /**
     * Builds the single page printed when a batch closes with no transactions: merchant header,
     * terminal and merchant ids, and the current local time as the timestamp. The time text from
     * Util.getDateTimeInLocalTime is reparsed with the MM/dd/yyyy'T'HH:mm:ss pattern and printed
     * as MM/dd/yyyy HH:mm:ss.
     */
    @SuppressLint("InflateParams")
    private fun createBatchCloseView(inflater: LayoutInflater): LinearLayout {
        val binding = ReceiptBatchCloseNoTransBinding.inflate(inflater, null, false)
        val merchantName = receiptInfoApi.receiptMerchantName
        val addressLine = receiptInfoApi.receiptAddress1
        val city = receiptInfoApi.receiptCity
        val state = receiptInfoApi.receiptState
        val zipCode = receiptInfoApi.receiptZip
        val phoneNumber = receiptInfoApi.receiptPhone.toFormattedPhone()

        //region merchant Name
        if (merchantName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = merchantName
        }
        //endregion merchant Name

        //region address,city,state,zip
        val address = buildAddress(addressLine, city, state, zipCode, "")
        if (address.isNotNullAndNotEmpty()) {
            binding.nameAddressPhoneLL.visibility = View.VISIBLE
            binding.addressTV.text = address
        }
        //endregion address,city,state,zip

        //region phone number
        if (phoneNumber.isNotNullAndNotEmpty()) {
            binding.phoneTV.text = phoneNumber.toFormattedPhone()
        }
        //endregion phone number

        //region device ID
        val deviceId = get<DeviceUtil>().getDeviceID()
        if (deviceId.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = deviceId
        }
        //endregion device ID

        //region merchant ID
        val merchantId = loginApi.loggedInMerchantId
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }
        //endregion merchant ID

        //region time stamp
        val batchCloseDate = Util.getDateTimeInLocalTime()
        binding.timestampTV.text = Util.getDateFormatted(batchCloseDate, "MM/dd/yyyy'T'HH:mm:ss", "MM/dd/yyyy HH:mm:ss")
        //endregion time stamp

        return binding.root
    }

    /**
     * Returns one line for whichever parts are present, ending in a newline, or an empty string
     * when none are. The first matching case wins. All three give "C, ST Z\n", city and state give
     * "C, ST\n", state and zip give "ST Z\n", and a lone zip gives "Z\n".
     */
    private fun formatCityStateZip(city: String?, state: String?, zipCode: String?): String {
        return buildString {
            when {
                city.isNotNullAndNotEmpty() && state.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$city, $state $zipCode")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() && state.isNotNullAndNotEmpty() -> {
                    append("$city, $state")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() -> {
                    append("$city")
                    append('\n')
                }
                state.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$state $zipCode")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$city $zipCode")
                    append('\n')
                }
                state.isNotNullAndNotEmpty() -> {
                    append("$state")
                    append('\n')
                }
                zipCode.isNotNullAndNotEmpty() -> {
                    append("$zipCode")
                    append('\n')
                }
                else -> {}
            }
        }
    }

    /**
     * Fills the card info lines inside headerIncludesView from a SimpleCreditCard: name, network
     * display name, last four, and input type in parentheses. Each null field hides its line. Any
     * exception, such as a missing view, is logged and stops the remaining lines from being
     * filled.
     */
    internal fun setUpCardInfo(headerIncludesView: View, card: SimpleCreditCard) {
        val cardInfoLayout = headerIncludesView

        try {
            val customerName = cardInfoLayout.findViewById<TextView>(R.id.customerName)
            val cardNetwork = cardInfoLayout.findViewById<TextView>(R.id.cardNetwork)
            val cardLastFour = cardInfoLayout.findViewById<TextView>(R.id.cardLastFour)
            val cardInputType = cardInfoLayout.findViewById<TextView>(R.id.cardInputType)

            card.name?.let {
                customerName.text = it
            } ?: run {
                customerName.visibility = View.GONE
            }

            card.cardNetwork?.let {
                cardNetwork.text = it.displayName ?: ""
            } ?: run {
                cardNetwork.visibility = View.GONE
            }

            card.lastFour?.let {
                cardLastFour.text = it
            } ?: run {
                cardLastFour.visibility = View.GONE
            }

            card.inputType?.let {
                cardInputType.text = context.getString(R.string.parenthesis_s, it.displayName ?: "")
            } ?: run {
                cardInputType.visibility = View.GONE
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "setUpCardInfo Error", e)
        }
    }

    /**
     * Fills the footer: test drive banners, footer text, copy label and cutter line. The footer
     * text is the receipt comment, a newline, the disclaimer (the sample disclaimer in test
     * drive), a blank line, then the CitiApi plan details when citiPlanId is not -1. For example,
     * comment "A" with disclaimer "B" gives "A\nB\n\n". Exceptions are logged and leave the rest
     * of the footer unset.
     */
    internal fun setUpReceiptFooter(cardInfoLayout: View, receipt: ReceiptTransaction?, printer: Printer?, receiptOptionInfo: ReceiptOptionInfo?) {
        try {
            val customerCopy = cardInfoLayout.findViewById<TextView>(R.id.customer_copy)
            val receiptCutterLine = cardInfoLayout.findViewById<View>(R.id.receipt_cutter_line)
            var footer = ""
            val testDriveBannerHeader = cardInfoLayout.findViewById<View>(R.id.testDriveBannerHeader)
            testDriveBannerHeader.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE

            val testDriveBannerFooter = cardInfoLayout.findViewById<View>(R.id.testDriveBannerFooter)
            testDriveBannerFooter.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE

            val disclaimer = if (generalApi.isTestDrive) {
                context.getString(R.string.sample_receipt_disclaimer)
            } else {
                receiptInfoApi.disclaimer
            }

            if (receipt?.comment.isNotNullAndNotEmpty()) {
                footer += receipt?.comment
            }

            if (disclaimer.isNotNullAndNotEmpty()) {
                if (footer.trim().isNotEmpty()) {
                    footer += "\n"
                }
                footer += disclaimer
            }

            if (footer.trim().isNotNullAndNotEmpty()) {
                footer += "\n\n"
            }

            if (receipt is ReceiptCreditCardTransaction) {
                if (receipt.citiPlanId != -1L) {
                    footer += get<CitiApi>().getPlanDetailsForReceipts(receipt.citiPlanId) + "\n\n"
                }
            }
            cardInfoLayout.findViewById<TextView>(R.id.footer).text = footer

            // The merchant copy label is printed only when receiptOptionInfo asks for it; a null
            // receiptOptionInfo prints the customer copy label.
            if (receiptOptionInfo?.isMerchantCopy == true) {
                customerCopy.setText(R.string.merchant_copy)
            } else {
                customerCopy.setText(R.string.customer_copy)
            }

            // The cutter line follows isReceiptCutterLineRequired, so it appears only on
            // cutterless printers printing a merchant copy or several copies.
            if (isReceiptCutterLineRequired(printer, receiptOptionInfo)) {
                receiptCutterLine.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "setUpReceiptFooter Error", e)
        }
    }

    /**
     * Header for the balance and authorization slips. Without a tab it shows the logo (when one is
     * set and displayCompanyLogo is on), the merchant name, and the address, phone, website and
     * email, each on its own line. With a tab it shows the ticket name, note and identifier, and
     * the header text is the merchant name. In test drive the banners are shown and the sample
     * merchant info replaces the real one.
     */
    internal fun setUpHeader(inflated: LinearLayout, ticketTab: TicketTab?) {
        val header = inflated.findViewById<TextView>(R.id.header)
        val ticketIdentifier = inflated.findViewById<TextView>(R.id.optionalTicketIdentifier)
        val dbaNameTV = inflated.findViewById<TextView>(R.id.dbaNameTV)
        val addressTV = inflated.findViewById<TextView>(R.id.addressTV)
        val nameAndAddressLL = inflated.findViewById<View>(R.id.nameAndAddressLL)
        val merchantDBName = inflated.findViewById<TextView>(R.id.merchantDbName)

        // The DBA line always comes from the login session, whatever the test drive flag.
        merchantDBName.text = loginApi.loggedInMerchantDBA

        val receiptInfo: ReceiptInfo = if (generalApi.isTestDrive) {
            inflated.findViewById<View>(R.id.testDriveBannerHeader).visibility = View.VISIBLE
            inflated.findViewById<View>(R.id.testDriveBannerFooter).visibility = View.VISIBLE
            createSampleReceiptInfo()
        } else {
            inflated.findViewById<View>(R.id.testDriveBannerHeader).visibility = View.GONE
            inflated.findViewById<View>(R.id.testDriveBannerFooter).visibility = View.GONE
            // Outside test drive, the header info comes from ReceiptInfoApi.printerReceiptInfo.
            receiptInfoApi.printerReceiptInfo()
        }

        val logoFilePath = receiptInfo.merchantLogoFilePath.orEmpty()
        val merchantName = receiptInfo.merchantName
        val address1 = receiptInfo.address1
        val city = receiptInfo.city
        val state = receiptInfo.state
        val zipCode = receiptInfo.zipCode
        val phone = receiptInfo.phone
        val website = receiptInfo.website
        val email = receiptInfo.email

        if (ticketTab == null) {
            nameAndAddressLL.visibility = View.VISIBLE
            if (logoFilePath.isNotBlank() && receiptInfoApi.displayCompanyLogo) {
                val logo = inflated.findViewById<ImageView>(R.id.logo)

                if (generalApi.isTestDrive) {
                    val logoFileInCache = File(context.externalCacheDir, "logo.png")

                    generalApi.copyAssetToDir(logoFilePath.replace("assets://", ""), logoFileInCache)

                    if (logoFilePath.startsWith("assets://")) {
                        logo.setImageURI(Uri.fromFile(logoFileInCache))
                    } else {
                        logo.setImageURI(Uri.parse(logoFilePath))
                    }
                } else if (logoFilePath.isNotBlank()) {
                    NABLog.d(TAG + " - MERCHANT LOGO", "Printer functions - Loading logo from Cache ")
                    logo.setImageBitmap(BitmapFactory.decodeFile((logoFilePath)))
                }
            }
            if (merchantName.isNotNullAndNotEmpty()) {
                dbaNameTV.text = merchantName
            }
            var address = buildAddress(address1, city, state, zipCode, "")
            if (phone.isNotNullAndNotEmpty()) {
                // The phone is reformatted with toFormattedPhone and added on its own line after
                // the address.
                address += "${phone.toFormattedPhone()}\n"
            }
            if (website.isNotNullAndNotEmpty()) {
                address += "$website\n"
            }
            if (email.isNotNullAndNotEmpty()) {
                address += "$email\n"
            }
            addressTV.text = address
            // Non-tab headers clear the header text, so nothing prints in the header view above
            // the merchant block.
            header.text = ""
        } else {
            //region ticketTabDetails

            val ticketName = inflated.findViewById<TextView>(R.id.ticketName)
            val optionalNote = inflated.findViewById<TextView>(R.id.optionalNote)

            ticketName.visibility = View.VISIBLE
            ticketName.text = ticketTab.ticketName

            optionalNote.visibility = View.VISIBLE
            optionalNote.text = ticketTab.ticketNote

            //endregion ticketTabDetails

            header.text = buildString {
                //region identifierName
                if (ticketTab.identifierNabPk != -1L) {
                    // Looking up the identifier name also sets the identifier view, as a side
                    // effect of building the header text.
                    val identifierSetsApi = this@PrinterFunctions.get<IdentifierSetsApi>()
                    ticketIdentifier.visibility = View.VISIBLE
                    ticketIdentifier.text = identifierSetsApi.getIdentifierNameByNabPk(ticketTab.identifierNabPk)
                }
                //endregion identifierName

                append(merchantName)
                append('\n')
            }
        }
    }

    /**
     * Returns the stored multimedia item only in test drive and for an id other than -1; outside
     * test drive it returns null without querying. An SQLException from the DAO is logged and
     * yields null.
     */
    private fun getMultimediaItemById(id: Long): DbMultimediaItem? {
        return if (id != -1L) {
            // CoreDbHelper is looked up from the app running mode scope on every call.
            val coreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
            try {
                val dbMultimediaItemDao = coreDbHelper.getMultimediaItemDao()
                if (generalApi.isTestDrive) {
                    dbMultimediaItemDao.queryForId(id)
                } else {
                    null
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, "getImageById Error", e)
                null
            }
        } else null
    }

    /**
     * Builds a sales detail page header and the column headings; the caller adds the rows. The
     * address block shows only on page index 0, the timestamp only when useCurrentDateTime is set,
     * and the tip and cash discount columns follow their settings. The summary and reversal
     * footers print on the last page, where index + 1 equals recordCount (the page count), or when
     * recordCount is 0.
     */
    private fun createSalesDetailReport(inflater: LayoutInflater, index: Int, recordCount: Int, useCurrentDateTime: Boolean, summary: DetailsReportSummary, reversal: DetailsReportReversal): SalesDetailReportBinding {
        val binding = SalesDetailReportBinding.inflate(inflater, null, false)
        val tipEnabled = settingsApi.tipEnabled
        val cdEnabled = settingsApi.cashDiscountEnabled
        val merchantName = receiptInfoApi.receiptMerchantName
        val addressLine = receiptInfoApi.receiptAddress1
        val city = receiptInfoApi.receiptCity
        val state = receiptInfoApi.receiptState
        val zipCode = receiptInfoApi.receiptZip
        val phoneNumber = receiptInfoApi.receiptPhone.toFormattedPhone()

        //region merchantName
        if (merchantName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = merchantName
        }
        //endregion merchantName

        //region address,city,state,zip
        val address = buildAddress(addressLine, city, state, zipCode, "")
        if (address.isNotNullAndNotEmpty()) {
            binding.nameAddressPhoneLL.visibility = if (index == 0) View.VISIBLE else View.GONE
            binding.addressTV.text = address
        }
        //endregion address,city,state,zip

        //region phoneNumber
        if (phoneNumber.isNotNullAndNotEmpty()) {
            binding.phoneTV.text = phoneNumber
        }
        //endregion phoneNumber

        //region terminalNumber
        val terminalNumber = get<DeviceUtil>().getDeviceID()
        if (terminalNumber.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = terminalNumber
        }
        //endregion terminalNumber

        //region merchantId
        val merchantId = loginApi.loggedInMerchantId
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }
        //endregion merchantId

        //region timeStamp
        if (useCurrentDateTime) {
            val currentDateTime = Formatter.getDateTimeInLocalTimeZone(ZonedDateTime.now().toString())
            binding.timestampTV.text = Formatter.getFormattedTransactionDate(currentDateTime)
        }
        //endregion timeStamp

        binding.creditFooterDiv.visibility = View.GONE
        binding.detailReportColumns.tipTV.visibility = if (tipEnabled) View.VISIBLE else View.GONE
        binding.detailReportColumns.cdTV.visibility = if (cdEnabled) View.VISIBLE else View.GONE

        if (index + 1 == recordCount || recordCount == 0) {
            binding.reportFooterRL.root.visibility = View.VISIBLE
            binding.reversalFooter.root.visibility = View.VISIBLE

            //region totals
            bindDetailsReportFooter(
                    binding.reportFooterRL,
                    binding.reversalFooter,
                    summary,
                    reversal,
                    tipEnabled,
                    cdEnabled
            )
            //endregion totals
        }

        return binding
    }

    /**
     * Gets an inflater for the injected context on each call.
     */
    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(context)
    }

    /**
     * Resolved from Koin on first use and kept afterwards.
     */
    private val receiptInfoApi: ReceiptInfoApi by lazy { get() }
    private val loginApi: LoginApi by lazy { get() }

    /**
     * Accumulates the gift card batch, then fills the gift card totals view with the same
     * accumulators. The parameter names do not decide the roles. accumulateBatchTotals reads them
     * by position as gross, tips, without tips, fees, without fees and without both, and
     * fillGiftCardTotals prints them in that order.
     */
    private fun printBatchTotals(records: List<BatchRecord>, totalSales: Money, totalPreAuths: Money, totalRefunds: Money, totalTips: Money, totalTipAdjust: Money, totalServiceFee: Money, showTotalTip: Boolean, showTotalServiceFee: Boolean, containingView: RelativeLayout) {
        accumulateBatchTotals(records, totalSales, totalPreAuths, totalRefunds, totalTips, totalTipAdjust, totalServiceFee, showTotalTip, showTotalServiceFee)
        fillGiftCardTotals(records, totalSales, totalPreAuths, totalRefunds, totalTips, totalTipAdjust, totalServiceFee, showTotalTip, showTotalServiceFee, containingView)
    }

    /**
     * Shows the loyalty block only when the program is enabled, the receipt has a loyalty status
     * and the customer is enrolled. The customer is the currently linked one, else the
     * transaction's. A status with no customer is logged as a breadcrumb and nothing is shown.
     */
    private fun bindLoyaltyStatus(parent: View, transaction: ReceiptTransaction?, receipt: Receipt) {
        val loyaltyProgram = get<LoyaltyProgram>()
        NABLog.d(TAG, "Print loyalty information? ${loyaltyProgram.enabled}")
        if (!loyaltyProgram.enabled) {
            return
        }

        val customerTransactionState = get<CustomerTransactionState>()
        val customer: Customer? = customerTransactionState.linkedCustomer ?: transaction?.customer

        // Enrollment is checked on the chosen customer, and a null customer counts as not
        // enrolled.
        val loyaltyStatusDisplayPermittedForCustomer = customer?.enrolledInLoyaltyProgram == true
        // The status is looked up by receipt id together with the current customer transaction
        // state.
        val loyaltyStatusDisplayInfo = loyaltyProgram.loyaltyStatusForTransaction(receipt.id, customerTransactionState, null)

        if (loyaltyStatusDisplayInfo != null && customer == null) {
            NABLog.breadcrumb("Loyalty status available for transaction, but no customer available.")
            return
        }

        val transactionHasLoyaltyStatusAssociated = loyaltyStatusDisplayInfo != null

        NABLog.d(TAG, "transactionHasLoyaltyStatusAssociated=${transactionHasLoyaltyStatusAssociated} loyaltyStatusDisplayPermittedForCustomer=${loyaltyStatusDisplayPermittedForCustomer}")

        if (transactionHasLoyaltyStatusAssociated && loyaltyStatusDisplayPermittedForCustomer) {

            val loyaltyPointsEarned = loyaltyStatusDisplayInfo.loyaltyPointsEarned
            val loyaltyPointRewardThreshold = loyaltyStatusDisplayInfo.loyaltyPointRewardThreshold
            val loyaltyDiscount = loyaltyStatusDisplayInfo.getDiscountDescription(context)

            val qrCode = loyaltyStatusDisplayInfo.qrCode
            val discountCode = loyaltyStatusDisplayInfo.discountCode

            // Three wordings. Points at or above the threshold announce the earned reward, some
            // points show progress toward it, and zero or fewer show how many are still needed; a
            // threshold of 100 with 0 earned asks for 100.
            val (title, subtitle) = if (loyaltyPointsEarned >= loyaltyPointRewardThreshold) {
                context.getString(R.string.loyalty_status_title_earned_reward, loyaltyDiscount) to
                    context.getString(R.string.loyalty_status_subtitle_present_code_next)
            } else if (loyaltyPointsEarned > 0) {
                loyaltyProgram.loyaltyProgramAlias to
                    context.getString(R.string.loyalty_status_subtitle_point_progress_towards_reward,
                        loyaltyPointsEarned.toString(), loyaltyPointRewardThreshold.toString(), loyaltyProgram.loyaltyPointsAlias, loyaltyDiscount)
            } else {
                loyaltyProgram.loyaltyProgramAlias to
                    context.getString(R.string.loyalty_status_subtitle_no_points,
                        (loyaltyPointRewardThreshold - loyaltyPointsEarned).toString(), loyaltyProgram.loyaltyPointsAlias, loyaltyDiscount)
            }

            parent.findViewById<TextView>(R.id.loyalty_status_title).text = title
            parent.findViewById<TextView>(R.id.loyalty_status_subtitle).text = subtitle

            // The QR code and the discount code are each shown only when present.
            qrCode?.let {
                parent.findViewById<ImageView>(R.id.loyalty_status_discount_code_qr).apply {
                    setImageBitmap(it)
                    visibility = View.VISIBLE
                }
            }

            discountCode?.let {
                parent.findViewById<TextView>(R.id.loyalty_status_discount_code).apply {
                    text = it
                    visibility = View.VISIBLE
                }
            }

            (parent.findViewById<View?>(R.id.receipt_loyalty_status) ?:
            parent.findViewById<View>(R.id.receipt_loyalty_status_2_inch))
                .let {
                    // Shows the regular loyalty container, or the 2-inch one when the layout has
                    // no regular container.
                    it.visibility = View.VISIBLE
                }
        }

    }

    /**
     * Maps a network to its merchant id text. Three networks have their own strings, and a group
     * of four share one, with a separate variant when generalApi.isEPX is set. Every other network
     * returns null, which the caller uses to hide the row.
     */
    private fun merchantIdForNetwork(creditCardNetwork: CreditCardNetwork): String? =
            when (creditCardNetwork) {
                CreditCardNetwork.MASTERCARD -> context.getString(R.string.merchant_id_mastercard)
                CreditCardNetwork.VISA       -> context.getString(R.string.merchant_id_visa)
                CreditCardNetwork.AMEX       -> context.getString(R.string.merchant_id_amex)
                CreditCardNetwork.DISCOVER,
                    CreditCardNetwork.PAYPAL,
                    CreditCardNetwork.DINERS_CLUB,
                    CreditCardNetwork.JCB    ->
                        if (generalApi.isEPX) {
                            context.getString(R.string.merchant_id_discover_paypal_dinersclub_epx)
                        } else {
                            context.getString(R.string.merchant_id_discover_paypal_dinersclub)
                        }

                else                             -> null
            }

    /**
     * Builds the fixed demo receipt used in test drive and by getSampleReceiptAsBitmap. It has
     * three items at the current tax rate, modifiers on two of them, a 25 percent discount on the
     * second item, a 10 percent receipt discount of 18.23, and one swiped card sale with a tip of
     * 30. The stored subtotal 164.04 and tax 9.84 add up to the 173.88 receipt total, which is
     * also the requested and authorized amount. Callers fetch the sale with getTransactionById(0).
     */
    private fun createSampleReceipt(): Receipt {
        val sampleReceipt = Receipt()

        val sampleReceiptItem1 = ReceiptItem()
        sampleReceiptItem1.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        val taxRate = settingsApi.taxRate
        sampleReceiptItem1.taxRate = taxRate
        sampleReceiptItem1.name = context.getString(R.string.sample_receipt_item1_name)
        sampleReceiptItem1.priceName = context.getString(R.string.base_price)
        sampleReceiptItem1.unitPrice = Money(BigDecimal("29.95"))
        sampleReceiptItem1.quantity = ItemQuantity.ONE
        sampleReceipt.addReceiptItem(sampleReceiptItem1)

        val sampleReceiptItem2 = ReceiptItem()
        sampleReceiptItem2.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        sampleReceiptItem2.taxRate = taxRate
        sampleReceiptItem2.name = context.getString(R.string.sample_receipt_item2_name)
        sampleReceiptItem2.priceName = context.getString(R.string.sample_receipt_item2_price_name)
        sampleReceiptItem2.unitPrice = Money(BigDecimal("89.95"))
        sampleReceiptItem2.quantity = ItemQuantity.ONE

        val samplereceiptItemModifier1 = ReceiptItemModifiers()
        samplereceiptItemModifier1.name = context.getString(R.string.sample_receipt_item2_modifier1_name)
        samplereceiptItemModifier1.price = Money(BigDecimal.ZERO)
        sampleReceiptItem2.addItemModifier(samplereceiptItemModifier1)

        val sampleReceiptItemModifier2 = ReceiptItemModifiers()
        sampleReceiptItemModifier2.name =
                context.getString(R.string.sample_receipt_item2_modifier2_name)
        sampleReceiptItemModifier2.price = Money(BigDecimal("19.95"))
        sampleReceiptItem2.addItemModifier(sampleReceiptItemModifier2)

        sampleReceipt.addReceiptItem(sampleReceiptItem2)

        sampleReceiptItem2.discountValue = BigDecimal(25)
        sampleReceiptItem2.isDiscountPercent = true
        sampleReceiptItem2.discountType =
                context.getString(R.string.sample_receipt_discount_type_percent)

        val sampleReceiptItem3 = ReceiptItem()
        sampleReceiptItem3.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        sampleReceiptItem3.taxRate = taxRate
        sampleReceiptItem3.name = context.getString(R.string.sample_receipt_item3_name)
        sampleReceiptItem3.priceName = context.getString(R.string.sample_receipt_item3_price_name)
        sampleReceiptItem3.unitPrice = Money(BigDecimal("29.95"))
        sampleReceiptItem3.quantity = ItemQuantity.ONE

        val sampleReceiptItem3Modifier = ReceiptItemModifiers()
        sampleReceiptItem3Modifier.name = context.getString(R.string.sample_receipt_item3_modifier_name)
        sampleReceiptItem3Modifier.price = Money(BigDecimal("39.95"))
        sampleReceiptItem3.addItemModifier(sampleReceiptItem3Modifier)

        sampleReceipt.addReceiptItem(sampleReceiptItem3)

        val sampleDiscount = ReceiptDiscount()
        sampleDiscount.name = context.getString(R.string.sample_receipt_discount_name)
        sampleDiscount.discountRate = BigDecimal(10)
        sampleDiscount.discountAmount = Money(BigDecimal("18.23"))
        sampleDiscount.appliedDollarAmount = sampleDiscount.discountAmount
        sampleDiscount.discountType = Discount.DiscountType.PERCENT

        val sampleTransaction = ReceiptCreditCardTransaction()
        sampleTransaction.date = Date(1452005355000L)
        sampleTransaction.latitude = 0.0
        sampleTransaction.longitude = 0.0
        sampleTransaction.customer = Customer(
                context.getString(R.string.sample_receipt_customer_firstname),
                context.getString(R.string.sample_receipt_customer_lastname)
        )

        sampleTransaction.inputType = InputType.SWIPED
        sampleTransaction.creditCardNetwork = CreditCardNetwork.VISA
        sampleTransaction.lastFour = context.getString(R.string.sample_receipt_lastfour)
        sampleTransaction.authCode = context.getString(R.string.sample_receipt_authcode)
        sampleTransaction.signatureImageId = 0L
        sampleTransaction.requestedAmount = Money(BigDecimal("173.88"))
        sampleTransaction.authorizedAmount = Money(BigDecimal("173.88"))
        sampleTransaction.tipAmount = Money(BigDecimal(30))
        sampleTransaction.receipt = sampleReceipt

        sampleReceipt.addTransaction(sampleTransaction)
        sampleReceipt.addReceiptLevelDiscount(sampleDiscount)

        sampleReceipt.subtotal = Money(BigDecimal("164.04"))
        sampleReceipt.taxTotal = Money(BigDecimal("9.84"))
        sampleReceipt.receiptTotal = Money(BigDecimal("173.88"))
        sampleReceipt.invoiceNumber = context.getString(R.string.sample_receipt_invoice_number)

        return sampleReceipt
    }

    private fun createSampleReceiptInfo(): ReceiptInfo {
        return ReceiptInfo(
                context.getString(R.string.sample_receipt_merchant_logo_path),
                context.getString(R.string.sample_receipt_merchant_name),
                context.getString(R.string.sample_receipt_address),
                context.getString(R.string.sample_receipt_city),
                context.getString(R.string.sample_receipt_state),
                context.getString(R.string.sample_receipt_zip),
                context.getString(R.string.sample_receipt_phone),
                context.getString(R.string.sample_receipt_web),
                context.getString(R.string.sample_receipt_email)
        )
    }

    private fun isPreAuthCardSale(transaction: ReceiptTransaction): Boolean {
        return transaction is ReceiptPreAuthTransaction && transaction.isCardSale
    }
    /**
     * A record counts as credit when it is neither a gift card sale type nor on the EBT network.
     */
    private fun isCreditTransaction(info: TransactionInfo) = !isGiftCardSale(info) && !isEbtSale(info)
    private fun isEbtSale(info: TransactionInfo) = info.saleNetwork == CreditCardNetwork.EBT
    /**
     * Gift card activate, reload and redeem types all count as gift card sales in the batch
     * totals.
     */
    private fun isGiftCardSale(info: TransactionInfo) = info.saleType in listOf(
        TransactionType.ACTIVATE_GIFT_CARD,
        TransactionType.RELOAD_GIFT_CARD,
        TransactionType.REDEEM_GIFT_CARD
    )
    /**
     * True when at least one record has a non-zero service fee; the callers pass every record, so
     * one fee turns on the fee rows for the whole report.
     */
    private fun hasServiceFee(records: List<BatchRecord>): Boolean {
        if (records.isEmpty()) return false
        return records.firstOrNull { !it.trans.serviceFee.isEqualToZero } != null
    }
    /**
     * True when any record has a non-zero tip. Used both for report-wide tip columns and for each
     * row's cents display.
     */
    private fun hasTip(records: List<BatchRecord>): Boolean {
        if (records.isEmpty()) return false
        return records.firstOrNull { !it.trans.tipAmount.isEqualToZero } != null
    }

    /**
     * Splits one page's records into gift card, EBT and credit lists, builds the page with
     * createBatchCloseView, then adds one row per record to its section, in record order.
     * showTotalServiceFee is handed to createBatchCloseView in its useCurrentTime position. EBT
     * rows print cents when an EBT record on the page has a tip, while gift card and credit rows
     * follow the credit records.
     */
    private fun inflateBatchPage(records: Array<BatchRecord>, pageNumber: Int, totalPages: Int, showTotalServiceFee: Boolean, model: BatchPrintModel): ReceiptBatchCloseBinding {
        val credits = mutableListOf<BatchRecord>()
        val ebts = mutableListOf<BatchRecord>()
        val gcs = mutableListOf<BatchRecord>()

        records.forEach { when {
            it.isGiftCard() -> gcs.add(it)
            it.isEbtCard() -> ebts.add(it)
            else -> credits.add(it)
        }}

        NABLog.d("(BatchPrint)", "This batch size is ${records.size} for page $pageNumber of $totalPages")
        NABLog.d("(BatchPrint)", "We have GC: ${gcs.size} EBT: ${ebts.size} Credit: ${credits.size}")

        val layoutInflater = getInflater()
        val binding = createBatchCloseView(layoutInflater, credits, ebts, gcs, pageNumber, totalPages, showTotalServiceFee, model)

        binding.creditBatchesContainer.visibility = View.GONE
        records.forEach {
            if (it.isEbtCard()) {
                binding.ebtBatchesContainer.visibility = View.VISIBLE
                binding.ebtBatchesContainer.addView(inflateBatchCloseRow(it.trans, it.index, layoutInflater, hasTip(ebts)))
            }
            else if (it.isGiftCard()) {
                binding.gcBatchesContainer.visibility = View.VISIBLE
                binding.gcBatchesContainer.addView(inflateBatchCloseRow(it.trans, it.index, layoutInflater, hasTip(credits)))
            } else {
                binding.creditBatchesContainer.visibility = View.VISIBLE
                binding.creditBatchesContainer.addView(inflateBatchCloseRow(it.trans, it.index, layoutInflater, hasTip(credits)))
            }
        }

        return binding
    }

    /**
     * Turns a missing amount into a zero Money so the void total can still be added and printed.
     */
    private fun nonNullMoney(money: Money?) = money ?: Money()

    /**
     * Prints the credit footer. The record count and gross total are always shown; the tip and
     * without-tip values only when showTotalTip is set; the fee and without-fee values only when
     * showTotalServiceFee is set; and the without-both value only when both are on. Each hidden
     * value also hides its title.
     */
    @SuppressLint("DefaultLocale")
    private fun bindCreditFooter(
        credits: List<BatchRecord>,
        totalSales: Money,
        totalTips: Money,
        totalWithoutTips: Money,
        totalServiceFee: Money,
        totalBeforeFees: Money,
        totalWithoutFeesAndTips: Money,
        showTotalTip: Boolean,
        showTotalServiceFee: Boolean,
        binding: ReceiptBatchCloseCreditFooterBinding
    ) {
        binding.creditRecordsTV.text = credits.size.toString()
        binding.creditTotalTV.text = numberFormat.format(totalSales.toDouble())

        if (showTotalTip) {
            binding.creditTotalTipTV.text = numberFormat.format(totalTips.toDouble())
            binding.creditTotalWithoutTipTV.text = numberFormat.format( totalWithoutTips.toDouble())
        } else {
            binding.creditTotalTipTV.visibility = View.GONE
            binding.creditTotalWithoutTipTV.visibility = View.GONE
            binding.totalTipTitleTV.visibility = View.GONE
            binding.totalWithoutTipTitleTV.visibility = View.GONE
        }

        if (showTotalServiceFee) {
            binding.creditNonCashFeeTV.text = numberFormat.format(totalServiceFee.toDouble())
            binding.creditTotalWithoutNonCashTV.text = numberFormat.format(totalBeforeFees.toDouble())
        } else {
            binding.creditNonCashFeeTV.visibility = View.GONE
            binding.creditTotalWithoutNonCashTV.visibility = View.GONE
            binding.nonCashFeeTitleTV.visibility = View.GONE
            binding.totalWithoutNonCashTitleTV.visibility = View.GONE
        }

        if (showTotalTip && showTotalServiceFee) {
            binding.creditTotalWithoutFeeTipTV.text = numberFormat.format(totalWithoutFeesAndTips.toDouble())
        } else {
            binding.creditTotalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
    }

    /**
     * Sums the EBT records into sum through accumulateSaleAmounts, so sum keeps the EBT total for
     * later footers, then prints the count and total. The tip title and value are always hidden.
     */
    private fun fillEbtTotals(
        list: List<BatchRecord>, sum: Money, ll_ebtTotals: RelativeLayout,
    ) {
        val tvEbtRecords = ll_ebtTotals.findViewById<TextView>(R.id.ebtRecordsTV)
        val tvEbtTotal = ll_ebtTotals.findViewById<TextView>(R.id.ebtTotalTV)
        val tvEbtTotalTip = ll_ebtTotals.findViewById<TextView>(R.id.ebtTotalTipTV)
        val tvEbtTotalTitle = ll_ebtTotals.findViewById<TextView>(R.id.totalTipTitleTV)

        accumulateSaleAmounts(list, sum)

        tvEbtRecords.text = list.size.toString()
        tvEbtTotal.text = numberFormat.format(sum.toDouble())

        tvEbtTotalTitle.visibility = View.GONE
        tvEbtTotalTip.visibility = View.GONE
    }

    /**
     * Prints the gift card totals. The count and gross are always shown, the two tip values are
     * filled only when showTip is set, the fee values only when showNonCashFee is set, and the
     * without-both value only when both flags are on.
     */
    @SuppressLint("DefaultLocale")
    private fun fillGiftCardTotals(
        list: List<BatchRecord>,
        sum: Money,
        sum2: Money,
        sum3: Money,
        nonCashFee: Money,
        totalWithoutNonCash: Money,
        totalWithoutFeeTip: Money,
        showTip: Boolean,
        showNonCashFee: Boolean,
        ll_gifCardTotals: RelativeLayout,
    ) {
        val tvGiftCardRecords = ll_gifCardTotals.findViewById<TextView>(R.id.giftCardRecordsTV)
        val tvGiftCardTotal = ll_gifCardTotals.findViewById<TextView>(R.id.giftCardTotalTV)
        val tvGiftCardTotalTip = ll_gifCardTotals.findViewById<TextView>(R.id.giftCardTotalTipTV)
        val tvGiftCardTotalWithoutTip =
            ll_gifCardTotals.findViewById<TextView>(R.id.giftCardTotalWithoutTipTV)

        val tvGiftCardNonCashFee = ll_gifCardTotals.findViewById<TextView>(R.id.giftCardNonCashFeeTV)
        val tvGiftCardTotalWithoutNonCash =
            ll_gifCardTotals.findViewById<TextView>(R.id.giftCardTotalWithoutNonCashTV)
        val tvGiftCardTotalWithoutFeeTip =
            ll_gifCardTotals.findViewById<TextView>(R.id.giftCardTotalWithoutFeeTipTV)

        val totalWithoutFeeTipTitleTV =
            ll_gifCardTotals.findViewById<TextView>(R.id.totalWithoutFeeTipTitleTV)
        val nonCashFeeTitleTV = ll_gifCardTotals.findViewById<TextView>(R.id.nonCashFeeTitleTV)
        val totalWithoutNonCashTitleTV =
            ll_gifCardTotals.findViewById<TextView>(R.id.totalWithoutNonCashTitleTV)

        tvGiftCardRecords.text = list.size.toString()
        tvGiftCardTotal.text = numberFormat.format(sum.toDouble())

        if (showTip) {
            tvGiftCardTotalTip.text = numberFormat.format(sum2.toDouble())
            tvGiftCardTotalWithoutTip.text = numberFormat.format(sum3.toDouble())
        }

        if (showNonCashFee) {
            tvGiftCardNonCashFee.text = numberFormat.format(nonCashFee.toDouble())
            tvGiftCardTotalWithoutNonCash.text = numberFormat.format(totalWithoutNonCash.toDouble())
        } else {
            tvGiftCardNonCashFee.visibility = View.GONE
            tvGiftCardTotalWithoutNonCash.visibility = View.GONE
            nonCashFeeTitleTV.visibility = View.GONE
            totalWithoutNonCashTitleTV.visibility = View.GONE
        }

        if (showNonCashFee && showTip) {
            tvGiftCardTotalWithoutFeeTip.text = numberFormat.format(totalWithoutFeeTip.toDouble())
        } else {
            tvGiftCardTotalWithoutFeeTip.visibility = View.GONE
            totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
    }

    /**
     * Prints the combined footer. Either flag being off hides its pair of rows and also the
     * without-both row. All values are then written anyway, including into hidden views, formatted
     * as US currency with the dollar sign.
     */
    @SuppressLint("DefaultLocale")
    private fun bindBatchCloseFooter(
        binding: ReceiptBatchCloseFooterBinding,
        availableCardSale: Money,
        cardSaleTip: Money,
        cardSaleTotalWithoutTip: Money,
        cdSaleFee: Money,
        cardSaleWithoutCD: Money,
        cardSaleWithoutCdAndFee: Money,
        showTip: Boolean,
        showNonCashFee: Boolean,
        recordsSize: Int,
    ) {
        if (!showTip) {
            binding.totalTipTV.visibility = View.GONE
            binding.totalTipTitleTV.visibility = View.GONE
            binding.totalWithoutTipTV.visibility = View.GONE
            binding.totalWithoutTipTitleTV.visibility = View.GONE
            binding.totalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
        if (!showNonCashFee) {
            binding.nonCashFeeTV.visibility = View.GONE
            binding.nonCashFeeTitleTV.visibility = View.GONE
            binding.totalWithoutNonCashTV.visibility = View.GONE
            binding.totalWithoutNonCashTitleTV.visibility = View.GONE
            binding.totalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
        binding.recordsTV.text = recordsSize.toString()
        binding.totalTV.text = numberFormat.format(availableCardSale.toDouble())
        binding.totalTipTV.text = numberFormat.format(cardSaleTip.toDouble())
        binding.totalWithoutTipTV.text = numberFormat.format(cardSaleTotalWithoutTip.toDouble())
        binding.nonCashFeeTV.text = numberFormat.format(cdSaleFee.toDouble())
        binding.totalWithoutNonCashTV.text = numberFormat.format(cardSaleWithoutCD.toDouble())
        binding.totalWithoutFeeTipTV.text = numberFormat.format(cardSaleWithoutCdAndFee.toDouble())
    }

    /**
     * Same hiding rules as bindBatchCloseFooter, applied to the sales detail summary, whose values
     * arrive as preformatted strings. It also writes the void and refund totals into the reversal
     * footer.
     */
    @SuppressLint("DefaultLocale")
    private fun bindDetailsReportFooter(
        binding: SalesDetailReportFooterBinding,
        reversalBinding: ReceiptDetailReportReversalBinding,
        summary: DetailsReportSummary,
        reversal: DetailsReportReversal,
        showTip: Boolean,
        showNonCashFee: Boolean,
    ) {
        reversalBinding.refund.setText(R.string.refunds)
        reversalBinding.voidTitle.setText(R.string.voids)

        if (!showTip) {
            binding.totalTipTV.visibility = View.GONE
            binding.totalTipTitleTV.visibility = View.GONE
            binding.totalWithoutTipTV.visibility = View.GONE
            binding.totalWithoutTipTitleTV.visibility = View.GONE
            binding.totalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
        if (!showNonCashFee) {
            binding.nonCashFeeTV.visibility = View.GONE
            binding.nonCashFeeTitleTV.visibility = View.GONE
            binding.totalWithoutNonCashTV.visibility = View.GONE
            binding.totalWithoutNonCashTitleTV.visibility = View.GONE
            binding.totalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
        binding.creditRecordsTV.text = summary.creditRecords.toString()
        binding.cashRecordsTV.text = summary.cashRecords.toString()
        binding.totalTV.text = summary.total
        binding.totalTipTV.text = summary.totalTip
        binding.totalWithoutTipTV.text = summary.totalWithoutTip
        binding.nonCashFeeTV.text = summary.cdCollected
        binding.totalWithoutNonCashTV.text = summary.totalWithoutCd
        binding.totalWithoutFeeTipTV.text = summary.totalWithoutCdAndTip
        reversalBinding.voidTv.text = reversal.voids.total
        reversalBinding.refundTv.text = reversal.refunds.total
    }

    /**
     * Prints one transaction type block: the bold name, quantity and total, then the cash discount
     * row when enabled.
     */
    private fun printCardBrandTypeRows(body: PrintBodyBinding, type: CardBrandReportTransactionType) {
        body.alignedText { setTransactionTypeTitle(type, this@PrinterFunctions, this) }
        body.twoColumnText { setQuantityRow(type, this) }
        body.twoColumnText { setTotalRow(type, this@PrinterFunctions, this) }
        // The cash discount row is only printed when cash discount is enabled
        type.cashDiscountAmount.takeIf { settingsApi.cashDiscountEnabled }?.let { discount ->
            body.twoColumnText { setCashDiscountRow(discount, this@PrinterFunctions, this) }
        }
    }

    /**
     * Shows the available balance only for a GIFT_CARD_SALE with a non-null balance; every other
     * case removes the balance row. Both views are found by id inside the given row.
     */
    private fun showAvailableBalance(printLayoutTransaction: View, transaction: ReceiptTransaction) {
        val view =
            printLayoutTransaction.findViewById<View>(R.id.availableBalanceRow)
        val positiveBalance = transaction.availableBalance
        if (positiveBalance != null
            && transaction.type == TransactionType.GIFT_CARD_SALE
        ) {
            val tvAvailableBalance = printLayoutTransaction.findViewById<TextView>(
                R.id.availableBalance,
            )
            tvAvailableBalance.text = positiveBalance.toString()
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Adds the same amount into three accumulators in place; callers choose by position which
     * three roles receive it.
     */
    private fun addToTotals(total: Money, tip: Money, totalWithoutTip: Money, amount: Money) {
        total.add(amount)
        tip.add(amount)
        totalWithoutTip.add(amount)
    }

    /**
     * Adds the five amounts pairwise into the five totals in place, first into first and so on.
     */
    private fun accumulateTotals(
        total: Money,
        tip: Money,
        totalWithoutTip: Money,
        nonCashFee: Money,
        totalWithoutNonCash: Money,
        amount: Money,
        amountTip: Money,
        amountWithoutTip: Money,
        amountNonCashFee: Money,
        amountWithoutNonCash: Money,
    ) {
        total.add(amount)
        tip.add(amountTip)
        totalWithoutTip.add(amountWithoutTip)
        nonCashFee.add(amountNonCashFee)
        totalWithoutNonCash.add(amountWithoutNonCash)
    }

    /**
     * Keeps the view's current typeface family and only switches it to bold.
     */
    private fun makeBold(tv: TextView) {
        tv.setTypeface(tv.typeface, Typeface.BOLD)
    }

    private fun boldFooterTitles(binding: ReceiptBatchCloseFooterBinding) {
        makeBold(binding.recordsTitle)
        makeBold(binding.totalTitle)
        makeBold(binding.totalTipTitleTV)
        makeBold(binding.totalWithoutTipTitleTV)
        makeBold(binding.nonCashFeeTitleTV)
        makeBold(binding.totalWithoutNonCashTitleTV)
        makeBold(binding.totalWithoutFeeTipTitleTV)
    }

    /**
     * Returns the receipt's date text as MM/dd/yy, the localized "at", and hh:mm a, in the default
     * locale. Invoices use the first sale transaction's date with the paid-on prefix. Other
     * receipts pass receiptDate through the shared dateTimeFormat and Formatter's local time
     * conversion, falling back to the raw date when that returns null. A null receipt or date, an
     * invoice sale with no date, or any exception gives an empty string.
     */
    @VisibleForTesting
    fun getDateTimeFromReceipt(receipt: Receipt?): String {
        try {
            val isInvoice = receipt?.isInvoice ?: false
            receipt?.receiptDate?.let {
                val date = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
                val time = SimpleDateFormat("hh:mm a", Locale.getDefault())
                val saleDate =
                    if (isInvoice) (receipt.allSaleTransactions[0] as ReceiptTransaction).date ?: return ""
                    else Formatter.getDateTimeInLocalTimeZone(dateTimeFormat.format(it)) ?: it

                return if (isInvoice)
                    context.getString(R.string.paid_on) + date.format(saleDate) + " ${context.getString(
                    R.string.at
                )} ${time.format(saleDate)}"
                else date.format(saleDate) + " ${context.getString(
                    R.string.at
                )} ${time.format(saleDate)}"
            }
        } catch (e: Exception) { NABLog.e(TAG, e) }
        return ""
    }

    /**
     * Returns the default-locale date-time text of the transaction; for invoices it uses the
     * receipt's first sale transaction, with the paid-on prefix. A missing date fails
     * requireNotNull, and that or any other exception is logged and gives an empty string.
     */
    @VisibleForTesting
    fun getDateTimeFromTransaction(transaction: ReceiptTransaction, receipt: Receipt?): String =
        try {
            val isInvoice = receipt?.isInvoice ?: false
            val time = requireNotNull(
                if (isInvoice) (receipt!!.allSaleTransactions[0] as ReceiptTransaction).date?.time
                else transaction.date?.time
            )
            if (isInvoice) context.getString(R.string.paid_on)
            val builder = StringBuilder()
            if (isInvoice) builder.append(context.getString(R.string.paid_on))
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
        // A request without a printer returns null before any layout is built.
        val printer = printRequest.printer ?: return null

        return try {
            // Uses the EBT balance layout with its item and total rows hidden, so the slip shows
            // the three balances with the card info.
            val bindingContainer = ReceiptEbtBalanceBinding.inflate(getInflater(), null, false)

            val binding = bindingContainer.root

            // Set fixed data
            setUpHeader(binding, null)
            val date = Util.getDateTimeObjectInLocalTime()
            bindingContainer.receiptHeader.timestamp.text = DateFormat.getDateTimeInstance().format(date)

            bindingContainer.receiptHeader.receiptHighlight.visibility = View.VISIBLE
            bindingContainer.receiptHeader.receiptHighlight.setText(R.string.ebt_balance_inquiry)

            bindingContainer.receiptHeader.receiptEbtRowLayout.root.visibility = View.VISIBLE
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtItemRow.visibility = View.GONE
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtTotalRow.visibility = View.GONE

            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtAvailableBalanceValue.text =
                ebtBalance.availableBalance.toDollarString()
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtFoodBalanceValue.text =
                ebtBalance.foodBalance.toDollarString()
            bindingContainer.receiptHeader.receiptEbtRowLayout.ebtCashBalanceValue.text =
                ebtBalance.cashBalance.toDollarString()

            setUpCardInfo(binding, ebtBalance.card)

            bindingContainer.creditCardInfoLayout.authCodeRow.visibility = View.GONE
            bindingContainer.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE

            setUpReceiptFooter(binding, null, printer, null)

            // Any exception while building is logged and returns null instead of a bitmap.
            bindingContainer.root.getBitmapFromLayout(printer.receiptWidth)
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
            // Reuses the EBT balance layout but shows the gift card block instead of the
            // highlight. It removes the copy label after the shared footer code has set it.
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
            bindingContainer.receiptFooter.customerCopy.visibility = View.GONE

            // The bottom spacing view used depends on whether the printer has a cutter.
            if (printer.isPrinterWOCutter) {
                bindingContainer.receiptFooter.giftCardNoCutterBottomSpacing.visibility = View.VISIBLE
            } else {
                bindingContainer.receiptFooter.giftCardBottomSpacing.visibility = View.VISIBLE
            }

            binding.getBitmapFromLayout(printer.receiptWidth)

        } catch (e: Exception) {
            NABLog.e(TAG, "getGiftCardBalanceReceiptBitmap Error", e)
            null
        }
    }

    /**
     * Builds the gift card authorization slip from the gift card response. Unlike the balance
     * slips it has no try/catch, so failures reach the caller. The card info shows only the
     * response's last four, with the GIFT_CARD network.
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
        bindingContainer.receiptHeader.timestamp.text = DateFormat.getDateTimeInstance().format(receipt.receiptDate)
        bindingContainer.receiptHeader.receiptHighlight.visibility = View.GONE

        bindingContainer.creditCardInfoLayout.availableBalanceRow.visibility = View.GONE

        bindingContainer.receiptHeader.giftCardLayout.root.visibility = View.VISIBLE
        bindingContainer.receiptHeader.giftCardLayout.giftCardTransactionType.setText(R.string.gift_card_authorization)
        // availableBalance may be null, and then the view receives null text.
        bindingContainer.receiptHeader.giftCardLayout.giftCardPurchaseAmountValue.text = giftCardData.authorizedAmount.toDollarString()
        bindingContainer.receiptHeader.giftCardLayout.giftCardAvailableBalanceValue.text = giftCardData.availableBalance?.toDollarString()

        val card = SimpleCreditCard(
            lastFour = giftCardData.last4, cardNetwork = CreditCardNetwork.GIFT_CARD
        )
        setUpCardInfo(binding, card)

        bindingContainer.creditCardInfoLayout.authCodeRow.visibility = View.GONE

        setUpReceiptFooter(binding, null, printer, null)

        if (printer.isPrinterWOCutter) {
            bindingContainer.receiptFooter.giftCardNoCutterBottomSpacing.visibility = View.VISIBLE
        } else {
            bindingContainer.receiptFooter.giftCardBottomSpacing.visibility = View.VISIBLE
        }

        return binding.getBitmapFromLayout(printer.receiptWidth)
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

        // Inflates the full receipt layout and hides its sale summary and payment container,
        // keeping the header, timestamp and footer around the QR image.
        val layout = getInflater().inflate(printer.receiptLayout, null) as LinearLayout // get layout for printer

        // Hide transaction container and sale summary
        layout.findViewById<View>(R.id.saleSummary).visibility = View.GONE
        layout.findViewById<View>(R.id.transactionContainer).visibility = View.GONE

        layout.findViewById<View>(R.id.testDriveBannerHeader).visibility =
            if (generalApi.isTestDrive) View.VISIBLE else View.GONE
        layout.findViewById<View>(R.id.testDriveBannerFooter).visibility =
            if (generalApi.isTestDrive) View.VISIBLE else View.GONE

        // Show QR layout
        layout.findViewById<LinearLayout>(R.id.qrCodeContainer).visibility = View.VISIBLE
        val qrCodeView = layout.findViewById<ImageView>(R.id.qrCode)

        setUpReceiptHeader(layout, tab, receipt.soldBy, receipt.soldByOverrideName)

        // Set receipt date time
        val date = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
        val time = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // Same time conversion as getDateTimeFromReceipt uses for non-invoice receipts, but with a
        // literal "at". A receipt without a date drops the timestamp line.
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

        return layout.getBitmapFromLayout(printer.receiptWidth)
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
            // hideTipsAndFeesInfo is passed in the position inflateBatchPage names
            // showTotalServiceFee, and it becomes createBatchCloseView's useCurrentTime. Pages
            // other than the last get a page counter, so index 0 of 2 prints 1 and 2; the last
            // page gets the end-of-report text.
            val binding = inflateBatchPage(
                batches, batchIndex, batchesSize, hideTipsAndFeesInfo, batchPrintModel
            )
            if (batchIndex + 1 != batchesSize) {
                binding.reportEndTV.text = String.format(
                    context.getString(R.string.batch_printing_report_page),
                    batchIndex + 1,
                    batchesSize
                )
            } else {
                binding.reportEndTV.setText(R.string.batch_printing_end_of_report)
            }
            binding.root.getBitmapFromLayout(printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesLayout Error", e)
            null
        }

    /**
     * Renders the empty batch page; any exception gives null.
     */
    fun getBitmapFromClosedBatchesNoTransactionsLayout(printer: Printer): Bitmap? =
        try {
            createBatchCloseView(getInflater()).getBitmapFromLayout(printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesNoTransactionsLayout Error", e)
            null
        }

    /**
     * Variant of accumulateBatchTotals for credit pages. Gift card sales subtract and every other
     * record adds to the sale total, but tips and fees are added only for credit records and
     * subtracted for gift card records, so EBT tips and fees are left out. With both flags on, a
     * credit sale of 20.00 (tip 2.00, fee 1.00) plus an EBT sale of 10.00 with a 1.00 tip gives
     * 32.00, 2.00, 30.00, 1.00, 31.00 and 29.00.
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
            if (hasTips && batchRec.trans.tipAmount != Money.ZERO) {
                if (isCreditTransaction(batchRec.trans)) {
                    totalTips.add(batchRec.trans.tipAmount)
                } else if (isGiftCardSale(batchRec.trans)) {
                    // subtract tip for gift card
                    totalTips.subtract(batchRec.trans.tipAmount)
                }
            }
            if (hasFees && batchRec.trans.serviceFee != Money.ZERO) {
                if (isCreditTransaction(batchRec.trans)) {
                    totalFees.add(batchRec.trans.serviceFee)
                } else if (isGiftCardSale(batchRec.trans)) {
                    // subtract fee for gift card
                    totalFees.subtract(batchRec.trans.serviceFee)
                }
            }
        }
        totalSales.add(totalTips)

        if (hasTips) {
            totalTipsAndSales.add(totalSales)
            totalTipsAndSales.subtract(totalTips)
        }

        if (hasFees) {
            totalFeesAndSales.add(totalSales)
            totalFeesAndSales.subtract(totalFees)
        }

        if (hasTips && hasFees) {
            totalAll.add(totalSales)
            totalAll.subtract(totalTips)
            totalAll.subtract(totalFees)
        }
    }

    /**
     * Creates a view to represent a sample receipt.
     *
     * @param printer the printer the receipt is rendered for
     * @return Bitmap - the receipt as an image.
     */
    fun getSampleReceiptAsBitmap(
        printer: Printer,
    ): Bitmap? {
        NABLog.d(TAG, "getSampleReceiptAsBitmap ${printer}")
        val inflater = getInflater()
        NABLog.d(TAG, "Fetching test drive receipt")

        val sampleReceipt: Receipt = createSampleReceipt()
        val transactionToPrint = sampleReceipt.getTransactionById(0) as ReceiptTransaction

        // The header is filled from the sample merchant info whatever the test drive flag says,
        // and the logo is always copied from assets into the cache first.
        val layout = getInflater().inflate(printer.receiptLayout, null) as LinearLayout
        NABLog.d(TAG, "PrintSoldByOverride - Sold by override name: ${sampleReceipt.soldByOverrideName}")
        NABLog.d(TAG, "setUpReceiptHeader()")

        val dbaNameTV = (layout.findViewById<View>(R.id.dbaNameTV) as TextView)
        val addressTV = (layout.findViewById<View>(R.id.addressTV) as TextView)
        val nameAndAddressLL = layout.findViewById<View>(R.id.nameAndAddressLL)
        val merchantDbName = (layout.findViewById<View>(R.id.merchantDbName) as TextView)

        val receiptInfo = createSampleReceiptInfo()
        val logoFilePath = receiptInfo.merchantLogoFilePath ?: ""
        val name = receiptInfo.merchantName
        val address1 = receiptInfo.address1
        val city = receiptInfo.city
        val state = receiptInfo.state
        val zip = receiptInfo.zipCode
        val phone = receiptInfo.phone.toFormattedPhone()
        val website = receiptInfo.website
        val email = receiptInfo.email

        merchantDbName.text = name

        NABLog.d(TAG, "setUpReceiptHeader: Printing receipt for non-tab transaction")
        nameAndAddressLL.visibility = View.VISIBLE

        val logo = File(context.externalCacheDir, "logo.png")
        generalApi.copyAssetToDir(logoFilePath.replace("assets://", ""), logo)
        if (logoFilePath.startsWith("assets://")) {
            (layout.findViewById(R.id.logo) as ImageView).setImageURI(Uri.fromFile(logo))
        } else {
            (layout.findViewById(R.id.logo) as ImageView).setImageURI(Uri.parse(logoFilePath))
        }
        dbaNameTV.text = name
            var address = buildAddress(address1, city, state, zip, "")

            if (phone.isNotBlank()) {
                address = address + phone + "\n"
            }

            if (website.isNotBlank()) {
                address = address + website + "\n"
            }

            addressTV.text = if (email.isNotBlank()) address + email + "\n" else address

        // Same timestamp rule as getReceiptAsBitmap: the transaction's date when it has one,
        // otherwise the receipt's date text, with the line dropped when that text is blank.
        if (transactionToPrint.date != null) {
            (layout.findViewById<View>(R.id.timestamp) as TextView).text = getDateTimeFromTransaction(transactionToPrint, sampleReceipt)
        } else {
            val dateTime = getDateTimeFromReceipt(sampleReceipt)
            if (dateTime.isBlank()) {
                (layout.findViewById<View>(R.id.timestamp) as TextView).visibility = View.GONE
            } else {
                (layout.findViewById<View>(R.id.timestamp) as TextView).text = dateTime
            }
        }

        // The sample's EBT block runs only if the sample card transaction reports an EBT flag,
        // network or sale type.
        if (((transactionToPrint as? ReceiptCreditCardTransaction)?.isEBTFlagOrNetworkOrSaleType()) == true) {
            NABLog.d(TAG, "Printing EBT fields")
            val ebtLayout = layout.findViewById<View>(R.id.receiptEbtRowLayout)
            ebtLayout.visibility = View.VISIBLE
            val eBTItemValue = ebtLayout.findViewById<TextView>(R.id.ebtItemValue)
            eBTItemValue.text = sampleReceipt.subtotal?.toDollarString() ?: ""
            val eBTTotalValue = ebtLayout.findViewById<TextView>(R.id.ebtTotalValue)
            eBTTotalValue.text = sampleReceipt.receiptTotal?.toDollarString() ?: ""

            val tempTransaction = ((transactionToPrint as ReceiptCreditCardTransaction))
            bindEbtBalances(ebtLayout, tempTransaction.ebtAvailableBalance, tempTransaction.ebtCashBalance, tempTransaction.ebtFoodBalance)
        }

        // Setting line items information in the receipt
        val itemsContainer = layout.findViewById<LinearLayout>(R.id.itemsContainer)
        val receiptItems = sampleReceipt.receiptItems
        NABLog.d(TAG, "Printing sold items information. Number of items: ${receiptItems.size}")
        // A custom pre-auth prints only its first item. Otherwise every item gets a row, with
        // prices shown and no discount columns.
        if (sampleReceipt.isCustomPreAuth) {
            if (receiptItems.isNotEmpty() && receiptItems[0] != null) {
                itemsContainer.addView(createItemRow(receiptItems[0]!!, inflater, transactionToPrint, sampleReceipt, false, true))
            }
        } else {
            receiptItems.forEach { item ->
                itemsContainer.addView(createItemRow(item!!, inflater, transactionToPrint, sampleReceipt, false, true))
            }
        }

        val discountsContainer = layout.findViewById<LinearLayout>(R.id.discountsContainer)
        val discountList = sampleReceipt.receiptLevelDiscounts
        NABLog.d(TAG, "Printing discounts information. Number of Discounts: ${discountList.size} ")
        discountList.forEach { discount ->
            discountsContainer.addView(inflateDiscountRow(discount, inflater))
        }

        // Setting the invoice number in the receipt
        sampleReceipt.invoiceNumber.let { invoice ->
            val invoiceRow = layout.findViewById<View>(R.id.invoiceRow)
            NABLog.d(TAG, "Printing invoice information: $invoice")
            // A blank invoice number hides the invoice row.
            if (invoice.isBlank()) {
                invoiceRow.visibility = View.GONE
            } else {
                invoiceRow.visibility = View.VISIBLE
                (layout.findViewById<View>(R.id.invoiceValue) as TextView).text = invoice
            }
        }

        val transactionContainer = layout.findViewById<LinearLayout>(R.id.transactionContainer)
        setSummaryInfo(transactionToPrint, sampleReceipt, false, layout, false, null)

        // receiptOptionInfo is null here, so the card row skips the decline and offline overrides
        // and the paper signature and tip lines.
        transactionContainer.addView(createReceiptLayout(PrintReceiptParams(transactionToPrint, printer, false, inflater, sampleReceipt, null)))
        // Builds the same footer text as setUpReceiptFooter, but with the sample disclaimer and
        // trimmed parts, and with the customer copy label and cutter line always shown.
        try {
            val customerCopy = layout.findViewById<TextView>(R.id.customer_copy)
            val cutterLine = layout.findViewById<View>(R.id.receipt_cutter_line)
            val footerTxtString = context.getString(R.string.sample_receipt_disclaimer)

            val sb = StringBuilder()

            if (transactionToPrint.comment.isNotNullAndNotEmpty()) {
                sb.append(transactionToPrint.comment.trim())
            }
            if (footerTxtString.isNotNullAndNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append('\n')
                }
                sb.append(footerTxtString.trim())
            }
            if (sb.isNotEmpty()) {
                sb.append("\n\n")
            }
            if (((transactionToPrint as? ReceiptCreditCardTransaction)?.citiPlanId ?: -1L) != -1L) {
                // CitiApi is resolved from this component's own scope when it has one, otherwise
                // from the Koin root scope.
                sb.append(
                    (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope)
                        .get<CitiApi>().getPlanDetailsForReceipts((transactionToPrint as ReceiptCreditCardTransaction).citiPlanId)
                )
                sb.append("\n\n")
            }
            val footerString = sb.toString()

            (layout.findViewById(R.id.footer) as TextView).text = footerString
            customerCopy.setText(R.string.customer_copy)
            cutterLine.visibility = View.VISIBLE
        } catch (e: Exception) {
            NABLog.e(TAG, "Sample Receipt Footer Error", e)
        }
        // Loyalty status is bound for the sample receipt just as for a real one, so it shows only
        // when the program and a customer allow it.
        bindLoyaltyStatus(layout, transactionToPrint, sampleReceipt)
        return layout.getBitmapFromLayout(printer.receiptWidth)

    }

    /**
     * Generates a bitmap of a sale receipt.
     *
     * @param printer - the receipt printer
     * @param transaction - The transaction being printed
     * @param receipt - The receipt being printed
     * @param receiptOptionInfo - Information about how to generate the receipt.
     * @param tab - The tab that was paid when printing a tab receipt.
     *
     * @return Bitmap
     */
    fun getReceiptAsBitmap(
        printer: Printer,
        transaction: ReceiptTransaction?,
        receipt: Receipt?,
        receiptOptionInfo: ReceiptOptionInfo,
        tab: TicketTab?,
    ): Bitmap? = getReceiptAsBitmap(printer, transaction, receipt, receiptOptionInfo, tab, settingsApi.printTicketTabWithPriceEnabled && !settingsApi.qsrMode)

    /**
     * Calculates the report amount of the given sale. The amount stays positive when the
     * transaction type is empty or SL and is negated for any other transaction type.
     * @param transactionInfo - object containing information about the transaction
     * @param transactionType the transaction type
     */
    @VisibleForTesting
    fun getReportSaleAmount(
        transactionInfo: TransactionInfo,
        transactionType: String?,
    ): Double {
        // Default to zero sale amount.
        var saleAmount = 0.0

        try {
            var amount = ""
            // The amount goes through its BigDecimal text to a Double; a null sale amount leaves
            // the result at 0.0.
            transactionInfo.saleAmount?.toBigDecimal()?.let {
                amount = it.toString()
            }
            if (amount.isNotNullAndNotEmpty()) {
                saleAmount = amount.toDouble()
                // Only positive amounts are negated, so an already negative amount keeps its sign.
                // 12.50 with "RT" gives -12.5, while 12.50 with "SL" or with a null type gives
                // 12.5. Any exception is logged and the value reached so far is returned.
                if (transactionType.isNotNullAndNotEmpty() && transactionType != "SL" && saleAmount > 0) {
                    saleAmount *= -1
                }
            }
        } catch (ex: Exception) {
            NABLog.e(TAG, "getReportSaleAmount", ex)
        }
        return saleAmount
    }

    /**
     * Calculates the tip of the given transaction. The tip stays positive when the
     * transaction type is empty or SL and is negated for any other transaction type.
     * @param transactionInfo - object containing information about the transaction
     * @param transactionType the transaction type
     */
    @VisibleForTesting
    fun getReportTipAmount(
        transactionInfo: TransactionInfo,
        transactionType: String?,
    ): Double {

        var tipAmount = 0.0
        try {
            tipAmount = transactionInfo.tipAmount.toDouble()

            // Tips follow the same sign rule; a failure reading the tip leaves 0.0.
            if (transactionType.isNotNullAndNotEmpty() && transactionType != "SL" && tipAmount > 0) {
                tipAmount *= -1
            }
        } catch (ex: Exception) {
            NABLog.e(TAG, "getReportTipAmount", ex)
        }
        return tipAmount
    }

    /**
     * Calculates the total of the given transaction.
     * @param saleAmount - Transaction sale amount
     * @param tipAmount - Transaction tip amount
     * @param transactionType - transaction type
     */
    @VisibleForTesting
    fun getReportTotalAmount(
        saleAmount: Double,
        tipAmount: Double,
        transactionType: String?,
    ): Double {

        var amount = 0.0
        try {

            // The helpers above have already negated the non-SL parts, so the sum for those is
            // usually not positive and stays as it is: -12.5 and -2.0 give -14.5.
            amount = saleAmount + tipAmount
            if (transactionType.isNotNullAndNotEmpty() && transactionType != "SL" && amount > 0) {
                amount *= -1
            }
        } catch (exception: Exception) {
            NABLog.e(TAG, "getReportTotalAmount", exception)
        }
        return amount
    }

    /**
     * Builds a kitchen station ticket: ticket name, order type line, note, merchant name,
     * identifier, invoice, server lines, time and items. The merchant name falls back to the
     * logged-in DBA when the receipt info has none. Items always use the discount-value columns,
     * with prices visible only when priced ticket printing is on and QSR mode is off; a custom
     * pre-auth prints only its first item.
     */
    fun getStationReceiptAsBitmap(
        printer: Printer,
        receipt: Receipt?,
        tab: TicketTab?,
        orderType: String,
        alternateName: String?,
        useAlternateName: Boolean
    ): Bitmap? {
        NABLog.d(TAG, "getReceiptAsBitmap $printer")

        val inflater = getInflater()
        val binding = ReceiptKitchenBinding.inflate(inflater, null, false)
        var merchantDbName = receiptInfoApi.printerReceiptInfo().merchantName

        val name = tab?.ticketName ?: receipt?.ticketName
        binding.ticketName.textOrGone(name)

        // Only one of the two order lines can show. The alternate line is used when
        // useAlternateName is set, and appears only if the name is not empty. Otherwise the order
        // type line appends " : name" for a non-blank alternate, so "Dine In" and "4" print "Dine
        // In : 4".
        binding.orderTypeAndName.isVisible = !useAlternateName
        binding.alternateOrderTypeAndName.isVisible =
            useAlternateName && alternateName != null && alternateName.isNotNullAndNotEmpty()

        if (useAlternateName) {
            binding.alternateOrderTypeAndName.text = "${alternateName.takeIfNotBlank().orEmpty()}"
        } else {
            binding.orderTypeAndName.text = "$orderType${alternateName.takeIfNotBlank()?.let { " : $it" }.orEmpty()}"
        }

        binding.optionalNote.textOrGone(receipt?.ticketNote)
        binding.merchantDbName.textOrGone((merchantDbName.takeIf { it.isNotNullAndNotEmpty() } ?: loginApi.loggedInMerchantDBA))
        binding.identifierName.textOrGone(receipt?.identifierName.takeIfNotBlank())
        binding.invoiceNumber.textOrGone(receipt?.invoiceNumber.takeIfNotBlank())

        // The server and override lines require displaySoldBy, and a blank name drops its line.
        if (receiptInfoApi.displaySoldBy) {
            binding.server.textOrGone(receipt?.soldBy.takeIfNotBlank()?.let { context.getString(R.string.server_template, it) })
            binding.serverOverride.textOrGone(receipt?.soldByOverrideName.takeIfNotBlank()?.let { context.getString(R.string.sold_by_override, it) })
        }

        // Uses the receipt date, or now when there is none, in the device's default zone, printed
        // as MM/dd/yy, the localized "at", and hh:mm a.
        val receiptDate = (receipt?.receiptDate?.let {
            Instant.ofEpochMilli(it.time)
        } ?: Instant.now()).atZone(ZoneId.systemDefault())

        receiptDate.format(DateTimeFormatter.ofPattern("MM/dd/yy"))
            .let { date -> receiptDate.format(DateTimeFormatter.ofPattern("hh:mm a")).let { time -> "$date ${context.getString(R.string.at)} $time" } }
            .also { binding.timestamp.text = it }

        if (receipt != null) {
            if (receipt.isCustomPreAuth) {
                receipt.receiptItems.firstOrNull()?.let { item ->
                    binding.itemsContainer.addView(createItemRow(item, inflater, null, receipt, true, false))
                }
            } else {
                receipt.receiptItems.forEach { item ->
                    binding.itemsContainer.addView(createItemRow(item, inflater, null, receipt, true, !settingsApi.qsrMode && settingsApi.printTicketTabWithPriceEnabled))
                }
            }
        }

        // The cutter line shows on printers without a cutter.
        binding.receiptCutterLine.isVisible = printer.isPrinterWOCutter

        return binding.root.getBitmapFromLayout(printer.receiptWidth)
    }

    /**
     * True only for a printer without a cutter that is printing a merchant copy or more than one
     * copy. Two customer copies on such a printer give true, and a null printer or null option
     * info gives false.
     */
    fun isReceiptCutterLineRequired(printer: Printer?, receiptOptionInfo: ReceiptOptionInfo?): Boolean {
        return printer != null && receiptOptionInfo != null && printer.isPrinterWOCutter && (receiptOptionInfo.isMerchantCopy || receiptOptionInfo.copies > 1)
    }

    /**
     * Signing and tipping on paper are offered for any card that is neither debit nor barcode.
     */
    fun isSignTipOnPaperTransaction(transaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean = !transaction.isDebit && !transaction.isBarcode

    fun isTipOnPaperTransaction(transaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean {
        var result = false

        // Tip fields are printed only when tipping is enabled, no tip was entered
        // and the card is not a CITI card
        if (settingsApi.tipEnabled &&
            transaction.tipAmount.isEqualToZero() &&
            transaction.creditCardNetwork != CreditCardNetwork.CITI
        ) {
            result = true
        }

        return result
    }

    /**
     * Renders the card brand report through configureReportBody and sends it to the printer. A
     * null bitmap is skipped without printing or reporting anything.
     */
    fun printCardBrandSummaryReport(printer: Printer, cardBrandSummaryReport: CardBrandReport) {
        val receiptInfo = get<ReceiptInfoApi>().printerReceiptInfo()
        val bitmap = configureBody {
            configureReportBody(
                receiptInfo,
                this@PrinterFunctions,
                cardBrandSummaryReport,
                printer,
                this
            )
        }.root.getBitmapFromLayout(printer.receiptWidth)
        bitmap?.let {
            printer.print(PrintRequest(it))
        }
    }

    /**
     * Prints out Sales Details reports
     * @param detailsReport - Details report for sales that will be printed
     * @return Returns false if all the sales are not printed on pages.
     */
    suspend fun printSalesDetailReport(
        printer: Printer?,
        markAsPrinted: Boolean,
        detailsReport: DetailsReport
    ): Boolean {
        val transactions = detailsReport.transactions
        val summary = detailsReport.summary
        val reversals = detailsReport.reversals
        // An empty report returns false before the printer is even checked.
        if (transactions.isEmpty()) {
            NABLog.d("printSalesDetailReport", "No transaction available")
            return false
        }
        if (printer == null) {
            NABLog.d("printSalesDetailReport", "No printer found")
            return false
        }
        val pages = transactions.chunked(MAX_PRINTABLE_TRANSACTION_PER_PAGE)
        val pageCount = pages.size

        NABLog.d("printSalesDetailReport", "Number of pages to print for sales detail report: ${pages.size}")

        // Pages are rendered and printed one at a time. A page that fails to render returns false,
        // and the earlier pages have already printed.
        pages.forEachIndexed { index, page ->
            val encodedBody = configureBody {
                addSalesDetailSection(
                    this@PrinterFunctions,
                    index,
                    pageCount,
                    markAsPrinted,
                    summary,
                    reversals,
                    printer,
                    page,
                    this
                )
            }

            val bitmap = encodedBody.root.getBitmapFromLayout(printer.receiptWidth)
            if (bitmap != null) {
                printer.print(PrintRequest(bitmap))
            } else {
                return false
            }
        }

        return true
    }

    /**
     * Shows and fills each EMV row that has a value. Rows without a value are left as they are,
     * never hidden, so callers rely on the layout's default state. Application id, label and BRIC
     * apply to every transaction.
     */
    fun setEmvFields(
        txnEMVInfoBinding: ReceiptCreditCardTxnCodeInfoBinding,
        transaction: ReceiptCCSaleAndPreAuthTransactionBase
    ) {
        transaction.applicationId?.let {
            if (it.isNotNullAndNotEmpty()) {
                txnEMVInfoBinding.applicationIdRow.visibility = VISIBLE
                txnEMVInfoBinding.applicationId.text = it
            }
        }
        transaction.applicationLabel?.let {
            if (it.isNotNullAndNotEmpty()) {
                txnEMVInfoBinding.applicationLabelRow.visibility = VISIBLE
                txnEMVInfoBinding.applicationLabel.text = it
            }
        }

        if (transaction.bricNumber.isNotNullAndNotEmpty()) {
            txnEMVInfoBinding.BRICRow.visibility = VISIBLE
            txnEMVInfoBinding.BRICValue.text = transaction.bricNumber
        }

        // cryptogram and EMV response code are skipped for ACH transactions
        if (transaction !is AchTransaction) {
            transaction.cryptogram?.let {
                if (it.isNotNullAndNotEmpty()) {
                    txnEMVInfoBinding.cryptogramRow.visibility = VISIBLE
                    txnEMVInfoBinding.cryptogram.text = it
                }
            }
            transaction.emvResponseCode?.let {
                if (it.isNotNullAndNotEmpty()) {
                    txnEMVInfoBinding.responseCodeRow.visibility = VISIBLE
                    txnEMVInfoBinding.responseCode.text = it
                }
            }
        }
    }

    /**
     * Fills the main receipt header. The company name falls back to the logged-in DBA when the
     * receipt info's name is empty, and it goes into merchantDbName in every case. Without a tab
     * it shows the logo, name and address lines. With a tab it shows the ticket name, the note,
     * and the identifier from IdentifierSetsApi when identifierNabPk is not -1.
     */
    fun setUpReceiptHeader(
        receiptLayout: LinearLayout,
        tab: TicketTab?,
        soldBy: String?,
        soldByOverride: String?
    ) {
        NABLog.d(TAG, "setUpReceiptHeader()")
        val header = receiptLayout.findViewById<TextView>(R.id.header)
        val optionalTicketIdentifier =
            receiptLayout.findViewById<TextView>(R.id.optionalTicketIdentifier)
        val soldByOverrideView = receiptLayout.findViewById<TextView>(R.id.sold_by_override)
        val dbaName = receiptLayout.findViewById<TextView>(R.id.dbaNameTV)
        val address = receiptLayout.findViewById<TextView>(R.id.addressTV)
        val nameAndAddressLL = receiptLayout.findViewById<View>(R.id.nameAndAddressLL)
        val merchantDbName = receiptLayout.findViewById<TextView>(R.id.merchantDbName)

        val receiptInfo: ReceiptInfo

        if (generalApi.isTestDrive) {
            receiptLayout.findViewById<View>(R.id.testDriveBannerHeader).visibility = VISIBLE
            receiptLayout.findViewById<View>(R.id.testDriveBannerFooter).visibility = VISIBLE
            receiptInfo = createSampleReceiptInfo()
        } else {
            receiptLayout.findViewById<View>(R.id.testDriveBannerHeader).visibility = GONE
            receiptLayout.findViewById<View>(R.id.testDriveBannerFooter).visibility = GONE
            receiptInfo = receiptInfoApi.printerReceiptInfo()
        }

        val logo = receiptInfo.merchantLogoFilePath ?: ""
        var soldByText = ""
        var companyName = receiptInfo.merchantName
        val addr1 = receiptInfo.address1
        val city = receiptInfo.city
        val state = receiptInfo.state
        val zip = receiptInfo.zipCode
        val phone = receiptInfo.phone
        val website = receiptInfo.website
        val email = receiptInfo.email
        receiptInfo.merchantLogoByteArray

        // isNullOrEmptyValue decides when the name falls back to the logged-in DBA.
        if (companyName.isNullOrEmptyValue()) {
            companyName = loginApi.loggedInMerchantDBA
        }

        merchantDbName.text = companyName

        if (tab == null) { //the receipt is for a non-tab transaction
            NABLog.d(TAG, "setUpReceiptHeader: Printing receipt for non-tab transaction")
            nameAndAddressLL.visibility = VISIBLE
            if (logo.isNotBlank()) {
                if (receiptInfoApi.displayCompanyLogo) {
                    val image = receiptLayout.findViewById<ImageView>(R.id.logo)
                    if (generalApi.isTestDrive) {
                        val f = File(context.externalCacheDir, "logo.png")
                        generalApi.copyAssetToDir(logo.replace("assets://", ""), f)
                        if (logo.startsWith("assets://")) {
                            image.setImageURI(Uri.fromFile(f))
                        } else {
                            image.setImageURI(Uri.parse(logo))
                        }
                    } else {
                        if (logo.isNotBlank()) {
                            NABLog.d(
                                "$TAG - MERCHANT LOGO",
                                "Printer functions - Loading logo from Cache "
                            )
                            // Outside test drive the logo is decoded straight from its file path.
                            image.setImageBitmap(BitmapFactory.decodeFile(logo))
                        }
                    }
                }
            }
            if (companyName.isNotNullAndNotEmpty()) {
                dbaName.text = companyName
            }
            address.text = buildString {
                append(buildAddress(addr1, city, state, zip, ""))
                if (phone.isNotNullAndNotEmpty()) {
                    append(phone.toFormattedPhone())
                    append('\n')
                }
                if (website.isNotNullAndNotEmpty()) {
                    append(website)
                    append('\n')
                }
                if (email.isNotNullAndNotEmpty()) {
                    append(email)
                    append('\n')
                }
            }
        } else { //the receipt is for a tab
            NABLog.d(TAG, "setUpReceiptHeader: Printing receipt for tab")
            val ticketName = receiptLayout.findViewById<TextView>(R.id.ticketName)
            val optionalNote = receiptLayout.findViewById<TextView>(R.id.optionalNote)

            ticketName.visibility = VISIBLE
            ticketName.text = tab.ticketName

            optionalNote.visibility = VISIBLE
            optionalNote.text = tab.ticketNote

            if (tab.identifierNabPk != -1L) {
                val identifierSetsApi = get<IdentifierSetsApi>()

                optionalTicketIdentifier.visibility = VISIBLE
                optionalTicketIdentifier.text =
                    identifierSetsApi.getIdentifierNameByNabPk(tab.identifierNabPk)
            }
        }

        // Sold-by text needs displaySoldBy. A given soldBy is printed and stored through
        // setSoldByName. An override name gets its own line; otherwise, when offline, the stored
        // sold-by name is appended to the header text.
        if (receiptInfoApi.displaySoldBy) {
            if (soldBy.isNotNullAndNotEmpty()) {
                soldByText += receiptLayout.context.getString(R.string.sold_by_template, soldBy)
                receiptInfoApi.setSoldByName(soldBy)
            }
            when {
                soldByOverride.isNotNullAndNotEmpty() -> {
                    soldByOverrideView.visibility = VISIBLE
                    soldByOverrideView.text =
                        receiptLayout.context.getString(R.string.sold_by_override, soldByOverride)
                }
                (!connectivityVerifier.isConnectedToInternet() && receiptInfoApi.soldByName.isNotNullAndNotEmpty()) -> {
                    soldByText += receiptLayout.context.getString(
                        R.string.sold_by_template,
                        receiptInfoApi.soldByName
                    )
                }
            }
        }

        // header receives the accumulated sold-by text, which stays empty when no case applied.
        header.setText(soldByText)
    }

    fun shouldDisplayMerchantId(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean {
        return creditCardTransaction.merchantId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa()
    }

    fun shouldDisplayTerminalId(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase): Boolean {
        return creditCardTransaction.terminalId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa()
    }

    fun shouldDisplayTipsAndSignOnPaper(receiptOptionInfo: ReceiptOptionInfo?): Boolean {
        return settingsApi.signAndTipOnPaperEnabled
                && receiptOptionInfo != null
                && (receiptOptionInfo.isFromReceiptOptions || receiptOptionInfo.isFromTransDetails || settingsApi.receiptAutoPrintEnabled)
    }

    fun shouldDisplayTipsUI(creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase, receipt: Receipt): Boolean {
        return isTipOnPaperTransaction(creditCardTransaction)
                && !receipt.isCustomPreAuth()
                && (receipt.preAuthTransaction.isEmpty() || isPreAuthCardSale(creditCardTransaction))
    }

    fun shouldDisplayMerchantId(achTransaction: AchTransaction): Boolean {
        return achTransaction.merchantId.isNotNullAndNotEmpty()
    }

    /**
     * Builds a full receipt. The receipt is the one given, or else the transaction's own. In test
     * drive with neither a transaction nor a tab, the sample receipt and its sale replace them,
     * and an ACH transaction passed without a receipt is printed through its void, or else its
     * first refund. After the header and timestamp come the EBT fields, items, discounts, invoice,
     * summary and payment rows, then the footer and loyalty block. With no receipt at all, only
     * the header, timestamp and any EBT fields are filled.
     */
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
        if (transaction == null && tab == null && generalApi.isTestDrive) {
            NABLog.d(TAG, "Fetching test drive receipt")
            tempReceipt = createSampleReceipt()
            tempTransaction = tempReceipt.getTransactionById(0)
        }

        if (receipt == null && transaction is AchTransaction) {
            if (transaction.voidTransaction != null) {
                tempTransaction = transaction.voidTransaction
                tempReceipt = tempTransaction?.receipt
            } else if (transaction.refundTransactions.isNotEmpty()) {
                tempTransaction = transaction.refundTransactions[0]
                tempReceipt = tempTransaction.receipt
            }
        }

        val transactionReceipt = tempReceipt
        val receiptTransaction = tempTransaction

        // The receipt layout is inflated per printer, so every id looked up below must exist in
        // each printer's layout.
        val receiptLayout = getInflater().inflate(printer.receiptLayout, null) as LinearLayout

        val testDriveTextView = receiptLayout.findViewById<View>(R.id.testDriveBannerHeader)
        testDriveTextView.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE
        val testDriveTextViewFooter = receiptLayout.findViewById<View>(R.id.testDriveBannerFooter)
        testDriveTextViewFooter.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE

        val soldBy = transactionReceipt?.soldBy
        val soldByOverrideName = transactionReceipt?.soldByOverrideName

        NABLog.d(TAG, "PrintSoldByOverride - Sold by override name: $soldByOverrideName")

        setUpReceiptHeader(receiptLayout, tab, soldBy, soldByOverrideName)

        // The transaction's date wins when present. Otherwise the receipt's date text is used, and
        // the line is dropped when that text is blank.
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

        val creditCardTransaction = receiptTransaction as? ReceiptCreditCardTransaction
        // EBT fields appear for card transactions marked as EBT by flag, network or sale type; the
        // subtotal and receipt total fill the item and total lines.
        if (creditCardTransaction?.isEBTFlagOrNetworkOrSaleType() == true) {
            NABLog.d(TAG, "Printing EBT fields")
            val receiptEbtRowLayout = receiptLayout.findViewById<View>(R.id.receiptEbtRowLayout)
            receiptEbtRowLayout.visibility = View.VISIBLE
            val ebtItemValue = receiptEbtRowLayout.findViewById<TextView>(R.id.ebtItemValue)
            val ebtTotalValue = receiptEbtRowLayout.findViewById<TextView>(R.id.ebtTotalValue)

            transactionReceipt?.subtotal?.let { ebtItemValue.text = it.toDollarString() }
            transactionReceipt?.receiptTotal?.let { ebtTotalValue.text = it.toDollarString() }

            val eBTAvailableBalance = (receiptTransaction as ReceiptCreditCardTransaction).ebtAvailableBalance
            val eBTCashBalance = (receiptTransaction as ReceiptCreditCardTransaction).ebtCashBalance
            val eBTFoodBalance = (receiptTransaction as ReceiptCreditCardTransaction).ebtFoodBalance

            bindEbtBalances(receiptEbtRowLayout, eBTAvailableBalance, eBTCashBalance, eBTFoodBalance)
        }

        if (transactionReceipt != null) {
            run {
                val itemsLL = receiptLayout.findViewById<LinearLayout>(R.id.itemsContainer)
                val itemsList = transactionReceipt.receiptItems

                NABLog.d(TAG, "Printing sold items information. Number of items: ${itemsList.size}")

                if (transactionReceipt.isCustomPreAuth()) {
                    if (itemsList.isNotEmpty() && itemsList[0] != null) {
                        val item = itemsList[0]
                        // tab != null selects the discount-value columns, and showEmvFields
                        // decides whether those prices are visible, as described in createItemRow.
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

                // Every receipt-level discount gets its own row, in list order.
                for (discountItem in discountsList) {
                    val discountLayout = inflateDiscountRow(discountItem, inflater)
                    discountsLL.addView(discountLayout)
                }
            }

            run {
                val unparsedInvoiceNum = transactionReceipt.invoiceNumber ?: ""
                val invoiceLayout = receiptLayout.findViewById<View>(R.id.invoiceRow)

                NABLog.d(TAG, "Printing invoice information: $unparsedInvoiceNum")

                // A blank or missing invoice number hides the invoice row.
                if (unparsedInvoiceNum.isBlank()) {
                    invoiceLayout.visibility = View.GONE
                } else {
                    invoiceLayout.visibility = View.VISIBLE
                    receiptLayout.findViewById<TextView>(R.id.invoiceValue).text = unparsedInvoiceNum
                }
            }

            // isFromReceiptOptions is passed as tipIncludedInTotal, which setSummaryInfo reads
            // only on split tender receipts with combined tip-and-sign on.
            setSummaryInfo(receiptTransaction, transactionReceipt, transactionReceipt.isSplitTender(), receiptLayout, receiptOptionInfo.isFromReceiptOptions, tab)

            // Payment rows and the footer are built only for non-tab receipts; tab receipts drop
            // the copy label and footer instead.
            if (tab == null) {
                val transactionCustomLayout = receiptLayout.findViewById<LinearLayout>(R.id.transactionContainer)

                // A split tender refund or void prints one row for that transaction, and a split
                // tender sale prints one row per sale transaction on the receipt. Otherwise the
                // single transaction, when there is one, gets its row.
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

            bindLoyaltyStatus(receiptLayout, receiptTransaction, tempReceipt)
        }
        return receiptLayout.getBitmapFromLayout(printer.receiptWidth)
    }

    /**
     * Renders one page of a multi-batch closed report. isLastBatch goes to inflateBatchPage in its
     * showTotalServiceFee position and so becomes createBatchCloseView's useCurrentTime.
     * Non-summary pages give the bottom divider a fixed 10 pixel height, with 5 and 20 pixel
     * vertical margins. The summary page adds the all-batches footer from finalBatchPrintModel and
     * the end-of-report text.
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

            if (!isBatchSummaryPage) {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10)
                lp.setMargins(0, 5, 0, 20)
                batchPageRoot.reportEndBottomDivider.layoutParams = lp
            }

            val currentPage = closedBatchesPageIndex + 1
            // Every page but the last gets a page counter. The last page keeps its inflated end
            // text, unless it is the summary page, which sets the text below.
            if (currentPage != pageNumber) {
                val reportEndTextView = batchPageRoot.reportEndTV
                val formattedText = String.format(context.getString(R.string.batch_printing_report_page), currentPage, pageNumber)
                reportEndTextView.text = formattedText
            }

            if (isBatchSummaryPage) {
                batchPageRoot.allClosedBatchesReportFooterDivider.visibility = View.VISIBLE
                batchPageRoot.allClosedBatchesReportFooterRL.root.visibility = View.VISIBLE
                bindBatchCloseFooter(batchPageRoot.allClosedBatchesReportFooterRL, finalBatchPrintModel)
                batchPageRoot.reportEndTV.setText(R.string.batch_printing_end_of_report)
            }

            batchPageRoot.root.getBitmapFromLayout(printer.receiptWidth)
        } catch (e: Exception) {
            NABLog.e(TAG, "getBitmapFromClosedBatchesLayout Error", e)
            null
        }
    }

}
