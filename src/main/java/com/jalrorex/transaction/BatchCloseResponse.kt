/*
 * Wraps a single success flag for a batch close result.
 */
package com.jalrorex.transaction

data class BatchCloseResponse(
    val isSuccess: Boolean,
)
