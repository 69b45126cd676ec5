package com.jalrorex.printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.ReceiptInfo
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.api.citi.CitiApi
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.DetailsReportReversal
import com.jalrorex.domain.DetailsReportSummary
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseNoTransBinding
import com.jalrorex.paymentengine.databinding.SalesDetailReportBinding
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.toFormattedPhone
import java.io.File
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class PrinterFunctions : KoinComponent {

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssZ")
    }

    private val generalApi: GeneralApi = get()
    private val settingsApi: SettingsApi = get()
    /**
     * The connectivity verifier and context are injected lazily, so they are only resolved on
     * first use rather than when this object is built.
     */
    private val connectivityVerifierLazy: Lazy<ConnectivityVerifier> = inject()
    private val connectivityVerifier get() = connectivityVerifierLazy.value
    private val contextLazy: Lazy<Context> = inject()
    private val context get() = contextLazy.value

    /**
     * The street gets its own line only when it is present; the result may be just the prefix,
     * which is empty at every call here.
     */
    private fun buildAddress(street: String?, city: String?, state: String?, zip: String?, prefix: String): String =
        buildString {
            append(prefix)
            if (street.isNotNullAndNotEmpty()) {
                append(street)
                append('\n')
            }
            append(formatCityStateZip(city, state, zip))
        }

    @SuppressLint("InflateParams")
    private fun createBatchCloseView(inflater: LayoutInflater): LinearLayout {
        val binding = ReceiptBatchCloseNoTransBinding.inflate(inflater, null, false)
        val merchantName = receiptInfoApi.receiptMerchantName
        val addressLine = receiptInfoApi.receiptAddress1
        val city = receiptInfoApi.receiptCity
        val state = receiptInfoApi.receiptState
        val zipCode = receiptInfoApi.receiptZip
        val phoneNumber = receiptInfoApi.receiptPhone.toFormattedPhone()

        //region merchant Name
        if (merchantName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = merchantName
        }
        //endregion merchant Name

        //region address,city,state,zip
        val address = buildAddress(addressLine, city, state, zipCode, "")
        // buildAddress never returns null, so this test only rejects an empty result, when every
        // address part was missing.
        if (address.isNotNullAndNotEmpty()) {
            binding.nameAddressPhoneLL.visibility = View.VISIBLE
            binding.addressTV.text = address
        }
        //endregion address,city,state,zip

        //region phone number
        if (phoneNumber.isNotNullAndNotEmpty()) {
            // phoneNumber was already passed through toFormattedPhone above, so it is formatted a
            // second time here.
            binding.phoneTV.text = phoneNumber.toFormattedPhone()
        }
        //endregion phone number

        //region device ID
        val deviceId = get<DeviceUtil>().getDeviceID()
        if (deviceId.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = deviceId
        }
        //endregion device ID

        //region merchant ID
        val merchantId = loginApi.loggedInMerchantId
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }
        //endregion merchant ID

        //region time stamp
        val batchCloseDate = Util.getDateTimeInLocalTime()
        // Both formats here use HH, a 0-23 hour, while dateTimeFormat in the companion uses kk, a
        // 1-24 hour; the two do not mix.
        binding.timestampTV.text = Util.getDateFormatted(batchCloseDate, "MM/dd/yyyy'T'HH:mm:ss", "MM/dd/yyyy HH:mm:ss")
        //endregion time stamp

        return binding.root
    }

    /**
     * Returns at most one line ending in '\n', or an empty string when city, state and zip are all
     * null or empty.
     */
    private fun formatCityStateZip(city: String?, state: String?, zipCode: String?): String {
        return buildString {
            when {
                // Branch order matters: the fullest combination must be tested first. Once city is
                // present, the city-only branch catches every remaining case with a city, so the
                // city-and-zip branch below can never be reached. City "Austin" with zip "78701"
                // and no state prints just "Austin".
                city.isNotNullAndNotEmpty() && state.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$city, $state $zipCode")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() && state.isNotNullAndNotEmpty() -> {
                    append("$city, $state")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() -> {
                    append("$city")
                    append('\n')
                }
                state.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$state $zipCode")
                    append('\n')
                }
                city.isNotNullAndNotEmpty() && zipCode.isNotNullAndNotEmpty() -> {
                    append("$city $zipCode")
                    append('\n')
                }
                state.isNotNullAndNotEmpty() -> {
                    append("$state")
                    append('\n')
                }
                zipCode.isNotNullAndNotEmpty() -> {
                    append("$zipCode")
                    append('\n')
                }
                else -> {}
            }
        }
    }

    private fun setUpCardInfo(headerIncludesView: View, card: SimpleCreditCard) {
        val cardInfoLayout = headerIncludesView

        try {
            val customerName = cardInfoLayout.findViewById<TextView>(R.id.customerName)
            val cardNetwork = cardInfoLayout.findViewById<TextView>(R.id.cardNetwork)
            val cardLastFour = cardInfoLayout.findViewById<TextView>(R.id.cardLastFour)
            val cardInputType = cardInfoLayout.findViewById<TextView>(R.id.cardInputType)

            // A null field hides its view; an empty string is still shown, leaving a blank line.
            card.name?.let {
                customerName.text = it
            } ?: run {
                customerName.visibility = View.GONE
            }

            card.cardNetwork?.let {
                // A network whose displayName is null stays visible with empty text instead of
                // being hidden.
                cardNetwork.text = it.displayName ?: ""
            } ?: run {
                cardNetwork.visibility = View.GONE
            }

            card.lastFour?.let {
                cardLastFour.text = it
            } ?: run {
                cardLastFour.visibility = View.GONE
            }

            card.inputType?.let {
                cardInputType.text = context.getString(R.string.parenthesis_s, it.displayName ?: "")
            } ?: run {
                cardInputType.visibility = View.GONE
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "setUpCardInfo Error", e)
        }
    }

    private fun setUpReceiptFooter(cardInfoLayout: View, receipt: ReceiptTransaction?, printer: Printer?, receiptOptionInfo: ReceiptOptionInfo?) {
        try {
            val customerCopy = cardInfoLayout.findViewById<TextView>(R.id.customer_copy)
            val receiptCutterLine = cardInfoLayout.findViewById<View>(R.id.receipt_cutter_line)
            var footer = ""
            val testDriveBannerHeader = cardInfoLayout.findViewById<View>(R.id.testDriveBannerHeader)
            // Test-drive mode shows both banners; otherwise they are hidden explicitly, because
            // the layout's own default is not relied on here.
            testDriveBannerHeader.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE

            val testDriveBannerFooter = cardInfoLayout.findViewById<View>(R.id.testDriveBannerFooter)
            testDriveBannerFooter.visibility = if (generalApi.isTestDrive) View.VISIBLE else View.GONE

            // In test drive the built-in sample disclaimer replaces the merchant's own disclaimer.
            val disclaimer = if (generalApi.isTestDrive) {
                context.getString(R.string.sample_receipt_disclaimer)
            } else {
                receiptInfoApi.disclaimer
            }

            if (receipt?.comment.isNotNullAndNotEmpty()) {
                footer += receipt?.comment
            }

            // A newline goes between comment and disclaimer only when the footer already has
            // visible text, so a lone disclaimer has no leading blank line.
            if (disclaimer.isNotNullAndNotEmpty()) {
                if (footer.trim().isNotEmpty()) {
                    footer += "\n"
                }
                footer += disclaimer
            }

            // The blank-line spacer is added only after visible text, so an empty footer stays
            // empty rather than printing blank lines.
            if (footer.trim().isNotNullAndNotEmpty()) {
                footer += "\n\n"
            }

            if (receipt is ReceiptCreditCardTransaction) {
                // -1 means the transaction has no plan, so no plan details are appended.
                if (receipt.citiPlanId != -1L) {
                    footer += get<CitiApi>().getPlanDetailsForReceipts(receipt.citiPlanId) + "\n\n"
                }
            }
            cardInfoLayout.findViewById<TextView>(R.id.footer).text = footer

            // A null receiptOptionInfo prints as the customer copy.
            if (receiptOptionInfo?.isMerchantCopy == true) {
                customerCopy.setText(R.string.merchant_copy)
            } else {
                customerCopy.setText(R.string.customer_copy)
            }

            // The cutter line is only ever turned on here, so its hidden state has to come from
            // the layout.
            if (isReceiptCutterLineRequired(printer, receiptOptionInfo)) {
                receiptCutterLine.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "setUpReceiptFooter Error", e)
        }
    }

    private fun setUpHeader(inflated: LinearLayout, ticketTab: TicketTab?) {
        val header = inflated.findViewById<TextView>(R.id.header)
        val ticketIdentifier = inflated.findViewById<TextView>(R.id.optionalTicketIdentifier)
        val dbaNameTV = inflated.findViewById<TextView>(R.id.dbaNameTV)
        val addressTV = inflated.findViewById<TextView>(R.id.addressTV)
        val nameAndAddressLL = inflated.findViewById<View>(R.id.nameAndAddressLL)
        val merchantDBName = inflated.findViewById<TextView>(R.id.merchantDbName)

        merchantDBName.text = loginApi.loggedInMerchantDBA

        // Test drive uses sample merchant data instead of the stored receipt info, so a sample
        // receipt never shows real merchant details.
        val receiptInfo: ReceiptInfo = if (generalApi.isTestDrive) {
            inflated.findViewById<View>(R.id.testDriveBannerHeader).visibility = View.VISIBLE
            inflated.findViewById<View>(R.id.testDriveBannerFooter).visibility = View.VISIBLE
            createSampleReceiptInfo()
        } else {
            inflated.findViewById<View>(R.id.testDriveBannerHeader).visibility = View.GONE
            inflated.findViewById<View>(R.id.testDriveBannerFooter).visibility = View.GONE
            receiptInfoApi.printerReceiptInfo()
        }

        val logoFilePath = receiptInfo.merchantLogoFilePath.orEmpty()
        val merchantName = receiptInfo.merchantName
        val address1 = receiptInfo.address1
        val city = receiptInfo.city
        val state = receiptInfo.state
        val zipCode = receiptInfo.zipCode
        val phone = receiptInfo.phone
        val website = receiptInfo.website
        val email = receiptInfo.email

        // Without a ticket tab, the full merchant block (logo, name, address, contacts) is
        // printed. With a ticket tab, the ticket name, note and merchant name go in the header
        // instead.
        if (ticketTab == null) {
            nameAndAddressLL.visibility = View.VISIBLE
            // The logo needs both a non-blank path and the display setting on.
            if (logoFilePath.isNotBlank() && receiptInfoApi.displayCompanyLogo) {
                val logo = inflated.findViewById<ImageView>(R.id.logo)

                if (generalApi.isTestDrive) {
                    val logoFileInCache = File(context.externalCacheDir, "logo.png")

                    // The copy runs even for non-asset paths, with the path unchanged; the image
                    // below still reads the original path in that case.
                    generalApi.copyAssetToDir(logoFilePath.replace("assets://", ""), logoFileInCache)

                    if (logoFilePath.startsWith("assets://")) {
                        logo.setImageURI(Uri.fromFile(logoFileInCache))
                    } else {
                        logo.setImageURI(Uri.parse(logoFilePath))
                    }
                } else if (logoFilePath.isNotBlank()) {
                    NABLog.d(TAG + " - MERCHANT LOGO", "Printer functions - Loading logo from Cache ")
                    logo.setImageBitmap(BitmapFactory.decodeFile((logoFilePath)))
                }
            }
            if (merchantName.isNotNullAndNotEmpty()) {
                dbaNameTV.text = merchantName
            }
            var address = buildAddress(address1, city, state, zipCode, "")
            // Each contact entry that is present is put on its own line after the address.
            if (phone.isNotNullAndNotEmpty()) {
                address += "${phone.toFormattedPhone()}\n"
            }
            if (website.isNotNullAndNotEmpty()) {
                address += "$website\n"
            }
            if (email.isNotNullAndNotEmpty()) {
                address += "$email\n"
            }
            addressTV.text = address
            // The header is cleared so the merchant name is not printed twice when the full block
            // is shown.
            header.text = ""
        } else {
            //region ticketTabDetails

            val ticketName = inflated.findViewById<TextView>(R.id.ticketName)
            val optionalNote = inflated.findViewById<TextView>(R.id.optionalNote)

            ticketName.visibility = View.VISIBLE
            ticketName.text = ticketTab.ticketName

            optionalNote.visibility = View.VISIBLE
            optionalNote.text = ticketTab.ticketNote

            //endregion ticketTabDetails

            header.text = buildString {
                //region identifierName
                if (ticketTab.identifierNabPk != -1L) {
                    val identifierSetsApi = get<IdentifierSetsApi>()
                    ticketIdentifier.visibility = View.VISIBLE
                    ticketIdentifier.text = identifierSetsApi.getIdentifierNameByNabPk(ticketTab.identifierNabPk)
                }
                //endregion identifierName

                append(merchantName)
                append('\n')
            }
        }
    }

    private fun getMultimediaItemById(id: Long): DbMultimediaItem? {
        // -1 is the "no item" id and skips the database entirely.
        return if (id != -1L) {
            val coreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
            try {
                val dbMultimediaItemDao = coreDbHelper.getMultimediaItemDao()
                // An item is only looked up in test-drive mode; outside it the result is always
                // null.
                if (generalApi.isTestDrive) {
                    dbMultimediaItemDao.queryForId(id)
                } else {
                    null
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, "getImageById Error", e)
                null
            }
        } else null
    }

    private fun createSalesDetailReport(inflater: LayoutInflater, index: Int, recordCount: Int, useCurrentDateTime: Boolean, summary: DetailsReportSummary, reversal: DetailsReportReversal): SalesDetailReportBinding {
        val binding = SalesDetailReportBinding.inflate(inflater, null, false)
        val tipEnabled = settingsApi.tipEnabled
        val cdEnabled = settingsApi.cashDiscountEnabled
        val merchantName = receiptInfoApi.receiptMerchantName
        val addressLine = receiptInfoApi.receiptAddress1
        val city = receiptInfoApi.receiptCity
        val state = receiptInfoApi.receiptState
        val zipCode = receiptInfoApi.receiptZip
        val phoneNumber = receiptInfoApi.receiptPhone.toFormattedPhone()

        //region merchantName
        if (merchantName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = merchantName
        }
        //endregion merchantName

        //region address,city,state,zip
        val address = buildAddress(addressLine, city, state, zipCode, "")
        if (address.isNotNullAndNotEmpty()) {
            // The merchant block shows only on the first page (index 0), so a multi-page report
            // prints the address once at the top.
            binding.nameAddressPhoneLL.visibility = if (index == 0) View.VISIBLE else View.GONE
            binding.addressTV.text = address
        }
        //endregion address,city,state,zip

        //region phoneNumber
        if (phoneNumber.isNotNullAndNotEmpty()) {
            binding.phoneTV.text = phoneNumber
        }
        //endregion phoneNumber

        //region terminalNumber
        val terminalNumber = get<DeviceUtil>().getDeviceID()
        if (terminalNumber.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = terminalNumber
        }
        //endregion terminalNumber

        //region merchantId
        val merchantId = loginApi.loggedInMerchantId
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }
        //endregion merchantId

        //region timeStamp
        if (useCurrentDateTime) {
            val currentDateTime = Formatter.getDateTimeInLocalTimeZone(ZonedDateTime.now().toString())
            binding.timestampTV.text = Formatter.getFormattedTransactionDate(currentDateTime)
        }
        //endregion timeStamp

        binding.creditFooterDiv.visibility = View.GONE
        binding.detailReportColumns.tipTV.visibility = if (tipEnabled) View.VISIBLE else View.GONE
        binding.detailReportColumns.cdTV.visibility = if (cdEnabled) View.VISIBLE else View.GONE

        // Only the last page shows the totals and reversal footers; recordCount 0 also counts as
        // last, so an empty report still prints its totals once. Example: with recordCount 3, only
        // index 2 gets them.
        if (index + 1 == recordCount || recordCount == 0) {
            binding.reportFooterRL.root.visibility = View.VISIBLE
            binding.reversalFooter.root.visibility = View.VISIBLE

            //region totals
            bindDetailsReportFooter(
                    binding.reportFooterRL,
                    binding.reversalFooter,
                    summary,
                    reversal,
                    tipEnabled,
                    cdEnabled
            )
            //endregion totals
        }

        return binding
    }

    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(context)
    }
}
