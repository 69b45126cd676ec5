package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.enums.SpaceType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import com.pax.poslink.customFormManage.RunFormRequest
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

internal class PaxESeriesSecondScreenService(
    private val coroutineScope: CoroutineScope,
    private val requestResponseService: PaxESeriesRequestResponseService,
    private val settingsApi: SettingsApi,
    private val context: Context,
    private val deviceUtil: DeviceUtil,
    private val dispatchers: CoroutineDispatchers
) : ISecondScreenService {

    private var readerListener: IReaderListener? = null
    private var secondScreenCallback: ISecondScreenCallback? = null
    private var lastRequestId: Long = 0

    override fun getReaderListener(): IReaderListener? {
        return readerListener
    }

    override fun getSecondScreenCallback(): ISecondScreenCallback? {
        return secondScreenCallback
    }

    override fun registerReaderListener(readerListener: IReaderListener) {
        this.readerListener = readerListener
        // A reader listener also serves as the second-screen callback, replacing any callback
        // registered before; registering a separate callback afterwards overrides it.
        this.secondScreenCallback = readerListener
    }

    override fun registerSecondScreenListener(secondScreenCallback: ISecondScreenCallback) {
        this.secondScreenCallback = secondScreenCallback
    }

    /**
     * Clears both references, so later results reach no callback at all.
     */
    override fun unRegister() {
        this.readerListener = null
        this.secondScreenCallback = null
    }

    private val mutex = Mutex()

    suspend fun performReset(): POSLinkResponse {
        // The mutex keeps reset requests from overlapping; other requests in this class do not
        // take it.
        return mutex.withLock {
            val manageRequest = ManageRequest()
            manageRequest.TransType = manageRequest.ParseTransType("RESETSCREEN")
            manageRequest.TimeOut = SECOND_SCREEN_INFINITE_TIMEOUT.toString()

            requestResponseService.executeRequest(manageRequest)
        }
    }

    /**
     * Sets the action to Reset, but cancel() sets it back to None before the reset request is
     * sent.
     */
    private suspend fun performResetAndCancel(): POSLinkResponse {
        action = SecondScreenAction.Reset
        NABLog.d(LOG_TAG, "performResetAndCancel")
        cancel()
        return performReset()
    }

    override fun cancel() {
        action = SecondScreenAction.None

        // The id is read before launching so the cancel targets the request current at this
        // moment, not one started after the coroutine runs.
        val previousRequestId = lastRequestId
        // Cancels on a fresh scope on the io dispatcher, so it is not tied to coroutineScope and
        // returns before the cancel is sent.
        CoroutineScope(dispatchers.io).launch {
            NABLog.d(LOG_TAG, "canceling Request $previousRequestId")
            requestResponseService.cancel(previousRequestId)
        }
    }


    private enum class SecondScreenAction {
        None,
        QrCode,
        Variable,
        Forms,
        Message,
        Signature,
        Processing,

        Reset
    }

    private var lastActionKey: String = ""
    private var action: SecondScreenAction = SecondScreenAction.None

    private suspend fun runForm(formName: String, timeOutInSeconds: Int, task: SecondScreenTask): POSLinkResponse {
        val limit = 100

        val runFormRequest = RunFormRequest()
        runFormRequest.formName = formName
        // Converts seconds into the value the run-form request expects by dividing the
        // milliseconds by 100, so 60 seconds gives "600"; integer division drops any remainder.
        val runFormTimeout = (timeOutInSeconds * 1000 / limit).toString()
        NABLog.d(LOG_TAG, "runFormTimeout $runFormTimeout")
        runFormRequest.timeOut = runFormTimeout

        val posLinkResponse = requestResponseService.executeRunFormRequest(runFormRequest)
        notifyCallback(posLinkResponse, task)
        return posLinkResponse
    }

    private suspend fun setVarListAndRunForm(
        varList: String,
        formName: String,
        timeOutInSeconds: Int,
        task: SecondScreenTask
    ) {
        action = SecondScreenAction.Variable
        NABLog.d(LOG_TAG, "performSetVarListAndRunFrom:\n $varList \nrunFromName $formName")

        val posLinkResponse = requestResponseService.sendSetVarListRequest(varList)
        // A failed set-variable response is only logged; the form still runs, with whatever
        // variables the device already holds.
        if (posLinkResponse.isResponseOk) {
            NABLog.d(LOG_TAG, "setVarList Ok")
        } else {
            NABLog.d(LOG_TAG, "setVarList NotOkay ${posLinkResponse.responseMsg}")
        }

        runForm(formName, timeOutInSeconds, task)
    }

    private suspend fun setVariablesAndRun(variables: JSONObject, formName: String, formTimeOutInSeconds: Int, task: SecondScreenTask){
        setVarListAndRunForm(variables.toString(), formName, formTimeOutInSeconds, task)
    }

    private suspend fun showProcessing(title: String, text: String) {
        // the same processing text is already on screen, nothing to send
        if (action == SecondScreenAction.Processing && lastActionKey == "$title;$text") {
            NABLog.d(LOG_TAG, "showProcessing, same as before, ignoring")
            return
        }
        action = SecondScreenAction.Processing
        // Joining with ";" means a title or text that itself holds ";" can give the same key as a
        // different pair.
        lastActionKey = "$title;$text"
        val secondScreenTask = SecondScreenTask.SHOW_PROCESSING

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWTEXTBOX")
        manageRequest.Title = title
        manageRequest.Text = text
        manageRequest.TimeOut = SECOND_SCREEN_INFINITE_TIMEOUT.toString(10)

        val posLinkResponse = requestResponseService.executeRequest(manageRequest)
        notifyCallback(posLinkResponse, secondScreenTask)
    }

    // resolves its dependencies here and sends a SHOWMESSAGE request on the io dispatcher
    private fun showCartMessage() {
        // Pulled from Koin on every call; get throws if a type is not registered, before any
        // request is built.
        val inventoryApi: InventoryApi = KoinJavaComponent.get(InventoryApi::class.java)
        val receiptInfoApi: ReceiptInfoApi = KoinJavaComponent.get(ReceiptInfoApi::class.java)
        val moshi: Moshi = KoinJavaComponent.get(Moshi::class.java)

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWMESSAGE")
        // A timeout of "0" is the same value as SECOND_SCREEN_INFINITE_TIMEOUT.
        manageRequest.TimeOut = "0"

        coroutineScope.launch(dispatchers.io) {
            requestResponseService.executeRequest(manageRequest)
        }
    }

    companion object {
        const val SCREEN_WIDTH = 480
        const val SCREEN_HEIGHT = 272

        private const val LOG_TAG = "PaxESeriesSecondScr"

        @Suppress("unused")
        const val Q10_SMS_FLAG = 4
        const val Q10_EMAIL_FLAG = 2
        const val Q10_PRINT_FLAG = 8

        private const val phoneNumberPrompt = "Enter Phone Number"

        const val SECOND_SCREEN_MSG_DISPLAY_TIME = 3
        const val SECOND_SCREEN_INFINITE_TIMEOUT = 0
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

        const val SECOND_SCREEN_TOTAL_CHAR_SINGLE_LINE = 40

        private const val MaxAttempts = 10

        private const val AD_RESOURCE_FILE = "mt30_ad1.r"

    }

    private suspend fun notifyCallback(posLinkResponse: POSLinkResponse, secondScreenTask: SecondScreenTask) {
        // Read once, so a listener unregistered during the switch to the main dispatcher still
        // gets this result.
        val callback = getSecondScreenCallback()
        if (callback != null) {
            withContext(dispatchers.main) {
                when (secondScreenTask) {
                    SecondScreenTask.SHOW_PROCESSING -> {
                        // Only the response code "000000" counts as success here; other codes pass
                        // responseMsg to the error callback.
                        if (posLinkResponse.responseCode == "000000") {
                            callback.showProcessingSecondScreenSuccess()
                        } else {
                            callback.showProcessingSecondScreenError(posLinkResponse.responseMsg)
                        }
                    }

                    SecondScreenTask.PROCESS_RUN_FORM_RESPONSE -> {
                        handleRunFormResponse(posLinkResponse)
                    }

                    // Set-variable and cash-drawer-status results are deliberately not reported to
                    // the callback.
                    SecondScreenTask.PROCESS_SET_VAR_LIST_RESPONSE -> {}

                    SecondScreenTask.RESET -> {
                        callback.resetSecondScreenSuccess()
                    }

                    SecondScreenTask.DISPLAY_QR_CODE -> {
                        if (posLinkResponse.responseCode == "000000") {
                            callback.displayQrCodeSuccess()
                        } else {
                            callback.displayQrCodeError(posLinkResponse.responseMsg)
                        }
                    }

                    SecondScreenTask.SHOW_COMMON -> {
                        if (posLinkResponse.responseCode == "000000") {
                            callback.showCommonSecondScreenSuccess()
                        } else {
                            callback.showCommonSecondScreenError(posLinkResponse.responseMsg)
                        }
                    }

                    SecondScreenTask.SHOW_TRANSACTION_SUMMARY -> {
                        if (posLinkResponse.responseCode == "000000") {
                            callback.showTransactionSummarySecondScreenSuccess()
                        } else {
                            callback.showTransactionSummarySecondScreenError(posLinkResponse.responseMsg)
                        }
                    }

                    // The cart result is reported as success whatever the response holds.
                    SecondScreenTask.SHOW_CART_RECEIPT -> {
                        callback.showCartSecondScreenSuccess()
                    }

                    SecondScreenTask.CASH_DRAWER -> {
                        if (posLinkResponse.responseCode == "000000") {
                            callback.openCashDrawerSuccess()
                        } else {
                            callback.openCashDrawerError(posLinkResponse.responseMsg)
                        }
                    }

                    SecondScreenTask.CASH_DRAWER_STATUS -> {
                    }

                    SecondScreenTask.WARM_READER -> {
                        callback.readerWarmed()
                    }

                    SecondScreenTask.RETRY -> {
                        callback.processRequestRetry()
                    }

                    SecondScreenTask.RETRY_EXCEEDED -> {
                        callback.processRequestRetryExceeded()
                    }
                }
            }
        }
    }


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
        // The quantity text comes from ItemQuantity's toString.
        val quantityString = "$quantity"
        var itemNumText1 = ""
        var item_name1 = item_name
        if (itemNum > 0) {
            var itemNumStr = "$itemNum"

            // Pads the item number to three digits, so 7 becomes "ITEM 007 " and 42 becomes "ITEM
            // 042 "; 1000 and above stay unpadded.
            if (itemNumStr.length == 1) {
                itemNumStr = "00$itemNumStr"
            } else if (itemNumStr.length == 2) {
                itemNumStr = "0$itemNumStr"
            }

            itemNumText1 = "ITEM $itemNumStr "
        }

        // The name is cut to 20 characters before the quantity suffix is added, so the suffix
        // itself can push the line longer.
        item_name1 = item_name1.take(ITEM_NAME_MAX_LENGTH)

        if (quantity > ItemQuantity.ZERO) {
            item_name1 += " x$quantityString"
        }


        val rightPortion: String
        val filler: String

        when (spaceType) {
            SpaceType.SINGLE_SPACE -> {
                rightPortion = " "
                filler = lineTotal
            }

            SpaceType.LINE_FILL_UP_SPACE -> {
                // Fills the line to 40 characters, leaving out the item-number prefix: a
                // 10-character name and an 8-character total leave 22 spaces. When that is zero or
                // less, no space separates name and total.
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

        val fullLineString = "$itemNumText1$item_name1$rightPortion$filler"

        addNameString(sb, strSubtotalText, fullLineString, withComma)
        return sb
    }

    private fun addCartItem(sb: StringBuilder, strSubtotalText: String, item_name: String, lineTotal: String, quantity: Int, withComma: Boolean): StringBuilder {
        NABLog.d(LOG_TAG, "addCartItem $item_name")

        var item_name1 = item_name

        if (item_name1.length > ITEM_NAME_MAX_LENGTH) {
            item_name1 = item_name1.substring(0, ITEM_NAME_MAX_LENGTH)
        }

        // The quantity sets the number of spaces between name and total, not a count shown to the
        // user; with quantity 3 the line is name, three spaces, total.
        val extraSpace = if (quantity > 0) {
            " ".padEnd(quantity)
        } else {
            ""
        }

        val fullLineString = "$item_name1$extraSpace$lineTotal"

        addNameString(sb, strSubtotalText, fullLineString, withComma)
        return sb
    }


    private fun addNameString(sb: StringBuilder, strSubtotalText: String, fullLineString: String, withComma: Boolean): StringBuilder {
        // Writes one JSON "key":"value" pair with no escaping, so quotes or backslashes in the
        // name or total break the object the StringBuilder is building.
        val endNamePart = "\"$strSubtotalText\":\"$fullLineString\""

        // The comma goes before the pair, so the caller passes false for the first entry only.
        val comma = if (withComma) {
            ","
        } else {
            ""
        }
        sb.append("$comma$endNamePart")
        return sb
    }

    override fun isAlive(retryCount: Int): Boolean {
        // retryCount must be within 0 to 10 inclusive, otherwise this throws before any request is
        // sent.
        if (retryCount < 0 || retryCount > 10) {
            throw IllegalArgumentException("Invalid retryCount must be between 0 and 10")
        }

        val postLinkRequest = ManageRequest()
        postLinkRequest.TransType = postLinkRequest.ParseTransType("SHOWMESSAGE")
        postLinkRequest.TimeOut = SECOND_SCREEN_MSG_DISPLAY_TIME.toString()
        // This blocks the calling thread until the device answers, since this method is not
        // suspending.
        val posLinkResponse = requestResponseService.executeRequest(postLinkRequest, retryCount, true)
        return posLinkResponse.isResponseOk
    }


    private suspend fun showTransactionSummaryCommon(
        saveTransactionSummaryData: Boolean,
        chargeAmount: String,
        tenderAmount: String,
        receiptOrOrderNumText: String,
        timeOut: Int,
        secondScreenTask: SecondScreenTask
    ) {
        // STR1 to STR3 are always set; STR4 is added only when a tender amount is given.
        val json = JSONObject()
            .put("STR1", receiptOrOrderNumText)
            .put("STR2", chargeAmount)
            .put("STR3", tenderAmount)

        // Both total labels get the charge amount so either invoice form can show it later.
        if (saveTransactionSummaryData) {
            json
                .put(INVOICE_TOTAL_LABEL, chargeAmount)
                .put(INVOICE_TOTAL_CD_LABEL, chargeAmount)
        }

        if (tenderAmount.isNotEmpty()) {
            // Adds "$" unless the text already starts with it or is a "Cash Back" line: "12.00"
            // shows as "$12.00".
            val displayTenderAmount = when {
                tenderAmount.startsWith("Cash Back") -> tenderAmount
                tenderAmount.startsWith("$") -> tenderAmount
                else -> "$$tenderAmount"
            }

            json.put("STR4", displayTenderAmount)
        }

        setVariablesAndRun(json, TRANSACTION_SUMMARY_FORM_NAME, timeOut, secondScreenTask)
    }

    private suspend fun showCommonView(event: String, header: String, footer: String, type: Int, ttl: String, secondScreenTask: SecondScreenTask) {
        val jsonParams = createCommonViewList(event, header, footer, type, ttl)

        val posLinkResponse = sendEMVDownload(jsonParams)

        notifyCallback(posLinkResponse, secondScreenTask)
    }

}
