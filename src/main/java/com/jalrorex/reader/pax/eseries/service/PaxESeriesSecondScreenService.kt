/*
 * Drives the customer-facing second screen of a terminal reached through POSLink. Each entry point
 * records the kind of screen in action, and often a key of its texts in lastActionKey, then
 * branches on deviceUtil.isPaxE600MTerminal. That terminal gets direct ManageRequest transactions
 * such as SHOWMESSAGECENTER, SHOWTEXTBOX or SHOWMESSAGE. Other terminals get named custom forms:
 * their variables are sent first as a set-var-list JSON string and then the form is run. Responses
 * reach secondScreenCallback on the main dispatcher through notifyCallback. Prompts that wait for
 * a customer answer share one Mutex, while fire-and-forget entries launch on the injected scope
 * and return before the terminal replies.
 */
package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.util.Extensions
import com.jalrorex.api.util.PATextUtil
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.domain.util.filterNull
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.enums.SpaceType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.ReceiptData
import com.jalrorex.reader.model.ReceiptPromptInfo
import com.jalrorex.reader.model.ReceiptRow
import com.jalrorex.reader.model.TipInfo
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.POSLinkEDCType
import com.jalrorex.reader.pax.core.utils.PosLinkUtils
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.getDisplaySubtitle
import com.jalrorex.util.getDisplayTitle
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.customFormManage.RunFormRequest
import com.squareup.moshi.Moshi
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.runBlocking

/**
 * Second screen of the PAX E-series terminals (and the E600M customer display): forms, dialogs,
 * text and signature input, the cart and the transaction views, driven through POSLink manage,
 * run-form and set-variable requests.
 */
@Suppress("ComplexMethod", "TooManyFunctions", "TooGenericExceptionCaught", "SpellCheckingInspection")
class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    paxESeriesRequestResponseService: PaxESeriesRequestResponseService,
    internal val settingsApi: SettingsApi,
    internal val context: Context,
    private val deviceUtil: DeviceUtil,
    coroutineDispatchers: CoroutineDispatchers,
) : ISecondScreenService {

    /**
     * Every terminal request in this class goes through this service: manage requests, run-form
     * requests, set-var-list requests and cancel. It is internal, so other classes of the module
     * can reach it through this instance.
     */
    internal val requestResponseService: PaxESeriesRequestResponseService = paxESeriesRequestResponseService

    private val dispatchers: CoroutineDispatchers = coroutineDispatchers

    /**
     * Set and cleared by the owner; unRegister nulls it.
     */
    override var readerListener: IReaderListener? = null
    /**
     * Read on every notification; while it is null, notifyCallback and the other callback posts do
     * nothing, but the terminal requests are still sent.
     */
    override var secondScreenCallback: ISecondScreenCallback? = null
    /**
     * Holds System.currentTimeMillis() of the last performReset and serves only the logged
     * difference; because it starts at 0, the first reset logs the full epoch time.
     */
    private var lastRequestId: Long = 0
    /**
     * Kind of the screen last requested, overwritten at the start of most entry points; together
     * with lastActionKey it decides whether a show call can return without sending anything.
     */
    private var action: SecondScreenAction = SecondScreenAction.None

    /** Key of the last shown action, used to skip repeating the same screen. */
    private var lastActionKey: String = ""

    /**
     * Drops both listeners so later responses are no longer reported; requests already launched
     * still run to completion.
     */
    fun unRegister() {
        this.readerListener = null
        this.secondScreenCallback = null
    }

    /**
     * Serializes getSignature, scanQ10BarCode, showDialog, showQ10ReceiptTypeChooser,
     * showTipChooser, and the non-E600M branches of showApprovedView and showThankYouView. A
     * kotlinx Mutex is not reentrant, so code running inside withLock must not call another of
     * these methods or it will suspend forever.
     */
    private val mutex = Mutex()

    /**
     * cancel() only launches the cancel request in its own coroutine and does not wait for it; the
     * reset is then sent from this coroutine and its response is returned without being reported
     * to the callback.
     */
    private suspend fun performResetAndCancel(): POSLinkResponse {
        action = SecondScreenAction.Reset
        NABLog.d(LOG_TAG, "performResetAndCancel")
        cancel()
        return performReset()
    }

    /**
     * Runs a custom form that was filled earlier through set-var-list. The timeout is converted
     * from seconds to the request's unit by seconds * 1000 / limit, using integer arithmetic.
     */
    private suspend fun runForm(formName: String, timeOutInSeconds: Int, task: SecondScreenTask): POSLinkResponse {
        val limit = 100

        val runFormRequest = RunFormRequest()
        runFormRequest.formName = formName
        // For example, 3 seconds gives 3 * 1000 / 100 = "30", and 0 gives "0". Every form call in
        // this class passes whole seconds.
        val runFormTimeout = (timeOutInSeconds * 1000 / limit).toString()
        NABLog.d(LOG_TAG, "runFormTimeout $runFormTimeout")
        runFormRequest.timeOut = runFormTimeout

        val posLinkResponse = requestResponseService.executeRunFormRequest(runFormRequest)
        // The callback hears the run-form response for the given task, whether the form succeeded
        // or not.
        notifyCallback(posLinkResponse, task)
        return posLinkResponse
    }

    /**
     * Sends the variable JSON first and then runs the form, so the form reads the new values. It
     * sets action to Variable, which replaces whatever kind the caller set earlier.
     */
    private suspend fun setVarListAndRunForm(
        varList: String,
        formName: String,
        timeOutInSeconds: Int,
        task: SecondScreenTask
    ) {
        action = SecondScreenAction.Variable
        NABLog.d(LOG_TAG, "performSetVarListAndRunFrom:\n $varList \nrunFromName $formName")

        val posLinkResponse = requestResponseService.sendSetVarListRequest(varList)
        // A failed set-var-list is only logged; the form is still run, with whatever values the
        // terminal already holds.
        if (posLinkResponse.isResponseOk) {
            NABLog.d(LOG_TAG, "setVarList Ok")
        } else {
            NABLog.d(LOG_TAG, "setVarList NotOkay ${posLinkResponse.responseMsg}")
        }

        runForm(formName, timeOutInSeconds, task)
    }

    /**
     * The JSONObject is sent as its string form, which is the only difference from
     * setVarListAndRunForm.
     */
    private suspend fun setVariablesAndRun(variables: JSONObject, formName: String, formTimeOutInSeconds: Int, task: SecondScreenTask) {
        setVarListAndRunForm(variables.toString(), formName, formTimeOutInSeconds, task)
    }

    /**
     * Both texts form the key as "title;text"; null texts become the word null, so two calls with
     * null ids produce the same key.
     */
    private suspend fun showProcessing(title: String?, text: String?) {
        // the same processing text is already on screen, nothing to send
        if (action == SecondScreenAction.Processing && lastActionKey == "$title;$text") {
            NABLog.d(LOG_TAG, "showProcessing, same as before, ignoring")
            return
        }
        action = SecondScreenAction.Processing
        lastActionKey = "$title;$text"
        val secondScreenTask = SecondScreenTask.SHOW_PROCESSING

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWTEXTBOX")
        manageRequest.Title = title
        manageRequest.Text = text
        // Radix 10 of 0 gives "0", the same text the other infinite prompts write directly.
        manageRequest.TimeOut = SECOND_SCREEN_INFINITE_TIMEOUT.toString(10)

        val posLinkResponse = requestResponseService.executeRequest(manageRequest)
        notifyCallback(posLinkResponse, secondScreenTask)
    }

    // resolves its dependencies here and sends the cart receipt as a SHOWMESSAGE request on the io
    // dispatcher
    private fun showCartMessage() {
        // The dependencies are looked up from Koin on each call, not held as fields, so they must
        // be registered before the cart is shown.
        val inventoryApi: InventoryApi = KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java)
        val receiptInfoApi: ReceiptInfoApi = KoinJavaComponent.get<ReceiptInfoApi>(ReceiptInfoApi::class.java)
        val moshi: Moshi = KoinJavaComponent.get<Moshi>(Moshi::class.java)

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGE")
        manageRequest.TimeOut = "0"

        // The request is built here but sent from a coroutine on the io dispatcher, so showCart
        // returns before the terminal has the receipt.
        scope.launch(dispatchers.io) {
            cartReceiptDisplay(moshi, inventoryApi, receiptInfoApi, manageRequest)
        }
    }

    companion object {
        /**
         * The 480 by 272 size is used both to scale background images and to answer the width and
         * height properties.
         */
        const val SCREEN_WIDTH = 480
        const val SCREEN_HEIGHT = 272

        private const val LOG_TAG = "PaxESeriesSecondScr"
        private const val TAG = LOG_TAG

        /**
         * The three flags are distinct powers of two (2, 4 and 8), so they can be combined with
         * bitwise OR without overlapping.
         */
        @Suppress("unused")
        const val Q10_SMS_FLAG = 4
        const val Q10_EMAIL_FLAG = 2
        const val Q10_PRINT_FLAG = 8

        private const val phoneNumberPrompt = "Enter Phone Number"

        /**
         * Passed as the SHOWMESSAGE timeout by isAlive.
         */
        const val SECOND_SCREEN_MSG_DISPLAY_TIME = 3
        const val SECOND_SCREEN_INFINITE_TIMEOUT = 0
        /**
         * Both row builders cut item names to this many characters before they add the quantity
         * suffix or the padding.
         */
        private const val ITEM_NAME_MAX_LENGTH = 20
        private const val CODE_PREFIX_250 = "250"
        private const val CODE_PREFIX_800 = "800"

        // form names
        const val THANK_YOU_FORM_NAME = "EXTthankyou3"
        const val APPROVED_FORM_NAME = "EXTthankyou1"

        const val DECLINE_FORM_NAME = "EXTthankyou2"
        const val INVOICE_FORM_NAME = "EXTinvoice"

        const val INVOICE_CD_FORM_NAME = "EXTinvoiceCD"

        const val TRANSACTION_SUMMARY_FORM_NAME = "EXTchangedue"

        const val QR_FORM_NAME = "qrCodeScreen"

        const val QR_DISPLAY_MESSAGE = "QRCODEDESC"
        const val QR_DISPLAY_TITLE = "QRCODETITLE"
        const val QR_CODE = "QRCODEURL"

        const val INVOICE_TOTAL_LABEL = "STR.EXTMSGTOTAL"
        const val INVOICE_TOTAL_CD_LABEL = "STR.EXTMSGTOTALCD"

        /**
         * LINE_FILL_UP_SPACE rows pad the name and the amount to this combined width.
         */
        const val SECOND_SCREEN_TOTAL_CHAR_SINGLE_LINE = 40

        private const val MaxAttempts = 10

        /**
         * Matches the cache file name that setBackgroundImage writes the scaled PNG to.
         */
        private const val AD_RESOURCE_FILE = "mt30_ad1.r"

    }

    /**
     * The callback is read once into a local, so the null check and the use see the same instance
     * even if unRegister runs in between. withContext suspends the caller until ResponseCompletion
     * has run on the main dispatcher.
     */
    internal suspend fun notifyCallback(posLinkResponse: POSLinkResponse, secondScreenTask: SecondScreenTask) {
        val callback = secondScreenCallback
        if (callback != null) {
            withContext(dispatchers.main) {
                ResponseCompletion(posLinkResponse, callback, secondScreenTask).execute()
            }
        }
    }

    /**
     * Builds one display row and appends it as a "key":"value" pair through addNameString. The row
     * is laid out as an optional "ITEM nnn " prefix, then the name, then the spacing chosen by
     * spaceType, then lineTotal. itemDetail takes no part in the row.
     */
    private fun appendItemLine(
        sb: StringBuilder,
        strSubtotalText: String,
        item_name: String,
        itemNum: Int,
        quantity: ItemQuantity,
        itemDetail: String,
        lineTotal: String,
        spaceType: SpaceType,
        withComma: Boolean
    ): StringBuilder {
        val quantityString = "$quantity"
        var itemNumText = ""
        var item_name1 = item_name
        // Callers pass -1 for the total, subtotal and other rows that carry no row number, so
        // those rows get no ITEM prefix.
        if (itemNum > 0) {
            var itemNumStr = "$itemNum"

            // Row numbers are zero-padded to three digits: 7 becomes "007", 42 becomes "042", and
            // 123 stays as it is.
            if (itemNumStr.length == 1) {
                itemNumStr = "00$itemNumStr"
            } else if (itemNumStr.length == 2) {
                itemNumStr = "0$itemNumStr"
            }

            itemNumText = "ITEM $itemNumStr "
        }

        // take() keeps at most 20 characters and leaves shorter names unchanged.
        item_name1 = item_name1.take(ITEM_NAME_MAX_LENGTH)

        // Non-item rows pass ItemQuantity(-1); for cart items, the quantity is appended after "
        // x".
        if (quantity > ItemQuantity.ZERO) {
            item_name1 += " x$quantityString"
        }

        val rightPortion: String
        val filler: String

        // SINGLE_SPACE puts one blank between the name and the amount. LINE_FILL_UP_SPACE pads to
        // the 40-character line. Any other type joins the two with no gap.
        when (spaceType) {
            SpaceType.SINGLE_SPACE -> {
                rightPortion = " "
                filler = lineTotal
            }

            SpaceType.LINE_FILL_UP_SPACE -> {
                // For example, the name "    Oat milk" (12 characters) with "$0.50" (5 characters)
                // gives 40 - 12 - 5 = 23 padding spaces. The ITEM prefix sits outside this count.
                // When the name and amount already reach 40 characters, no padding is added.
                val totalLinePadding = SECOND_SCREEN_TOTAL_CHAR_SINGLE_LINE - item_name1.length - lineTotal.length
                val filledPadding = if (totalLinePadding > 0) {
                    " ".padEnd(totalLinePadding)
                } else {
                    ""
                }
                rightPortion = filledPadding
                filler = lineTotal
            }

            else -> {
                rightPortion = ""
                filler = lineTotal
            }
        }

        val fullLineString = "$itemNumText$item_name1$rightPortion$filler"

        addNameString(sb, strSubtotalText, fullLineString, withComma)
        return sb
    }

    /**
     * Appends a two-column total row. The quantity parameter is a count of spaces taken from
     * calculateNeededSpaces, not an item quantity. Names longer than 20 characters are cut to 20.
     */
    private fun addCartItem(sb: StringBuilder, strSubtotalText: String, item_name: String, lineTotal: String, quantity: Int, withComma: Boolean): StringBuilder {
        NABLog.d(LOG_TAG, "addCartItem $item_name")

        var item_name1 = item_name

        if (item_name1.length > ITEM_NAME_MAX_LENGTH) {
            item_name1 = item_name1.substring(0, ITEM_NAME_MAX_LENGTH)
        }

        // " ".padEnd(n) yields exactly n spaces when n >= 1; a count of 0 or less yields no gap.
        val extraSpace = if (quantity > 0) {
            " ".padEnd(quantity)
        } else {
            ""
        }

        val fullLineString = "$item_name1$extraSpace$lineTotal"

        addNameString(sb, strSubtotalText, fullLineString, withComma)
        return sb
    }

    /**
     * Writes "key":"value" with a leading comma only when withComma is true, so the first pair
     * after '{' must pass false. The value is inserted as it is, with no JSON escaping.
     */
    private fun addNameString(sb: StringBuilder, strSubtotalText: String, fullLineString: String, withComma: Boolean): StringBuilder {
        val endNamePart = "\"$strSubtotalText\":\"$fullLineString\""

        val comma = if (withComma) {
            ","
        } else {
            ""
        }
        sb.append("$comma$endNamePart")
        return sb
    }

    /**
     * Checks the terminal by sending a short SHOWMESSAGE and reporting whether the response is OK.
     * A retryCount outside 0..10 throws IllegalArgumentException before anything is sent.
     */
    fun isAlive(retryCount: Int): Boolean {
        if (retryCount < 0 || retryCount > 10) {
            throw IllegalArgumentException("Invalid retryCount must be between 0 and 10")
        }

        val postLinkRequest = ManageRequest()
        postLinkRequest.TransType = postLinkRequest.ParseTransType("SHOWMESSAGE")
        postLinkRequest.TimeOut = SECOND_SCREEN_MSG_DISPLAY_TIME.toString()
        // runBlocking blocks the calling thread until the terminal answers.
        val posLinkResponse = runBlocking { requestResponseService.executeRequest(postLinkRequest) }
        return posLinkResponse.isResponseOk
    }

    /** Shows the cart total and list items on pax second screen. **/
    private fun showCartOnSecondScreen() {
        val task = SecondScreenTask.SHOW_CART
        var requestCode = ""
        val dbInventory: InventoryApi = KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java)
        val sb = StringBuilder()
        // The JSON text is built by hand because the key LIST.EXTLISTINPUT repeats once per row,
        // and JSONObject.put would keep only the last value for a repeated key.
        sb.append('{')

        // When both discounted cash display and the service fee are on, the EXTinvoiceCD form
        // shows two totals: the retail total computed with the fee and the cash total computed
        // without it, each including the tip.
        if (settingsApi.discountedCashDisplayEnabled && CartApi.isServiceFeeEnabled()) {
            requestCode = "EXTinvoiceCD"
            val itemName = "  " + context.getString(R.string.retail_price)
            val itemNameCD = "  " + context.getString(R.string.cash_price)
            // The numbers passed to calculateNeededSpaces are the lengths of the two labels and of
            // the two dollar strings, fitted to a width of 38; see calculateNeededSpaces for a
            // worked case.
            val subtotal = Money.add(CartApi.getTotal(true), CartApi.getTip())
            val subtotalCD = Money.add(CartApi.getTotal(false), CartApi.getTip())

            // offsets that line up the retail price and the cash price rows
            val neededSpaces = calculateNeededSpaces(38, itemName.length, subtotal.toDollarString().length, itemNameCD.length, subtotalCD.toDollarString().length)

            // retail price
            addCartItem(sb, "STR.EXTMSGTOTAL", itemName, subtotal.toDollarString(), neededSpaces[0], false)

            // cash price
            addCartItem(sb, "STR.EXTMSGTOTALCD", itemNameCD, subtotalCD.toDollarString(), neededSpaces[1], true)
        } else {
            // A single total row uses the per-checkout service fee setting; the tip is added as in
            // the other branch.
            requestCode = "EXTinvoice"
            val subtotal = Money.add(CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout), CartApi.getTip())
            val itemName = "  " + context.getString(R.string.star_total)
            // total
            appendItemLine(sb, "STR.EXTMSGTOTAL", itemName, -1, ItemQuantity(-1), "", subtotal.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, false)
        }

        // items
        addNameString(sb, "LIST.EXTLISTINPUT", "", true)
        // Numbering starts at 1 and advances for every list row, including option, modifier,
        // discount and blank spacer rows, so ITEM numbers count display rows rather than cart
        // items.
        var index = 1
        for (item in CartApi.getCartItems()) {
            // item
            val itemNameItem = "  " + item.name
            val itemQuantity = item.quantity
            val itemPrice = item.price.toLongFormatString()
            val itemTotal = item.priceTotalAmount.toDollarString()
            // Items with named prices show the chosen price name next to the item name; other
            // items show the plain name with two leading spaces.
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
                appendItemLine(sb, "LIST.EXTLISTINPUT", itemNameSelectedModifier, index, itemQuantity!!, itemPrice!!, itemTotal!!, SpaceType.LINE_FILL_UP_SPACE, true)
            } else {
                appendItemLine(sb, "LIST.EXTLISTINPUT", itemNameItem, index, itemQuantity!!, itemPrice!!, itemTotal!!, SpaceType.LINE_FILL_UP_SPACE, true)
            }
            index++

            // options
            val selectedOptionMembers = item.selectedOptionMembers
            // Option rows are indented four spaces and show the option's applied price; null
            // entries in the list are skipped and get no row number.
            if (selectedOptionMembers != null) {
                for (selectedOptionMember in selectedOptionMembers) {
                    if (selectedOptionMember != null) {
                        appendItemLine(sb, "LIST.EXTLISTINPUT", "    " + (selectedOptionMember.option?.name ?: ""), index, ItemQuantity(-1), "", Extensions.toMoney(selectedOptionMember.appliedPrice).toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
                        index++
                    }
                }
            }
            // express modifier
            if (item.expressModifierPrice != null) {
                // A missing modifier name shows as an empty name with only the price.
                val expressModifierName: String? = item.expressModifierName
                appendItemLine(sb, "LIST.EXTLISTINPUT", "    " + (expressModifierName ?: ""), index, ItemQuantity(-1), "", item.expressModifierPrice?.toDollarString() ?: "", SpaceType.LINE_FILL_UP_SPACE, true)
                index++
            }
            // discount
            if (item.appliedDiscountAmount.isGreaterThanZero) {
                // A percent discount shows its percent through the short-format string; otherwise
                // a generic discount label is used. The amount is prefixed with "-".
                val discountString: String
                if (item.isDiscountPercent) {
                    discountString = context.getString(R.string.star_discount_short_s_percent_off, item.discountPercent)
                } else {
                    discountString = context.getString(R.string.star_discount)
                }
                appendItemLine(sb, "LIST.EXTLISTINPUT", "    " + discountString, index, ItemQuantity(-1), "", "-" + item.appliedDiscountAmount.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
                index++
            }
            // space
            appendItemLine(sb, "LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)
            // A blank SINGLE_SPACE row ends each item's block and takes a row number like any
            // other row.
            index++
        }

        // cart discounts
        for (cartDiscount in CartApi.getCartDiscounts()) {
            // The title and the preformatted amount come as a pair from CartApi; each cart
            // discount is followed by a blank spacer row.
            val discountTitleAndAmount = CartApi.getFormattedDiscountTitleAndAmount(cartDiscount)
            val discountTitle = "  " + discountTitleAndAmount.first
            val formattedDiscountAmount = discountTitleAndAmount.second
            appendItemLine(sb, "LIST.EXTLISTINPUT", discountTitle, index, ItemQuantity(-1), "", formattedDiscountAmount!!, SpaceType.LINE_FILL_UP_SPACE, true)
            index++
            appendItemLine(sb, "LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)
            index++
        }

        // subtotal, tax and tip
        val subtotalDollarString = CartApi.getSubtotal().toDollarString()
        // Subtotal and tax rows always appear; the tip row follows only when a tip exists and is
        // above zero.
        val itemBaseName = "  " + context.getString(R.string.star_subtotal)
        appendItemLine(sb, "LIST.EXTLISTINPUT", itemBaseName, index, ItemQuantity(-1), "", subtotalDollarString, SpaceType.LINE_FILL_UP_SPACE, true)
        index++
        appendItemLine(sb, "LIST.EXTLISTINPUT", "  " + context.getString(R.string.star_tax), index, ItemQuantity(-1), "", CartApi.getTax().toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
        index++

        val tip = CartApi.getTip()
        if (tip != null && tip.isGreaterThanZero) {
            appendItemLine(sb, "LIST.EXTLISTINPUT", "  " + context.getString(R.string.star_tip), index, ItemQuantity(-1), "", tip.toDollarString(), SpaceType.LINE_FILL_UP_SPACE, true)
            index++
        }

        // The trailing blank row closes the list, and the closing brace completes the JSON object.
        appendItemLine(sb, "LIST.EXTLISTINPUT", " ", index, ItemQuantity(-1), "", " ", SpaceType.SINGLE_SPACE, true)

        sb.append('}')
        val setVarListJson = sb.toString()

        NABLog.d("PaxESeriesSecondScr", "setVarListJson $setVarListJson")

        // The form runs with a timeout of 0 seconds from a launched coroutine, so showCart returns
        // before the variables reach the terminal.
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
    private suspend fun showMessageCenter(thankYouTitle: String?, totalAmount: String, thankYouMessage1: String = "", timeout: Int = 0) {
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGECENTER")
        manageRequest.ThankYouTitle = thankYouTitle
        manageRequest.ThankYouMessage1 = thankYouMessage1
        manageRequest.ThankYouMessage2 = if (totalAmount.isEmpty()) "" else totalAmount
        manageRequest.ThankYouTimeOut = timeout.toString()

        val response = requestResponseService.executeRequest(manageRequest)

        if (!response.isResponseOk) {
            NABLog.e("Response from showing icon message " + response.responseCode + " " + response)
        }
        val task = when (totalAmount) {
            "pa://declined" -> SecondScreenTask.SHOW_DECLINED
            "pa://approved" -> SecondScreenTask.SHOW_APPROVED
            else -> SecondScreenTask.SHOW_MESSAGE_CENTER
        }
        notifyCallback(response, task)
    }

    /**
     * Two paths. On the E600M, a live receipt is sent as SHOWMESSAGE, and only the cash rows come
     * from the parameters. On other terminals, the EXTchangedue form is filled label by label, and
     * requestID is passed on as the form timeout in seconds.
     */
    private suspend fun showTransactionSummaryCommon(acceptCashUse: Boolean, transactionSummaryTitle: String?, subTotal: String?, discount: String?, total: String?, cashTotalLabel: String?, cashTotal: String?, cashGivenLabel: String?, cashGiven: String?, requestID: Int, task: SecondScreenTask) {
        NABLog.d("PaxESeriesSecondScr", "showTransactionSummaryCommon $transactionSummaryTitle")
        if (deviceUtil.isPaxE600MTerminal()) {
            val receiptInfoApi = KoinJavaComponent.get<ReceiptInfoApi>(ReceiptInfoApi::class.java)

            val manageRequest = ManageRequest()
            val adapter = (KoinJavaComponent.get<Moshi>(Moshi::class.java)).adapter(ReceiptData::class.java)

            manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGE")
            manageRequest.TimeOut = "0"

            // The discounted cash price is the total without the fee plus the tip, in cents; in
            // all other cases it is 0.
            val setDiscountedCashPrice: Long? = if (settingsApi.discountedCashDisplayEnabled && CartApi.isServiceFeeEnabled()) {
                Money.add(CartApi.getTotal(false), CartApi.getTip()).toLongInCents()
            } else {
                0L
            }

            val productListReceipts = ArrayList<ReceiptRow>()
            // The two cash rows are added only when cash is accepted, and their amounts are parsed
            // from the label strings through Money.
            if (acceptCashUse) {
                productListReceipts.add(ReceiptRow(name = cashTotalLabel ?: "", amountInCents = Money(cashTotal).toLongInCents()))
                productListReceipts.add(ReceiptRow(name = cashGivenLabel ?: "", amountInCents = Money(cashGiven).toLongInCents()))
            }
            // ShowLiveReceipt runs on the io dispatcher, so this method returns before the receipt
            // is sent and does not notify the callback itself.
            scope.launch(dispatchers.io) {
                ShowLiveReceipt(receiptInfoApi, productListReceipts, this@PaxESeriesSecondScreenService, setDiscountedCashPrice, manageRequest, adapter).execute()
            }
        } else {
            val values = JSONObject()
            try {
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

                // The flag is sent as the string "true" or "false", joined to an empty string.
                values.put("BOOL.EXTACCEPTCASHFLAG", "" + acceptCashUse)

                // Empty cash amounts default to "$0.00", and an empty cash-given value becomes an
                // empty string. When cash is not accepted, all four cash fields are sent as empty
                // strings.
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
                // A failure while filling values is only logged; the form still runs with whatever
                // entries were put before the exception.
                NABLog.e("PaxESeriesSecondScr", "transactionSummaryCommon", e)
            }
            setVariablesAndRun(values, "EXTchangedue", requestID, task)
        }
    }

    /**
     * execute a form showing a title and a message
     */
    private suspend fun showCommonView(
        title: String?,
        message: String?,
        extra: String?,
        timeout: Int,
        formName: String,
        task: SecondScreenTask
    ) {
        // check if same
        if (action === SecondScreenAction.Common && lastActionKey == "$title;$message;$extra") {
            NABLog.d("PaxESeriesSecondScr", "showViewCommon, same as before, ignoring")
            return
        }
        // The early return above fires only when action is still Common with the same three texts;
        // extra only takes part in this key and is never sent to the form.
        action = SecondScreenAction.Common
        lastActionKey = "$title;$message;$extra"

        NABLog.d("PaxESeriesSecondScr", "showViewCommon $title runForm $formName")
        val parameters = JSONObject()
        // A title or message failure is logged and the form still runs; a null or empty message
        // becomes an empty string.
        Try {
            parameters.put("STR.EXTTITLE", title)
            if (message != null && message.isNotEmpty()) {
                parameters.put("STR.EXTMSG0", message)
            } else {
                parameters.put("STR.EXTMSG0", "")
            }
        }.onFailure {
            NABLog.e("PaxESeriesSecondScr", "showViewCommon", it)
        }
        setVariablesAndRun(parameters, formName, timeout, task)
    }

    /**
     * request and process a signature file
     */
    private suspend fun getSignatureFileBitmap(): Bitmap? {
        // Returns null when the GETSIGNATURE response is not OK or names no file; otherwise
        // PosLinkUtils reads the bitmap from the returned file name.
        NABLog.d("PaxESeriesSecondScr", "getSignatureFileBitmap")
        NABLog.d("PaxESeriesRequestService", "getBitmapFile")

        val response = requestSignatureFile()
        if (response.isResponseOk) {
            val sigFileName = response.manageResponse?.SigFileName
            if (!sigFileName.isNullOrEmpty()) {
                return PosLinkUtils.getBitmap(sigFileName)
            }
        }
        return null
    }

    /**
     * request signature file
     */
    private suspend fun requestSignatureFile(): POSLinkResponse {
        NABLog.d("PaxESeriesSecondScr", "getSignatureFileUrl")
        val request = ManageRequest()
        request.TransType = request.ParseTransType("GETSIGNATURE")
        // SigSavePath is sent as an empty string; the path to read back comes from SigFileName in
        // the response.
        request.SigSavePath = ""

        return requestResponseService.executeRequest(request)
    }

    /**
     * Will calculate the extra amount of spaces to pad for the left and right of the string to make it columned properly in relation to the other column
     */
    @VisibleForTesting
    fun calculateNeededSpaces(
        total: Int,
        firstLeftSpaces: Int,
        firstRightSpaces: Int,
        secondLeftSpaces: Int,
        secondRightSpaces: Int
    ): IntArray {
        // Returns the space counts for two label-and-amount rows, so that each row's label, spaces
        // and amount fill the width total. A negative total is treated as 0.
        val ret = intArrayOf(0, 0)
        val localTotal = if (total > 0) total else 0

        val firstLeftToNeed = localTotal - firstLeftSpaces
        val firstNet = firstLeftToNeed - firstRightSpaces
        val secondLeftToNeed = localTotal - secondLeftSpaces
        val secondNet = secondLeftToNeed - secondRightSpaces
        // The smaller of the two nets is raised by 1, and equal nets are kept as they are. For
        // example, with total 38, the first row (14, 6) and the second row (12, 6): firstNet = 18,
        // secondNet = 20, and the result is [19, 20].
        if (firstNet > secondNet) {
            ret[0] = firstNet
            ret[1] = secondNet + 1
        } else if (secondNet > firstNet) {
            ret[0] = firstNet + 1
            ret[1] = secondNet
        } else {
            ret[0] = firstNet
            ret[1] = secondNet
        }
        return ret
    }

    /**
     * Fire-and-forget: the cancel request runs on the scope, and this returns at once without
     * notifying the callback.
     */
    override fun cancel() {
        NABLog.d("PaxESeriesSecondScr", "cancel")
        scope.launch {
            requestResponseService.cancelRequest()
        }
    }

    /**
     * @param title The title of the custom form
     * @param description The message to display on the second screen
     * @param url The url to show the QR code for
     */
    suspend fun displayQrCode(title: String, description: String, url: String) {
        // check if same
        if (action == SecondScreenAction.Processing && lastActionKey == "$title;$description;$url") {
            // The skip applies only when the E600M branch has already recorded this exact title,
            // description and url; the form branch never updates action or lastActionKey.
            NABLog.d("PaxESeriesSecondScr", "displayQrCode, same as before, ignoring")
            return
        }
        NABLog.d("PaxESeriesSecondScr", "displayQrCode")
        val task = SecondScreenTask.SHOW_PROCESSING
        if (!deviceUtil.isPaxE600MTerminal()) {
            // The variables are interpolated straight into the JSON text, with no escaping, and
            // the form runs from a launched coroutine with a 0-second timeout, reporting
            // SHOW_QR_CODE.
            val urlForm = "{\"QRCODETITLE\":\"$title\",\"QRCODEDESC\":\"$description\",\"QRCODEURL\":\"$url\"}"
            scope.launch {
                setVarListAndRunForm(urlForm, "qrCodeScreen", 0, SecondScreenTask.SHOW_QR_CODE)
            }
            return
        }
        action = SecondScreenAction.Processing
        lastActionKey = "$title;$description;$url"
        // E600M handles qr code differently
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWTEXTBOX")
        manageRequest.Title = title
        manageRequest.Text = description
        // The E600M draws the code itself from BarcodeData inside a text box; this response is
        // reported as SHOW_PROCESSING.
        manageRequest.BarcodeType = "7"
        manageRequest.BarcodeData = url
        manageRequest.TimeOut = "0"
        val response = requestResponseService.executeRequest(manageRequest)
        notifyCallback(response, task)
    }

    /**
     * Only logs; no connection is opened here, and disconnect likewise only logs.
     */
    fun connect() {
        NABLog.d("PaxESeriesSecondScr", "connect")
    }

    fun disconnect() {
        NABLog.d("PaxESeriesSecondScr", "disconnect")
    }

    /**
     * Sends the signature request to the terminal, collects the signature bitmap,
     * reports the outcome to the callback and releases the lock.
     */
    override suspend fun getSignature(timeout: Int): Try<Bitmap> {
        NABLog.d("PaxESeriesSecondScr", "getSignature")

        // action is set before the lock is taken, so it changes even while another locked prompt
        // is still waiting.
        action = SecondScreenAction.Signature

        val task: SecondScreenTask = SecondScreenTask.GET_SIGNATURE
        mutex.withLock {

            // send signature request
            var responseResult: Try<POSLinkResponse> = Try {
                val request: ManageRequest = ManageRequest()

                // The E600M uses a text box with a signature area, hard keys turned off, and the
                // cart total with tip shown in the text. Other terminals get DOSIGNATURE with a
                // credit EDC type and a timeout of seconds * 10.
                if (deviceUtil.isPaxE600MTerminal()) {
                    request.TransType = request.ParseTransType("SHOWTEXTBOX")
                    request.SignatureBox = "1"
                    request.EnableHardKey = "0" // disable hard keys
                    request.Text = context.getString(R.string.sig_total,
                        Money.add(CartApi.getTotal(true), CartApi.getTip()).toDollarString())
                    request.Title = context.getString(R.string.sig_sign_below)
                }
                else {
                    request.TransType = request.ParseTransType("DOSIGNATURE")
                    request.EDCType = request.ParseEDCType(POSLinkEDCType.CREDIT.toString())
                    request.TimeOut = (timeout * 1000 / 100).toString()
                }
                requestResponseService.executeRequest(request)
            }

            // A non-OK response is reported through onComplete with the terminal's code and
            // message, but it stays a Success here, so the GETSIGNATURE request below is still
            // sent.
            responseResult = try {
                if (responseResult is Try.Success) {
                    val response: POSLinkResponse = responseResult.data

                    // report the terminal's error code and message to the callback
                    if (!response.isResponseOk) {
                        withContext(dispatchers.main) {
                            secondScreenCallback?.onComplete(task, response.responseCode, response.responseMsg)
                        }
                    }
                }
                responseResult
            } catch (e: Throwable) {
                e.asTry()
            }

            // A request that threw skips the bitmap fetch. Otherwise filterNull narrows the
            // fetched bitmap to non-null, and a resulting Fail is reported through
            // NotifyErrorCallback on the main dispatcher.
            var result: Try<Bitmap> = when(responseResult) {
                is Try.Fail -> Try.Fail(responseResult.throwable)

                is Try.Success -> try {
                    val bitmapResult: Try<Bitmap?> = Try {
                        getSignatureFileBitmap()
                    }

                    val signatureResult: Try<Bitmap> = bitmapResult.filterNull()

                    if (signatureResult is Try.Fail) {

                        secondScreenCallback?.let { cb ->
                            withContext(dispatchers.main) {
                                NotifyErrorCallback(cb, task).execute()
                            }
                        }
                    }
                    signatureResult
                } catch (e: Throwable) {
                    e.asTry()
                }
            }

            // log failures
            result = try {
                // Each later step is wrapped so that an exception in logging or notifying becomes
                // the returned Fail instead of escaping the lock.
                if (result is Try.Fail) {
                    NABLog.e("PaxESeriesSecondScr", result.throwable)
                }
                result
            } catch (e: Throwable) {
                e.asTry()
            }

            // send success to callback
            result = try {
                // Only a non-null bitmap reaches SignatureCompleteNotifier; the same Try is
                // returned either way.
                if (result is Try.Success) {
                    val data = result.data
                    secondScreenCallback?.let { cb ->
                        withContext(dispatchers.main) {
                            SignatureCompleteNotifier(cb, data).execute()
                        }
                    }
                }
                result
            } catch (e: Throwable) {
                e.asTry()
            }

            return result
        }
    }

    /**
     * Reads one line of text from the customer and returns it as a Try. A non-OK response yields
     * an empty string rather than a Fail. Both the raw response and the final text are reported to
     * the callback.
     */
    override suspend fun getText(
        title: String?,
        inputType: SecondScreenInputType?,
        defaultValue: String?,
        timeoutInSeconds: Int,
    ): Try<String> {
        action = SecondScreenAction.GetText

        NABLog.d("PaxESeriesSecondScr", "getText")

        // Before the prompt on non-E600M terminals, email, phone and barcode inputs set a form
        // hint variable; a failure there is only logged.
        if (!deviceUtil.isPaxE600MTerminal() && (inputType == SecondScreenInputType.EMAIL || inputType == SecondScreenInputType.PHONE || inputType == SecondScreenInputType.BARCODE)) {
            val stringRes: Int
            val key: String
            when (inputType) {
                SecondScreenInputType.EMAIL -> {
                    stringRes = R.string.enter_email
                    key = "EXTEMAILHINT"
                }

                SecondScreenInputType.PHONE -> {
                    stringRes = R.string.enter_phone
                    key = "EXTPHONEHINT"
                }

                SecondScreenInputType.BARCODE -> {
                    stringRes = R.string.enter_barcode
                    key = "EXTNUMERICHINT"
                }

                else -> {
                    stringRes = R.string.empty_space
                    key = "EXTHINT"
                }
            }
            val data = JSONObject()
            try {
                data.put(key, context.getString(stringRes))

                val response = requestResponseService.sendSetVarListRequest(data)

                if (response.isResponseOk) NABLog.d("PaxESeriesSecondScr", "setVarList Ok")
            } catch (ex: Exception) {
                NABLog.e("PaxESeriesSecondScr", "getText", ex)
            }
        }

        val secondScreenTask = SecondScreenTask.GET_TEXT

        // Any exception while building or sending the request becomes a Fail, which is logged by
        // onFailure and not reported to InputCompleteNotifier.
        val getTextResult = Try.catch {
            val requestModel = ManageRequest()
            requestModel.TransType = requestModel.ParseTransType("INPUTTEXT")

            // On the E600M, the title is a fixed phone prompt, the caller's title goes into
            // DefaultValue, and the input type is "0" for PHONE and "3" for everything else. Other
            // terminals map the type through PosLinkUtils.
            if (deviceUtil.isPaxE600MTerminal()) {
                requestModel.Title = "Enter Phone Number"
                requestModel.DefaultValue = title
                requestModel.InputType = if (inputType == SecondScreenInputType.PHONE) "0" else "3"
            } else {
                requestModel.Title = title

                requestModel.InputType = PosLinkUtils.getSecondScreenInputType(inputType)
            }
            // Seconds are converted as seconds * 1000 / 100, so 30 seconds gives "300".
            requestModel.TimeOut = (timeoutInSeconds * 1000 / 100)
                .toString()

            // Phone input is capped at 10 characters on every terminal.
            if (inputType == SecondScreenInputType.PHONE) {
                requestModel.MAXLength = "10"
            }

            val response = requestResponseService.executeRequest(requestModel)

            return@catch response
        }.onSuccess {
            notifyCallback(it, secondScreenTask)
        }.map {
            // The text is taken from the manage response only when the response is OK.
            return@map if (it.isResponseOk) {
                it.manageResponse!!.Text!!
            } else {
                ""
            }
        }

        // InputCompleteNotifier receives the same string that is returned, including the empty
        // string for a non-OK answer.
        return getTextResult.onFailure {
            NABLog.e("PaxESeriesSecondScr", it)
        }.onSuccess {
            secondScreenCallback?.let { callback ->
                withContext(dispatchers.main) {
                    InputCompleteNotifier(callback, it).execute()
                }
            }
        }
    }

    /**
     * Only the E600M gets an init request, built from a raw TransType value instead of
     * ParseTransType; its response is neither checked nor reported.
     */
    override suspend fun initScreen() {
        if (deviceUtil.isPaxE600MTerminal()) {
            NABLog.d("PaxESeriesSecondScr", "Init Screen")

            val requestModel = ManageRequest()
            requestModel.TransType = 1
            requestResponseService.executeRequest(requestModel)
        }
    }

    /**
     * execute request Reset
     */
    suspend fun performReset(): POSLinkResponse {
        // difference is computed before lastRequestId is overwritten, so it measures the time
        // since the previous reset.
        val difference = System.currentTimeMillis() - lastRequestId

        action = SecondScreenAction.Reset

        lastRequestId = System.currentTimeMillis()

        NABLog.d("PaxESeriesSecondScr", "performReset - last reset diff ${difference}")

        val manageRequest = ManageRequest()
        // The reset response is returned to the caller; reset() reports it to the callback, and
        // performResetAndCancel does not.
        manageRequest.TransType = manageRequest.ParseTransType("RESET")

        return requestResponseService.executeRequest(manageRequest)
    }

    /**
     * Returns at once; the REBOOT response is reported to the callback from a launched coroutine.
     */
    override fun reboot() {
        NABLog.d("PaxESeriesSecondScr", "reboot")

        action = SecondScreenAction.Reboot

        val secondScreenTask = SecondScreenTask.REBOOT

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("REBOOT")

        scope.launch {
            val response = requestResponseService.executeRequest(manageRequest)
            notifyCallback(response, secondScreenTask)
        }
    }

    /**
     * Runs performReset on the io dispatcher and reports RESET with its response.
     */
    override fun reset() {
        NABLog.d("PaxESeriesSecondScr", "reset")

        scope.launch(dispatchers.io) {
            val secondScreenTask = SecondScreenTask.RESET

            val response = performReset()

            notifyCallback(response, secondScreenTask)
        }
    }

    /**
     * Unlike reset(), this reports nothing to the callback.
     */
    override fun resetAndCancel() {
        NABLog.d("PaxESeriesSecondScr", "resetAndCancel")

        scope.launch(dispatchers.io) {
            performResetAndCancel()
        }
    }

    /**
     * Runs a camera scan under the mutex and returns the barcode text. Every step is wrapped, so
     * an exception from the request, from unpacking the response or from notifying becomes the
     * returned Fail.
     */
    override suspend fun scanQ10BarCode(): Try<String> {
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("CAMERASCAN")
        manageRequest.CameraScanReader = "1"
        manageRequest.TimeOut = "300"

        mutex.withLock {
            val response: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(manageRequest))
            } catch (e: Throwable) {
                Try.Fail(e)
            }

            val manageResponse: Try<ManageResponse?> = try {
                when (response) {
                    is Try.Success -> Try.Success(response.data.manageResponse)
                    is Try.Fail -> response
                }
            } catch (e: Throwable) {
                e.asTry()
            }

            // A response with no manage response becomes a Fail through filterNull before
            // BarcodeData is read.
            val filtered = manageResponse.filterNull()
            var result: Try<String> = try {
                when (filtered) {
                    is Try.Success -> {
                        NABLog.d(TAG, "scanQ10BarCode executed with ${filtered.data.BarcodeData} as a result")
                        Try.Success(filtered.data.BarcodeData)
                    }
                    is Try.Fail -> filtered
                }
            } catch (e: Throwable) {
                e.asTry()
            }

            try {
                val current = result
                if (current is Try.Fail) NABLog.e(TAG, current.throwable)
            } catch (e: Throwable) {
                result = e.asTry()
            }

            // Only a successful scan reaches ShowBarcodeAction on the main dispatcher; if that
            // throws, its exception replaces the result.
            try {
                val current = result
                if (current is Try.Success) {
                    withContext(dispatchers.main) {
                        ShowBarcodeAction(current.data, this@PaxESeriesSecondScreenService).execute()
                    }
                }
            } catch (e: Throwable) {
                result = e.asTry()
            }

            return result
        }
    }

    /**
     * Uploads a resource file through UPDATERESOURCE and returns whether the response code equals
     * ResponseCode.OK; a failure is logged with its code.
     */
    override suspend fun sendConfigurationFile(file: File): Boolean {
        val request = ManageRequest()
        request.TransType = request.ParseTransType("UPDATERESOURCE")
        request.FileType = "0"
        request.FilePath = file.absolutePath

        val response = requestResponseService.executeRequest(request)

        // The left side is evaluated first and logs a failure. The also block on ResponseCode.OK
        // then notifies SET_BACKGROUND_IMAGE before the comparison is made, so the callback is
        // notified whatever the result.
        return response.responseCode.also {
            if (it != ResponseCode.OK) NABLog.e(
                TAG,
                "Failed to send configuration file. responseCode=$it"
            )
        } == ResponseCode.OK.also {
            notifyCallback(response, SecondScreenTask.SET_BACKGROUND_IMAGE)
        }
    }

    /**
     * Scales the bitmap to the 480 by 272 screen, writes it as a PNG cache file, zips it into a
     * configuration file and sends that through sendConfigurationFile. Both cache files are
     * deleted after the send.
     */
    override suspend fun setBackgroundImage(bitmap: Bitmap): Boolean {
        NABLog.d(TAG, "setBackgroundImage(bitmap=$bitmap)")

        val fileApi: IFileApi = KoinJavaComponent.get<IFileApi>(IFileApi::class.java)

        // The final true asks for bilinear filtering while scaling.
        val a232Bitmap = Bitmap.createScaledBitmap(bitmap, SCREEN_WIDTH, SCREEN_HEIGHT, true)

        val compressedImageFile = fileApi.getCacheFile("mt30_ad1.r", true)
        // use closes the stream even if compress throws. PNG is lossless, so the quality value 100
        // has no effect on the output.
        FileOutputStream(compressedImageFile).use { fileOutputStream ->
            a232Bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        }
        a232Bitmap.recycle()

        val configurationFile = fileApi.getCacheFile("background_configuration.zip", true)

        // A failed zip throws IllegalStateException through error(), and nothing is sent.
        if (!fileApi.zip(compressedImageFile.path, configurationFile.path)) {
            error("Failed to zip background!")
        }

        // also deletes both files once the send returns, whatever the send returned.
        return sendConfigurationFile(configurationFile).also {
            compressedImageFile.delete()
            configurationFile.delete()
        }
    }

    /**
     * Sends nothing to the terminal; it only hands the text to SetPhoneNumberAction on the main
     * dispatcher.
     */
    override suspend fun setPhoneNumberText(text: String) {
        NABLog.d(TAG, "setting Phone number text")

        secondScreenCallback?.let {
            withContext(dispatchers.main) {
                SetPhoneNumberAction(it, text).execute()
            }
        }
    }

    override suspend fun showApprovedView(
        approvalText: String?,
        employee: String?,
        uniqueId: String?,
        saleAmount: Int
    ) {
        // The key covers the approval text, the employee and the unique id; saleAmount does not
        // take part in the comparison.
        if (action == SecondScreenAction.Approve && lastActionKey == "$approvalText;$employee;$uniqueId") {
            NABLog.d(TAG, "showApprovedView, same as before, ignoring")
            return
        }

        action = SecondScreenAction.Approve
        lastActionKey = "$approvalText;$employee;$uniqueId"

        NABLog.d(TAG, "showApprovedView $approvalText;$employee;$uniqueId")

        // On the E600M the marker is chosen by substring, ignoring case: void is checked first,
        // then refund, else approved. A text containing both words counts as void. The employee
        // fills the first message line, and saleAmount * 10 becomes the timeout, so 3 gives "30".
        if (deviceUtil.isPaxE600MTerminal()) {
            showMessageCenter(
                approvalText,
                when {
                    approvalText?.contains(
                        context.getString(R.string.approval_void),
                        ignoreCase = true
                    ) == true -> "pa://void"

                    approvalText?.contains(
                        context.getString(R.string.approval_refund),
                        ignoreCase = true
                    ) == true -> "pa://refund"

                    else -> "pa://approved"
                },
                employee ?: "",
                saleAmount * 10
            )
        } else mutex.withLock {
            // Other terminals run EXTthankyou1 under the mutex with a 0-second timeout; the unique
            // id only takes part in the key and is not sent.
            showCommonView(
                approvalText,
                employee,
                uniqueId,
                0,
                "EXTthankyou1",
                SecondScreenTask.SHOW_APPROVED
            )
        }
    }

    /**
     * Does nothing until CartApi reports the cart ready; both paths launch their request and
     * return before it is sent.
     */
    override fun showCart() {
        NABLog.d(TAG, "showCart")
        if (CartApi.isCartReady()) {
            if (deviceUtil.isPaxE600MTerminal()) {
                showCartMessage()
            } else {
                showCartOnSecondScreen()
            }
        }
    }

    /**
     * Only the E600M gets a request, with the employee as the title, subTotal as the first message
     * line and the default timeout of 0. Other terminals only record the action and key.
     */
    override suspend fun showContactlessSeePhoneView(employee: String, subTotal: String) {
        if (action == SecondScreenAction.Contactless && lastActionKey == "$employee;$subTotal") {
            NABLog.d(TAG, "showContactlessSeePhoneView, same as before, ignoring")
            return
        }

        action = SecondScreenAction.Contactless
        lastActionKey = "$employee;$subTotal"

        NABLog.d(TAG, "showContactlessSeePhoneView $employee")

        if (deviceUtil.isPaxE600MTerminal()) {
            showMessageCenter(
                employee,
                "pa://contactless",
                subTotal
            )
        }
    }

    override suspend fun showDeclineView(
        title: String?,
        subtitle: String?,
        exttext: String?,
        duration: Int
    ) {
        // There is no early return here, so every call sends the decline screen again.
        action = SecondScreenAction.Decline
        lastActionKey = "$title;$subtitle;$exttext"

        NABLog.d(TAG, "showDeclineView $title")

        if (deviceUtil.isPaxE600MTerminal()) {
            // The E600M form gets the duration scaled by 10
            showMessageCenter(title, "pa://declined", subtitle ?: "", duration * 10)
        } else {
            // The form runs with a 0-second timeout, and duration is not used on this path.
            showCommonView(title, subtitle, exttext, 0, "EXTthankyou2", SecondScreenTask.SHOW_DECLINED)
        }
    }

    /**
     * Shows up to four buttons and returns the pressed button number. The empty-button answer
     * becomes -1. The number also goes to onButtonClicked on the main dispatcher.
     */
    override suspend fun showDialog(
        title: String?,
        button1: String?,
        button2: String?,
        button3: String?,
        button4: String?,
        line1: String?,
        duration: Int
    ): Try<Int> {
        NABLog.d(
            TAG,
            "showDialog $title $button1 $button2 $button3 $button4 $line1"
        )

        action = SecondScreenAction.Dialog

        // A non-empty line1 first sets the text variable and the cart total on every terminal; a
        // failure is only logged and the dialog is still shown.
        if (!line1.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("STR.EXTTEXT0", line1)
                jsonObject.put("STR.EXTMSG0", (CartApi.getTotal().toDollarString()))
                val response = requestResponseService.sendSetVarListRequest(jsonObject)
                if (response.isResponseOk) {
                    NABLog.d(TAG, "setVarList Ok")
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "showDialog", e)
            }

        }

        val task = SecondScreenTask.SHOW_DIALOG

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWDIALOG")
        manageRequest.Title = title
        manageRequest.Button1 = button1
        // Empty or null labels for buttons two to four are sent as null.
        manageRequest.Button2 = if (button2.isNullOrEmpty()) null else button2
        manageRequest.Button3 = if (button3.isNullOrEmpty()) null else button3
        manageRequest.Button4 = if (button4.isNullOrEmpty()) null else button4

        // On the E600M the text line takes the place of the fourth button
        if (!line1.isNullOrEmpty() && deviceUtil.isPaxE600MTerminal()) {
            // This overwrites any fourth button label the caller gave.
            manageRequest.Button4 = line1
        }

        // Seconds are converted as seconds * 1000 / 100, so 15 seconds gives "150".
        manageRequest.TimeOut = ((duration * 1000 / 100).toString())

        // The request runs under the mutex; an exception from it becomes a Fail, which is logged,
        // and no button is reported.
        return mutex.withLock {
            val result: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(manageRequest))
            } catch (e: Throwable) {
                Try.Fail(e)
            }
            result
                .onSuccess { response ->
                    notifyCallback(response, task)
                }
                .map { it.manageResponse }
                .filterNull()
                .map { it ->
                    NABLog.d(
                        TAG,
                        "showDialog executed with ${it.ButtonNum} as a result"
                    )
                    // ButtonNum is parsed as a decimal integer, so "2" gives 2.
                    it.ButtonNum.let { btn ->
                        if (btn.isEmpty()) {
                            -1
                        } else {
                            Integer.parseInt(btn)
                        }
                    }
                }
                .onFailure { e ->
                    NABLog.e(TAG, e)
                }
                .onSuccess { buttonNum ->
                    NABLog.d(
                        TAG, "showDialog success with $buttonNum as a result"
                    )

                    withContext(dispatchers.main) {
                        secondScreenCallback?.onButtonClicked(buttonNum)
                    }
                }
        }
    }

    override suspend fun showGiftCardBalanceView(
        title: String?,
        subtitle: String?,
        exttext: String?,
        duration: Int
    ) {
        // Repeating the same three texts does nothing. Only the E600M gets a request, and there
        // duration is passed without scaling, unlike the decline view.
        if (action == SecondScreenAction.GiftCardBalance &&
            lastActionKey == "$title;$subtitle;$exttext"
        ) {
            NABLog.d(TAG, "showGiftCardBalance, same as before, ignoring")
        } else {
            action = SecondScreenAction.GiftCardBalance
            lastActionKey = "$title;$subtitle;$exttext"

            NABLog.d(TAG, "showGiftCardView $title timeout: $duration")

            if (deviceUtil.isPaxE600MTerminal()) {
                showMessageCenter(title, "pa://giftCard", subtitle ?: "", duration)
            }
        }
    }

    /**
     * Shows a text box with up to three buttons and returns the chosen button's number. It runs
     * without taking the mutex.
     */
    override suspend fun showInputOption(
        title: String?,
        text: String?,
        button1: String?,
        button2: String?,
        button3: String?,
        timeout: Int
    ): Try<Int> {
        NABLog.d("PaxESeriesSecondScr", "showInputOption $title $text")

        action = SecondScreenAction.Input
        val task = SecondScreenTask.SHOW_INPUT_OPTION

        val manageRequest = ManageRequest().apply {
            TransType = ParseTransType("SHOWTEXTBOX")
            this.Title = title
            this.Text = text
            this.Button1 = button1
            this.Button2 = button2
            this.Button3 = button3
            this.TimeOut = "${(timeout * 1000 / 100)}"
        }

        // A thrown request becomes a Fail. A missing manage response or button also ends in a Fail
        // through filterNull, and onButtonClicked is not called.
        return Try { requestResponseService.executeRequest(request = manageRequest) }
            .onSuccess {
                notifyCallback(it, task)
            }.map {
                // It is "button1" or "button2"
                it.manageResponse?.ButtonNum
            }.filterNull()
            .map {
                // Stripping the word leaves the digits, so "button3" gives 3; toInt throws on
                // anything that is not a number.
                it.replace("button", "").toInt()
            }.onSuccess {
                withContext(dispatchers.main) {
                    secondScreenCallback?.onButtonClicked(it)
                }
            }
    }

    /**
     * Fire-and-forget: the loyalty title and subtitle are resolved here, and the request runs in a
     * launched coroutine.
     */
    fun showLoyaltyStatus(loyaltyStatusDisplayInfo: LoyaltyStatusDisplayInfo) {
        val title = loyaltyStatusDisplayInfo.getDisplayTitle(context)
        val msg = loyaltyStatusDisplayInfo.getDisplaySubtitle(context)

        NABLog.d("PaxESeriesSecondScr", "Show loyalty status. Title = $title Msg = $msg")

        scope.launch {
            if (deviceUtil.isPaxE600MTerminal()) {
                // On the E600M, ThankYouTimeOut is sent as "30". Other terminals run
                // loyaltyStatusScreen for 3 seconds, which runForm also converts to "30".
                showMessageCenter(
                    title,
                    "pa://loyaltyPoints",
                    msg,
                    30
                )
            } else {
                val vars = JSONObject().apply {
                    put(
                        "LOYALTYEARNEDTITLE",
                        title
                    )
                    put(
                        "LOYALTYEARNEDMSG",
                        msg
                    )
                }

                setVarListAndRunForm(
                    vars.toString(),
                    "loyaltyStatusScreen",
                    3,
                    SecondScreenTask.SHOW_LOYALTY_STATUS,
                )
            }
        }
    }

    /**
     * Resolves the resource ids to strings, where a null id stays null, and passes them on to the
     * private overload with its early return.
     */
    override suspend fun showProcessing(
        @StringRes titleId: Int?,
        @StringRes subtitleId: Int?,
    ) {
        NABLog.d("PaxESeriesSecondScr", "showProcessing $titleId $subtitleId")

        val title: String? = titleId?.let { context.getString(it) }
        val subtitle: String? = subtitleId?.let { context.getString(it) }
        showProcessing(title, subtitle)
    }

    /**
     * Shows the receipt-type chooser under the mutex and returns the raw ButtonNum string of the
     * choice.
     */
    override suspend fun showQ10ReceiptTypeChooser(info: ReceiptPromptInfo): Try<String?> {
        val manageRequest = ManageRequest().apply {
            TransType = ParseTransType("SHOWDIALOG")
            // The whole ReceiptPromptInfo travels as JSON in the Title field, serialized by the
            // Moshi instance from Koin.
            Title = KoinJavaComponent.get<Moshi>(Moshi::class.java).adapter(ReceiptPromptInfo::class.java).toJson(info)
            TimeOut = "250"
        }

        mutex.withLock {
            val result = Try { requestResponseService.executeRequest(request = manageRequest) }
                .onSuccess {
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser posLinkResponse\n${it}")
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser manageResponse\n${it.manageResponse?.ResultTxt}")

                    notifyCallback(it, SecondScreenTask.GET_RECEIPT_TYPE)
                }.map {
                    it.manageResponse
                }.filterNull().map {
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser executed with ${it.ButtonNum} as a result")

                    // A missing manage response fails through filterNull; the ButtonNum string,
                    // which may itself be null, then goes to ReceiptTypeSelectedLambda on the main
                    // dispatcher.
                    it.ButtonNum
                }.onFailure {
                    NABLog.e("PaxESeriesSecondScr", it)
                }.onSuccess {
                    withContext(dispatchers.main) {
                        ReceiptTypeSelectedLambda(it, this@PaxESeriesSecondScreenService).execute()
                    }
                }

            return result
        }
    }

    /**
     * Passes the amounts through unchanged with the fixed timeout "800" and returns the chosen
     * button string.
     */
    override suspend fun showQ10TipChooser(
            total: Long,
            tip1: Long,
            tip2: Long,
            tip3: Long
    ): Try<String> = showTipChooser(total, tip1, tip2, tip3, "800")

    /**
     * Offers the three tip presets for [amount] in the tip chooser, each as its amount (a percent
     * preset taken of [amount], rounded half up to the cent) and capped at [maxTipAmount] when one
     * is given. The choice reaches the callback through onTipSelected, as in showQ10TipChooser.
     */
    override suspend fun getTip(amount: Money?, maxTipAmount: BigDecimal?, timeoutSeconds: Int) {
        // A null amount counts as zero, so every percent preset then yields a zero tip.
        val base = amount?.toBigDecimal() ?: BigDecimal.ZERO
        // The Money type fixes each preset; a percent preset is multiplied by the base and moved
        // two decimal places. For example, 18 percent of 20.25: 18 x 20.25 = 364.50, which becomes
        // 3.6450 and rounds half up to 3.65.
        val tips = listOf(
                settingsApi.tipPreset1Type to settingsApi.tipPreset1,
                settingsApi.tipPreset2Type to settingsApi.tipPreset2,
                settingsApi.tipPreset3Type to settingsApi.tipPreset3,
        ).map { (type, preset) ->
            val tip = if (type == TipPresetType.TYPE_MONEY) preset
                      else preset.multiply(base).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
            // The cap applies to every preset type. For example, a 3.65 tip with a 3.00 maximum
            // becomes 3.00, or 300 cents.
            Money(if (maxTipAmount != null) tip.min(maxTipAmount) else tip).toLongInCents()
        }
        // TimeOut is in tenths of a second, as for the other prompts.
        showTipChooser(Money(base).toLongInCents(), tips[0], tips[1], tips[2], (timeoutSeconds * 1000 / 100).toString())
    }

    /**
     * Sends the TipInfo JSON in a SHOWDIALOG Title under the mutex, reports GET_TIP, and returns
     * the chosen ButtonNum as a string.
     */
    private suspend fun showTipChooser(
            total: Long,
            tip1: Long,
            tip2: Long,
            tip3: Long,
            timeOut: String
    ): Try<String> {
        val request = ManageRequest()
        request.TransType = request.ParseTransType("SHOWDIALOG")
        request.Button1 = "Test"
        request.TimeOut = timeOut
        val tipInfoJsonAdapter = KoinJavaComponent.get<Moshi>(Moshi::class.java).adapter(TipInfo::class.java)
        // Money presets send a rate of 0. Percent presets must be whole numbers, because
        // intValueExact throws ArithmeticException for a fractional value, and that happens before
        // the lock is taken.
        val rate1: Int = if (settingsApi.tipPreset1Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset1.intValueExact()
        val rate2: Int = if (settingsApi.tipPreset2Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset2.intValueExact()
        val rate3: Int = if (settingsApi.tipPreset3Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset3.intValueExact()
        val jsonData =
                tipInfoJsonAdapter.toJson(
                        TipInfo(
                                tipPct1 = rate1,
                                tipPct2 = rate2,
                                tipPct3 = rate3,
                                tipAmt1 = tip1,
                                tipAmt2 = tip2,
                                tipAmt3 = tip3,
                                amount = total,
                                title = context.getString(R.string.q10_tip_title),
                                amountTitle = context.getString(R.string.q10_tip_pay),
                                otherText = context.getString(R.string.q10_tip_other),
                                noTipText = context.getString(R.string.q10_tip_none)
                        )
                )

        request.Title = jsonData
        return mutex.withLock {
            var response: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(request))
            } catch (e: Throwable) {
                Try.Fail(e)
            }
            // The response is logged and reported to the callback. An exception while doing so
            // replaces the response with a Fail, so no button is returned.
            if (response is Try.Success) {
                try {
                    val posLinkResponse = response.data
                    NABLog.d(
                            TAG,
                            "showQ10TipChooser posLinkResponse\n${posLinkResponse}"
                    )
                    NABLog.d(
                            TAG,
                            "showQ10TipChooser manageResponse\n${posLinkResponse.manageResponse?.ResultTxt}"
                    )
                    notifyCallback(posLinkResponse, SecondScreenTask.GET_TIP)
                } catch (e: Throwable) {
                    response = e.asTry()
                }
            }
            val manageResponse: Try<ManageResponse?> = try {
                when (response) {
                    is Try.Success -> Try.Success(response.data.manageResponse)
                    is Try.Fail -> response
                }
            } catch (e: Throwable) {
                e.asTry()
            }
            // A null manage response becomes a Fail here instead of reaching ButtonNum.
            val filtered = manageResponse.filterNull()
            var result: Try<String> = try {
                when (filtered) {
                    is Try.Success -> {
                        NABLog.d(
                                TAG,
                                "showQ10TipChooser executed with ${filtered.data.ButtonNum} as a result"
                        )
                        Try.Success(filtered.data.ButtonNum)
                    }
                    is Try.Fail -> filtered
                }
            } catch (e: Throwable) {
                e.asTry()
            }
            try {
                if (result is Try.Fail) {
                    NABLog.e(TAG, result.throwable)
                }
            } catch (e: Throwable) {
                result = e.asTry()
            }
            try {
                if (result is Try.Success) {
                    val tipAmount = result.data
                    withContext(dispatchers.main) {
                        // report the chosen button to the second screen callback
                        runCatching {
                            // runCatching swallows any failure in TipSelection, so it cannot
                            // change the returned result.
                            TipSelection(tipAmount, this@PaxESeriesSecondScreenService).execute()
                        }
                    }
                }
            } catch (e: Throwable) {
                result = e.asTry()
            }
            result
        }
    }

    override suspend fun showThankYouView(
            approvalCode: String?,
            cardType: String?,
            cardNumber: String?,
            idleTime: Int
    ) {
        // The key covers the approval code, the card type and the card number; idleTime is only
        // logged.
        if (action == SecondScreenAction.ThankYou &&
                        lastActionKey == "$approvalCode;$cardType;$cardNumber"
        ) {
            NABLog.d(TAG, "showThankYourView, same as before, ignoring")
            return
        }
        action = SecondScreenAction.ThankYou
        lastActionKey = "$approvalCode;$cardType;$cardNumber"
        NABLog.d(TAG, "showThankYouView $approvalCode timeout: $idleTime")
        // The E600M shows the thank-you marker with the card type as the first line and a timeout
        // of 20; the card number is not sent.
        if (deviceUtil.isPaxE600MTerminal()) {
            showMessageCenter(
                    approvalCode,
                    "pa://thankYou",
                    cardType ?: "",
                    20
            )
            return
        }
        val screenTask = SecondScreenTask.SHOW_THANK_YOU
        // Characters the second screen cannot show are filtered out of a non-empty card type; null
        // and empty values pass through unchanged.
        var cardType_onSecondScreen: String? = cardType
        if (!cardType.isNullOrEmpty()) {
            cardType_onSecondScreen = PATextUtil.filterNonSecondScreenSupportedCharacters(cardType)
        }
        // The EXTthankyou3 form runs under the mutex with a 3-second timeout.
        mutex.withLock {
            showCommonView(
                    approvalCode,
                    cardType_onSecondScreen,
                    cardNumber,
                    3,
                    "EXTthankyou3",
                    screenTask
            )
        }
    }

    override suspend fun showTransactionSummary(
            amount: String?,
            tips: String?,
            approvalCode: String?,
            cardType: String?,
            idleTime: Int
    ) {
        NABLog.d(TAG, "showTransactionSummary $amount")
        action = SecondScreenAction.Summary
        // Arguments go in by position: amount fills the title slot, tips the subtotal,
        // approvalCode the discount and cardType the total. With acceptCashUse false, the cash
        // fields are empty, and idleTime becomes the form timeout in seconds.
        showTransactionSummaryCommon(
                false,
                amount,
                tips,
                approvalCode,
                cardType,
                null,
                null,
                null,
                null,
                idleTime,
                SecondScreenTask.SHOW_TRANSACTION_SUMMARY
        )
    }

    override suspend fun showTransactionSummary(
            amount: String?,
            tips: String?,
            approvalCode: String?,
            cardType: String?,
            nickname: String?,
            cardAccount: String?,
            refNumber: String?,
            noPrintText: String?,
            idleTime: Int
    ) {

        NABLog.d(TAG, "showTransactionSummary details $amount")
        action = SecondScreenAction.Summary
        // With acceptCashUse true, the four extra values take the cash slots by position: nickname
        // becomes the cash total label, cardAccount the cash total, refNumber the cash-given label
        // and noPrintText the cash given.
        showTransactionSummaryCommon(
                true,
                amount,
                tips,
                approvalCode,
                cardType,
                nickname,
                cardAccount,
                refNumber,
                noPrintText,
                idleTime,
                SecondScreenTask.SHOW_TRANSACTION_SUMMARY
        )
    }

    /**
     * Both dimensions are constants, the same ones setBackgroundImage scales to.
     */
    override val height: Int
        get() = SCREEN_HEIGHT

    override val width: Int
        get() = SCREEN_WIDTH
}
