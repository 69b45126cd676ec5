/*
 * Implements TokenHandler by delegation: JWT lookup and the response-code refresh check go to
 * HttpHelper2 extension functions, and a new proxy JWT is obtained by clearing the PAProxyApi
 * token and then refreshing its session.
 */
package com.jalrorex.data.network

import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.PAProxyApi
import com.jalrorex.api.getOrFetchJwtForRequest
import com.jalrorex.api.requestNewJwtIfNeeded
import com.jalrorex.data.network.interceptors.TokenHandler

internal data class TokenHandlerImpl(
    val httpHelper: HttpHelper2,
    val proxyApi: PAProxyApi
) : TokenHandler {
    override fun fetchJwt(url: String): String {
        return httpHelper.getOrFetchJwtForRequest(url)
    }

    override fun fetchNewProxyJwt() {
        proxyApi.setPaProxyToken(null)
        proxyApi.refreshPAProxySession(null)
    }

    override fun requestNewJwtIfNeeded(responseCode: Int, url: String) {
        httpHelper.requestNewJwtIfNeeded(responseCode, url)
    }
}
