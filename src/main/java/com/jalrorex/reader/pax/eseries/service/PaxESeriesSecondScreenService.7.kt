package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.filterNull
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PaxESeriesSecondScreenService(
    private val context: Context,
    private val requestResponseService: PaxESeriesRequestResponseService,
    private val dispatchers: CoroutineDispatchers,
    private val settingsApi: SettingsApi,
    private val deviceUtil: DeviceUtil,
) : ISecondScreenService {
    override var secondScreenCallback: ISecondScreenCallback? = null
    /**
     * A SupervisorJob keeps one failed child from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    private var action: SecondScreenAction? = null
    private var lastActionKey = ""

    // Only one manage request is sent to the terminal at a time
    private val mutex = Mutex()

    override suspend fun showDeclineView(
        title: String?,
        subtitle: String?,
        exttext: String?,
        duration: Int
    ) {
        action = SecondScreenAction.Decline
        // The key is stored so a later gift card view compares against this decline and is never
        // treated as a repeat of it.
        lastActionKey = "$title;$subtitle;$exttext"

        NABLog.d(TAG, "showDeclineView $title")

        if (deviceUtil.isPaxE600MTerminal) {
            // The E600M form gets the duration scaled by 10
            setVarListAndRunForm(title, "pa://declined", subtitle ?: "", duration * 10)
        } else {
            showCommonView(title, subtitle, exttext, 0, "EXTthankyou2", SecondScreenTask.SHOW_DECLINED)
        }
    }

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

        // Only the action is updated here; lastActionKey keeps its previous value.
        action = SecondScreenAction.Dialog

        // The extra text and the cart total are pushed as form variables before the dialog runs; a
        // failure here is only logged and the dialog is still shown.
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
        // Empty optional buttons are sent as null rather than as blank labels.
        manageRequest.Button2 = if (button2.isNullOrEmpty()) null else button2
        manageRequest.Button3 = if (button3.isNullOrEmpty()) null else button3
        manageRequest.Button4 = if (button4.isNullOrEmpty()) null else button4

        // On the E600M the text line takes the place of the fourth button
        if (!line1.isNullOrEmpty() && deviceUtil.isPaxE600MTerminal) {
            manageRequest.Button4 = line1
        }

        // TimeOut is sent in tenths of a second as a string, so a duration of 30 seconds becomes
        // "300"; integer division drops any remainder below a tenth.
        manageRequest.TimeOut = ((duration * 1000 / 100).toString())

        // The dialog request waits for any other manage request to finish before it is sent to the
        // terminal.
        return mutex.withLock {
            // Any throwable from the request becomes a failed result, so the dialog reports an
            // error instead of throwing to the caller.
            val result: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(manageRequest))
            } catch (e: Throwable) {
                Try.Fail(e)
            }
            // The callback is told about every response, including one with no manage response or
            // a button number that fails to parse.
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
                    // An empty ButtonNum means no button was reported and is returned as -1; a
                    // non-numeric value makes parseInt throw inside the map.
                    it.ButtonNum.let { btn ->
                        if (btn.isEmpty()) {
                            -1
                        } else {
                            Integer.parseInt(btn)
                        }
                    }
                }
                .onFail { e ->
                    NABLog.e(TAG, e)
                }
                .onSuccess { buttonNum ->
                    NABLog.d(
                        TAG, "showDialog success with $buttonNum as a result"
                    )

                    // The button callback is always delivered on the main dispatcher, whichever
                    // dispatcher the caller uses.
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
        // A repeat call with the same title, subtitle and exttext while the gift card balance is
        // already the last action sends nothing to the terminal.
        if (action == SecondScreenAction.GiftCardBalance &&
            lastActionKey == "$title;$subtitle;$exttext"
        ) {
            NABLog.d(TAG, "showGiftCardBalance, same as before, ignoring")
        } else {
            action = SecondScreenAction.GiftCardBalance
            lastActionKey = "$title;$subtitle;$exttext"

            NABLog.d(TAG, "showGiftCardView $title timeout: $duration")

            if (deviceUtil.isPaxE600MTerminal) {
                setVarListAndRunForm(title, "pa://giftCard", subtitle ?: "", duration)
            }
        }
    }

    companion object {
        private const val TAG = "PaxESeriesSecondScr"
        private const val phoneNumberPrompt = "Enter Phone Number"
    }

}
