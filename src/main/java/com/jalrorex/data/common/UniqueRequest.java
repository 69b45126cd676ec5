package com.jalrorex.data.common;

import org.jetbrains.annotations.NotNull;

/** A request identified by a unique request id. */
public interface UniqueRequest {
    /**
     * The id must be unique per request.
     */
    @NotNull
    String getRequestId();
}
