/*
 * Classifies raw server error text with case-insensitive phrase checks and pulls the message out
 * of a JSON error body. No method keeps any state, so they can be called in any order.
 */
package com.jalrorex.api

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.R
import org.json.JSONObject

class ConnectionServiceUtil {

    companion object {
        /**
         * Status codes at or above this value count as errors, so a 2xx body yields no message.
         */
        private const val HTTP_ERROR_THRESHOLD = 300
    }

    fun hasError(error: String): Boolean {
        if (error.isNotEmpty()) {
            return error.contains("error_message", true) || error.contains("error_type", true)
        }
        return false
    }

    fun isErrorInternalServer(error: String?): Boolean {
        if (error.isNullOrEmpty()) return false
        return error.contains("internal server error", true) || error.contains(
            "system malfunction",
            true
        )
    }

    fun getInternalServerErrorFriendlyMessage(): Int {
        return R.string.general_error
    }

    /**
     * Returns "error" only when status_code is at least 300. Status 404 with error "Not found"
     * gives "Not found". A missing status_code becomes -1 and gives "", and JSON that fails to
     * parse is logged and also gives "".
     */
    fun getErrorMessageFromJson(errorJson: String?): String {
        if (errorJson.isNullOrEmpty()) return ""
        var errorMessage = ""

        try {
            if (!Validator.isEmpty(errorJson)) {
                val jsonError = JSONObject(errorJson)
                val statusCode = if (!jsonError.isNull("status_code")) {
                    jsonError.getInt("status_code")
                } else {
                    -1
                }
                if (!jsonError.isNull("error") && statusCode >= HTTP_ERROR_THRESHOLD) {
                    errorMessage = jsonError.getString("error")
                }
            }
        } catch (e: Exception) {
            NABLog.e(e)
        }

        return errorMessage
    }

    fun isErrorPriceDiffers(error: String): Boolean {
        if (error.isNotEmpty()) {
            return error.contains("differs from priceattime", true) || error.contains(
                "could not find price",
                true
            )
        }
        return false
    }
}
