/*
 * Sends POSLink requests to the terminal through three wrappers: ManageRequest transactions,
 * RunForm screens and SetVarList variables. All three send paths share one retry loop and one
 * processingFlag. A failure whose message contains "RECEIVED EOT" is re-sent, up to MAX_RETRIES
 * attempts in total. A failure containing "RECV ACK ERROR" is logged and not re-sent. Any failed
 * attempt ends in DEFAULT_RESPONSE. The string and JSON overloads of sendSetVarListRequest both
 * build a SetVarListRequest and go through the same loop.
 */
package com.jalrorex.reader.pax.eseries.service

import android.annotation.SuppressLint
import com.jalrorex.api.util.removeQ20IllegalChars
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.eseries.interfaces.IPaxESeriesRequestResponseService
import com.jalrorex.reader.pax.eseries.wrapper.ManageRequestWrapper
import com.jalrorex.reader.pax.eseries.wrapper.RunFormWrapper
import com.jalrorex.reader.pax.eseries.wrapper.SetVarListWrapper
import com.pax.poslink.ManageRequest
import com.pax.poslink.customFormManage.RunFormRequest
import com.pax.poslink.customFormManage.SetVarListRequest
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class PaxESeriesRequestResponseService(
    private val manageRequest: ManageRequestWrapper,
    private val runForm: RunFormWrapper,
    private val setVarList: SetVarListWrapper
) : IPaxESeriesRequestResponseService {

    /**
     * Shared by all three senders, so any call that finishes an attempt clears it, whichever call
     * set it.
     */
    private val processingFlag = AtomicBoolean(false)

    override val isProcessing: Boolean
        get() = processingFlag.get()

    /**
     * This is not an interface override; it only exposes the ManageRequest wrapper's own state.
     */
    val isRunningInputAccountWithEmv: Boolean
        get() = manageRequest.isInputAccountWithEmv()

    @SuppressLint("LongLogTag")
    override suspend fun sendSetVarListRequest(request: SetVarListRequest): POSLinkResponse {
        processingFlag.set(true)
        // Starting at true makes the loop run at least once. Each pass resets it, and only the EOT
        // branch sets it again.
        var retry = true
        // Counts EOT retries only. With MAX_RETRIES = 3, three EOT failures in a row raise it to
        // 1, 2, 3; the loop then exits after three attempts and returns DEFAULT_RESPONSE.
        var retries = 0
        var response = POSLinkResponse()
        while (retry && retries < MAX_RETRIES) {
            retry = false
            // Reassigned on every pass, so the caller gets the last attempt's result.
            response = asTry {
                setVarList.execute(request)
                    .apply {
                        onFailure {
                            when {
                                // The ACK check runs before the EOT check, so a message containing
                                // both texts is not retried.
                                it.message?.contains(ACK_ERROR_TEXT) == true -> {
                                    val errorText =
                                        "SetVarList - The second screen communication is frozen as call" +
                                            " contains $ACK_ERROR_TEXT, retries are futile"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                it.message?.contains(EOT_TEXT) == true -> {
                                    retry = true
                                    retries++
                                    val errorText =
                                        "SetVarList - We are retrying this call as it contains" +
                                            " $EOT_TEXT. Retry number $retries"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                else -> NABLog.e(TAG, it)
                            }
                        }
                    }
            }
                .getOrDefault(DEFAULT_RESPONSE)
                .also { processingFlag.set(false) }
        }

        // When there is no failure, retry stays false after the first pass and the first response
        // is returned.
        return response
    }

    /**
     * Strips characters with removeQ20IllegalChars before the string is set on a new
     * SetVarListRequest.
     */
    @SuppressLint("LongLogTag")
    override suspend fun sendSetVarListRequest(varList: String): POSLinkResponse {
        return sendSetVarListRequest(
            SetVarListRequest().apply {
                setVarList(varList.removeQ20IllegalChars())
            }
        )
    }

    /**
     * The JSON is serialized with toString and passed through the string overload, so it gets the
     * same character stripping.
     */
    override suspend fun sendSetVarListRequest(jsonObject: JSONObject): POSLinkResponse {
        return sendSetVarListRequest(jsonObject.toString())
    }

    /**
     * Only delegates to cancelTrans on the ManageRequest wrapper. It does not change
     * processingFlag.
     */
    override suspend fun cancelRequest() {
        NABLog.d(TAG, "cancelRequest")
        manageRequest.cancelTrans()
    }

    /**
     * Same retry loop as sendSetVarListRequest, run against manageRequest.processTransaction.
     */
    @SuppressLint("LongLogTag")
    override suspend fun executeRequest(request: ManageRequest): POSLinkResponse {
        processingFlag.set(true)
        var retry = true
        var retries = 0
        var response = POSLinkResponse()
        // Like the other two senders, each pass clears processingFlag once its attempt ends, so
        // isProcessing is false after executeRequest returns.
        while (retry && retries < MAX_RETRIES) {
            retry = false
            response = asTry {
                manageRequest.processTransaction(request)
                    .apply {
                        onFailure {
                            when {
                                it.message?.contains(ACK_ERROR_TEXT) == true -> {
                                    val errorText =
                                        "Execute - The second screen communication is frozen as call" +
                                            " contains $ACK_ERROR_TEXT, retries are futile"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                it.message?.contains(EOT_TEXT) == true -> {
                                    retry = true
                                    retries++
                                    val errorText =
                                        "Execute - We are retrying this call as it contains" +
                                            " $EOT_TEXT. Retry number $retries"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                else -> NABLog.e(TAG, it)
                            }
                        }
                    }
            }.getOrDefault(DEFAULT_RESPONSE)
                .also { processingFlag.set(false) }
        }
        return response
    }

    /**
     * Same retry loop again, run against the RunForm wrapper. Unmatched failures are logged with
     * an extra "runFormRequest" message.
     */
    @SuppressLint("LongLogTag")
    override suspend fun executeRunFormRequest(request: RunFormRequest): POSLinkResponse {
        processingFlag.set(true)
        var retry = true
        var retries = 0
        var response = POSLinkResponse()
        while (retry && retries < MAX_RETRIES) {
            retry = false
            response = asTry {
                runForm.execute(request)
                    .apply {
                        onFailure {
                            when {
                                it.message?.contains(ACK_ERROR_TEXT) == true -> {
                                    val errorText =
                                        "RunForm - The second screen communication is frozen as call" +
                                            " contains $ACK_ERROR_TEXT, retries are futile"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                it.message?.contains(EOT_TEXT) == true -> {
                                    retry = true
                                    retries++
                                    val errorText =
                                        "RunForm - We are retrying this call as it contains" +
                                            " $EOT_TEXT. Retry number $retries"
                                    NABLog.e(TAG, errorText)
                                    NABLog.breadcrumb(errorText)
                                }

                                else -> NABLog.e(TAG, "runFormRequest", it)
                            }
                        }
                    }
            }
                .getOrDefault(DEFAULT_RESPONSE)
                .also { processingFlag.set(false) }
        }

        return response
    }

    private companion object {
        val TAG: String = PaxESeriesRequestResponseService::class.java.simpleName

        /**
         * One shared instance, with ResponseCode.NOT_SET and "-1", is returned to every caller
         * whose attempt failed.
         */
        private val DEFAULT_RESPONSE =
            POSLinkResponse(ResponseCode.NOT_SET, "-1")

        /**
         * Both texts are matched as case-sensitive substrings of the failure's message. A null
         * message matches neither and falls to the plain log branch.
         */
        private const val ACK_ERROR_TEXT = "RECV ACK ERROR"
        private const val EOT_TEXT = "RECEIVED EOT"
        /**
         * This is an attempt cap that counts the first send, not a count of extra retries.
         */
        private const val MAX_RETRIES = 3
    }
}
