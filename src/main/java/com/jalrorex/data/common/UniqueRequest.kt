package com.jalrorex.data.common

/** A request identified by a unique request id. */
interface UniqueRequest {
    /**
     * The id must be unique per request.
     */
    val requestId: String
}
