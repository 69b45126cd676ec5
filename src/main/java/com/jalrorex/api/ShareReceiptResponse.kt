/*
 * Result of sharing a receipt: success flag, status code and optional message.
 */
package com.jalrorex.api

data class ShareReceiptResponse(
        var success: Boolean,

        var statusCode: Int,

        var message: String?
)
