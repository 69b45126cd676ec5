/*
 * Holds a decoded server error body; every field is optional, and the message getter prefers
 * error_message, falling back to the nested transaction status message.
 */
package com.jalrorex.data.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorDataModel(
    @Json(name ="error_type") val errorType: String? = null,
    @Json(name ="error_message") val errorMessage: String? = null,
    @Json(name ="message") val message: ErrorMessage? = null
) {
    fun getErrorMessageOrTransactionStatusMessage(): String? {
        return errorMessage ?: message?.reason?.entity?.transactionResponse?.statusMessage
    }
}
