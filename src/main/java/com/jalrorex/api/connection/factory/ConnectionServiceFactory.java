/*
 * Abstracts how callers obtain the IConnectionService used to send requests.
 */
package com.jalrorex.api.connection.factory;

import com.jalrorex.api.connection.interfaces.IConnectionService;

import org.jetbrains.annotations.NotNull;

public interface ConnectionServiceFactory {
    @NotNull IConnectionService getConnectionService();
}
