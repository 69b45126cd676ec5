package com.jalrorex.printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.view.getBitmapFromLayout
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.common.v2.GiftCardResponseData
import com.jalrorex.domain.log.NABLog
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.paymentengine.R

import java.text.DateFormat

/**PRINTER_FUNCTIONS
 * getGiftCardAuthorizationReceiptBitmap
 *
 * Builds a gift card authorization receipt as a bitmap.
 *
 * @param context An application or activity context
 * @param printer The printer being printed to
 * @param receipt The receipt being printed
 * @param giftCardData The GiftCard Data from the authorization request
 *
 * @return The Bitmap of the receipt layout, or null if no layout inflater is available or the conversion fails
 */
fun PrinterFunctions.getGiftCardAuthorizationReceiptBitmap(
    context: Context,
    printer: Printer,
    receipt: Receipt,
    giftCardData: GiftCardResponseData
): Bitmap? {
    NABLog.d(PrinterFunctions.TAG, "getReceiptAsBitmap $printer")
    // Inflating with a null parent is intended; the layout is only rendered to a bitmap, never
    // attached to a window.
    @SuppressLint("InflateParams")
    val receiptLayout: LinearLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        ?: return null).inflate(R.layout.receipt_ebt_balance, null) as LinearLayout

    setUpHeader(receiptLayout, null)

    val headerValue = receiptLayout.findViewById<TextView?>(R.id.header)
    headerValue?.text = receipt.soldBy

    val timestampValue = receiptLayout.findViewById<TextView?>(R.id.timestamp)
    timestampValue?.text = DateFormat.getDateTimeInstance().format(receipt.receiptDate)

    receiptLayout.findViewById<TextView?>(R.id.receiptHighlight)?.visibility = View.GONE
    receiptLayout.findViewById<View?>(R.id.availableBalanceRow)?.visibility = View.GONE
    receiptLayout.findViewById<View?>(R.id.giftCardLayout)?.visibility = View.VISIBLE
    receiptLayout.findViewById<TextView?>(R.id.giftCardTransactionType)?.setText(R.string.gift_card_authorization)
    // These two views are looked up without a null-safe call, so a layout lacking them throws
    // instead of skipping, unlike the optional views above.
    receiptLayout.findViewById<TextView>(R.id.giftCardPurchaseAmountValue).text =
        giftCardData.authorizedAmount.toDollarString()
    // A null available balance sets the text to null, which leaves the value view empty.
    receiptLayout.findViewById<TextView>(R.id.giftCardAvailableBalanceValue).text =
        giftCardData.availableBalance?.toDollarString()

    // Only the last four digits and the gift card network are known, so a card object is built
    // just to reuse the shared card-info row.
    val mockCard = SimpleCreditCard(lastFour = giftCardData.last4, cardNetwork = CreditCardNetwork.GIFT_CARD)
    setUpCardInfo(receiptLayout, mockCard)
    // This runs after setUpCardInfo so the auth code row stays hidden whatever that call set.
    receiptLayout.findViewById<View>(R.id.authCodeRow).visibility = View.GONE

    setUpReceiptFooter(receiptLayout, null, printer, null)

    // Exactly one bottom spacer is shown, chosen by whether the printer has a cutter.
    if (printer.isPrinterWOCutter) {
        receiptLayout.findViewById<View?>(R.id.giftCardNoCutterBottomSpacing)?.visibility = View.VISIBLE
    } else {
        receiptLayout.findViewById<View?>(R.id.giftCardBottomSpacing)?.visibility = View.VISIBLE
    }

    // The layout is measured at the printer's receipt width, so the bitmap matches the paper
    // width.
    return receiptLayout.getBitmapFromLayout(printer.receiptWidth)
}
