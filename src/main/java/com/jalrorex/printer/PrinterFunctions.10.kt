package com.jalrorex.printer

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.citi.CitiApi
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.entityparams.PrintReceiptParams
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.util.toFormattedPhone
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val emvTlvParser: EmvTLVParser,
) : KoinComponent {

    companion object {
        private const val receiptTag = "RT"
        private val TAG: String = PrinterFunctions::class.java.simpleName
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
        // The sample receipt is expected to hold a ReceiptTransaction with id 0; otherwise this
        // cast throws.
        val transactionToPrint = sampleReceipt.getTransactionById(0) as ReceiptTransaction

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

        val logo = File(getContext().externalCacheDir, "logo.png")
        generalApi.copyAssetToDir(logoFilePath.replace("assets://", ""), logo)
        if (logoFilePath.startsWith("assets://")) {
            (layout.findViewById(R.id.logo) as ImageView).setImageURI(Uri.fromFile(logo))
        } else {
            (layout.findViewById(R.id.logo) as ImageView).setImageURI(Uri.parse(logoFilePath))
        }
        dbaNameTV.text = name
            // Phone, website and email are each added on their own line, and only when not blank.
            var address = buildAddress(address1, city, state, zip, "")

            if (phone.isNotBlank()) {
                address = address + phone + "\n"
            }

            if (website.isNotBlank()) {
                address = address + website + "\n"
            }

            addressTV.text = if (email.isNotBlank()) address + email + "\n" else address

        // The transaction date is used when present; otherwise the receipt date is used, and the
        // timestamp row is hidden when that is blank too.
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

        // The EBT rows stay hidden unless the transaction is a credit-card transaction that passes
        // the EBT check.
        if (((transactionToPrint as? ReceiptCreditCardTransaction)?.isEBTFlagOrNetworkOrSaleType()) == true) {
            NABLog.d(TAG, "Printing EBT fields")
            val ebtLayout = layout.findViewById<View>(R.id.receiptEbtRowLayout)
            ebtLayout.visibility = View.VISIBLE
            val eBTItemValue = ebtLayout.findViewById<TextView>(R.id.ebtItemValue)
            eBTItemValue.text = sampleReceipt.subtotal?.toDollarString() ?: ""
            val eBTTotalValue = ebtLayout.findViewById<TextView>(R.id.ebtTotalValue)
            eBTTotalValue.text = sampleReceipt.receiptTotal?.toDollarString() ?: ""

            val tempTransaction = ((transactionToPrint as ReceiptCreditCardTransaction))
            bindEbtBalances(ebtLayout, tempTransaction.eBTAvailableBalance, tempTransaction.eBTCashBalance, tempTransaction.ebtFoodBalance)
        }

        // Setting line items information in the receipt
        val itemsContainer = layout.findViewById<LinearLayout>(R.id.itemsContainer)
        val receiptItems = sampleReceipt.receiptItems
        NABLog.d(TAG, "Printing sold items information. Number of items: ${receiptItems.size}")
        // A custom pre-auth receipt shows only its first line item; any other receipt shows every
        // item. Items other than the first must be non-null here or the !! throws.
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
            // A blank invoice number hides the row, so no empty label is printed.
            if (invoice.isBlank()) {
                invoiceRow.visibility = View.GONE
            } else {
                invoiceRow.visibility = View.VISIBLE
                (layout.findViewById<View>(R.id.invoiceValue) as TextView).text = invoice
            }
        }

        val transactionContainer = layout.findViewById<LinearLayout>(R.id.transactionContainer)
        setSummaryInfo(transactionToPrint, sampleReceipt, false, layout, false, null)

        transactionContainer.addView(createReceiptLayout(PrintReceiptParams(transactionToPrint, printer, false, inflater, sampleReceipt, null)))
        // A footer failure is logged and skipped, so the sample receipt still renders without a
        // footer instead of returning no bitmap.
        try {
            val customerCopy = layout.findViewById<TextView>(R.id.customer_copy)
            val cutterLine = layout.findViewById<View>(R.id.receipt_cutter_line)
            val footerTxtString = getContext().getString(R.string.sample_receipt_disclaimer)


            val sb = StringBuilder()

            if (transactionToPrint.comment.isNotNullAndNotEmpty()) {
                sb.append(transactionToPrint.comment.trim())
            }
            if (footerTxtString.isNotNullAndNotEmpty()) {
                // The newline goes in only when a comment came first, so the disclaimer never
                // starts with a blank line.
                if (sb.isNotEmpty()) {
                    sb.append('\n')
                }
                sb.append(footerTxtString.trim())
            }
            // The trailing blank lines are added only when the footer has text, leaving an empty
            // footer when there is neither a comment nor a disclaimer.
            if (sb.isNotEmpty()) {
                sb.append("\n\n")
            }
            // -1 marks a transaction with no plan, both for non-credit-card transactions and for a
            // missing plan id; only a real plan id adds plan details to the footer.
            if (((transactionToPrint as? ReceiptCreditCardTransaction)?.citiPlanId ?: -1L) != -1L) {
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
        bindLoyaltyStatus(layout, transactionToPrint, sampleReceipt)
        // The layout is measured and drawn at the printer's receipt width.
        return getBitmapFromLayout(layout, printer.receiptWidth)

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
            // Going through BigDecimal gives a plain decimal string; when saleAmount is null the
            // string stays empty and the result stays 0.0.
            transactionInfo.saleAmount?.toBigDecimal()?.let {
                amount = it.toString()
            }
            if (amount.isNotNullAndNotEmpty()) {
                saleAmount = amount.toDouble()
                // Only positive amounts are negated, so an amount that is already negative keeps
                // its sign instead of flipping back to positive. An empty or null type counts the
                // same as "SL". Example: 12.50 with type "RF" becomes -12.50.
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
            // A tip that does not parse as a number is caught below and reported as 0.0.
            tipAmount = transactionInfo.tipAmount.toDouble()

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


            // The inputs may already carry a negative sign from the sale and tip helpers, so the
            // sum is usually already negative for non-"SL" types. Example: -10.00 + -2.00 =
            // -12.00, which stays unchanged because only a positive total is negated.
            amount = saleAmount + tipAmount
            if (transactionType.isNotNullAndNotEmpty() && transactionType != "SL" && amount > 0) {
                amount *= -1
            }
        } catch (exception: Exception) {
            NABLog.e(TAG, "getReportTotalAmount", exception)
        }
        return amount
    }
}
