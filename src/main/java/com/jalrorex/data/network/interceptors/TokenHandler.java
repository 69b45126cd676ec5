/*
 * Declares JWT handling: fetching a token for a URL, requesting a new proxy token, and reacting to
 * a response code for a URL.
 */
package com.jalrorex.data.network.interceptors;

import org.jetbrains.annotations.NotNull;

public interface TokenHandler {
   @NotNull
   String fetchJwt(@NotNull String url);

   void fetchNewProxyJwt();

   void requestNewJwtIfNeeded(int responseCode, @NotNull String url);
}
