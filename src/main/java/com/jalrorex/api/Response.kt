/*
 * Wraps the outcome of one call: raw text, optional parsed JSON, a mapped result code, HTTP status
 * and any caught exception. The fields are public and mutable, so each check reads whatever state
 * callers last set. The companion turns an HTTP status into a result code.
 */
package com.jalrorex.api

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.json.JSONObject

@Deprecated(message = "Should move to Response class in data module")
open class Response @JvmOverloads constructor(
        @JvmField var responseText: String? = null,
        @JvmField var responseJSON: JSONObject? = null,
        @JvmField var mResponseCode: TransactionResponse.ResponseCode? = TransactionResponse.ResponseCode.Unknown,
        @JvmField var responseStatusCode: Int? = 0,
        @JvmField var exception: Exception? = null
) {

    /**
     * Leaves responseJSON untouched when the text fails the JSON check; if the check passes but
     * parsing throws, an empty object is stored instead.
     */
    fun generateResponseJSONFromResponseText() {
        if (Validator.isJson(this.responseText)) {
            try {
                this.responseJSON = JSONObject(this.responseText)
            } catch (e: Exception) {
                this.responseJSON = JSONObject()
            }
        }
    }

    /**
     * Parses anew on each read without caching or updating responseJSON, and returns an empty
     * object for non-JSON text.
     */
    val responseTextAsJSON: JSONObject
        get() = if (Validator.isJson(this.responseText)) JSONObject(this.responseText) else JSONObject()

    val isFail: Boolean
        get() = !isSuccess

    val isNotFoundResponse: Boolean
        get() = this.responseStatusCode != null && this.responseStatusCode == HTTP_NOT_FOUND

    /**
     * An object with no keys prints as {} and so counts as empty, as does a null field.
     */
    val isResponseNotNullOrEmpty: Boolean
        get() = this.responseJSON != null && this.responseJSON.toString() != "{}"


    /**
     * Only Approved, Ok and Success pass; a null, Unknown or Error code is a failure, which isFail
     * reports.
     */
    val isSuccess: Boolean
        get() = (mResponseCode != null
                && (mResponseCode == TransactionResponse.ResponseCode.Approved
                        || mResponseCode == TransactionResponse.ResponseCode.Ok
                        || mResponseCode == TransactionResponse.ResponseCode.Success))


    /* Exception which can tell that the target is unreachable */
    val isUnreachableException: Boolean
        get() = (exception != null
                && (exception is UnknownHostException
                        || exception is ConnectException
                        || exception is NoRouteToHostException
                        || exception is SocketException
                        || exception is SocketTimeoutException))


    val isUnreachableResponse: Boolean
        get() = isUnreachableException || isUnreachableResponseCode


    /* Check if response code indicates the target can't be reached */
    val isUnreachableResponseCode: Boolean
        get() = mResponseCode == TransactionResponse.ResponseCode.UnableToConnect

    /**
     * A set responseJSON makes this true even when the text is rejected or the object is empty.
     */
    val isValidResponse: Boolean
        get() = (Validator.isValidResponse(this.responseText)
                || this.responseJSON != null)

    companion object {
        private const val HTTP_SUCCESS_MAX = 299
        private const val HTTP_SUCCESS_MIN = 200
        private const val HTTP_NOT_FOUND = 404

        @JvmStatic
        fun getResponseCodeFromStatusCode(integer: Int?): TransactionResponse.ResponseCode? {
            // Maps 204 to Ok, 404 to Error and null to Unknown; it never yields Approved or
            // Success.
            return when (integer) {
                in HTTP_SUCCESS_MIN..HTTP_SUCCESS_MAX -> TransactionResponse.ResponseCode.Ok
                null -> TransactionResponse.ResponseCode.Unknown
                else -> TransactionResponse.ResponseCode.Error
            }
        }
    }
}
