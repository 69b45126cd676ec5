package com.jalrorex.printer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ImageApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptDiscount
import com.jalrorex.data.nativereports.CardBrandReportSummary
import com.jalrorex.domain.DetailsReportReversal
import com.jalrorex.domain.DetailsReportSummary
import com.jalrorex.domain.DetailsReportTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintBodyBinding
import com.jalrorex.paymentengine.databinding.ReceiptCartDiscountRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCashPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardDeclinePaymentRowBinding
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.utils.BatchRecord
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmField
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val imageApi: ImageApi,
    private val emvTlvParser: EmvTLVParser
): KoinComponent {

    companion object {
        const val MAX_PRINTABLE_TRANSACTION_PER_PAGE = 75

        val TAG = PrinterFunctions::class.java.simpleName
        private const val IMAGE_WIDTH = 300
        private const val IMAGE_HEIGHT = 300
        private const val SALE_CODE = "SL"
        private const val VOID_CODE = "VD"
        private const val receiptTag = "RT"
        private const val AUTH_CODE = "AU"
        private const val GIFT_CARD_CODE = "GC"
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")
        private const val SPACER_HEIGHT = 100
    }

    @JvmField
    var isPrinterFree: Boolean = true

    private val lazyDependency = inject<BBPosWiseHandler>()
    private val layoutInflater = inject<LayoutInflater>()
    private val connectivityVerifierLazy = inject<ConnectivityVerifier>()
    private val contextLazy = inject<Context>()

    private val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)

    /**
     * Gift card sales are subtracted and EBT sales are added to the running total; any other sale
     * does not change it. zeroMoney is changed in place.
     */
    private fun accumulateSaleAmounts(sales: List<BatchRecord>, zeroMoney: Money) {
        sales.forEach { sale ->
            when {
                isGiftCardSale(sale.trans) -> zeroMoney.subtract(sale.trans.saleAmount)
                isEbtSale(sale.trans) -> zeroMoney.add(sale.trans.saleAmount)
            }
        }
    }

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

        // The container is hidden first and only shown again once there is at least one
        // transaction, so a page with no rows prints without the credit section or its footer
        // divider.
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
            // Every page but the last shows "page i+1 of pages"; only the last page prints the
            // end-of-report text. For example, with i = 0 and pages = 3, the text reads page 1 of
            // 3.
            if (i + 1 != pages) {
                reportEndTV.text =
                    self.getContext().getString(R.string.batch_printing_report_page).format(i + 1, pages)
            } else {
                reportEndTV.setText(R.string.batch_printing_end_of_report)
            }
        }

        addBinding(body, transactionRows)
        // Printers without a cutter get extra blank space after each page so that it can be torn
        // off.
        if (printer.isPrinterWOCutter) spacer(body, SPACER_HEIGHT)
    }

    /**
     * The Money arguments are accumulators that are changed in place; the caller reads the results
     * from the same objects it passed in.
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
        // With an empty batch every accumulator is left unchanged, so callers get back whatever
        // values they passed in.
        if (batch.isNotEmpty()) {
            batch.forEach { sale ->
                when {
                    // Gift card sales are subtracted from the running totals, while every other
                    // sale is added, so a gift card sale lowers the printed totals.
                    isGiftCardSale(sale.trans) -> {
                        viSaleAmount.subtract(sale.trans.saleAmount)
                        // Tips and service fees only count when their setting is on and the value
                        // is not zero.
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
            if (tipEnabled) {
                subTotal.add(viSaleAmount)
                subTotal.subtract(viTipTotal)
            }
            if (serviceFeeEnabled) {
                serviceFeeNotTipped.add(viSaleAmount)
                serviceFeeNotTipped.subtract(tipTotalWithoutServiceFeeTotal)
            }
            // The net subtotal is only built when both tips and service fees are on; it takes both
            // the tip total and the service fee total off the gross amount.
            if (tipEnabled && serviceFeeEnabled) {
                netSubTotal.add(viSaleAmount)
                netSubTotal.subtract(viTipTotal)
                netSubTotal.subtract(tipTotalWithoutServiceFeeTotal)
            }
        }
    }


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
            textLeft.setText(if (cashDiscountEnabled) R.string.card_brand_report_net_sales_no_cd else R.string.card_brand_report_net_sales)
            textRight.text = summary.netSalesWithoutCD
        }

        // The cash discount row prints only when the summary has an amount and cash discounting is
        // turned on; the tax and tip rows below follow the same rule with their own settings.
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

    private fun clearEndToStart(view: View) {

        // The end-to-start constraint is only cleared when the view sits in a ConstraintLayout;
        // any other view is left unchanged.
        if (view.layoutParams is ConstraintLayout.LayoutParams) {
            view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToStart = View.NO_ID
            }
        }
    }

    private fun inflateDiscountRow(
        cartDiscount: ReceiptDiscount,
        inflater: LayoutInflater?
    ): LinearLayout {
        val binding = ReceiptCartDiscountRowBinding.inflate(inflater, null, false)
        val amount = cartDiscount.appliedDollarAmount
        // BigDecimal equals compares scale as well as value, so a rate of 0.00 is not equal to
        // BigDecimal.ZERO and still takes the percent-off branch.
        if (cartDiscount.discountRate == null || cartDiscount.discountRate == BigDecimal.ZERO) {
            binding.discountName.text = cartDiscount.name
        } else {
            binding.discountName.text =
                getContext().getString(
                    R.string.star_s_s_percent_off,
                    cartDiscount.name,
                    cartDiscount.discountRate.stripTrailingZeros().toPlainString()
                )
        }
        binding.discountAmount.text = amount.toString()
        return binding.root
    }

    private fun inflateCashPaymentRow(
        transaction: ReceiptCashTransaction,
        isSplitTender: Boolean,
        inflater: LayoutInflater?
    ): LinearLayout {
        val binding = ReceiptCashPaymentRowBinding.inflate(inflater, null, false)
        binding.tenderedValue.text = "${transaction.tenderedAmount}"
        binding.changeDueValue.text = "${transaction.changeAmount}"
        // The sale type and split tender total are shown only for split tender payments; otherwise
        // they keep their layout visibility.
        if (isSplitTender) {
            binding.saleType.visibility = View.VISIBLE
            binding.splitTenderTotalValue.visibility = View.VISIBLE
            binding.splitTenderTotalValue.text = "${transaction.dueAmount}"
        }
        setSoldTo2(binding.customerName, transaction)
        return binding.root
    }

    private fun inflateCreditCardPaymentRow(
        transaction: ReceiptTransaction,
        isDeclinePayment: Boolean,
        inflater: LayoutInflater,
        printCryptogramText: Boolean
    ): LinearLayout  {
        val creditCard = transaction as ReceiptCreditCardTransaction
        val binding = ReceiptCreditCardDeclinePaymentRowBinding.inflate(inflater, null, false)

        val tlvData = creditCard.tlv
        // The !! throws if the transaction has no TLV data, so this row can only be built for card
        // payments that carry TLV.
        val emvTLVData = emvTlvParser.parseTlvData(tlvData!!)
        val card = CreditCard(
            tlvData,
            emvTLVData,
            ReaderBrand.NOT_SET
        )

        // Tags are checked in this order, so it sets the order in which EMV values are printed on
        // the receipt. Adding a tag needs a matching view id in tlvViews, or removeAt(0) fails
        // once the views are used up.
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
        // Copied into a mutable ArrayList because views are taken off the front as tags are found.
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

        if (card.rawName != null) {
            binding.customerName.text = card.rawName
        } else {
            binding.customerName.visibility = View.GONE
        }
        val network = card.creditCardNetwork
        val merchantId: String? = merchantIdForNetwork(network)
        if (merchantId != null) binding.merchantId.text = merchantId
        else binding.merchantIdRow.visibility = View.GONE

        when (card.inputType) {
            InputType.CHIP -> {
                binding.cardInputType.setText(R.string.chip_read_parenthesis)
            }
            InputType.CONTACTLESS_CHIP -> {
                binding.cardInputType.setText(R.string.contactless_emv_parenthesis)
            }
            InputType.CONTACTLESS_MAGSTRIPE -> {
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
        // The printed total is requested amount plus tip, not the requested amount alone.
        binding.totalValue.text = Money.add(creditCard.requestedAmount, creditCard.tipAmount).toString()
        // When the TLV cannot be decoded, the row prints without any tag lines and all
        // tlvTextViews keep their layout default.
        val map = BBDeviceController.decodeTlv(tlvData)
        if (map != null) {
            val tag = getContext().getString(R.string.tag)
            for (i in tlvTags.indices) {
                val value = map[tlvTags[i]]
                if (value != null) {
                    // Each tag found takes the next unused view from the front of the list, so the
                    // shown lines pack to the top in tag order with no gaps; tags missing from the
                    // map leave their views hidden. The twenty tags and twenty views match one to
                    // one, so the list cannot run out.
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
}
