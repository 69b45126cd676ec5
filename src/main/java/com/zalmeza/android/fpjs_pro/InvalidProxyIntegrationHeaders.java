/*
 * Error variant that forwards a required message and a nullable code to its base, with null third.
 */
package com.zalmeza.android.fpjs_pro;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvalidProxyIntegrationHeaders extends Error {

    public InvalidProxyIntegrationHeaders(@NotNull String message, @Nullable String code) {
        super(message, code, null);
    }
}
