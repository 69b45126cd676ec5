package com.jalrorex.reader.pax.eseries.service

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.util.PATextUtil
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.domain.util.filterNull
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.IPAACallbackService
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.TipInfo
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.java.KoinJavaComponent.get

@Suppress("SpellCheckingInspection") class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    private val requestResponseService: PaxESeriesRequestResponseService,
    private val settingsApi: SettingsApi = get(SettingsApi::class.java),
    private val context: Context = get(Context::class.java),
    private val deviceUtil: DeviceUtil = get(DeviceUtil::class.java),
    private val dispatchers: CoroutineDispatchers = get(CoroutineDispatchers::class.java),
) : ISecondScreenService {
    private var action: SecondScreenAction? = null

    /** Key of the last shown action, used to skip repeating the same screen. */
    private var lastActionKey: String = ""

    /** Serialises the second screen operations. */
    private val mutex = Mutex()

    override suspend fun showQ10TipChooser(
            total: Long,
            tip1: Long,
            tip2: Long,
            tip3: Long
    ): Try<String> {
        val request = ManageRequest()
        request.TransType = request.ParseTransType("SHOWDIALOG")
        request.Button1 = "Test"
        request.TimeOut = "800"
        val tipInfoJsonAdapter = get(Moshi::class.java).adapter(TipInfo::class.java)
        // A money-type preset sends 0 as its rate, and the device gets the amount from the
        // matching eq field. intValueExact throws ArithmeticException when a percentage preset has
        // a fraction or does not fit in an Int. That happens before the mutex is taken and outside
        // any catch, so it reaches the caller.
        val rate1: Int = if (settingsApi.tipPreset1Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset1.intValueExact()
        val rate2: Int = if (settingsApi.tipPreset2Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset2.intValueExact()
        val rate3: Int = if (settingsApi.tipPreset3Type == TipPresetType.TYPE_MONEY) 0
                         else settingsApi.tipPreset3.intValueExact()
        val jsonData =
                tipInfoJsonAdapter.toJson(
                        TipInfo(
                                amt1 = rate1,
                                amt2 = rate2,
                                amt3 = rate3,
                                eq1 = tip1,
                                eq2 = tip2,
                                eq3 = tip3,
                                total = total,
                                title = context.getString(R.string.q10_tip_title),
                                pay = context.getString(R.string.q10_tip_pay),
                                other = context.getString(R.string.q10_tip_other),
                                none = context.getString(R.string.q10_tip_none)
                        )
                )

        // The JSON-encoded tip layout travels in the Title field of the SHOWDIALOG request.
        request.Title = jsonData
        // The whole exchange runs under the mutex, so a second tip prompt or a thank-you screen
        // cannot interleave with the terminal request. Every step below catches its own throwable
        // and folds it into the result, so the caller only ever gets a Try and never an exception.
        return mutex.withLock {
            var response: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(request))
            } catch (e: Throwable) {
                Try.Fail(e)
            }
            if (response is Try.Success) {
                try {
                    val posLinkResponse = response.data
                    NABLog.d(
                            TAG,
                            "showQ10TipChooser posLinkResponse\n${posLinkResponse}"
                    )
                    NABLog.d(
                            TAG,
                            "showQ10TipChooser manageResponse\n${posLinkResponse.manageResponse?.resultTxt}"
                    )
                    // The callback goes out before the result is read. If it throws, the response
                    // turns into a Fail, and no button number is reported, even when the terminal
                    // answered.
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
            // A success that carries a null manageResponse becomes a Fail here, so the steps below
            // only see a present ManageResponse.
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
                    // The handler is called on the main dispatcher. runCatching swallows any
                    // failure from it, so a handler error never changes the returned result.
                    withContext(dispatchers.main) {
                        // report the chosen button as an activity result
                        runCatching {
                            secondScreenResultHandler.onResult(
                                    tipRequestCode,
                                    RESULT_OK,
                                    Intent().apply {
                                        putExtra(
                                                IPAACallbackService.BUTTON_NUMBER,
                                                tipAmount.toInt()
                                        )
                                    }
                            )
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
        // Repeated calls with the same approval code, card type and card number while the
        // thank-you screen is current return early. The key joins the three values with ";", and a
        // null value appears as "null" in it.
        if (action == SecondScreenAction.ThankYou &&
                        lastActionKey == "$approvalCode;$cardType;$cardNumber"
        ) {
            NABLog.d(TAG, "showThankYourView, same as before, ignoring")
            return
        }
        // The action and key are set before the screen is shown, so a failed show still makes the
        // next identical call be skipped.
        action = SecondScreenAction.ThankYou
        lastActionKey = "$approvalCode;$cardType;$cardNumber"
        NABLog.d(TAG, "showThankYouView $approvalCode timeout: $idleTime")
        // On an E600M terminal the thank-you goes out as a form and returns before the mutex is
        // taken. The card type is passed unfiltered there, with null mapped to "".
        if (deviceUtil.isPaxE600MTerminal()) {
            showPaxE600MForm(
                    approvalCode,
                    "pa://thankYou",
                    cardType ?: "",
                    20
            )
            return
        }
        val screenTask = SecondScreenTask.SHOW_THANK_YOU
        var cardType_onSecondScreen: String? = cardType
        // Only a non-empty card type is filtered. A null or empty value is passed on as it is.
        if (!cardType.isNullOrEmpty()) {
            cardType_onSecondScreen = PATextUtil.filterNonSecondScreenSupportedCharacters(cardType)
        }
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
        // The summary action replaces ThankYou. After it, a thank-you with the same key as before
        // is shown again instead of being skipped.
        action = SecondScreenAction.Summary
        showTransactionSummaryView(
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
        showTransactionSummaryView(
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
     * The fixed size of the second screen, in pixels: 480 wide by 272 high.
     */
    override val height: Int
        get() = 272
    override val width: Int
        get() = 480

    companion object {
        private const val TAG = "PaxESeriesSecondScr"
        private val ITEM_NAME_MAX_LENGTH = 20
        private const val phoneNumberPrompt = "Enter Phone Number"
    }
}
