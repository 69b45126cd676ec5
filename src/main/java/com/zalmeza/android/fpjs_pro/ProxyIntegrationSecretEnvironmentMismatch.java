/*
 * Error variant that hands a required message and a nullable code to its base, adding null as
 * third argument.
 */
package com.zalmeza.android.fpjs_pro;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProxyIntegrationSecretEnvironmentMismatch extends Error {

    public ProxyIntegrationSecretEnvironmentMismatch(@NotNull String message, @Nullable String code) {
        super(message, code, null);
    }
}
