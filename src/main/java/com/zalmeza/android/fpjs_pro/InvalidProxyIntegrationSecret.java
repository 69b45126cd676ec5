/*
 * Error variant passing a required message and a nullable code to its base, with null as third
 * argument.
 */
package com.zalmeza.android.fpjs_pro;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvalidProxyIntegrationSecret extends Error {

    public InvalidProxyIntegrationSecret(@NotNull String message, @Nullable String code) {
        super(message, code, null);
    }
}
