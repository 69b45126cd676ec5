/*
 * Declares two send calls that take a URL, a verb, optional parameters and a signing flag, and
 * return the reply as a non-null string. The second call also takes the response codes it treats
 * as success.
 */
package com.jalrorex.api.connection.interfaces;

import com.jalrorex.domain.common.Verb;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IConnectionLegacy {
    @NotNull
    String send(@NotNull String secureResourceUrl, @NotNull Verb requestVerb, @Nullable String urlParameters,
                boolean isSigned) throws SSLPeerUnverifiedException;

    @NotNull
    String send(@NotNull String secureResourceUrl, @NotNull Verb requestVerb, @Nullable String urlParameters,
                boolean isSigned, @NotNull int[] successfulRequestCodes) throws SSLPeerUnverifiedException;
}
