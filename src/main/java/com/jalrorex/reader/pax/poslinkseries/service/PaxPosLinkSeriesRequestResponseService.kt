/*
 * Converts the result objects from PAX POSLink full-integration calls (account input, card
 * authorization, PIN block and online EMV completion) into POSLinkResponse values that carry a
 * ResponseCode. Each processResponse overload follows the same path. A null processTransResult
 * yields the shared unset response. An OK transport code derives the code from resultCode and
 * resultTxt, with extra handling when resultCode is "100003". TimeOut and ERROR map straight to
 * TIMEOUT and ERROR, and any other transport code falls through to the unset response. In every
 * mapped case the source response object is attached, and the class keeps no mutable state between
 * calls.
 */
package com.jalrorex.reader.pax.poslinkseries.service

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.utils.getResponseCodeFromResultCodeAndText
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.ProcessTransResult.ProcessTransResultCode
import com.pax.poslink.fullIntegration.AuthorizeCard.AuthorizeResponse
import com.pax.poslink.fullIntegration.CompleteOnlineEMV.CompleteOnlineEMVResponse
import com.pax.poslink.fullIntegration.GetPINBlock.GetPINBlockResponse
import com.pax.poslink.fullIntegration.InputAccount.InputAccountResponse

class PaxPosLinkSeriesRequestResponseService : IPaxPosLinkSeriesRequestResponseService {
    companion object {
        private const val TAG = "PaxPosLinkRequestResponseService"

        /**
         * One shared instance is returned for every null or unmatched result, so callers get the
         * same object with NOT_SET and "-1" each time.
         */
        private val unsetResponse = POSLinkResponse(ResponseCode.NOT_SET, "-1")
    }

    private fun fromTransResult(processTransResult: ProcessTransResult?, resultCode: String?, resultTxt: String?): POSLinkResponse {
        NABLog.d(TAG, "processResponse ProcessTransResult")
        if (processTransResult == null) return unsetResponse

        NABLog.d(
            tag = TAG,
            message = "processTransResult.Code ${processTransResult.Code} resultCode $resultCode}"
        )
        when (processTransResult.Code) {
            ProcessTransResultCode.OK -> {
                var responseCode = getResponseCodeFromResultCodeAndText(resultCode, resultTxt)
                if (responseCode == ResponseCode.NOT_SET && resultCode == "100003") {
                    responseCode = ResponseCode.OK
                } else if (resultCode == "100003" && resultTxt == "CLSS ERROR") {
                    responseCode = ResponseCode.ERROR
                }

                return POSLinkResponse(
                    responseCode = responseCode,
                    responseMsg = resultTxt,
                    processTransResult = processTransResult
                )
            }

            ProcessTransResultCode.TimeOut -> return POSLinkResponse(ResponseCode.TIMEOUT, processTransResult.Msg, processTransResult)

            ProcessTransResultCode.ERROR -> {
                return POSLinkResponse(ResponseCode.ERROR, processTransResult.Msg, processTransResult)
            }

            else -> {}
        }

        return unsetResponse
    }

    /**
     * Maps an account-input result and attaches it as inputAccountResponse in every mapped case,
     * so its fields stay readable from the returned POSLinkResponse.
     */
    override fun processResponse(response: InputAccountResponse): POSLinkResponse {
        NABLog.d(TAG, "processResponse InputAccountResponse")
        // Without a transport result there is nothing to classify, so no code is derived from
        // resultCode or resultTxt.
        if (response.processTransResult == null) {
            return unsetResponse
        }

        NABLog.d(
            tag = TAG,
            message = "processTransResult.Code ${response.processTransResult.Code} response.resultCode  ${response.resultCode}"
        )
        when (response.processTransResult.Code) {
            // Only when the transport succeeded do the reader's own resultCode and resultTxt
            // decide the outcome.
            ProcessTransResultCode.OK -> {
                var responseCode = getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt)
                // The first check wins. With "100003" and text "CLSS ERROR", a helper result of
                // NOT_SET still becomes OK. Only a helper result other than NOT_SET is turned into
                // ERROR by the second check.
                if (responseCode == ResponseCode.NOT_SET && response.resultCode == "100003") {
                    responseCode = ResponseCode.OK
                } else if (response.resultCode == "100003" && response.resultTxt == "CLSS ERROR") {
                    responseCode = ResponseCode.ERROR
                }

                return POSLinkResponse(
                    responseCode = responseCode,
                    responseMsg = response.resultTxt,
                    processTransResult = response.processTransResult,
                    inputAccountResponse = response
                )
            }

            // The timeout message comes from processTransResult.Msg, not from resultTxt, because
            // the reader-level result fields are not consulted on this path.
            ProcessTransResultCode.TimeOut -> return POSLinkResponse(
                ResponseCode.TIMEOUT,
                response.processTransResult.Msg,
                response.processTransResult,
                response
            )

            // The transport error is reported as ERROR whatever resultCode holds.
            ProcessTransResultCode.ERROR -> {
                return POSLinkResponse(
                    ResponseCode.ERROR,
                    response.processTransResult.Msg,
                    response.processTransResult,
                    response
                )
            }

            else -> {}
        }

        // Transport codes other than OK, TimeOut and ERROR land here through the empty else
        // branch.
        return unsetResponse
    }

    /**
     * Same mapping as the account-input handler, with the result attached as authorizeCardResponse
     * on success and passed positionally on timeout and error.
     */
    override fun processResponse(response: AuthorizeResponse): POSLinkResponse {
        NABLog.d(TAG, "processResponse AuthorizeResponse")
        if (response.processTransResult == null) {
            return unsetResponse
        }

        NABLog.d(
            tag = TAG,
            message = "processTransResult.Code ${response.processTransResult.Code} response.resultCode ${response.resultCode}"
        )
        when (response.processTransResult.Code) {
            ProcessTransResultCode.OK -> {
                // For example, if the helper returns NOT_SET for resultCode "100003", the response
                // is reported as OK.
                var responseCode = getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt)
                if (responseCode == ResponseCode.NOT_SET && response.resultCode == "100003") {
                    responseCode = ResponseCode.OK
                } else if (response.resultCode == "100003" && response.resultTxt == "CLSS ERROR") {
                    responseCode = ResponseCode.ERROR
                }

                return POSLinkResponse(
                    responseCode = responseCode,
                    responseMsg = response.resultTxt,
                    processTransResult = response.processTransResult,
                    authorizeCardResponse = response
                )
            }

            // As in the other handlers, the message is the transport message, so resultTxt is
            // dropped on timeout.
            ProcessTransResultCode.TimeOut -> return POSLinkResponse(
                ResponseCode.TIMEOUT,
                response.processTransResult.Msg,
                response.processTransResult,
                response
            )

            ProcessTransResultCode.ERROR -> {
                return POSLinkResponse(
                    ResponseCode.ERROR,
                    response.processTransResult.Msg,
                    response.processTransResult,
                    response
                )
            }

            else -> {}
        }

        return unsetResponse
    }

    /**
     * Maps a PIN block result, attaching it as pinBlockResponse on success.
     */
    override fun processResponse(response: GetPINBlockResponse): POSLinkResponse {
        NABLog.d(TAG, "processResponse GetPINBlockResponse")
        if (response.processTransResult == null) {
            return unsetResponse
        }

        NABLog.d(
            tag = TAG,
            message = "processTransResult.Code ${response.processTransResult.Code} response.resultCode ${response.resultCode}"
        )
        when (response.processTransResult.Code) {
            ProcessTransResultCode.OK -> {
                var responseCode = getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt)
                // Unlike the other overloads, there is no "CLSS ERROR" check here. For "100003",
                // whatever the helper returns stands unless it is NOT_SET, in which case it
                // becomes OK.
                if (responseCode == ResponseCode.NOT_SET && response.resultCode == "100003") {
                    responseCode = ResponseCode.OK
                }

                return POSLinkResponse(
                    responseCode = responseCode,
                    responseMsg = response.resultTxt,
                    processTransResult = response.processTransResult,
                    pinBlockResponse = response
                )
            }

            ProcessTransResultCode.TimeOut -> return POSLinkResponse(
                ResponseCode.TIMEOUT,
                response.processTransResult.Msg,
                response.processTransResult,
                response
            )

            // Reported as ERROR with the transport message, regardless of any PIN data in the
            // response.
            ProcessTransResultCode.ERROR -> {
                return POSLinkResponse(
                    ResponseCode.ERROR,
                    response.processTransResult.Msg,
                    response.processTransResult,
                    response
                )
            }

            else -> {}
        }

        return unsetResponse
    }

    /**
     * Maps an online EMV completion result, attaching it as completeEMVResponse on success.
     */
    override fun processResponse(response: CompleteOnlineEMVResponse): POSLinkResponse {
        NABLog.d(TAG, "processResponse CompleteOnlineEMVResponse")
        if (response.processTransResult == null) {
            return unsetResponse
        }

        NABLog.d(
            tag = TAG,
            message = "processTransResult.Code ${response.processTransResult?.Code} response.resultCode ${response.resultCode}"
        )
        // The null case already returned above. A null Code would match no branch and reach the
        // unset response.
        when (response.processTransResult?.Code) {
            ProcessTransResultCode.OK -> {
                // The same "100003" rules apply as for account input and authorization, including
                // the "CLSS ERROR" override.
                var responseCode = getResponseCodeFromResultCodeAndText(response.resultCode, response.resultTxt)
                if (responseCode == ResponseCode.NOT_SET && response.resultCode == "100003") {
                    responseCode = ResponseCode.OK
                } else if (response.resultCode == "100003" && response.resultTxt == "CLSS ERROR") {
                    responseCode = ResponseCode.ERROR
                }

                return POSLinkResponse(
                    responseCode = responseCode,
                    responseMsg = response.resultTxt,
                    processTransResult = response.processTransResult,
                    completeEMVResponse = response
                )
            }

            // The timeout and error branches pass processTransResult?.Msg, which can be null if
            // the transport result carries no message.
            ProcessTransResultCode.TimeOut -> return POSLinkResponse(
                ResponseCode.TIMEOUT,
                response.processTransResult?.Msg,
                response.processTransResult,
                response
            )

            ProcessTransResultCode.ERROR -> {
                return POSLinkResponse(
                    ResponseCode.ERROR,
                    response.processTransResult?.Msg,
                    response.processTransResult,
                    response
                )
            }

            else -> {}
        }

        // Also reached for any transport code not listed, so callers must treat NOT_SET as an
        // unclassified result rather than a failure or success.
        return unsetResponse
    }


}
