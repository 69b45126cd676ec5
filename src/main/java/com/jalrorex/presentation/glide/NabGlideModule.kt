/*
 * Replaces Glide's network loader for URLs with one built on the app's OkHttpClient from Koin,
 * plus an interceptor that unwraps JSON-wrapped images. For a successful response from a host
 * outside the excluded pattern, the interceptor peeks the body and parses it as a JSON array of
 * ImageResponse. It then base64-decodes the first element's image data and returns a copy of the
 * response carrying those bytes as image/png. When no bytes result (an empty array, absent image
 * data, bad base64 or unparseable JSON), the original response goes to Glide as it is.
 */
package com.jalrorex.presentation.glide

import org.koin.core.annotation.KoinInternalApi
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.jalrorex.core.log.NABLog
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.ByteString
import okio.ByteString.Companion.decodeBase64
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope

@GlideModule
class NabGlideModule : AppGlideModule(), KoinComponent {

    // Responses from these hosts are real images and are passed through unchanged
    private val excludedHostPattern = Regex("(" + listOf("maps.googleapis.com",
        "s3.amazonaws.com").joinToString("|") + ")")

    @OptIn(KoinInternalApi::class)
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val component: KoinComponent = this
        // Dependencies come from the component's own scope when it has one, otherwise from Koin's
        // root scope. Moshi and OkHttpClient must be defined there, or get fails.
        val scope: Scope = (if (component is KoinScopeComponent)
            component.scope else
            getKoin().scopeRegistry.rootScope)
        val moshi: Moshi = scope.get(Moshi::class, null, null)
        val okHttpClient: OkHttpClient = scope.get(OkHttpClient::class, null, null)
        // newBuilder derives a separate client, so the injected one keeps working without this
        // interceptor. As an application interceptor, it sees the final response after redirects.
        val newOkHttpClient: OkHttpClient = okHttpClient.newBuilder().addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request: Request = chain.request()
                var response: Response = chain.proceed(request)

                // Error responses are returned without their body being read.
                if (response.isSuccessful) {
                    val host: String = response.request.url.host
                    // containsMatchIn searches anywhere in the host, so subdomains of the listed
                    // hosts are excluded too.
                    if (!excludedHostPattern
                            .containsMatchIn(host)) {
                        val body: ResponseBody? = response.body
                        // The body is read through a peeked copy, so paths below that don't
                        // replace it return the original body unread.
                        val bodyString: String? = body?.let { response.peekBody(Long.MAX_VALUE).string() }
                        if (bodyString != null) {
                            try {
                                val newBody: ByteString?
                                val type: ParameterizedType = Types.newParameterizedType(List::class.java, ImageResponse::class.java)

                                // fromJson returns null only when the body is the JSON literal
                                // null, which keeps the original response.
                                val imageResponseList: List<ImageResponse>? = moshi.adapter<List<ImageResponse>>(
                                    type
                                ).fromJson(bodyString)
                                if (imageResponseList != null) {
                                    // The API returns the image as base64 inside JSON; serve the decoded bytes as PNG
                                    newBody = imageResponseList.firstOrNull()?.imageData?.decodeBase64()
                                    // decodeBase64 gives null for text that isn't valid base64,
                                    // and only the first element is used. A null here keeps the
                                    // original response.
                                    if (newBody != null) {
                                        val responseBody: ResponseBody = newBody.toResponseBody("image/png".toMediaTypeOrNull())
                                        // Removing the header before adding it leaves exactly one
                                        // Content-Type, matching the new body's media type.
                                        response = response.newBuilder()
                                            .removeHeader("Content-Type")
                                            .addHeader("Content-Type", "image/png")
                                            .body(responseBody)
                                            .build()
                                    }
                                }
                            } catch (ex: IOException) {
                                // A JSON parse failure is logged, not thrown, so Glide gets the
                                // original response.
                                NABLog.e(ex)
                            } catch (ex: JsonDataException) {
                                // Raised for well-formed JSON of the wrong shape, such as an
                                // object instead of an array, or an element without entity_id.
                                NABLog.e(ex)
                            }
                        }
                    }
                }

                // This is either the rebuilt PNG response or the untouched original.
                return response
            }
        }).build()

        // replace drops the loaders already registered for GlideUrl to InputStream, so every Glide
        // URL load goes through the intercepting client.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(newOkHttpClient)
        )
    }
}
