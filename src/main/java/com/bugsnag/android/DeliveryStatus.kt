/*
 * Maps an HTTP status code to a delivery outcome: any 2xx counts as delivered, 4xx as failure, and
 * everything else as undelivered.
 */
package com.bugsnag.android

enum class DeliveryStatus {
    DELIVERED,
    UNDELIVERED,
    FAILURE;

    companion object {
        @JvmStatic
        fun forHttpResponseCode(responseCode: Int): DeliveryStatus {
            return when {
                responseCode in 200..299 -> DELIVERED
                
                // 408 and 429 fall through to UNDELIVERED, as do 1xx, 3xx and 5xx; for example 404
                // gives FAILURE while 429 and 503 give UNDELIVERED.
                responseCode in 400..499 && responseCode != 408 && responseCode != 429 -> FAILURE
                else -> UNDELIVERED
            }
        }
    }
}
