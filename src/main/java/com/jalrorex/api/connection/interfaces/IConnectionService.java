/*
 * Adds to the string-based sends a call that accepts a possibly null Request and must return a
 * non-null Response.
 */
package com.jalrorex.api.connection.interfaces;

import com.jalrorex.api.Request;
import com.jalrorex.api.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IConnectionService extends IConnectionLegacy {
    @NotNull Response sendRequest(@Nullable Request request);
}
