package com.jalrorex.ui.transaction.details

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.cardreader.ProgressStatusDialog
import com.jalrorex.domain.common.Money
import com.jalrorex.paengine.databinding.CartItemOptionRowBinding
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.paengine.databinding.ItemListCartRowBinding
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.util.image.ImageHandler
import com.jalrorex.util.toAbbrev
import java.math.BigDecimal
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.Regex

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {
    private var progressDialog: ProgressStatusDialog? = null

    private val binding by lazy { FragmentTransactionDetailsBinding.inflate(layoutInflater) }

    companion object {
        // Strips a trailing decimal point followed only by zeros, e.g. "10.00" becomes "10"
        val PERCENT_REGEX = Regex("\\.0*$")
    }

    @SuppressLint("SetTextI18n")
    private fun populateReceiptItems() {
        // Clears earlier rows so calling this again does not duplicate items.
        binding.receiptItemsLinearLayout.removeAllViews()
        // Each item row is built in its own coroutine after an IO lookup. Rows are added when
        // their lookup finishes, so item rows may land after the cart-level discount rows added
        // synchronously below.
        currentReceipt?.receiptItems?.forEach { receiptItem ->
            lifecycleScope.launch {
                val inventoryItem = withContext(dispatchers.io) { findInventoryItem(receiptItem) }
                val cartRowBinding = ItemListCartRowBinding.inflate(layoutInflater, binding.root, false)

                cartRowBinding.root.isVisible = true
                // Receipt rows are read-only, so tapping and swipe-to-delete are turned off.
                cartRowBinding.root.isEnabled = false
                cartRowBinding.root.isSwipeEnabled = false
                cartRowBinding.delete.isVisible = false
                // The tax label shows only when the item has a positive rate and the receipt's tax
                // total is above zero.
                cartRowBinding.taxLabel.isVisible = (
                    if (receiptItem.taxRate > BigDecimal.ZERO) currentReceipt?.taxTotal else null
                    )?.isGreaterThanZero == true

                // Without a stored image, the row shows the name abbreviation over a circle tinted
                // with the category colour, or grey.
                if (inventoryItem?.image != null) {
                    cartRowBinding.itemImage.loadSaleItemImage(
                        generalApi.isTestDrive,
                        imagePath = inventoryItem.imagePath
                    )
                } else {
                    if (receiptItem.name.isNotBlank()) {
                        cartRowBinding.itemNameAbbrev.isVisible = true
                        cartRowBinding.itemNameAbbrev.text = receiptItem.name.toAbbrev()
                    }
                    val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.oval_button)
                    ImageHandler.applyColorFilter(drawable, receiptItem.category?.color ?: Color.GRAY)
                    cartRowBinding.itemImage.background = drawable
                }

                cartRowBinding.quantity.text = receiptItem.quantity.toDisplayString(
                    inventoryItem?.usesFractionalQuantity ?: false
                )
                cartRowBinding.itemName.text = receiptItem.name

                // Receipts of cd version 4 carry the item total; older ones are computed from unit price and quantity
                val priceTotalAmount = receiptItem.priceTotalAmount
                    .takeIf { it != null && currentReceipt?.cdVersion == 4 } ?: Money(
                        receiptItem.unitPrice.toBigDecimal() *
                            receiptItem.quantity.toBigDecimal() +
                            receiptItem.serviceFee.toBigDecimal()
                    )
                cartRowBinding.itemPrice.text = priceTotalAmount.toString()

                cartRowBinding.subtotalDivider.isVisible = false

                val optionsCost = Money()
                receiptItem.itemModifiers.takeIf { it.isNotEmpty() }?.let { modifiers ->

                    modifiers.reversed().forEach { itemModifier: ReceiptItemModifiers ->
                        val optionRow = CartItemOptionRowBinding.inflate(
                            layoutInflater,
                            cartRowBinding.optionsRow,
                            false
                        )
                        optionRow.optionName.text = itemModifier.name
                        optionRow.optionName.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.gps_options_grey)
                        )
                        val totalAmount = itemModifier.totalAmount
                            .takeIf { currentReceipt?.cdVersion == 4 } ?: Money(itemModifier.price.toBigDecimal() * receiptItem.quantity.toBigDecimal())
                        optionRow.optionValue.text = totalAmount.toString()

                        optionRow.optionValue.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.gps_options_grey)
                        )
                        cartRowBinding.optionsRow.addView(optionRow.root)
                        // Running sum of option totals, used as part of the percent discount base
                        // below.
                        optionsCost.add(totalAmount)
                    }
                }

                if (receiptItem.discountValue > BigDecimal.ZERO) {
                    cartRowBinding.itemDiscountRow.isVisible = true
                    val discountAmount = if (receiptItem.isDiscountPercent) {
                        cartRowBinding.expressDiscountName.text =
                            getString(
                                R.string.express_discount_percent_off,
                                receiptItem.discountValue.toString().replace(PERCENT_REGEX, "")
                            )
                        if (currentReceipt?.cdVersion == 4) {
                            receiptItem.discountTotalAmount
                        } else {
                            // The percent base is the item total without its service fee, plus
                            // option costs. For example, a total of 10.00 with a 1.00 fee, 2.00 of
                            // options and 10 percent gives (9.00 + 2.00) * 0.10 = 1.10.
                            Money.multiply(
                                Money.add(Money.subtract(priceTotalAmount, receiptItem.serviceFee), optionsCost),
                                receiptItem.discountValue.divide(BigDecimal(100))
                            )
                        }
                    } else {
                        if (currentReceipt?.isTransactionFromMobileApp() == true) {
                            receiptItem.discountAmount
                        } else {
                            // Flat discounts from other sources are per unit, so they are scaled
                            // by quantity. For example, 0.50 off with quantity 3 gives 1.50.
                            // Mobile app receipts already hold the line total.
                            Money(receiptItem.discountAmount.toBigDecimal() * receiptItem.quantity.toBigDecimal())
                        }
                    }
                    cartRowBinding.discountValue.text = getString(R.string.negative_money_s, discountAmount)
                }
                binding.receiptItemsLinearLayout.addView(cartRowBinding.root)
            }
        }

        currentReceipt?.receiptCartLevelDiscountsSorted?.forEach { discount ->
            val cartRowBinding = ItemListCartRowBinding.inflate(layoutInflater, binding.root, false).apply {
                root.isEnabled = false
                root.isSwipeEnabled = false
            }

            setViewsVisibility(listOf(cartRowBinding.root, cartRowBinding.discountImage), View.VISIBLE)

            setViewsVisibility(
                listOf(
                    cartRowBinding.delete,
                    cartRowBinding.itemNameAbbrev,
                    cartRowBinding.quantity,
                    cartRowBinding.itemDiscountRow,
                    cartRowBinding.optionsRow
                ),
                View.GONE
            )

            // A rate gives a label like "15%", with the applied amount if present. A flat amount
            // is shown as both label and negative value. With neither, both strings are empty.
            val displayAmounts = when {
                discount.discountRate != null -> Pair(
                    "${discount.discountRate.toPlainString().replace(PERCENT_REGEX, "") }%",
                    discount.appliedDollarAmount?.let { "-$it" } ?: "")

                discount.appliedDollarAmount != null -> Pair(
                    discount.appliedDollarAmount.toString(),
                    "-${discount.appliedDollarAmount}")
                else -> Pair("", "")
            }

            val (amountOff, discountAmount) = displayAmounts

            cartRowBinding.itemName.text =
                "${discount.name} (${getString(R.string.discount_s_off, amountOff)})"

            cartRowBinding.itemPrice.text =
                discountAmount.ifEmpty { currentReceipt?.totalDiscountAmount?.toDollarString() }

            binding.receiptItemsLinearLayout.addView(cartRowBinding.root)
        }
    }

    // Reads the ACH settled date passed in the fragment arguments
    private fun getFragmentTag(fragment: TransactionDetailsFragment) = fragment.arguments?.getString(
        "arg_ach_settled_date")

    private fun populateRefundDetails() {
        // Only refund receipts are handled here; any other transaction leaves the views untouched.
        val refundTransaction = receiptTransaction as? ReceiptRefundTransaction ?: return
        with(binding) {
            setViewsVisibility(listOf(relatedTransDivider, relatedLabelTextView, relatedSubtotalTextView, relatedTaxTextView, relatedTotalTextView), View.VISIBLE)

            // The parent is taken from the credit card link first, then the ACH link, then the
            // generic one.
            val relatedTran: ReceiptTransaction? = refundTransaction.creditCardParentTransaction
                ?: refundTransaction.achParentTransaction ?: refundTransaction.parentTransaction

            if (relatedTran is ReceiptCCSaleAndPreAuthTransactionBase) {
                binding.creditCardDetailTextView.isVisible = true
                authorizationNumberTextView.isVisible = true

                // Without a card network the card detail text keeps its existing value, though it
                // is still made visible.
                if (relatedTran.creditCardNetwork != null) {
                    binding.creditCardDetailTextView.text =
                        getString(
                            R.string.two_input_space,
                            relatedTran.creditCardNetwork.toString(),
                            relatedTran.lastFour)
                }
                binding.authorizationNumberTextView.text =
                    getString(R.string.auth_num_s, relatedTran.authCode)

                // The ACH check comes before debit and barcode, so an ACH parent is always
                // labelled as an ACH refund.
                val refundTypeStringRes = when {
                    relatedTran is AchTransaction -> R.string.ach_refund
                    relatedTran.isDebit -> R.string.debit_refund
                    relatedTran.isBarcode() -> R.string.barcode_refund
                    else -> R.string.credit_refund
                }

                saleTypeTextView.setText(refundTypeStringRes)
                relatedLabelTextView.setText(refundTypeStringRes)
            } else {
                binding.creditCardDetailTextView.isVisible = false
                authorizationNumberTextView.isVisible = false
                saleTypeTextView.setText(R.string.cash_refund)
                relatedLabelTextView.setText(R.string.cash_refund)
            }

            // For split tender, the tips from all card transactions are added to the receipt total
            // shown.
            if (currentReceipt?.isSplitTender() == true) {
                val totalTips: Money? = currentReceipt?.creditCardTransactions?.let {
                    sumTips(it)
                }

                // A null or zero tip sum hides the tip line.
                if (totalTips != null && totalTips.isGreaterThanZero) {
                    tipTextView.isVisible = true
                    tipTextView.text = getString(R.string.total_tips, totalTips.toString())
                } else {
                    tipTextView.isVisible = false
                }

                receiptTotalTextView.text =
                    getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, totalTips))
            } else {
                tipTextView.isVisible = false
            }
            // The main total shows the refunded amount, not the original sale amount.
            totalTextView.text = refundTransaction.refundAmount.toString()
            relatedSubtotalTextView.text =
                getString(R.string.subtotal_s, refundTransaction.refundSubtotal)
            relatedTaxTextView.text =
                getString(R.string.tax_s, refundTransaction.refundTaxAmount.toString())
            relatedTotalTextView.text =
                getString(R.string.refund_amount_s, refundTransaction.refundAmount.toString())
        }
    }

}
