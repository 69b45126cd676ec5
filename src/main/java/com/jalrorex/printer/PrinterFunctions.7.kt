package com.jalrorex.printer

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptInfo
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptDiscount
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseCreditFooterBinding
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.util.getDiscountDescription
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PrinterFunctions(private val generalApi: GeneralApi) : KoinComponent {
    private val settingsApi: SettingsApi = get()
    private val emvTlvParser: EmvTLVParser = get()

    /**
     * These APIs are resolved lazily on first use, not when the object is built.
     */
    private val receiptInfoApi: ReceiptInfoApi by lazy { get() }
    private val loginApi: LoginApi by lazy { get() }

    private val numberFormat = NumberFormat.getCurrencyInstance()

    /**
     * The totals are accumulated first, then the gift card totals are filled into the view from
     * the same inputs.
     */
    private fun printBatchTotals(records: List<BatchRecord>, totalSales: Money, totalPreAuths: Money, totalRefunds: Money, totalTips: Money, totalTipAdjust: Money, totalServiceFee: Money, showTotalTip: Boolean, showTotalServiceFee: Boolean, containingView: RelativeLayout) {
        accumulateBatchTotals(records, totalSales, totalPreAuths, totalRefunds, totalTips, totalTipAdjust, totalServiceFee, showTotalTip, showTotalServiceFee)
        fillGiftCardTotals(records, totalSales, totalPreAuths, totalRefunds, totalTips, totalTipAdjust, totalServiceFee, showTotalTip, showTotalServiceFee, containingView)
    }

    private fun bindLoyaltyStatus(parent: View, transaction: ReceiptTransaction?, receipt: Receipt) {
        val loyaltyProgram = get<LoyaltyProgram>()
        NABLog.d(TAG, "Print loyalty information? ${loyaltyProgram.enabled}")
        if (!loyaltyProgram.enabled) {
            return
        }

        val customerTransactionState = get<CustomerTransactionState>()
        // A customer linked to the current transaction state takes priority over the customer
        // stored on the receipt transaction.
        val customer: Customer? = customerTransactionState.linkedCustomer ?: transaction?.customer


        // Only customers enrolled in the loyalty program get a status block, even when a status
        // exists for the receipt.
        val loyaltyStatusDisplayPermittedForCustomer = customer?.enrolledInLoyaltyProgram == true
        val loyaltyStatusDisplayInfo = loyaltyProgram.loyaltyStatusForTransaction(receipt.id, customerTransactionState, null)

        // A status with no customer to show it to ends binding here, so the loyalty section stays
        // in whatever visibility the layout gave it.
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

            // The three branches cover a reached threshold (reward earned), partial progress, and
            // no points yet. For example, with a threshold of 10: 10 or more points shows the
            // reward, 4 shows progress "4 of 10", and 0 shows that 10 points are still needed.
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

            // The QR image and discount code stay hidden unless the status actually carries them.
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
                    it.visibility = View.VISIBLE
                }
        }


    }

    private fun merchantIdForNetwork(creditCardNetwork: CreditCardNetwork): String? =
            when (creditCardNetwork) {
                CreditCardNetwork.MASTERCARD -> context.getString(R.string.merchant_id_mastercard)
                CreditCardNetwork.VISA       -> context.getString(R.string.merchant_id_visa)
                CreditCardNetwork.AMEX       -> context.getString(R.string.merchant_id_amex)
                // Discover, PayPal, Diners Club and JCB share one merchant id string, and it
                // differs between EPX and other processors. Networks not listed here get no
                // merchant id, and the caller receives null.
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
     * Builds a fixed demo receipt with three items, item modifiers, a 25% item discount, a 10%
     * receipt-level discount, a swiped Visa payment and a tip. Totals are set directly, not
     * computed, so changing an item price does not update them.
     */
    private fun createSampleReceipt(): Receipt {
        val sampleReceipt = Receipt()

        val sampleReceiptItem1 = ReceiptItem()
        // All three sample items share one kitchen display line id.
        sampleReceiptItem1.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        val taxRate = settingsApi.taxRate
        sampleReceiptItem1.setTaxRate(taxRate)
        sampleReceiptItem1.name = context.getString(R.string.sample_receipt_item1_name)
        sampleReceiptItem1.priceName = context.getString(R.string.base_price)
        sampleReceiptItem1.unitPrice = Money(BigDecimal("29.95"))
        sampleReceiptItem1.quantity = ItemQuantity.ONE
        sampleReceipt.addReceiptItem(sampleReceiptItem1)

        val sampleReceiptItem2 = ReceiptItem()
        sampleReceiptItem2.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        sampleReceiptItem2.setTaxRate(taxRate)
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

        // Item 2 costs 89.95 plus 0 plus 19.95, which is 109.90. A 25% discount brings it to about
        // 82.43.
        sampleReceiptItem2.discountValue = BigDecimal(25)
        sampleReceiptItem2.discountPercent = true
        sampleReceiptItem2.discountType =
                context.getString(R.string.sample_receipt_discount_type_percent)

        val sampleReceiptItem3 = ReceiptItem()
        sampleReceiptItem3.kitchenDisplayOrderLineItemId = "SAMPLE_RECEIPT_01"
        sampleReceiptItem3.setTaxRate(taxRate)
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
        // The 10% receipt discount of 18.23 is taken from roughly 182.28 of discounted item value:
        // 29.95 + 82.43 + 69.90.
        sampleDiscount.discountAmount = Money(BigDecimal("18.23"))
        sampleDiscount.appliedDollarAmount = sampleDiscount.discountAmount
        sampleDiscount.discountType = Discount.DiscountType.PERCENT

        val sampleTransaction = ReceiptCreditCardTransaction()
        // A fixed timestamp keeps the sample receipt identical on every print.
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

        // The subtotal of 164.04 plus tax of 9.84 equals the receipt total of 173.88, which
        // matches the requested and authorized amounts. The 30.00 tip is kept separately on the
        // transaction.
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

    /**
     * Only pre-auth transactions marked as card sales count, so other transaction kinds return
     * false.
     */
    private fun isPreAuthCardSale(transaction: ReceiptTransaction): Boolean {
        return transaction is ReceiptPreAuthTransaction && transaction.isCardSale
    }
    /**
     * Anything that is neither a gift card sale nor an EBT sale counts as credit, including
     * unknown networks and types.
     */
    private fun isCreditTransaction(info: TransactionInfo) = !isGiftCardSale(info) && !isEbtSale(info)
    private fun isEbtSale(info: TransactionInfo) = info.saleNetwork == CreditCardNetwork.EBT
    private fun isGiftCardSale(info: TransactionInfo) = info.saleType in listOf(
        TransactionType.ACTIVATE_GIFT_CARD,
        TransactionType.RELOAD_GIFT_CARD,
        TransactionType.REDEEM_GIFT_CARD
    )
    /**
     * This is true when at least one record has a nonzero service fee. An empty list gives false.
     */
    private fun hasServiceFee(records: List<BatchRecord>): Boolean {
        if (records.isEmpty()) return false
        return records.firstOrNull { !it.trans.serviceFee.isEqualToZero } != null
    }
    /**
     * This is true when at least one record has a nonzero tip. An empty list gives false.
     */
    private fun hasTip(records: List<BatchRecord>): Boolean {
        if (records.isEmpty()) return false
        return records.firstOrNull { !it.trans.tipAmount.isEqualToZero } != null
    }

    /**
     * Splits one page of records into gift card, EBT and credit groups, then appends a row for
     * each record to its group's container. Records are checked for gift card before EBT, so a
     * record flagged as both is counted as gift card.
     */
    private fun inflateBatchPage(records: Array<BatchRecord>, pageNumber: Int, totalPages: Int, showTotalServiceFee: Boolean, model: BatchPrintModel): ReceiptBatchCloseBinding {
        val credits = mutableListOf<BatchRecord>()
        val ebts = mutableListOf<BatchRecord>()
        val gcs = mutableListOf<BatchRecord>()

        records.forEach { when {
            it.isGiftCard -> gcs.add(it)
            it.isEbtCard -> ebts.add(it)
            else -> credits.add(it)
        }}

        NABLog.d("(BatchPrint)", "This batch size is ${records.size} for page $pageNumber of $totalPages")
        NABLog.d("(BatchPrint)", "We have GC: ${gcs.size} EBT: ${ebts.size} Credit: ${credits.size}")

        val layoutInflater = inflater
        val binding = createBatchCloseView(layoutInflater, credits, ebts, gcs, pageNumber, totalPages, showTotalServiceFee, model)

        // The credit container starts hidden and becomes visible only when a credit record is
        // added. The EBT and gift card containers are made visible the same way.
        binding.creditBatchesContainer.visibility = View.GONE
        records.forEach {
            if (it.isEbtCard) {
                binding.ebtBatchesContainer.visibility = View.VISIBLE
                // Whether the tip column is shown depends on the whole group, not just this row,
                // so every row in a group has the same columns.
                binding.ebtBatchesContainer.addView(inflateBatchCloseRow(it.trans, it.index, layoutInflater, hasTip(ebts)))
            }
            else if (it.isGiftCard) {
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
     * A null amount is treated as a default Money, so callers can do arithmetic without null
     * checks.
     */
    private fun nonNullMoney(money: Money?) = money ?: Money()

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
        // Amounts are converted to Double only for currency formatting in the device's default
        // locale.
        binding.creditTotalTV.text = numberFormat.format(totalSales.toDouble())

        // When tips are hidden, both the values and their titles are removed from the footer, so
        // no empty labeled lines print.
        if (showTotalTip) {
            binding.creditTotalTipTV.text = numberFormat.format(totalTips.toDouble())
            binding.creditTotalWithoutTipTV.text = numberFormat.format( totalWithoutTips.toDouble())
        } else {
            binding.creditTotalTipTV.visibility = View.GONE
            binding.creditTotalWithoutTipTV.visibility = View.GONE
            binding.totalTipTitleTV.visibility = View.GONE
            binding.totalWithoutTipTitleTV.visibility = View.GONE
        }

        // The service fee lines follow the same rule: values and titles are hidden together.
        if (showTotalServiceFee) {
            binding.creditNonCashFeeTV.text = numberFormat.format(totalServiceFee.toDouble())
            binding.creditTotalWithoutNonCashTV.text = numberFormat.format(totalBeforeFees.toDouble())
        } else {
            binding.creditNonCashFeeTV.visibility = View.GONE
            binding.creditTotalWithoutNonCashTV.visibility = View.GONE
            binding.nonCashFeeTitleTV.visibility = View.GONE
            binding.totalWithoutNonCashTitleTV.visibility = View.GONE
        }

        // The "without fees and tips" line only makes sense when both tips and fees are shown.
        // Otherwise it and its title are hidden.
        if (showTotalTip && showTotalServiceFee) {
            binding.creditTotalWithoutFeeTipTV.text = numberFormat.format(totalWithoutFeesAndTips.toDouble())
        } else {
            binding.creditTotalWithoutFeeTipTV.visibility = View.GONE
            binding.totalWithoutFeeTipTitleTV.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
    }
}
