package com.jalrorex.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.ReceiptInfo
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.string.takeIfNotBlank
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.core.view.textOrGone
import com.jalrorex.data.nativereports.CardBrandReport
import com.jalrorex.domain.DetailsReport
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.ReceiptCreditCardTxnCodeInfoBinding
import com.jalrorex.paymentengine.databinding.ReceiptKitchenBinding
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.util.toFormattedPhone
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

@OptIn(ExperimentalStdlibApi::class)
class PrinterFunctions(
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val emvTlvParser: EmvTLVParser
) : KoinComponent {

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
        private const val receiptTag = "RT"
    }

    fun getStationReceiptAsBitmap(
        printer: Printer,
        receipt: Receipt?,
        tab: TicketTab?,
        orderType: String,
        alternateName: String?,
        useAlternateName: Boolean
    ): Bitmap? {
        NABLog.d(TAG, "getReceiptAsBitmap $printer")

        val binding = ReceiptKitchenBinding.inflate(inflater, null, false)
        var merchantDbName = receiptInfoApi.printerReceiptInfo().merchantName

        val name = tab?.ticketName ?: receipt?.ticketName
        binding.ticketName.textOrGone(name)

        // Exactly one of the two order lines is shown, except that the alternate line stays hidden
        // when the alternate name is null or empty even if useAlternateName is set.
        binding.orderTypeAndName.isVisible = !useAlternateName
        binding.alternateOrderTypeAndName.isVisible =
            useAlternateName && alternateName != null && alternateName.isNotNullAndNotEmpty()

        if (useAlternateName) {
            binding.alternateOrderTypeAndName.text = "${alternateName.takeIfNotBlank().orEmpty()}"
        } else {
            // The alternate name is appended after " : " only when it is not blank, so "Dine In"
            // with "Bob" prints "Dine In : Bob" and with a blank name prints "Dine In".
            binding.orderTypeAndName.text = "$orderType${alternateName.takeIfNotBlank()?.let { " : $it" }.orEmpty()}"
        }

        binding.optionalNote.textOrGone(receipt?.ticketNote)
        // An empty merchant name from the receipt info falls back to the logged-in merchant DBA.
        binding.merchantDbName.textOrGone((merchantDbName.takeIf { it.isNotNullAndNotEmpty() } ?: loginApi.getLoggedInMerchantDBA()))
        binding.identifierName.textOrGone(receipt?.identifierName.takeIfNotBlank())
        binding.invoiceNumber.textOrGone(receipt?.invoiceNumber.takeIfNotBlank())

        if (receiptInfoApi.displaySoldBy) {
            binding.server.textOrGone(receipt?.soldBy.takeIfNotBlank()?.let { appContext.getString(R.string.server_template, it) })
            binding.serverOverride.textOrGone(receipt?.soldByOverrideName.takeIfNotBlank()?.let { appContext.getString(R.string.sold_by_override, it) })
        }

        // Without a receipt date the current time is printed, in the device's default time zone,
        // as "MM/dd/yy at hh:mm a" using the localized "at" string.
        val receiptDate = (receipt?.receiptDate?.let {
            Instant.ofEpochMilli(it.time)
        } ?: Instant.now()).atZone(ZoneId.systemDefault())

        receiptDate.format(DateTimeFormatter.ofPattern("MM/dd/yy"))
            .let { date -> receiptDate.format(DateTimeFormatter.ofPattern("hh:mm a")).let { time -> "$date ${appContext.getString(R.string.at)} $time" } }
            .also { binding.timestamp.text = it }

        if (receipt != null) {
            if (receipt.isCustomPreAuth) {
                // A custom pre-auth receipt prints just its first item; with no items nothing is
                // added to the container.
                receipt.receiptItems.firstOrNull()?.let { item ->
                    binding.itemsContainer.addView(createItemRow(item, inflater, null, receipt, true, false))
                }
            } else {
                receipt.receiptItems.forEach { item ->
                    binding.itemsContainer.addView(createItemRow(item, inflater, null, receipt, true, !settingsApi.qsrMode && settingsApi.printTicketTabWithPriceEnabled))
                }
            }
        }

        // The cutter line is drawn only on printers that cannot cut the paper themselves.
        binding.receiptCutterLine.isVisible = printer.isPrinterWOCutter

        return binding.root.getBitmapFromLayout(printer.receiptWidth)
    }

    fun isReceiptCutterLineRequired(printer: Printer?, receiptOptionInfo: ReceiptOptionInfo?): Boolean {
        // A cut line is only wanted on printers without a cutter, and only when more than one slip
        // comes out: a merchant copy or two or more copies.
        return printer != null && receiptOptionInfo != null && printer.isPrinterWOCutter && (receiptOptionInfo.isMerchantCopy || receiptOptionInfo.copies > 1)
    }

    /**
     * Debit and barcode transactions never get a paper signature or tip line.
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
        // An empty report returns false before the printer is checked, so the caller cannot tell
        // "nothing to print" apart from "no printer" by the result alone.
        if (transactions.isEmpty()) {
            NABLog.d("printSalesDetailReport", "No transaction available")
            return false
        }
        if (printer == null) {
            NABLog.d("printSalesDetailReport", "No printer found")
            return false
        }
        // Each printed page holds at most 75 transactions; 160 transactions give pages of 75, 75
        // and 10, so pageCount is 3 and every page is told its index and the total.
        val pages = transactions.chunked(75)
        val pageCount = pages.size

        NABLog.d("printSalesDetailReport", "Number of pages to print for sales detail report: ${pages.size}")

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
                // A page that cannot be rendered stops the loop, so earlier pages have already
                // been sent to the printer while later ones never are, and the caller gets false.
                return false
            }
        }

        return true
    }

    fun setEmvFields(
        txnEMVInfoBinding: ReceiptCreditCardTxnCodeInfoBinding,
        transaction: ReceiptCCSaleAndPreAuthTransactionBase
    ) {
        // Each EMV row stays at its layout visibility unless its value is present and non-empty;
        // rows are never hidden here.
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

        // In test drive both banners are shown and sample receipt info replaces the merchant's
        // stored info for the whole header.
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

        // An empty merchant name is replaced by the logged-in DBA so the header always has a name
        // to show.
        if (companyName.isNullOrEmptyValue()) {
            companyName = loginApi.getLoggedInMerchantDBA()
        }

        merchantDbName.text = companyName

        // Logo, DBA name and address block are filled only for non-tab receipts; tab receipts show
        // ticket name, note and identifier instead.
        if (tab == null) { //the receipt is for a non-tab transaction
            NABLog.d(TAG, "setUpReceiptHeader: Printing receipt for non-tab transaction")
            nameAndAddressLL.visibility = VISIBLE
            if (logo.isNotBlank()) {
                if (receiptInfoApi.displayCompanyLogo) {
                    val image = receiptLayout.findViewById<ImageView>(R.id.logo)
                    if (generalApi.isTestDrive) {
                        val f = File(appContext.externalCacheDir, "logo.png")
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
                            // Outside test drive the logo path is read as a local file path and
                            // decoded into a bitmap.
                            image.setImageBitmap(BitmapFactory.decodeFile(logo))
                        }
                    }
                }
            }
            if (companyName.isNotNullAndNotEmpty()) {
                dbaName.text = companyName
            }
            // The address line comes first, then phone, website and email, each on its own line
            // and only when non-empty.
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

            // An identifier NAB PK of -1 means the tab has no identifier, so the identifier row
            // stays at its layout visibility.
            if (tab.identifierNabPk != -1L) {
                val identifierSetsApi = get<IdentifierSetsApi>()

                optionalTicketIdentifier.visibility = VISIBLE
                optionalTicketIdentifier.text =
                    identifierSetsApi.getIdentifierNameByNabPk(tab.identifierNabPk)
            }
        }

        if (receiptInfoApi.displaySoldBy) {
            if (soldBy.isNotNullAndNotEmpty()) {
                soldByText += receiptLayout.context.getString(R.string.sold_by_template, soldBy)
                // The sold-by name is saved so it can still be printed later when no sold-by is
                // passed in and the device is offline.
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

        // The header text is always set, to an empty string when sold-by display is off or no name
        // applies.
        header.setText(soldByText)
    }
}
