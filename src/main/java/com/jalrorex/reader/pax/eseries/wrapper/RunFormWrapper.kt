/*
 * Runs a PAX custom-form request on the Q20Worker and returns the outcome as a Try of
 * POSLinkResponse. Exceptions thrown by the device call become Try.Fail. The nullable response is
 * then filtered, so Success always holds a response.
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
import com.pax.poslink.customFormManage.RunForm
import com.pax.poslink.customFormManage.RunFormRequest
import com.pax.poslink.customFormManage.RunFormResponse

class RunFormWrapper(
    private val context: Context,
    private val q20Worker: Q20Worker,
    private val commSetting: CommSetting
) {
    suspend fun execute(request: RunFormRequest): Try<POSLinkResponse> {
        val result: Try<RunFormResponse?> = try {
            Try.Success(q20Worker.doWork("executeRunFormRequest $request") {
                RunForm.runForm(context, request, commSetting)
            })
        } catch (e: Throwable) {
            Try.Fail(e)
        }
        // The conversion is wrapped too, so an exception while mapping the response is returned as
        // a failure, not thrown.
        return try {
            when (val filtered = result.filterNull()) {
                is Try.Success -> Try.Success(toPosLinkResponse(filtered.data))
                is Try.Fail -> filtered
            }
        } catch (e: Throwable) {
            e.asTry()
        }
    }

    /**
     * The response code is derived from both the result code and the result text.
     */
    private fun toPosLinkResponse(response: RunFormResponse): POSLinkResponse {
        NABLog.d("RunForm", "RunFormResponse code: ${response.resultCode}  txt: ${response.resultTxt}")
        return POSLinkResponse(
            getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt),
            response.resultTxt
        )
    }
}
