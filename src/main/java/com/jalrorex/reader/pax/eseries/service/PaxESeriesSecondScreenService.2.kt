package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.enums.SpaceType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.ReceiptData
import com.jalrorex.reader.model.ReceiptRow
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    private val requestResponseService: PaxESeriesRequestResponseService,
    internal val settingsApi: SettingsApi,
    internal val context: Context,
    private val deviceUtil: DeviceUtil,
    private val dispatchers: CoroutineDispatchers
) : ISecondScreenService {
    companion object {
        private const val ITEM_NAME_MAX_LENGTH = 20
    }

    private val mutex: Mutex = Mutex()

    private lateinit var action: SecondScreenAction

    private lateinit var lastActionKey: String

    private var readerListener: IReaderListener? = null

    /** Shows the cart total and list items on pax second screen. **/
    private fun showCartOnSecondScreen() {
        val task = SecondScreenTask.SHOW_CART
        var requestCode = ""
        val dbInventory: InventoryApi = KoinJavaComponent.get(InventoryApi::class.java)
        val sb = StringBuilder()
        sb.append('{')

        // The two-row retail/cash layout is used only when the discounted cash display setting and
        // the cart service fee are both on. In every other case a single total row is sent under
        // the "EXTinvoice" form.
        if (settingsApi.discountedCashDisplayEnabled && CartApi.isServiceFeeEnabled()) {
            requestCode = "EXTinvoiceCD"
            val itemName = "  " + context.getString(R.string.retail_price)
            val itemNameCD = "  " + context.getString(R.string.cash_price)
            // Both subtotals include the tip. The retail figure asks CartApi for the total with
            // the fee (true), and the cash figure asks for it without the fee (false).
            val subtotal = Money.add(CartApi.getTotal(true), CartApi.getTip())
            val subtotalCD = Money.add(CartApi.getTotal(false), CartApi.getTip())

            // offsets that line up the retail price and the cash price rows
            val neededSpaces = calculateNeededSpaces(38, itemName.length, subtotal.toDollarString().length, itemNameCD.length, subtotalCD.toDollarString().length)

            // retail price
            sb.appendCartItem("STR.EXTMSGTOTAL", itemName, subtotal.toDollarString(), neededSpaces[0], false)

            // cash price
            sb.appendCartItem("STR.EXTMSGTOTALCD", itemNameCD, subtotalCD.toDollarString(), neededSpaces[1], true)
        } else {
            requestCode = "EXTinvoice"
            val subtotal = Money.add(CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout), CartApi.getTip())
            val itemName = "  " + context.getString(R.string.star_total)
            // total
            sb.appendItemLine("STR.EXTMSGTOTAL", itemName, -1, ItemQuantity(-1), "", subtotal.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, false)
        }

        // items
        sb.appendJsonField("LIST.EXTLISTINPUT", "", true)
        // The row index runs across the whole list, including option, express modifier, discount,
        // spacer and cart-discount rows. Every appended row must increment it so that each entry
        // keeps a distinct, increasing position.
        var index = 1
        for (item in CartApi.getCartItems()) {
            // item
            val itemNameItem = "  " + item.name
            val itemQuantity = item.quantity
            val itemPrice = item.price.toLongFormatString()
            val itemTotal = item.priceTotalAmount.toDollarString()
            val prices = Extensions.getPricesList(item, dbInventory) // does the item has prices?
            if (prices.isNotEmpty()) {
                // item has prices, select the price name
                val priceItem = prices.find { item.priceId == it.nabPk }
                val itemNameSelectedModifier: String
                if (!priceItem?.name.isNullOrEmpty()) {
                    itemNameSelectedModifier = context.getString(R.string.item_name_dash_mod, item.name, priceItem?.name ?: "")
                } else {
                    itemNameSelectedModifier = item.name
                }
                // Price and quantity are force-unwrapped here, so a cart item with a null quantity
                // or price throws instead of skipping the row. When the selected price has a name,
                // the row label becomes the item name joined with that price name; otherwise it is
                // the bare item name without the two-space indent used elsewhere.
                sb.appendItemLine("LIST.EXTLISTINPUT", itemNameSelectedModifier, index, itemQuantity!!, itemPrice!!, itemTotal!!, SpaceType.LINE_FILL_UP_SPACE, true)
            } else {
                sb.appendItemLine("LIST.EXTLISTINPUT", itemNameItem, index, itemQuantity!!, itemPrice!!, itemTotal!!, SpaceType.LINE_FILL_UP_SPACE, true)
            }
            index++

            // options
            val selectedOptionMembers = item.selectedOptionMembers
            if (selectedOptionMembers != null) {
                for (selectedOptionMember in selectedOptionMembers) {
                    // Null entries in the option list are skipped and do not consume an index.
                    if (selectedOptionMember != null) {
                        sb.appendItemLine("LIST.EXTLISTINPUT", "    " + (selectedOptionMember.option?.name ?: ""), index, ItemQuantity(-1), "", Extensions.toMoney(selectedOptionMember.appliedPrice).toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
                        index++
                    }
                }
            }
            // express modifier
            if (item.expressModifierPrice != null) {
                val expressModifierName: String? = item.expressModifierName
                sb.appendItemLine("LIST.EXTLISTINPUT", "    " + (expressModifierName ?: ""), index, ItemQuantity(-1), "", item.expressModifierPrice?.toDollarString() ?: "", SpaceType.LINE_FILL_UP_SPACE, true)
                index++
            }
            // discount
            if (item.appliedDiscountAmount.isGreaterThanZero) {
                val discountString: String
                if (item.isDiscountPercent) {
                    discountString = context.getString(R.string.star_discount_short_s_percent_off, item.discountPercent)
                } else {
                    discountString = context.getString(R.string.star_discount)
                }
                sb.appendItemLine("LIST.EXTLISTINPUT", "    " + discountString, index, ItemQuantity(-1), "", "-" + item.appliedDiscountAmount.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
                index++
            }
            // space
            sb.appendItemLine("LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)
            index++
        }

        // cart discounts
        for (cartDiscount in CartApi.getCartDiscounts()) {
            val discountTitleAndAmount = CartApi.getFormattedDiscountTitleAndAmount(cartDiscount)
            val discountTitle = "  " + discountTitleAndAmount.first
            val formattedDiscountAmount = discountTitleAndAmount.second
            sb.appendItemLine("LIST.EXTLISTINPUT", discountTitle, index, ItemQuantity(-1), "", formattedDiscountAmount!!, SpaceType.LINE_FILL_UP_SPACE, true)
            index++
            sb.appendItemLine("LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)
            index++
        }

        // subtotal, tax and tip
        val subtotalDollarString = CartApi.getSubtotal().toDollarString()
        val itemBaseName = "  " + context.getString(R.string.star_subtotal)
        sb.appendItemLine("LIST.EXTLISTINPUT", itemBaseName, index, ItemQuantity(-1), "", subtotalDollarString, SpaceType.LINE_FILL_UP_SPACE, true)
        index++
        sb.appendItemLine("LIST.EXTLISTINPUT", "  " + context.getString(R.string.star_tax), index, ItemQuantity(-1), "", CartApi.getTax().toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
        index++

        val tip = CartApi.getTip()
        // The tip row is shown only for a positive tip, whereas tax is always listed even when it
        // is zero.
        if (tip != null && tip.isGreaterThanZero) {
            sb.appendItemLine("LIST.EXTLISTINPUT", "  " + context.getString(R.string.star_tip), index, ItemQuantity(-1), "", tip.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
            index++
        }

        // A trailing spacer row is appended after subtotal, tax and tip; it is the last row, so
        // the index is not advanced.
        sb.appendItemLine("LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)

        sb.append('}')
        val setVarListJson = sb.toString()

        NABLog.d("PaxESeriesSecondScr", "setVarListJson $setVarListJson")

        // The form is sent from a coroutine, so this method returns before the terminal has shown
        // anything.
        scope.launch {
            setVarListAndRunForm(setVarListJson, requestCode, 0, task)
        }
    }

    /**
     * Displays the message center on the terminal device and supplies an icon based on the icon text parameter provided.
     *
     * @param thankYouTitle    The title text.
     * @param totalAmount      The second message line; it is also matched against the approved and declined icon uris.
     * @param thankYouMessage1 The first message line.
     * @param timeout          The thank you timeout.
     */
    private suspend fun showMessageCenter(thankYouTitle: String, totalAmount: String, thankYouMessage1: String = "", timeout: Int = 0) {
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGECENTER")
        manageRequest.ThankYouTitle = thankYouTitle
        manageRequest.ThankYouMessage1 = thankYouMessage1
        // An empty amount leaves the second line blank on the device.
        manageRequest.ThankYouMessage2 = if (totalAmount.isEmpty()) "" else totalAmount
        manageRequest.ThankYouTimeOut = timeout.toString()

        val response = requestResponseService.executeRequest(manageRequest) as POSLinkResponse

        if (!response.isResponseOk()) {
            NABLog.e("Response from showing icon message " + response.responseCode + " " + response)
        }
        // The task reported to the listener is chosen by matching the second message line against
        // the approved and declined icon uris. Any other text is reported as a plain message
        // center.
        val task = when (totalAmount) {
            "pa://declined" -> SecondScreenTask.SHOW_DECLINED
            "pa://approved" -> SecondScreenTask.SHOW_APPROVED
            else -> SecondScreenTask.SHOW_MESSAGE_CENTER
        }
        notifyCallback(response, task)
    }

    private suspend fun showTransactionSummaryCommon(acceptCashUse: Boolean, transactionSummaryTitle: String?, subTotal: String?, discount: String?, total: String?, cashTotalLabel: String?, cashTotal: String?, cashGivenLabel: String?, cashGiven: String?, requestID: Int, task: SecondScreenTask) {
        NABLog.d("PaxESeriesSecondScr", "showTransactionSummaryCommon $transactionSummaryTitle")
        // On the E600M, the summary is sent as a receipt-style SHOWMESSAGE request on the IO
        // dispatcher instead of filling the change-due form. The title, subtotal, discount and
        // total arguments are not used on this path.
        if (deviceUtil.isPaxE600MTerminal()) {
            val receiptInfoApi = KoinJavaComponent.get(ReceiptInfoApi::class.java)

            val manageRequest = ManageRequest()
            val adapter = (KoinJavaComponent.get(Moshi::class.java)).adapter(ReceiptData::class.java)

            manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGE")
            manageRequest.TimeOut = "0"

            // The discounted cash price in cents is sent only when the cash display and service
            // fee are both enabled; otherwise it is 0.
            val setDiscountedCashPrice: Long? = if (settingsApi.discountedCashDisplayEnabled && CartApi.isServiceFeeEnabled()) {
                Money.add(CartApi.getTotal(false), CartApi.getTip()).toLongInCents()
            } else {
                0L
            }

            val productListReceipts = ArrayList<ReceiptRow>()
            // The cash total and cash given rows are added only for cash use. Money is built from
            // the raw strings, so those strings must parse as amounts.
            if (acceptCashUse) {
                productListReceipts.add(ReceiptRow(name = cashTotalLabel ?: "", price = Money(cashTotal).toLongInCents()))
                productListReceipts.add(ReceiptRow(name = cashGivenLabel ?: "", price = Money(cashGiven).toLongInCents()))
            }
            scope.launch(dispatchers.io) {
                sendReceiptRequest(receiptInfoApi, productListReceipts, this@PaxESeriesSecondScreenService, setDiscountedCashPrice, manageRequest, adapter)
            }
        } else {
            val values = JSONObject()
            try {
                // Empty or missing amounts fall back to "$0.00" so the form never shows a blank
                // total field. The one exception is cash given, which stays blank.
                if (transactionSummaryTitle.isNullOrEmpty()) {
                    values.put("STR.EXTTITLE", "")
                } else {
                    values.put("STR.EXTTITLE", transactionSummaryTitle)
                }

                values.put("STR.EXTCHANGEDUELABEL2", context.getString(R.string.star_subtotal))
                if (subTotal.isNullOrEmpty()) {
                    values.put("STR.EXTCHANGEDUELABEL3", "$0.00")
                } else {
                    values.put("STR.EXTCHANGEDUELABEL3", subTotal)
                }

                values.put("STR.EXTCHANGEDUELABEL4", context.getString(R.string.star_discount))
                if (discount.isNullOrEmpty()) {
                    values.put("STR.EXTCHANGEDUELABEL5", "$0.00")
                } else {
                    values.put("STR.EXTCHANGEDUELABEL5", discount)
                }

                values.put("STR.EXTCHANGEDUELABEL6", context.getString(R.string.star_total))
                if (total.isNullOrEmpty()) {
                    values.put("STR.EXTCHANGEDUELABEL7", "$0.00")
                } else {
                    values.put("STR.EXTCHANGEDUELABEL7", total)
                }

                // The accept-cash flag is sent as the text "true" or "false".
                values.put("BOOL.EXTACCEPTCASHFLAG", "" + acceptCashUse)

                if (acceptCashUse) {
                    values.put("STR.EXTCHANGEDUELABEL8", cashTotalLabel)
                    if (cashTotal.isNullOrEmpty()) {
                        values.put("STR.EXTCHANGEDUELABEL9", "$0.00")
                    } else {
                        values.put("STR.EXTCHANGEDUELABEL9", cashTotal)
                    }

                    values.put("STR.EXTCHANGEDUELABEL10", cashGivenLabel)
                    if (cashGiven.isNullOrEmpty()) {
                        values.put("STR.EXTCHANGEDUELABEL11", "")
                    } else {
                        values.put("STR.EXTCHANGEDUELABEL11", cashGiven)
                    }
                } else {
                    values.put("STR.EXTCHANGEDUELABEL8", "")
                    values.put("STR.EXTCHANGEDUELABEL9", "")
                    values.put("STR.EXTCHANGEDUELABEL10", "")
                    values.put("STR.EXTCHANGEDUELABEL11", "")
                }
            } catch (e: Exception) {
                NABLog.e("PaxESeriesSecondScr", "transactionSummaryCommon", e)
            }
            setVariablesAndRun(values, "EXTchangedue", requestID, task)
        }
    }
}
