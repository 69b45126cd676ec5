package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.PosLinkUtils
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    val requestResponseService: PaxESeriesRequestResponseService,
    private val settingsApi: SettingsApi,
    private val context: Context,
    private val deviceUtil: DeviceUtil,
    private val dispatchers: CoroutineDispatchers,
) : ISecondScreenService {

    private var action: SecondScreenAction = SecondScreenAction.Reset

    private var lastRequestId: Long = 0

    companion object

    override suspend fun getText(
        title: String?,
        inputType: SecondScreenInputType?,
        defaultValue: String?,
        timeoutInSeconds: Int,
    ): Try<String> {
        // The current action is recorded before any request is sent.
        action = SecondScreenAction.GetText

        NABLog.d("PaxESeriesSecondScr", "getText")

        // Hint variables are pushed only on non-E600M terminals and only for email, phone or
        // barcode input; a failure here is logged and swallowed so text entry still proceeds.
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

                if (response.isResponseOk()) NABLog.d("PaxESeriesSecondScr", "setVarList Ok")
            } catch (ex: Exception) {
                NABLog.e("PaxESeriesSecondScr", "getText", ex)
            }
        }

        val secondScreenTask = SecondScreenTask.GET_TEXT

        val getTextResult = Try.catch {
            val requestModel = ManageRequest()
            requestModel.TransType = requestModel.ParseTransType("INPUTTEXT")

            // On the E600M the title is fixed and the caller's title goes into DefaultValue; input
            // type "0" is used for phone and "3" for everything else.
            if (deviceUtil.isPaxE600MTerminal()) {
                requestModel.Title = "Enter Phone Number"
                requestModel.DefaultValue = title
                requestModel.InputType = if (inputType == SecondScreenInputType.PHONE) "0" else "3"
            } else {
                requestModel.Title = title

                requestModel.InputType = PosLinkUtils.getSecondScreenInputType(inputType)
            }
            // POSLink TimeOut is in tenths of a second, so seconds become tenths: 30 s gives 30 *
            // 1000 / 100 = "300". Integer math, so zero seconds gives "0".
            requestModel.TimeOut = (timeoutInSeconds * 1000 / 100)
                .toString()

            if (inputType == SecondScreenInputType.PHONE) {
                requestModel.MAXLength = "10"
            }

            val response = requestResponseService.executeRequest(requestModel)

            return@catch response
        }.onSuccess {
            // The raw response is reported to the callback before it is mapped, so listeners see
            // non-OK responses too.
            notifyCallback(it, secondScreenTask)
        }.map {
            return@map if (it.isResponseOk()) {
                // An OK response is expected to carry manage text, and the double-bang throws if
                // it does not; a non-OK response yields an empty string rather than a failure.
                it.manageResponse!!.Text!!
            } else {
                ""
            }
        }

        return getTextResult.onFailure {
            NABLog.e("PaxESeriesSecondScr", it)
        }.onSuccess {
            // Entered text, empty included, is delivered on the main dispatcher; failures are only
            // logged and never reach onTextEntered.
            secondScreenCallback?.let { callback ->
                withContext(dispatchers.main) {
                    callback.onTextEntered(it)
                }
            }
        }
    }

    override suspend fun initScreen() {
        if (deviceUtil.isPaxE600MTerminal()) {
            NABLog.d("PaxESeriesSecondScr", "Init Screen")

            val requestModel = ManageRequest()
            // TransType 1 is sent directly instead of being parsed from a name.
            requestModel.TransType = 1
            requestResponseService.executeRequest(requestModel)
        }
    }

    /**
     * execute request Reset
     */
    suspend fun performReset(): POSLinkResponse {
        // Computed before lastRequestId is overwritten, so the logged difference is the time since
        // the previous reset; on the first call it is measured from zero.
        val difference = System.currentTimeMillis() - lastRequestId

        action = SecondScreenAction.Reset

        lastRequestId = System.currentTimeMillis()

        NABLog.d("PaxESeriesSecondScr", "performReset - last reset diff ${difference}")

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("RESET")

        return requestResponseService.executeRequest(manageRequest)
    }

    override fun reboot() {
        NABLog.d("PaxESeriesSecondScr", "reboot")

        action = SecondScreenAction.Reboot

        val secondScreenTask = SecondScreenTask.REBOOT

        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("REBOOT")

        // Reboot runs on the scope's default dispatcher, unlike reset, which switches to io; the
        // call returns before the terminal responds.
        scope.launch {
            val response = requestResponseService.executeRequest(manageRequest)
            notifyCallback(response, secondScreenTask)
        }
    }

    override fun reset() {
        NABLog.d("PaxESeriesSecondScr", "reset")

        scope.launch(dispatchers.io) {
            val secondScreenTask = SecondScreenTask.RESET

            val response = performReset()

            notifyCallback(response, secondScreenTask)
        }
    }

    override fun resetAndCancel() {
        NABLog.d("PaxESeriesSecondScr", "resetAndCancel")

        scope.launch(dispatchers.io) {
            performResetAndCancel()
        }
    }

}
