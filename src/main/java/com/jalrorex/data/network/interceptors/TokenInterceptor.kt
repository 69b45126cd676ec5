/*
 * Attaches a JWT from TokenHandler to outgoing requests, except S3 and maps hosts. When
 * HttpHelper2.statusIsForbiddenOrUnauthorized accepts a failed status, it asks TokenHandler for a
 * new token and retries at most once. On the JWT fetch URL, a body flagging a needed password
 * reset is returned instead of retrying. The retry reuses the first builder, whose Authorization
 * header is replaced.
 */
package com.jalrorex.data.network.interceptors

import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.Vault
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.koin.java.KoinJavaComponent
import java.io.IOException

class TokenInterceptor(private val tokenHandler: TokenHandler) : Interceptor {

    /**
     * Resolved from Koin when the interceptor is constructed, so Moshi must already be registered
     * by then.
     */
    private val moshi: Moshi = KoinJavaComponent.get(Moshi::class.java)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Test-drive mode sends requests untouched, with no token and no retry.
        if (AppRunningModeScope.isTestDrive()) {
            return chain.proceed(chain.request())
        }

        // Despite the name this holds the full URL string, which is passed to fetchJwt.
        val encodedPath = chain.request().url.toString()
        val host = chain.request().url.host
        // Prefix checks on the host. S3 requests get Connection: close and no token, maps requests
        // go out unchanged, and neither is retried.
        val isS3GetFiles = host.startsWith("s3.amazonaws.com")
        val isAwsPlacesApi = host.startsWith("maps.googleapis.com")

        val requestBuilder = if (isS3GetFiles) {
            chain.request().newBuilder().header("Connection", "close")
        } else {
            if(isAwsPlacesApi){
                chain.request().newBuilder()
            } else {
                addAuthorizationHeader(chain.request().newBuilder(), tokenHandler, encodedPath)
            }
        }
        val response = chain.proceed(requestBuilder.build())

        // if JWT was rejected, regenerate it and retry request once
        if (!response.isSuccessful &&
            !isAwsPlacesApi &&
            !isS3GetFiles &&
            HttpHelper2.statusIsForbiddenOrUnauthorized(response.code) ) {

            val method = chain.request().url.encodedPath

            if (method.contains(Vault.getJWTFetchTokenUrl())) {

                // A missing body becomes the text null through toString. Reading consumes the
                // body, so it must be rebuilt before this response can be handed on.
                val responseBodyData = response.body?.source()?.readUtf8().toString()

                try {
                    val resetPasswordAdapter: JsonAdapter<ResetPasswordResponse> =
                        moshi.adapter(ResetPasswordResponse::class.java)

                    val resetPasswordResponse: ResetPasswordResponse? =
                        resetPasswordAdapter.fromJson(responseBodyData)
                    resetPasswordResponse?.let {
                        // A reset reply is returned with a new body built from the saved text,
                        // with no media type, and no retry is made.
                        if (resetPasswordResponse.resetNeeded) {
                            response.close()
                            return response.newBuilder()
                                .body(responseBodyData.toResponseBody())
                                .build()
                        }
                    }

                    response.close()

                    tokenHandler.requestNewJwtIfNeeded(response.code, response.request.url.toString())

                    //Get new token string and update the authorization header
                    addAuthorizationHeader(requestBuilder, tokenHandler, encodedPath)

                    // The first response is closed before the retry, and the second response is
                    // returned whatever its status.
                    return chain.proceed(requestBuilder.build())
                } catch (ex: IOException) {
                    NABLog.e(ex)
                    return response
                }

            } else if (isNotAuthUrl(chain.request().url)) {
                response.close()

                // Hosts found in the proxy URI get a proxy token; all others go through
                // requestNewJwtIfNeeded.
                if(Vault.getPAApiForProxyUri().contains(host)) {
                    tokenHandler.fetchNewProxyJwt()
                } else {
                    tokenHandler.requestNewJwtIfNeeded(response.code, response.request.url.toString())
                }

                //Get new token string and update the authorization header
                addAuthorizationHeader(requestBuilder, tokenHandler, encodedPath)

                return chain.proceed(requestBuilder.build())
            }
        }
        return response
    }

    private fun isNotAuthUrl(url: HttpUrl): Boolean {
        val currentPathUrl = url.encodedPath
        return !(currentPathUrl.contains(Vault.getProxyCreateSessionUrl()) || currentPathUrl.contains(
            "mobile/login"
        ))
    }
}

private const val AUTHORIZATION_HEADER = "Authorization"

/**
 * Replaces the Authorization header with a bearer token, or drops it when no token is available.
 * An empty token means no token is available, so the request goes out with no Authorization
 * header at all.
 */
internal fun addAuthorizationHeader(
    builder: Request.Builder,
    tokenHandler: TokenHandler,
    jwtUrl: String,
): Request.Builder {
    val newAuthorizationHeader = tokenHandler.fetchJwt(jwtUrl)
    // Removing first means the retry replaces the old token instead of sending two Authorization
    // headers.
    builder.removeHeader(AUTHORIZATION_HEADER)
    if (newAuthorizationHeader.isNotEmpty()) {
        builder.addHeader(AUTHORIZATION_HEADER, "Bearer $newAuthorizationHeader")
    }
    return builder
}
