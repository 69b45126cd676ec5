/*
 * Mutable data holder pairing a success flag with a status code and an optional message.
 */
package com.jalrorex.api

data class ShareReceiptResult(
        var success: Boolean,
        var statusCode: Int,
        var message: String?)
