package com.jalrorex.printer

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalrorex.api.ReceiptInfo
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Printer
import com.jalrorex.core.string.takeIfNotBlank
import com.jalrorex.core.time.reportTimestamp
import com.jalrorex.data.nativereports.CardBrandReport
import com.jalrorex.data.nativereports.CardBrandReportTransactionType
import com.jalrorex.domain.DetailsReportReversal
import com.jalrorex.domain.DetailsReportSummary
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintBodyBinding
import com.jalrorex.paymentengine.databinding.PrintOneColumnTextBinding
import com.jalrorex.paymentengine.databinding.PrintTwoColumnsSpreadBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseFooterBinding
import com.jalrorex.paymentengine.databinding.ReceiptDetailReportReversalBinding
import com.jalrorex.paymentengine.databinding.SalesDetailReportFooterBinding
import com.jalrorex.utils.BatchRecord
import java.text.NumberFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

// This excerpt is one part of the PrinterFunctions class, a Koin-aware helper that builds
// receipt and report output. This part fills totals and footers and prints card brand report rows.
// Used here, declared in other parts:
//   private fun accumulateSaleAmounts(list: List<BatchRecord>, amount: Money)
//   private fun addCardBrandSummaryRows(body: PrintBodyBinding, summary: CardBrandReportSummary)
//   private fun formatCityStateZip(city: String?, state: String?, zip: String?): String
//   private fun context(): Context
//   private fun setEndOfReportText(binding: PrintOneColumnTextBinding) (companion)
//   fun getKoin(): Koin
class PrinterFunctions(
    private val settingsApi: SettingsApi,
    private val numberFormat: NumberFormat,
) : KoinComponent {

    private fun fillEbtTotals(
        list: List<BatchRecord>, sum: Money, ll_ebtTotals: RelativeLayout,
    ) {
        val tvEbtRecords = ll_ebtTotals.findViewById<TextView>(R.id.ebtRecordsTV)
        val tvEbtTotal = ll_ebtTotals.findViewById<TextView>(R.id.ebtTotalTV)
        val tvEbtTotalTip = ll_ebtTotals.findViewById<TextView>(R.id.ebtTotalTipTV)
        val tvEbtTotalTitle = ll_ebtTotals.findViewById<TextView>(R.id.totalTipTitleTV)

        // The sum is passed in and updated by accumulateSaleAmounts before it is formatted, so the
        // caller's Money is changed as a side effect.
        accumulateSaleAmounts(list, sum)

        tvEbtRecords.text = list.size.toString()
        tvEbtTotal.text = numberFormat.format(sum.toDouble())

        // EBT totals never show the tip title or tip amount, whatever the tip setting is.
        tvEbtTotalTitle.visibility = View.GONE
        tvEbtTotalTip.visibility = View.GONE
    }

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

        // When showTip is false, the tip views are left visible with their layout text. Only the
        // fee-related views are hidden below.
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

        // The total without fee and tip is shown only when both the fee and the tip are enabled.
        // If either flag is off, the value and its title are hidden.
        if (showNonCashFee && showTip) {
            tvGiftCardTotalWithoutFeeTip.text = numberFormat.format(totalWithoutFeeTip.toDouble())
        } else {
            tvGiftCardTotalWithoutFeeTip.visibility = View.GONE
            totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
    }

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
        // Hiding is done before any values are bound. The text is still set afterward on views
        // that are GONE, which is harmless. The total without fee and tip is hidden by either
        // flag, so it shows only when both are true.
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

        // Visibility rules are the same as in bindBatchCloseFooter: tip rows follow showTip, fee
        // rows follow showNonCashFee, and the combined row needs both.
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
        // The summary values are already formatted strings, so numberFormat is not applied here,
        // unlike the batch footer.
        binding.totalTV.text = summary.total
        binding.totalTipTV.text = summary.totalTip
        binding.totalWithoutTipTV.text = summary.totalWithoutTip
        binding.nonCashFeeTV.text = summary.cdCollected
        binding.totalWithoutNonCashTV.text = summary.totalWithoutCd
        binding.totalWithoutFeeTipTV.text = summary.totalWithoutCdAndTip
        reversalBinding.voidTv.text = reversal.voids.total
        reversalBinding.refundTv.text = reversal.refunds.total
    }

    private fun printCardBrandTypeRows(body: PrintBodyBinding, type: CardBrandReportTransactionType) {
        body.alignedText { setTransactionTypeTitle(type, this@PrinterFunctions, this) }
        body.twoColumnText { setQuantityRow(type, this) }
        body.twoColumnText { setTotalRow(type, this@PrinterFunctions, this) }
        // The cash discount row is only printed when cash discount is enabled
        type.cashDiscountAmount.takeIf { settingsApi.cashDiscountEnabled }?.let { discount ->
            body.twoColumnText { setCashDiscountRow(discount, this@PrinterFunctions, this) }
        }
    }

    private fun showAvailableBalance(printLayoutTransaction: View, transaction: ReceiptTransaction) {
        val view =
            printLayoutTransaction.findViewById<View>(R.id.availableBalanceRow)
        // The available balance is shown only for a gift card sale that has a balance. Every other
        // case hides the whole row, including its label.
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
     * The same amount is added to all three accumulators, so after one call each has grown by the
     * same value. For example, three totals of 0 with an amount of 5 become 5, 5 and 5.
     */
    private fun addToTotals(total: Money, tip: Money, totalWithoutTip: Money, amount: Money) {
        total.add(amount)
        tip.add(amount)
        totalWithoutTip.add(amount)
    }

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
        // Each accumulator takes its own matching amount, unlike addToTotals, which adds one
        // amount to all of them.
        total.add(amount)
        tip.add(amountTip)
        totalWithoutTip.add(amountWithoutTip)
        nonCashFee.add(amountNonCashFee)
        totalWithoutNonCash.add(amountWithoutNonCash)
    }

    private fun makeBold(tv: TextView) {
        // The current typeface is passed in so the font family is kept and only the bold style is
        // added.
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

    companion object {
        private const val receiptTag = "RT"

        private fun configureReportBody(
            info: ReceiptInfo,
            functions: PrinterFunctions,
            cardBrandReport: CardBrandReport,
            printer: Printer,
            b: PrintBodyBinding,
        ) {
            // Header block — centered horizontally
            b.alignedText(Gravity.CENTER_HORIZONTAL) { setMerchantNameRow(info, this) }
            // Blank address, city line and phone rows are left out entirely instead of printing as
            // empty lines.
            info.address1.takeIfNotBlank()?.let { address ->
                b.alignedText(Gravity.CENTER_HORIZONTAL) { setAddressRow(address, this) }
            }
            functions.formatCityStateZip(info.city, info.state, info.zipCode).takeIfNotBlank()
                ?.let { cityLine -> b.alignedText(Gravity.CENTER_HORIZONTAL) { setCityLineRow(cityLine, this) } }
            info.phone.takeIfNotBlank()?.let { phone ->
                b.alignedText(Gravity.CENTER) { setPhoneRow(phone, this) }
            }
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
            // Types are printed in this fixed order, not the order of
            // cardBrandReport.transactionTypes. A type whose name is missing from orderedTypes is
            // never printed, and a listed name with no matching entry is skipped. Matching is
            // exact and case-sensitive, and only the first entry with a given name is used.
            val sortedTypes = orderedTypes.mapNotNull { name ->
                cardBrandReport.transactionTypes.find { it.type == name }
            }

            // A single divider goes before the first of Refunds or Voids, whichever comes first,
            // to set reversals apart from sales. The flag stops a second divider when both are
            // present.
            var refundsVoidsDividerShown = false
            sortedTypes.forEach { type ->
                if (!refundsVoidsDividerShown && (type.type == "Refunds" || type.type == "Voids")) {
                    b.divider()
                    refundsVoidsDividerShown = true
                }
                functions.printCardBrandTypeRows(b, type)
                b.spacer()
            }

            b.divider()
            b.spacer()
            functions.addCardBrandSummaryRows(b, cardBrandReport.summary)
            b.spacer()
            b.divider()
            b.alignedText(Gravity.CENTER) { setEndOfReportText(this) }
            // Printers without a cutter get 100 units of trailing space, presumably so the end of
            // the report can clear the tear edge.
            if (printer.isPrinterWOCutter) {
                b.spacer(100)
            }
        }

        private fun setMerchantNameRow(info: ReceiptInfo, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = info.merchantName
        }

        private fun setAddressRow(address: String, binding: PrintOneColumnTextBinding) {
            binding.textContent.text = address
        }

        private fun setCityLineRow(cityLine: String, binding: PrintOneColumnTextBinding) {
            // The city line is trimmed in case formatCityStateZip leaves a leading or trailing
            // separator space when some parts are missing.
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
            // The merchant id comes from Koin at print time. requireMerchantMid is read without a
            // fallback.
            binding.textContent.text = functions.context().getString(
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
            binding.textRight.text = "${type.transactions}"
        }

        private fun setTotalRow(
            type: CardBrandReportTransactionType,
            functions: PrinterFunctions,
            binding: PrintTwoColumnsSpreadBinding,
        ) {
            binding.textLeft.text = "${functions.context().getString(R.string.card_brand_report_total)}"
            binding.textRight.text = type.totalCollected
        }

        private fun setCashDiscountRow(
            discount: String,
            functions: PrinterFunctions,
            binding: PrintTwoColumnsSpreadBinding,
        ) {
            // The leading tab indents the cash discount row under its transaction type's total.
            binding.textLeft.text = "\t${functions.context().getString(R.string.card_brand_report_cd_collected)}"
            binding.textRight.text = discount
        }
    }
}
