package com.jalrorex.printer

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrorex.api.CartApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseFooterBinding
import com.jalrorex.printer.entityparams.PrintReceiptParams
import com.jalrorex.utils.BatchPrintModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Builds the summary block and the layout of a printed receipt inside an already inflated receipt
 * view. Settings come from Koin, so a SettingsApi definition must be registered before this class
 * is created.
 */
class PrinterFunctions : KoinComponent {

    private val settingsApi: SettingsApi = get()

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

        val isCbd = settingsApi.isCbdMerchant || settingsApi.isMJMerchant


        // A ticket or tab prints the live cart from CartApi, not the receipt's amounts, so its
        // totals follow whatever the cart holds at print time.
        if (ticketTab != null) {
            // With pricing disabled or in QSR mode the whole summary section is hidden and nothing
            // else is filled in.
            if (!settingsApi.printTicketTabWithPriceEnabled || settingsApi.qsrMode) {
                receiptView.findViewById<View>(R.id.saleSummary).visibility = View.GONE
                return
            }

            // INVISIBLE rather than GONE keeps the row's space in the layout.
            unpaidAmountRow.visibility = View.INVISIBLE
            subtotalValue.text = CartApi.getSubtotal().toDollarString()
            taxValue.text = CartApi.getTax().toDollarString()
            totalValue.text = CartApi.getTotal().toDollarString()

            // When the service fee is included, two totals replace the single total row:
            // CartApi.getTotal(true) for the retail price and getTotal(false) for the
            // pay-with-cash price. Without the fee only the plain total row shows.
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
            if (receipt.subtotal != null) {
                // CBD and MJ merchants always get getSubtotal(false). Other merchants get
                // getSubtotal(true) unless cdVersion is 4.
                if (isCbd) subtotalValue.text = "${receipt.getSubtotal(false)}"
                else subtotalValue.text = "${receipt.getSubtotal(receipt.cdVersion != 4)}"
            }

            // The unpaid row only shows for a positive amount. Null, zero or negative amounts hide
            // it.
            unpaidAmount.let {
                if (receipt.unpaidAmount?.isGreaterThanZero == true) {
                    unpaidAmountRow.visibility = View.VISIBLE
                    it.text = "${receipt.unpaidAmount}"
                } else {
                    unpaidAmountRow.visibility = View.GONE
                }
            }

            // A null tax total is treated as zero, so the tax text is left as the layout default.
            val taxTotal = receipt.taxTotal ?: Money()
            if(taxTotal.isGreaterThanZero && !receipt.isCustomPreAuth){
                taxValue.text = "${taxTotal}"
            }

            if (isSplitTender) {
                // Receipt for split tenders will always show the total amount regardless of the payment
                // type (debit and credit)
                val tipTotal = Money()
                // Tips are summed only from card sale and pre-auth tenders. Other tenders add no
                // tip. For example, two card tenders with tips 1.00 and 2.50 give 3.50.
                receipt.allSaleTransactions.forEach {
                    if (it is ReceiptCCSaleAndPreAuthTransactionBase) {
                        tipTotal.add(it.tipAmount)
                    }
                }

                if (tipTotal.isGreaterThanZero) {
                    tipLayout.visibility = View.VISIBLE
                }

                // The tip text is always set, even when the total is zero and the row stays
                // hidden.
                tipString.text = "$tipTotal"

                // Adding the tip again when the combined tip sign already put it into receiptTotal
                // would count it twice.
                if (settingsApi.combineTipSignEnabled && tipIncludedInTotal) {
                    // Total is already displayed with tip included in it
                    totalValue.text = "${receipt.receiptTotal}"
                } else {
                    totalValue.text = "${Money.add(receipt.receiptTotal, tipTotal)}"
                }
            } else {
                if (transaction == null) {
                    totalValue.text = "${receipt.receiptTotal}"
                } else if (transaction is ReceiptRefundTransaction) {
                    // The card parent is used first. Otherwise the generic parent counts only if
                    // it is a pre-auth, and a cash parent is the last fallback. With no matching
                    // parent the total is left unchanged.
                    val preAuthTransaction = transaction.creditCardParentTransaction ?: transaction.parentTransaction as? ReceiptPreAuthTransaction
                    if (preAuthTransaction != null) {
                        val amount = preAuthTransaction.authorizedAmount
                        val tipAmount: Money = preAuthTransaction.tipAmount

                        if (tipAmount.isGreaterThanZero) {
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "$tipAmount"
                            // For example, an authorized amount of 20.00 with a 3.00 tip shows
                            // 23.00.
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
                        // Any parent that is not a card, ACH or pre-auth, or is null, falls
                        // through to zero sale and tip amounts via nonNullMoney.
                        val preAuthParent = voidParent as? ReceiptPreAuthTransaction
                        saleAmount = nonNullMoney(preAuthParent?.requestedAmount)
                        tipAmount = nonNullMoney(preAuthParent?.tipAmount)
                    }

                    if (tipAmount.isEqualToZero) {
                        totalValue.text = "$saleAmount"
                    } else {
                        // A negative tip is still added to the total, but the tip row is not shown
                        // for it.
                        if (tipAmount.isGreaterThanZero) {
                            tipLayout.visibility = View.VISIBLE
                            tipString.text = "$tipAmount"
                        }
                        totalValue.text = "${Money.add(saleAmount, tipAmount)}"
                    }
                } else {
                    var tipAmount = Money()
                    var receiptTotal: Money? = receipt.receiptTotal

                    // The cast below relies on isPreAuthCardSale only returning true for a
                    // ReceiptCCSaleAndPreAuthTransactionBase. Otherwise it throws
                    // ClassCastException.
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
                        // A pre-auth keeps receiptTotal, with no tip, and relabels the total as
                        // the balance due.
                        receiptView.findViewById<TextView>(R.id.totalTextView).setText(R.string.balance_due)
                    }

                    if (receiptTotal != null) {
                        // Custom pre-auths show the subtotal plus the tip instead of the receipt
                        // total.
                        totalValue.text = "${Money.add(if (receipt.isCustomPreAuth) receipt.subtotal else receiptTotal, tipAmount)}"
                    }
                }
            }
        }
    }

    companion object {
        private val TAG: String = PrinterFunctions::class.java.simpleName
        private const val receiptTag = "RT"
    }

    private fun createReceiptLayout(params: PrintReceiptParams): LinearLayout {
        val transaction = params.transaction
        val printer = params.printer
        val isSplitTender = params.isSplitTender
        val inflater = params.inflater
        val receiptOptionInfo = params.receiptOptionInfo
        // The order matters: a cancelled pre-auth must be caught before the general card layout,
        // because otherwise it would print as a normal card row.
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

    @SuppressLint("InflateParams")
    private fun bindBatchCloseFooter(binding: ReceiptBatchCloseFooterBinding, batchPrintModel: BatchPrintModel) {
        // These Money objects are passed by reference and filled in by the calls below, which is
        // why the order of those calls matters. The counts are held in Money too.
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
        accumulateCreditCardTotals(batchPrintModel.creditCard.batchRecords, totalCcSales, totalCcTips, totalCcCount, totalCounts, totalCharges, totalSales, tipColumnVisible, surchargeColumnVisible)
        // EBT sales must be accumulated before addToTotals, because that call folds them into the
        // combined totals. Gift card totals are added after, and accumulateTotals runs last.
        accumulateSaleAmounts(batchPrintModel.ebt.batchRecords, totalEbtSales)
        addToTotals(totalCcSales, totalCharges, totalSales, totalEbtSales)
        accumulateBatchTotals(batchPrintModel.giftCard.batchRecords, totalGcSales, totalGcTips, totalGcCount, totalCounts, totalGcCharges, totalGiftCardReloads, tipColumnVisible, surchargeColumnVisible)
        accumulateTotals(totalCcSales, totalCcTips, totalCcCount, totalCharges, totalSales, totalGcSales, totalGcTips, totalGcCount, totalGcCharges, totalGiftCardReloads)

        boldFooterTitles(binding)
        // The record count passed here covers all records, not only card records.
        setBatchCloseFooterValues(binding, totalCcSales, totalCcTips, totalCcCount, totalCounts, totalCharges, totalSales, tipColumnVisible, surchargeColumnVisible, batchPrintModel.allRecords.size)
    }

}
