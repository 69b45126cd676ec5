/*
 * Wraps the outcome of one call to the PAX POSLink SDK: a domain ResponseCode, a message and
 * whichever SDK result objects that call produced. The secondary constructors each fill the common
 * three fields plus at most one step-specific response, leaving the rest null. The boolean getters
 * then classify the outcome, mostly by comparing responseCode, with some also requiring or
 * consulting the SDK's ProcessTransResult. Instances are read-only after construction, so
 * classification never changes once built.
 */
package com.jalrorex.reader.pax.core.model

import com.jalrorex.domain.device.ResponseCode
import com.pax.poslink.ManageResponse
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.ProcessTransResult.ProcessTransResultCode
import com.pax.poslink.fullIntegration.AuthorizeCard.AuthorizeResponse
import com.pax.poslink.fullIntegration.CompleteOnlineEMV.CompleteOnlineEMVResponse
import com.pax.poslink.fullIntegration.GetPINBlock.GetPINBlockResponse
import com.pax.poslink.fullIntegration.InputAccount.InputAccountResponse

/**
 * With no arguments this yields responseCode NOT_SET, a non-null default message and every SDK
 * object null, so every getter that needs processTransResult reports false.
 */
class POSLinkResponse constructor(
    val responseCode: ResponseCode = ResponseCode.NOT_SET,
    val responseMsg: String? = "-1",
    val processTransResult: ProcessTransResult? = null,
    val manageResponse: ManageResponse? = null,
    val inputAccountResponse: InputAccountResponse? = null,
    val authorizeCardResponse: AuthorizeResponse? = null,
    val pinBlockResponse: GetPINBlockResponse? = null,
    val completeEMVResponse: CompleteOnlineEMVResponse? = null
) {
    /**
     * String constants grouped as response codes, messages, result codes and result texts; the
     * getters below compare ResponseCode enum values and ProcessTransResultCode, not these
     * strings.
     */
    companion object {
        const val RESPONSE_CODE_OK = "000000"
        const val RESPONSE_CODE_DECLINE = "000100"
        const val RESPONSE_CODE_ERROR = "ERROR"
        const val RESPONSE_CODE_ABORTED = "100002"
        const val RESPONSE_CODE_TIMEOUT = "100001"
        const val RESPONSE_CODE_READ_ERROR = "100003"
        const val RESPONSE_CODE_MULTI_CARD = "101107"

        const val RESPONSE_MSG_DECLINE = "Decline"
        const val RESPONSE_MSG_ERROR = "Error"
        const val RESPONSE_MSG_TIMEOUT = "Timeout"
        const val RESPONSE_MSG_SUCC = "Succ"
        const val RESPONSE_MSG_CANCEL = "Cancel"

        const val RESULT_CODE_ABORTED = "ABORTED"
        const val RESULT_CODE_OK = "OK"
        const val RESULT_CODE_DECLINE = "DECLINE"
        const val RESULT_CODE_TIMEOUT = "TIMEOUT"
        const val RESULT_CODE_EMV_APP_BLOCK = "EMV_APP_BLOCK"

        const val ERROR_TEXT_CLSS = "CLSS ERROR"

        const val RESULT_TEXT_OK = "OK"
        const val RESULT_TEXT_SEE_PHONE = "40-See Phone"
        const val RESULT_TEXT_USER_ABORT = "7-User Abort"
        const val RESULT_TEXT_CHIP_MALFUNCTION = "1-Chip Malfunction"
        const val RESULT_TEXT_READ_ERROR = "2-Chip Read Error"
        const val RESULT_TEXT_BLOCKED = "5-Chip Blocked"
        /**
         * Holds an embedded line break, so anything displaying it shows two lines.
         */
        const val RESULT_TEXT_CHIP_NOT_ACCEPTED = "6-Chip Not Accepted\nTry Insert"
        const val RESULT_TEXT_DATA_ERROR = "9-Data Error"
        const val RESULT_TEXT_REJECT = "11-Chip Reject"
        const val RESULT_TEXT_TOO_MANY_CARDS = "108-Too many cards present"
        const val RESULT_TEXT_TAP_NOT_ACCEPTED = "23-Tap Not Accepted"
        const val RESULT_TEXT_TAP_FAILED = "25-Tap Terminated"
        const val RESULT_TEXT_NO_READER = "EXT CARD READER NOT FOUND"
        const val RESULT_TRY_INSERT_CARD = "Please Try Insert"
    }

    /**
     * Delegates through the three-argument form, so only code, message and null SDK objects are
     * set.
     */
    constructor(responseCode: ResponseCode, responseMsg: String?) : this(responseCode, responseMsg, null)

    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?
    ) : this(responseCode, responseMsg, processTransResult, null, null, null, null, null)

    /**
     * The four-argument constructors differ only in the type of their fourth parameter, so a
     * caller passing a bare null literal there cannot be resolved; pass a typed value or use named
     * arguments on the primary constructor.
     */
    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?,
        manageResponse: ManageResponse?
    ) : this(responseCode, responseMsg, processTransResult, manageResponse, null, null, null, null)

    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?,
        inputAccountResponse: InputAccountResponse?
    ) : this(responseCode, responseMsg, processTransResult, null, inputAccountResponse, null, null, null)

    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?,
        authorizeCardResponse: AuthorizeResponse?
    ) : this(responseCode, responseMsg, processTransResult, null, null, authorizeCardResponse, null, null)

    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?,
        pinBlockResponse: GetPINBlockResponse?
    ) : this(responseCode, responseMsg, processTransResult, null, null, null, pinBlockResponse, null)

    constructor(
        responseCode: ResponseCode,
        responseMsg: String?,
        processTransResult: ProcessTransResult?,
        completeEMVResponse: CompleteOnlineEMVResponse?
    ) : this(responseCode, responseMsg, processTransResult, null, null, null, null, completeEMVResponse)

    val isAuthorizeCardResponseExist: Boolean
        get() = authorizeCardResponse != null

    /**
     * Based only on TAP_FAILED, and like isCheckPhone, isExternalPinpadError and
     * isMultiCardDetected it does not require processTransResult, so it also holds for responses
     * built with just a code and message.
     */
    val isCardNotSupported: Boolean
        get() {
            return responseCode == ResponseCode.TAP_FAILED
        }

    val isCheckPhone: Boolean
        get() = responseCode == ResponseCode.SEE_PHONE

    val isCompleteEMVResponseExist: Boolean
        get() = completeEMVResponse != null

    val isExternalPinpadError: Boolean
        get() {
            return responseCode == ResponseCode.NO_EXTERNAL_PINPAD
        }

    val isInputAccountResponseExist: Boolean
        get() = inputAccountResponse != null

    val isManageResponseExist: Boolean
        get() = manageResponse != null

    val isMultiCardDetected: Boolean
        get() = responseCode == ResponseCode.MULTI_CARD

    val isPINBlockResponseExist: Boolean
        get() = pinBlockResponse != null

    /**
     * The isResponse getters of this form need both a non-null processTransResult and the matching
     * code, so ResponseCode.BLOCKED built with the two-argument constructor gives false here.
     */
    val isResponseBlockedCard: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.BLOCKED

    val isResponseCancel: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.CANCEL

    val isResponseChipError: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.CHIP_ERROR

    val isResponseDataError: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.DATA_ERROR

    val isResponseDecline: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.DECLINE

    /**
     * Either source may flag the error: SDK Code ERROR with responseCode OK still gives true, as
     * long as processTransResult is present.
     */
    val isResponseError: Boolean
        get() {
            return processTransResult != null &&
                    (processTransResult.Code == ProcessTransResultCode.ERROR
                            || responseCode == ResponseCode.ERROR)
        }

    /**
     * Unlike the error check, both sources must agree: SDK Code OK with responseCode DECLINE gives
     * false here while isResponseDecline gives true.
     */
    val isResponseOk: Boolean
        get() {
            return processTransResult != null
                    && processTransResult.Code == ProcessTransResultCode.OK
                    && responseCode == ResponseCode.OK
        }

    /**
     * True when either the SDK reports TimeOut or responseCode is TIMEOUT, again only with
     * processTransResult present.
     */
    val isResponseTimeout: Boolean
        get() {
            return processTransResult != null &&
                    (processTransResult.Code === ProcessTransResultCode.TimeOut
                            || responseCode == ResponseCode.TIMEOUT)
        }

    val isResponseTryInsertCard: Boolean
        get() = processTransResult != null && responseCode == ResponseCode.TRY_INSERT_CARD

    /**
     * Uses safe calls, so absent SDK objects print as null in every nested field instead of
     * throwing; the nested Code, Msg, Response, ResultCode and ResultTxt are listed beside each
     * object's own string form.
     */
    override fun toString(): String {
        return "POSLinkResponse(" +
                "responseCode=$responseCode, " +
                "responseMsg=$responseMsg, " +
                "processTransResult=$processTransResult " +
                "Code ${processTransResult?.Code} " +
                "Msg ${processTransResult?.Msg} " +
                "Response ${processTransResult?.Response}, " +
                "manageResponse=$manageResponse " +
                "ResultCode ${manageResponse?.ResultCode} " +
                "ResultTxt ${manageResponse?.ResultTxt}, " +
                "inputAccountResponse=$inputAccountResponse, " +
                "authorizeCardResponse=$authorizeCardResponse, " +
                "pinBlockResponse=$pinBlockResponse, " +
                "completeEMVResponse=$completeEMVResponse" +
                ")"
    }
}
