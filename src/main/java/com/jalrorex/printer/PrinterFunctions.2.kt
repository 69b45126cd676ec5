package com.jalrorex.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ImageApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Util
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.PrintTwoColumnsSpreadBinding
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardPaymentRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptItemOptionRowBinding
import com.jalrorex.paymentengine.databinding.ReceiptItemRowBinding
import com.jalrorex.printer.entityparams.PrintReceiptParams
import java.io.IOException
import java.math.BigDecimal
import kotlin.Lazy
import org.koin.core.component.KoinComponent

/**
 * Builds receipt rows for printing from receipt, transaction and item data; generalApi supplies
 * the test-drive flag and imageApi supplies stored signature images.
 */
class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val imageApi: ImageApi,
    private val lazyDependency: Lazy<*>
) : KoinComponent {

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
        // Fields are copied out of params once so the rest of the row builder reads plain locals.
        val transaction = params.transaction
        val printer = params.printer
        val splitTender = params.isSplitTender
        val inflater = params.inflater
        val receiptOptionInfo = params.receiptOptionInfo
        val receipt: Receipt = params.receipt

        NABLog.d(TAG, "createCreditCardTransactionRow: Printing tips/total/signature on paper for customer")

        // Inflated with a null parent, so the row carries no layout params until the caller adds
        // it to a container.
        val binding =
            ReceiptCreditCardPaymentRowBinding.bind(
                inflater.inflate(printer.receiptCreditRowLayout, null)
            )

        // These start null and are filled only by the card or ACH branches; any other transaction
        // type leaves them null, which hides the last-four, auth code and network rows further
        // down.
        var signatureImage: DbMultimediaItem? = null
        var authCode: String? = null
        var lastFour: String? = null

        var creditCardNetwork: CreditCardNetwork? = null
        var creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase? = null


        // Only card sales and pre-auths that are not cancelled get card details; a cancelled
        // pre-auth prints without network, auth code, last four or signature.
        if ((transaction is ReceiptCreditCardTransaction)
            || (transaction is ReceiptPreAuthTransaction && !transaction.isCancelled())
        ) {
            // Both accepted types are treated through their shared base so the rest of the block
            // needs one path.
            creditCardTransaction = transaction as ReceiptCCSaleAndPreAuthTransactionBase
            setInputTypeText(creditCardTransaction, binding.creditCardInfoLayout.cardInputType)
            creditCardNetwork = creditCardTransaction.creditCardNetwork
            authCode = creditCardTransaction.authCode
            lastFour = creditCardTransaction.lastFour
            signatureImage =
                getMultimediaItemById(creditCardTransaction.signatureImageId)

            showAvailableBalance(binding.root, creditCardTransaction)

        // Split tender prints this tender's own authorized amount (and tip) because the receipt
        // total covers several tenders.
        if (splitTender) {
                clearEndToStart(binding.creditCardInfoLayout.customerName)
                clearEndToStart(binding.creditCardInfoLayout.cardInputType)
                clearEndToStart(binding.creditCardInfoLayout.authCode)
                binding.creditCardInfoLayout.splitTenderAmountsContainer.visibility = View.VISIBLE
                binding.creditCardInfoLayout.totalValue.text =
                    creditCardTransaction.authorizedAmount.toString()

                if (creditCardTransaction.tipAmount.isGreaterThanZero()) {
                    binding.creditCardInfoLayout.tipValue.visibility = View.VISIBLE
                    binding.creditCardInfoLayout.tipValue.text = getContext().getString(
                        R.string.star_plus_s_tip, creditCardTransaction.tipAmount.toString()
                    )

                    binding.creditCardInfoLayout.totalWithTipValue.visibility = View.VISIBLE
                    // The total with tip starts from a fresh Money built from the authorized
                    // amount, so adding the tip writes only to totalWithTip; for example 20.00
                    // authorized plus 3.00 tip prints 23.00.
                    val totalWithTip = Money(creditCardTransaction.authorizedAmount.toBigDecimal())
                    totalWithTip.add(creditCardTransaction.tipAmount)
                    binding.creditCardInfoLayout.totalWithTipValue.text = totalWithTip.toString()
                    binding.creditCardInfoLayout.totalWithTipDivider.visibility = View.VISIBLE
                }
            } else {
                binding.creditCardInfoLayout.splitTenderAmountsContainer.visibility = View.GONE
            }
            if (shouldDisplayTerminalId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text =
                    creditCardTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            // A merchant ID prints masked, and never for Visa transactions.
            if (creditCardTransaction.merchantId.isNotNullAndNotEmpty() && !creditCardTransaction.isVisa) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                val merchantIdMasked =
                    Util.maskMerchantId(creditCardTransaction.merchantId)
                binding.creditCardTransactionCodeInfo.merchantId.text = merchantIdMasked
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // Decline layout and EMV fields apply only to contact or contactless EMV reads; other
            // entry modes skip both.
            if (creditCardTransaction.isContactEmvOrContactlessEmv) {
                // On a decline receipt the response code is relabelled as a declined code;
                // otherwise every decline row is hidden again.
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
            // A leading asterisk is added to the ACH last four here, while card last four prints
            // as stored.
            lastFour = "*" + transaction.lastFour
            // Available balance does not apply to ACH, so that row is always hidden for it.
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

            if (authCode.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
            }
            setEmvFields(binding.creditCardTransactionCodeInfo, achBase)
        }

        // Runs for every transaction type, after the card and ACH branches.
        setSoldTo2(binding.creditCardInfoLayout.customerName, transaction)

        val creditCardTransaction2 = (transaction as? ReceiptCreditCardTransaction)
        // The EBT label is shown first and then hidden again when neither food nor cash benefit
        // applies, so it stays visible only for those two cases.
        if (creditCardTransaction2 != null && (creditCardTransaction2.isEBTFlagOrNetworkOrSaleType())) {
            binding.creditCardInfoLayout.saleTypeTV.visibility = View.VISIBLE
            val creditCardTransaction1 = (transaction as ReceiptCreditCardTransaction)
            if (creditCardTransaction1.isEBTFoodBenefitsFlagOrSale()) {
                binding.creditCardInfoLayout.saleTypeTV.setText(R.string.ebt_food_stamp)
            } else if (creditCardTransaction1.isEBTCashBenefitsFlagOrSale()) {
                binding.creditCardInfoLayout.saleTypeTV.setText(R.string.ebt_cash_benefit)
            } else {
                binding.creditCardInfoLayout.saleTypeTV.visibility = View.GONE
            }
        }

        // Reference comparison works because enum constants are singletons; for PayPal the
        // last-four row is left untouched.
        if (creditCardNetwork !== CreditCardNetwork.PAYPAL) {
            if (lastFour.isNotNullAndNotEmpty()) {
                binding.creditCardInfoLayout.cardLastFour.text = lastFour
            } else {
                binding.creditCardInfoLayout.cardLastFour.visibility = View.GONE
            }
        }

        // For card transactions the network name is printed, with the pre-auth type added unless
        // the pre-auth counts as a card sale.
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
            // For ACH the network slot shows the ACH type, and input type becomes INVISIBLE rather
            // than GONE so it still takes up space in the layout.
            binding.creditCardInfoLayout.cardNetwork.text =
                (transaction as AchTransaction).achType.displayName
            binding.creditCardInfoLayout.cardInputType.visibility = View.INVISIBLE
        }

        // Any non-empty auth code, card or ACH, marks the transaction as approved online; without
        // one the auth code row is removed.
        if (authCode.isNotNullAndNotEmpty()) {
            binding.creditCardInfoLayout.authCode.text = authCode
            binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
            binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
        } else {
            binding.creditCardInfoLayout.authCodeRow.visibility = View.GONE
        }

        // A stored signature file is decoded and shown only in test drive; outside test drive the
        // view is just made visible with whatever image it already has.
        if (signatureImage != null && signatureImage.filePath.isNotNullAndNotEmpty()) {
            if (generalApi.isTestDrive) {
                var bitmap = BitmapFactory.decodeFile(signatureImage.filePath)
                // Signatures are always scaled to 300 by 300 without filtering, whatever their
                // original aspect ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false)
                binding.signature.setImageBitmap(bitmap)
            }
            binding.signature.visibility = View.VISIBLE
        } else {
            // With no signature file, a card sale or a pre-auth card sale falls back to a bundled
            // sample in test drive, the signature stored for the transaction, or sign-on-paper
            // lines.
            if ((transaction is ReceiptCreditCardTransaction) || isPreAuthCardSale(transaction)) {
                val creditCardTransaction1 = transaction as ReceiptCCSaleAndPreAuthTransactionBase
                if (generalApi.isTestDrive) {
                    // A missing sample asset is only logged, so the receipt still prints without a
                    // signature.
                    try {
                        val bitmap: Bitmap? =
                            BitmapFactory.decodeStream(
                                inflater.context.resources.assets.open("testdrive/testdrive_sig.png")
                            )
                        if (bitmap != null) {
                            val scaledBitmap =
                                Bitmap.createScaledBitmap(bitmap, 300, 300, false)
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
                    // A stream that cannot be decoded gives null, and the signature then stays
                    // hidden.
                    if (bitmap != null) {
                        val scaledSignatureBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false)
                        binding.signature.setImageBitmap(scaledSignatureBitmap)
                        binding.signature.visibility = View.VISIBLE
                    }
                } else {
                    // Display Tips and Signature on paper
                    if (shouldDisplayTipsAndSignOnPaper(receiptOptionInfo)) {
                        binding.signature.visibility = View.GONE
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

        // Runs after the signature logic so that a decline receipt always hides the name,
        // signature and auth code, even if they were filled above.
        if (receiptOptionInfo != null && receiptOptionInfo.isDeclineReceipt) {
            binding.creditCardInfoLayout.customerName.visibility = View.GONE
            binding.signature.visibility = View.GONE
            binding.creditCardInfoLayout.authCodeRow.visibility = View.GONE
        }

        // Comes last so the offline pending text replaces any approved online result set earlier.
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

    private fun createItemRow(
        item: ReceiptItem,
        inflater: LayoutInflater,
        transaction: ReceiptTransaction?,
        receipt: Receipt,
        showDiscountValues: Boolean,
        visible: Boolean
    ): LinearLayout {
        // Two visibility values are used: `visibility` keeps the column width when hidden, while
        // `gone` removes the total completely.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        val gone = if (visible) View.VISIBLE else View.GONE
        val itemRow = ReceiptItemRowBinding.inflate(inflater, null, false)

        val items = item.itemModifiers

        // A stored item total is used only when the receipt cdVersion is 4; otherwise the total is
        // unit price times quantity plus service fee, for example 2.50 × 3 + 0.50 = 8.00.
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
        // Express items get a category prefix unless the category is "not categorized", compared
        // ignoring case.
        var itemName: String =
            if (item.expressItem && category != null && !"not categorized".equals(
                    category.name, ignoreCase = true
                )
            ) {
                "(" + category.name + ") " + item.itemName
            } else {
                item.itemName
            }
        // A custom pre-auth replaces the item name and total with fixed text and the receipt
        // subtotal.
        if (receipt.isCustomPreAuth()) {
            itemName = getContext().getString(R.string.custom_amount_adjusted_preauth)
            priceTotalAmount = receipt.subtotal
        }

        // If the price name contains the default value there is no need to display it
        if (!item.priceNameContainsDefaultValue()) {
            // The price name is added only when the item name does not already contain a hyphen,
            // so it is never added twice.
            if (!item.name.contains("-")) {
                itemName += " - " + item.priceName
            }
        }
        if ((getContext().getString(R.string.express_item) == itemName) && (transaction != null) && (transaction.isCreditOrDebitSale())) {
            itemName = getContext().getString(R.string.express_item)
        }
        // Quantity is added to the name only when it is above zero.
        if (item.quantity > ItemQuantity.ZERO) {
            itemName += " " + getContext().getString(R.string.quantity_value_print, item.quantity.toString())
        }

        NABLog.d(TAG, "Printing item info with name: $itemName")

        itemRow.itemName.text = itemName
        itemRow.itemTotal.text = priceTotalAmount?.toString()
        if (showDiscountValues) {
            itemRow.itemTotal.visibility = gone
            itemRow.itemDiscountValue.visibility = visibility
        } else if ((item.taxRate != BigDecimal.ZERO) && (receipt.taxTotal.isGreaterThanZero())) {
            itemRow.itemTaxable.visibility = View.VISIBLE
        }

        if (items.isNotEmpty()) {
            for (itemModifier in items) {
                val itemOptionRow = ReceiptItemOptionRowBinding.inflate(inflater, null, false)
                itemOptionRow.optionName.text = itemModifier.name
                if (showDiscountValues) itemOptionRow.optionValue.visibility = visibility
                // A stored modifier total is used when present; otherwise the modifier price is
                // multiplied by the item quantity.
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

            // Only percentage discounts get a name; stripTrailingZeros prints 10.00 as 10.
            if (item.isDiscountPercent) {
                itemRow.itemDiscountName.text = getContext().getString(
                    R.string.star_discount_s_percent_off,
                    item.discountValue.stripTrailingZeros().toPlainString()
                )
            }

            // The stored discount total is used if present, otherwise the raw discount value is
            // printed, which is a percentage figure for percent discounts.
            itemRow.itemDiscountValue.text =
                "-" + (item.discountTotalAmount ?: Money(item.discountValue))
        }

        return itemRow.root
    }

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
    }
}
