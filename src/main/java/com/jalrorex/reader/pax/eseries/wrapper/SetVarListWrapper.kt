/*
 * Sends a PAX SetVarList request through the Q20Worker and maps the result to a Try of
 * POSLinkResponse. It follows the same capture-filter-convert path as the run-form wrapper. Unlike
 * that wrapper, it owns its connection setting: USB, a two-second timeout and the proxy enabled.
 */
package com.jalrorex.reader.pax.eseries.wrapper

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.domain.util.filterNull
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.eseries.Q20Worker
import com.jalrorex.reader.utils.getResponseCodeFromResultCodeAndText
import com.pax.poslink.CommSetting
import com.pax.poslink.customFormManage.SetVarList
import com.pax.poslink.customFormManage.SetVarListRequest
import com.pax.poslink.customFormManage.SetVarListResponse

class SetVarListWrapper(
    private val context: Context,
    private val q20Worker: Q20Worker
) {

    companion object {
        /**
         * The timeout is given in milliseconds and is passed to CommSetting as a string, "2000".
         */
        private const val TIMEOUT_MILLIS = 2000L
    }

    /**
     * The setting is built once per wrapper instance and reused for every call.
     */
    private val commSetting: CommSetting = CommSetting().apply {
        type = "USB"
        timeOut = TIMEOUT_MILLIS.toString()
        setEnableProxy(true)
    }

    suspend fun execute(request: SetVarListRequest): Try<POSLinkResponse> {
        val result: Try<SetVarListResponse?> = try {
            Try.Success(q20Worker.doWork("setVarList $request") {
                // varlistCom returns this same commSetting instance.
                SetVarList.setVarList(context, request, varlistCom)
            })
        } catch (e: Throwable) {
            Try.Fail(e)
        }
        // Exceptions raised while filtering or converting are returned as a Try failure instead of
        // escaping execute.
        return try {
            when (val filtered = result.filterNull()) {
                is Try.Success -> Try.Success(toPosLinkResponse(filtered.data))
                is Try.Fail -> filtered
            }
        } catch (e: Throwable) {
            e.asTry()
        }
    }

    private fun toPosLinkResponse(response: SetVarListResponse): POSLinkResponse {
        NABLog.d("SetVarList", "setVarListResponse code: ${response.resultCode} txt: ${response.resultTxt}")
        return POSLinkResponse(
            getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt),
            response.resultTxt
        )
    }

    /**
     * This getter exposes the wrapper's own connection setting.
     */
    val varlistCom: CommSetting
        get() = commSetting
}
