package com.jalrorex.api

/**
 * The token to send with a request to [url]: the proxy token for proxy URLs, the login JWT
 * otherwise (refreshed first when due), "" in test drive or when none can be had.
 */
fun HttpHelper2.getOrFetchJwtForRequest(url: String): String = getJWTForRequest(url)

/**
 * After a rejected request to [url] (401 or 403 on a non-token, non-proxy URL while credentials
 * are stored), clears the login JWT and requests a new one.
 */
fun HttpHelper2.requestNewJwtIfNeeded(responseCode: Int, url: String) {
    // Only a response that shouldRequestForNewJWTToken accepts clears the stored token; any other
    // response keeps the current JWT.
    if (shouldRequestForNewJWTToken(responseCode, url)) {
        clearJWTTokenAndRequestNew(responseCode, url)
    }
}
