package com.jalrorex.printer

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.Util
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.string.takeIfNotBlank
import com.jalrorex.data.nativereports.CardBrandReportSummary
import com.jalrorex.domain.DetailsReportTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintTwoColumnsSpreadBinding
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseItemBinding
import com.jalrorex.paymentengine.databinding.ReceiptDetailReportItemBinding
import com.jalrorex.paymentengine.databinding.ReceiptRefundPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptVoidPaymentRowBinding
import com.jalrorex.reader.utils.EmvTLVParser
import java.text.NumberFormat
import java.text.SimpleDateFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

// Inflates and binds receipt rows for voids, refunds, batch close and detail reports,
// plus the input-type and sold-to text.
class PrinterFunctions : KoinComponent {

    private val emvTlvParser: EmvTLVParser = get()

    /**
     * The currency format uses the default locale at the moment the object is built.
     */
    private val numberFormat: NumberFormat = NumberFormat.getCurrencyInstance()

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
        // The kk pattern gives hours from 1 to 24. SimpleDateFormat is not thread-safe, and this
        // single instance is shared by every PrinterFunctions object.
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")
    }

    private fun bindCardBrandTotal(summary: CardBrandReportSummary, binding: PrintTwoColumnsSpreadBinding) {
        binding.textLeft.setText(R.string.card_brand_report_total_collected)
        binding.textRight.text = summary.totalCollected
    }

    private fun inflateVoidRow(transaction: ReceiptTransaction, printer: Printer, inflater: LayoutInflater): LinearLayout {

        val binding = ReceiptVoidPaymentRowBinding.bind(inflater.inflate(printer.receiptVoidRowLayout, null))
        with(binding) {
            // Void rows never show totals or an available balance. Only the "void amount" line
            // carries the total.
            transactionTotalsContainer.visibility = View.GONE
            availableBalanceRow.visibility = View.GONE

            transactionHeader.setText(R.string.void_)

            // This cast throws ClassCastException unless the transaction is a
            // ReceiptPreAuthTransaction, so only pre-auth voids can reach this row.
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

            // The tip row stays hidden unless the tip is non-zero.
            if (!receipt.tipTotal.isEqualToZero()) {
                tipValue.visibility = View.VISIBLE
                tipAmount = Money.add(tipAmount, receipt.tipTotal)
                tipValue.text = receipt.tipTotal.toString()
            }

            // The void total is the requested amount plus any tip: a 10.00 request with a 2.00 tip
            // prints 12.00. Tax is shown on its own line and is not added here.
            val amount = Money.add(tipAmount, saleAmount)

            // PayPal has no card number, so no last four is printed for it.
            if (creditCardNetwork != CreditCardNetwork.PAYPAL) {
                cardLastFour.text = lastFour
            }

            cardNetwork.text = creditCardNetwork.toString()
            binding.authCode.text = authCode
            setInputTypeText(baseTransaction, binding.cardInputType)

            totalValue.text = appContext().getString(R.string.void_amount_s, amount.toString())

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

            // The merchant ID prints masked, and only when it is present and the card is not Visa.
            if (isNotNullAndNotEmpty(baseTransaction.merchantId) && !baseTransaction.isVisa) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                val merchantIdMasked = Util.maskMerchantId(baseTransaction.merchantId)
                binding.creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            setEmvFields(binding.creditCardTransactionCodeInfo, baseTransaction)

            customerName.setSoldTo2(transaction)

            // These lines run after the first binding and override it. A blank last four hides its
            // view, the network line gains the pre-auth type suffix (for example "VISA PREAUTH"),
            // and a blank auth code hides its view.
            if (baseTransaction.creditCardNetwork != CreditCardNetwork.PAYPAL) {
                if (isNotNullAndNotEmpty(baseTransaction.lastFour)) {
                    cardLastFour.text = baseTransaction.lastFour
                } else {
                    cardLastFour.visibility = View.GONE
                }
            }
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


    /**
     * Each balance is handled independently. A null amount hides both its label and its value, so
     * any mix of the three may print.
     */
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

    private fun inflateRefundRow(transaction: ReceiptRefundTransaction, printer: Printer, inflater: LayoutInflater): LinearLayout {

        val binding = ReceiptRefundPaymentRowBinding.bind(inflater.inflate(printer.receiptRefundRowLayout, null))
        with(binding) {
            subtotalValue.text = transaction.refundSubtotal.toString()
            totalValue.text = appContext().getString(R.string.refund_amount_s, transaction.refundAmount)

            if (transaction.refundTaxAmount != null) {
                taxValue.text = transaction.refundTaxAmount.toString()
            } else {
                // A missing refund tax prints as zero Money instead of leaving the template text.
                taxValue.text = Money().toString()
            }

            var refundBase: ReceiptCCSaleAndPreAuthTransactionBase? = transaction.creditCardParentTransaction

            // If there is no credit card parent, a pre-auth parent is used only when it is flagged
            // as a card sale. Otherwise the refund is treated as cash, or left without a type
            // header.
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
                    appContext().getString(R.string.gift_card_refund)
                } else {
                    appContext().getString(R.string.credit_refund)
                }
                transactionHeader.text = typeText
                setInputTypeText(refundBase, cardInputType)

                showAvailableBalance(root, refundBase)
                customerName.setSoldTo2(transaction)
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

                // The approval result and EMV tags print only for chip or contactless EMV parents.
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
                transactionHeader.text = appContext().getString(R.string.cash_refund)
                // INVISIBLE keeps the card block's space in the layout, so a cash refund row keeps
                // the same height.
                creditCardInfoLayout.visibility = View.INVISIBLE
            }
            return root
        }
    }

    private fun setInputTypeText(base: ReceiptCCSaleAndPreAuthTransactionBase?, view: TextView) {
        with(base?.inputType) {
            @Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
            var text = 0
            when (this) {
                InputType.CONTACTLESS -> text = R.string.contactless_parenthesis
                InputType.CONTACTLESS_EMV -> text = R.string.contactless_emv_parenthesis
                InputType.CHIP -> text = R.string.chip_read_parenthesis
                InputType.KEYED -> text = R.string.keyed_parenthesis
                InputType.BARCODE -> text = R.string.barcode_paranthesis
                InputType.SWIPE -> {
                    // A swipe that still carries a chip condition code is labelled as fallback,
                    // not as a plain swipe.
                    text = if (isNotNullAndNotEmpty(base?.chipConditionCode)) {
                        R.string.fallback_paranthesis
                    } else {
                        R.string.swiped_parenthesis
                    }
                }
                else -> view.visibility = View.GONE
            }
            // A value of 0 means no string was chosen. An unknown or null input type, including a
            // null base, hides the view instead of setting text.
            if (text != 0) view.setText(text)
        }
    }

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
            // A null network leaves the card type view showing its layout default.
            val cardBrand = reportTransaction.saleNetwork?.label ?: ""
            if (isNotNullAndNotEmpty(cardBrand)) {
                cardTypeTV.text = cardBrand
            }

            // Exact labels are matched first, then substrings in this order. A label holding both
            // "Refund" and "Auth" becomes RT, not AU. A label that matches nothing is printed in
            // full.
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

            // A null sale amount still yields the string "null" here, because toString is called
            // on the nullable result.
            val amountTextString = saleAmount?.toBigDecimal().toString()

            if (printCentsInAmountAndTip && isNotNullAndNotEmpty(amountTextString)) {
                val reportSaleValue = getReportSaleAmount(reportTransaction, saleType)
                val reportTipValue = getReportTipAmount(reportTransaction, saleType)
                // The total comes from the sale and tip values as adjusted for the short sale
                // code, not from the raw sale amount.
                val reportTotalAmount = getReportTotalAmount(reportSaleValue, reportTipValue, saleType)

                // Only the "$" symbol is removed. A default locale with another currency symbol
                // keeps its symbol in the column.
                val sale = numberFormat.format(reportSaleValue).replace("$", "")
                val tip = numberFormat.format(reportTipValue).replace("$", "")
                tipTV.visibility = View.VISIBLE
                tipTV.text = "$sale    $tip"
                amountTV.text = numberFormat.format(reportTotalAmount).replace("$", "")
            } else if (isNotNullAndNotEmpty(amountTextString)) {
                // Only SL and GC amounts print as positive. Every other code, including VD, RT, AU
                // and unmapped labels, is negated, so 5.00 prints as a negative amount.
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

    private fun TextView.setSoldTo2(transaction: ReceiptTransaction) {
        val customer = transaction.customer
        // A transaction without a customer hides the line and logs an error. The name on the card
        // is never used in that case.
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

        // This throws NullPointerException if the customer has a name but fullName is null. A
        // blank name hides the sold-to line.
        if (name!!.isBlank()) {
            visibility = View.GONE
            return
        }

        text = appContext().getString(R.string.sold_to) + name
    }

    @SuppressLint("DefaultLocale")
    private fun inflateDetailReportRow(transaction: DetailsReportTransaction, inflater: LayoutInflater, ccTip: Boolean, isCashDiscountEnabled: Boolean): LinearLayout {
        val binding = ReceiptDetailReportItemBinding.inflate(inflater, null, false)
        with(binding) {
            txnNumTV.text = transaction.transactionNumber.toString()
            subTotalTV.text = transaction.subtotal
            // With cash discount off, the column is blanked rather than hidden, so the columns
            // stay aligned.
            cdTV.text = if (isCashDiscountEnabled) transaction.cashDiscountAmount else ""
            authTV.text = transaction.authNumber
            amountTV.text = transaction.total
            tipTV.text = if (ccTip) transaction.tip else ""
            lastFourTV.text = transaction.last4 ?: ""
            // The brand is cut to its first two characters, for example "Visa" becomes "Vi". A
            // blank or null brand prints empty.
            cardTypeTV.text = transaction.cardBrand?.takeIfNotBlank()?.take(2) ?: ""
            // The transaction type is cut to two characters in the same way.
            saleTypeTV.text = transaction.transactionType.take(2)
            return root
        }
    }
}
