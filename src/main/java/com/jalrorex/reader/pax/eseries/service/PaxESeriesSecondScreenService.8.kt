package com.jalrorex.reader.pax.eseries.service

import android.content.Context

import androidx.annotation.StringRes
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.filterNull
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.ReceiptPromptInfo
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.getDisplaySubtitle
import com.jalrorex.util.getDisplayTitle
import com.pax.poslink.ManageRequest
import com.squareup.moshi.Moshi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class PaxESeriesSecondScreenService: ISecondScreenService {
    companion object

    private lateinit var scope: CoroutineScope

    private lateinit var context: Context

    private lateinit var dispatchers: CoroutineDispatchers

    private lateinit var requestResponseService: PaxESeriesRequestResponseService

    private val mutex = Mutex()

    private lateinit var action: SecondScreenAction

    private lateinit var deviceUtil: DeviceUtil

    private var lastRequestId: Long = 0

    private lateinit var settingsApi: SettingsApi

    override suspend fun showInputOption(
        title: String?,
        text: String?,
        button1: String?,
        button2: String?,
        button3: String?,
        timeout: Int
    ): Try<Int> {
        NABLog.d("PaxESeriesSecondScr", "showInputOption $title $text")

        // The current action is set before the request is sent, so anything that reads it during
        // the request sees Input.
        action = SecondScreenAction.Input
        val task = SecondScreenTask.SHOW_INPUT_OPTION

        val manageRequest = ManageRequest().apply {
            TransType = ParseTransType("SHOWTEXTBOX")
            this.Title = title
            this.Text = text
            this.Button1 = button1
            this.Button2 = button2
            this.Button3 = button3
            // Timeout is passed in hundred-millisecond units: the seconds are turned into
            // milliseconds, then divided by 100, so a timeout of 30 becomes "300".
            this.TimeOut = "${(timeout * 1000 / 100)}"
        }

        return Try { requestResponseService.executeRequest(request = manageRequest) }
            .appr {
                notifyCallback(it, task)
            }.map {
                // It is "button1" or "button2"
                it.manageResponse?.ButtonNum
            }.filterNull()
            .map {
                // Strips the "button" prefix so "button2" becomes 2; any other text makes toInt
                // throw.
                it.replace("button", "").toInt()
            }.appr {
                // The click callback is invoked on the main dispatcher, after the callback for the
                // finished task has been notified.
                withContext(dispatchers.main) {
                    secondScreenCallback?.onButtonClicked(it)
                }
            }
    }

    fun showLoyaltyStatus(loyaltyStatusDisplayInfo: LoyaltyStatusDisplayInfo) {
        val title = loyaltyStatusDisplayInfo.getDisplayTitle(context)
        val msg = loyaltyStatusDisplayInfo.getDisplaySubtitle(context)

        NABLog.d("PaxESeriesSecondScr", "Show loyalty status. Title = $title Msg = $msg")

        // The screen is shown in a new coroutine, so this method returns before the terminal has
        // shown anything.
        scope.launch {
            // The E600M terminal shows a points screen with a 30 second timeout, while other
            // terminals fill a form's variables and run it with a 3 second timeout.
            if (deviceUtil.isPaxE600MTerminal()) {
                showLoyaltyPoints(
                    title = title,
                    img = "pa://loyaltyPoints",
                    msg = msg,
                    timeout = 30
                )
            } else {
                // The variable names must match the ones the loyalty status form expects.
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
                    vars = vars.toString(),
                    id = "loyaltyStatusScreen",
                    timeout = 3,
                    task = SecondScreenTask.SHOW_LOYALTY_STATUS,
                )
            }
        }
    }



    override suspend fun showProcessing(
        @StringRes titleId: Int?,
        @StringRes subtitleId: Int?,
    ) {
        NABLog.d("PaxESeriesSecondScr", "showProcessing $titleId $subtitleId")

        // A null resource id gives a null text instead of a resource lookup.
        val title: String? = titleId?.let { context.getString(it) }
        val subtitle: String? = subtitleId?.let { context.getString(it) }
        showProcessing(title, subtitle)
    }

    override suspend fun showQ10ReceiptTypeChooser(info: ReceiptPromptInfo): Try<String?> {
        val manageRequest = ManageRequest().apply {
            TransType = ParseTransType("SHOWDIALOG")
            // The whole receipt prompt is serialized to JSON with Moshi and sent in the Title
            // field of the dialog request.
            Title = KoinJavaComponent.get<Moshi>(Moshi::class.java).adapter(ReceiptPromptInfo::class.java).toJson(info)
            // This timeout is a fixed value in the same units as the other requests, not derived
            // from a parameter.
            TimeOut = "250"
        }

        // Only the receipt-type request is sent while holding the mutex, so two overlapping calls
        // to this method run one after another.
        mutex.withLock {
            val result = Try { requestResponseService.executeRequest(request = manageRequest) }
                .appr {
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser posLinkResponse\n${it}")
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser manageResponse\n${it.manageResponse?.resultTxt}")

                    notifyCallback(it, SecondScreenTask.GET_RECEIPT_TYPE)
                }.map {
                    it.manageResponse
                }.filterNull().map {
                    NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser executed with ${it.ButtonNum} as a result")

                    it.ButtonNum
                }.apprFail {
                    NABLog.e("PaxESeriesSecondScr", it)
                }.appr {
                    withContext(dispatchers.main) {
                        secondScreenCallback?.onReceiptTypeSelected(it)
                    }
                }

            return result
        }
    }

}
