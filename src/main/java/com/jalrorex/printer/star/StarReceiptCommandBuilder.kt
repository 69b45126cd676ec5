/*
 * Builds the raw byte commands for a Star station receipt, using StarDotImpact emulation.
 * createStationReceiptCommands hands a lambda to buildCommands, which runs it between
 * beginDocument and endDocument on a new ICommandBuilder and returns the collected bytes. The
 * receipt is emitted in a fixed order: centered identifying lines, then optional sold-by lines,
 * date and merchant name, the item list, optional totals, and finally a paper cut. Koin injects
 * the dependencies lazily, and settings are read while the receipt is built, so each receipt
 * reflects the settings current at that moment.
 */
package com.jalrorex.printer.star

import android.content.Context
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.string.takeIfNotBlank
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.interfaces.PrintCommandBuilder
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.ICommandBuilder.AlignmentPosition
import com.starmicronics.starioextension.ICommandBuilder.CutPaperAction
import com.starmicronics.starioextension.ICommandBuilder.FontStyleType
import com.starmicronics.starioextension.StarIoExt
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Builds Star printer command bytes for station receipts using the
 * StarIO extension commands library.
 */
class StarReceiptCommandBuilder : PrintCommandBuilder, KoinComponent {
    /**
     * Each Lazy is resolved through Koin on its first .value access; merchantName below depends on
     * receiptInfoApi and loginApi being resolvable at that point.
     */
    private val context: Lazy<Context> = inject()
    private val loginApi: Lazy<LoginApi> = inject()
    private val receiptInfoApi: Lazy<ReceiptInfoApi> = inject()
    private val settingsApi: Lazy<SettingsApi> = inject()
    /**
     * The lazy caches the resolved name for the lifetime of this builder, so every receipt built
     * by the same instance prints the name found on first use.
     */
    private val merchantName: Lazy<String> = lazy { resolveMerchantName() }

    /**
     * isValueOnly picks where the ticket number goes: when false it follows the header on one
     * line, and when true it is printed alone after the invoice number.
     */
    override fun createStationReceiptCommands(
        receipt: Receipt,
        ticketTab: TicketTab?,
        overallHeader: String?,
        overallTicketNumber: String?,
        isValueOnly: Boolean
    ): ByteArray = buildCommands(StarIoExt.Emulation.StarDotImpact) {
        // Ticket tab name, falling back to the receipt's ticket name
        (ticketTab?.ticketName ?: receipt.ticketName)?.takeIfNotBlank()?.let { ticketTabName ->
            appendAlignment(ticketTabName.toByteArray(), AlignmentPosition.Center)
            appendLineFeed()
        }

        // Identifier Name
        receipt.identifierName.takeIfNotBlank()?.let { identifier ->
            appendAlignment(identifier.toByteArray(), AlignmentPosition.Center)
            appendLineFeed()
        }

        // A header "Kitchen" with ticket number "12" prints "Kitchen : 12"; the number is checked
        // only for null, so a blank number still adds the " : " separator.
        if (!isValueOnly) {
            // Header, followed by the ticket number when present
            overallHeader.takeIfNotBlank()?.let { header ->
                appendAlignment(AlignmentPosition.Center)
                append(header.toByteArray())
                if (overallTicketNumber != null) {
                    val ticket = " : $overallTicketNumber"
                    append(ticket.toByteArray())
                }
                appendLineFeed()
                appendAlignment(AlignmentPosition.Left)
            }
        }

        // Ticket Notes
        receipt.ticketNote.takeIfNotBlank()?.let { ticketNote ->
            appendAlignment(ticketNote.toByteArray(), AlignmentPosition.Center)
            appendLineFeed()
        }

        // Invoice Number
        receipt.invoiceNumber.takeIfNotBlank()?.let { invoice ->
            appendAlignment(invoice.toByteArray(), AlignmentPosition.Center)
            appendLineFeed()
        }

        if (isValueOnly) {
            // Ticket number on its own line
            overallTicketNumber.takeIfNotBlank()?.let { ticketNumber ->
                appendAlignment(ticketNumber.toByteArray(), AlignmentPosition.Center)
                appendLineFeed()
            }
        }

        // Blank line that separates the identifying block from the sold-by and date lines.
        appendLineFeed()

        // In QSR mode the server template is used instead of the sold-by template; both take the
        // sold-by value as their argument.
        if (receiptInfoApi.value.displaySoldBy) {
            // Sold By
            receipt.soldBy.takeIfNotBlank()?.let { soldBy ->
                if (settingsApi.value.qsrMode) {
                    appendAlignment(
                        context.value.getString(R.string.server_template, soldBy).toByteArray(),
                        AlignmentPosition.Center
                    )
                } else {
                    appendAlignment(
                        context.value.getString(R.string.sold_by_template, soldBy).toByteArray(),
                        AlignmentPosition.Center
                    )
                }
                appendLineFeed()
            }

            // Sold By Override
            receipt.soldByOverrideName.takeIfNotBlank()?.let { soldByOverrideName ->
                appendAlignment(
                    context.value.getString(R.string.sold_by_override, soldByOverrideName).toByteArray(),
                    AlignmentPosition.Center
                )
                appendLineFeed()
            }
        }

        // Date and time
        val instant = receipt.receiptDate?.let { Instant.ofEpochMilli(it.time) } ?: Instant.now()
        val time = instant.atZone(ZoneId.systemDefault())

        val date = time.format(DateTimeFormatter.ofPattern("MM/dd/yy"))
        // This is 12-hour time, so 14:05 prints as "02:05" followed by the AM/PM marker.
        val saleTime = time.format(DateTimeFormatter.ofPattern("hh:mm a"))
        // This one flag controls both the per-item prices and the whole totals section below.
        val printItemPrice = !settingsApi.value.qsrMode && settingsApi.value.printTicketTabWithPriceEnabled

        appendAlignment(
            "$date ${context.value.getString(R.string.at)} $saleTime".toByteArray(),
            AlignmentPosition.Center
        )
        appendLineFeed()
        appendAlignment(
            merchantName.value.toByteArray(),
            AlignmentPosition.Center
        )
        // Two feeds separate the header from the item list, and left alignment is set for the
        // items.
        appendLineFeed(2)
        appendAlignment(AlignmentPosition.Left)

        // Add receipt items
        appendHorizontalTabPosition(intArrayOf(4))
        appendFontStyle(FontStyleType.B)
        for (item in receipt.receiptItems) {
            append(item.getItemAndPriceName().toByteArray())
            // Only a positive quantity is printed, so 2 gives " x 2", while zero adds nothing.
            val quantity = item.quantity.takeIf { it > ItemQuantity.ZERO }
            if (quantity != null) {
                append(" x $quantity".toByteArray())
            }
            if (printItemPrice) {
                item.priceTotalAmount?.let { priceTotalAmount ->
                    append(" - ".toByteArray())
                    append(priceTotalAmount.toString().toByteArray())
                }
            }
            appendLineFeed()
            // The italicOn and italicOff bytes are appended around each item's modifier block,
            // even when the item has no modifiers.
            append(italicOn)
            for (modifier in item.itemModifiers) {
                append("\t${modifier.name}".toByteArray())
                if (printItemPrice) {
                    modifier.totalAmount?.let { totalAmount ->
                        append(" - ".toByteArray())
                        // The modifier amount is multiplied by the item quantity, so a modifier of
                        // 0.50 on an item with quantity 3 prints 1.50.
                        append("${Extensions.toMoney(totalAmount.toBigDecimal().multiply(item.quantity.toBigDecimal()))}".toByteArray())
                    }
                }
                appendLineFeed()
            }
            append(italicOff)
        }
        appendHorizontalTabPosition(null)
        appendFontStyle(FontStyleType.A)

        // add the receipt's subtotal, tax, and total (its total includes the service fee it was
        // charged)
        if (printItemPrice) {
            // The subtotal takes the cash-discount setting into account; every totals line is
            // right-aligned.
            appendLineFeed()
            appendAlignment(
                "${context.value.getString(R.string.star_subtotal)}: ${receipt.getSubtotal(settingsApi.value.cashDiscountEnabled).toDollarString()}".toByteArray(),
                AlignmentPosition.Right
            )
            appendLineFeed()

            if (settingsApi.value.isTaxEnabled) {
                appendAlignment(
                    "${context.value.getString(R.string.star_tax)}: ${receipt.taxTotal.toDollarString()}".toByteArray(),
                    AlignmentPosition.Right
                )
                appendLineFeed()
            }

            // When eligible, two totals are printed: the full total, and a cash total equal to the
            // total minus the service fee, so 10.40 with a 0.40 fee prints 10.00. Otherwise only
            // the single total line is printed.
            if (settingsApi.value.isDiscountedCashDisplayEligible) {
                appendAlignment(
                    "${context.value.getString(R.string.q10_retail_price_total)}: ${receipt.receiptTotal.toDollarString()}".toByteArray(),
                    AlignmentPosition.Right
                )
                appendLineFeed()
                appendAlignment(
                    "${context.value.getString(R.string.q10_pay_with_cash_total)}: ${Money.subtract(receipt.receiptTotal, receipt.serviceFee).toDollarString()}".toByteArray(),
                    AlignmentPosition.Right
                )
            } else {
                appendAlignment(
                    "${context.value.getString(R.string.star_total)}: ${receipt.receiptTotal.toDollarString()}".toByteArray(),
                    AlignmentPosition.Right
                )
            }

            appendLineFeed()
        }

        // Every receipt ends with a partial cut that feeds the paper, whether or not prices were
        // printed.
        appendCutPaper(CutPaperAction.PartialCutWithFeed)
    }

    /**
     * A new builder is created on each call, so no command state carries over between receipts;
     * the build lambda only adds content between beginDocument and endDocument.
     */
    private fun buildCommands(
        emulation: StarIoExt.Emulation,
        build: ICommandBuilder.() -> Unit
    ): ByteArray =
        StarIoExt.createCommandBuilder(emulation).apply {
            beginDocument()
            build()
            endDocument()
        }.commands

    // Merchant name from the receipt info, or the logged-in merchant's DBA when it is empty
    private fun resolveMerchantName(): String =
        receiptInfoApi.value.printerReceiptInfo().merchantName.takeIf { it.isNotNullAndNotEmpty() }
            ?: loginApi.value.loggedInMerchantDBA

    /**
     * These are raw byte sequences appended directly rather than through the builder's style
     * calls; the companion shares them across all instances.
     */
    companion object {
        private val italicOn = byteArrayOf(27, 52)
        private val italicOff = byteArrayOf(27, 53)
    }
}
