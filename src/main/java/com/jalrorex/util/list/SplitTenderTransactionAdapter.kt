/*
 * Shows the kept sale transactions of one receipt as numbered split-payment rows and works out how
 * much of the receipt total is still owed. The list is filtered and sorted by date once, at
 * construction, and both row binding and getRemainingDue read that same list. onCreateViewHolder
 * inflates a row, onBindViewHolder fills it according to the transaction type, and card and
 * pre-auth rows share PaymentViewHolder.bindCardSaleData.
 */
package com.jalrorex.util.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.SplitTenderPaymentRowBinding

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse.ResponseCode
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.util.debug.debugAssert

class SplitTenderTransactionAdapter(
    private val receipt: Receipt,
    private val generalApi: GeneralApi,
) : RecyclerView.Adapter<SplitTenderTransactionAdapter.PaymentViewHolder>() {
    /**
     * Built once, so transactions added to the receipt later are neither shown nor counted;
     * sortedBy is stable, so transactions with equal dates keep the receipt's order.
     */
    private val transactionList: MutableList<ReceiptTransaction> =
        receipt.allSaleTransactions
            .filter {
                when (it.transactionResponse) {
                    ResponseCode.Approved,
                    ResponseCode.AvsCheckFailed,
                    -> true

                    // Approved and AVS-failed responses are kept, and unknown responses are kept
                    // only in test-drive mode; any other code, such as a decline, is left out of
                    // the rows and out of getRemainingDue.
                    ResponseCode.Unknown -> generalApi.isTestDrive
                    else -> false
                }
            }
            .sortedBy { it.date }
            .toMutableList()

    override fun getItemCount(): Int = transactionList.size

    /**
     * Subtracts the due amount for cash, not the tendered cash, and the authorized amount for card
     * and pre-auth sales; other types subtract nothing. Example: a total of 50.00, with cash due
     * 20.00 (25.00 tendered) and a card authorized for 10.00, leaves 20.00.
     */
    fun getRemainingDue(): Money {
        var total = receipt.receiptTotal
        transactionList.forEach {
            when (it) {
                is ReceiptCashTransaction -> total = Money.subtract(total, it.dueAmount)
                is ReceiptCreditCardTransaction -> total = Money.subtract(total, it.authorizedAmount)
                is ReceiptPreAuthTransaction -> total = Money.subtract(total, it.authorizedAmount)
            }
        }
        return total
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun getTransactions(): List<ReceiptTransaction> = transactionList.toList()

    override fun onBindViewHolder(
        holder: PaymentViewHolder,
        position: Int,
    ) {
        val context = holder.itemView.context
        // Numbering starts at 1, so the oldest kept payment is payment 1.
        holder.paymentNumber.text = context.getString(R.string.pmt_number, position + 1)

        val item = transactionList[position]
        when (item) {
            is ReceiptCashTransaction -> {
                // Cash rows show the tendered amount and reuse the tip view for the change text.
                val amount = "${item.tenderedAmount}"
                val details = context.getString(R.string.cash_payment_details, item.changeAmount.toString())
                holder.tipAmount.text = details
                holder.tipAmount.visibility = View.VISIBLE
                holder.paymentAmount.text = amount
                holder.paymentDetails.setText(R.string.header_cash)
            }

            is ReceiptCreditCardTransaction -> {
                item.run {
                    holder.bindCardSaleData(authorizedAmount, tipAmount, isKeyed(), isGiftCard())
                }
            }

            is ReceiptPreAuthTransaction -> {
                debugAssert(
                    item.isCardSale(),
                    "Non-Preauth Sale on Split Payment is not allowed",
                )
                item.run {
                    holder.bindCardSaleData(authorizedAmount, tipAmount, isKeyed(), isGiftCard())
                }
            }

            else -> {
                // Other types are only logged; none of the row's views are set.
                NABLog.e(
                    SplitTenderTransactionAdapter::class.simpleName,
                    "Unexpected transaction type: ${item::class.simpleName}",
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PaymentViewHolder {
        val binding = SplitTenderPaymentRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PaymentViewHolder(binding)
    }

    class PaymentViewHolder(binding: SplitTenderPaymentRowBinding) : RecyclerView.ViewHolder(binding.root) {
        val paymentNumber: TextView = binding.paymentNumber
        val paymentAmount: TextView = binding.tenderedAmount
        val paymentDetails: TextView = binding.paymentDetails
        val tipAmount: TextView = binding.tipAmount

        fun bindCardSaleData(
            authorizedAmount: Money,
            tip: Money,
            isKeyed: Boolean,
            isGiftCard: Boolean,
        ) {
            val amount = authorizedAmount.toString()
            // The tip line shows only for a tip above zero; it is hidden explicitly because a
            // recycled holder may still show another row's tip.
            if (tip.isGreaterThanZero()) {
                this.tipAmount.visibility = View.VISIBLE
                this.tipAmount.text = itemView.context.getString(R.string.tip_s, tip)
            } else {
                this.tipAmount.visibility = View.GONE
            }
            this.paymentAmount.text = amount
            // Keyed entry takes priority over gift card, so a keyed gift card is labelled keyed.
            if (isKeyed) {
                paymentDetails.setText(R.string.header_keyed)
            } else {
                paymentDetails.setText(if (isGiftCard) R.string.gift_card else R.string.header_credit)
            }
        }
    }
}
