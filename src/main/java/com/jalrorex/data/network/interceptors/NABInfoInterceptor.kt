/*
 * Decorates each outgoing request with date, content type, app source, language, device,
 * test-drive, network and visitor headers on one builder, so every return path sends them. For
 * PUT, POST and PATCH the body is read into memory. A JSON object body is reparsed and gains
 * user_events unless the URL contains token/fetch. A JSON array body is reparsed and re-serialized
 * as is.
 */
package com.jalrorex.data.network.interceptors

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.MappedActionsProvider
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.fingerprint.FingerprintFactory
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.interfaces.DeviceIdProvider
import com.jalrorex.data.network.NetworkTypeHelper
import com.jalrorex.domain.common.AppSourceProvider
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatterBuilder
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Adds common device, language and session headers to every request, and for PUT, POST and PATCH
 * rebuilds a JSON body before sending it on.
 */
class NABInfoInterceptor(
    private val context: Context,
    private val appSourceProvider: AppSourceProvider,
    private val deviceIdProvider: DeviceIdProvider,
    private val networkTypeHelper: NetworkTypeHelper,
    private val mappedActionsProvider: MappedActionsProvider,
    private val deviceCapabilitiesProvider: DeviceCapabilitiesProvider,
    private val fingerprintFactory: FingerprintFactory
) : Interceptor {

    /**
     * Formats the current time in the device's default zone. Any exception is logged and yields
     * null, which intercept sends as an empty Date header.
     */
    private fun formatCurrentDate(): String? {
        var formattedTime: String? = null
        try {
            formattedTime = ZonedDateTime.now().format(DATE_FORMATTER)
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return formattedTime
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        val deviceId = deviceIdProvider.getDeviceID()

        // Only Spanish is passed through; any other language, such as fr or de, is sent as en.
        val language = Locale.getDefault().language.let {
            if (it == SPANISH_LANGUAGE) it else ENGLISH_LANGUAGE
        }

        val currentTime = formatCurrentDate()

        val dateHeader = currentTime.orEmpty()

        // addHeader appends, so a header the caller already set is sent twice rather than
        // replaced.
        requestBuilder.addHeader("Date", dateHeader)
        requestBuilder.addHeader("Content-Type", "application/json")
        requestBuilder.addHeader("X-NabWss-AppSource", appSourceProvider.getAppSource())
        requestBuilder.addHeader("Accept-Language", language)

        if (deviceId.isNotBlank()) {
            requestBuilder.addHeader("X-NabWss-DeviceId", deviceId)
        }

        if (AppRunningModeScope.isTestDrive()) {
            requestBuilder.addHeader("X-TestDriveMode", "1")
            requestBuilder.addHeader("X-StubbedResponseCode", "APR")
        }

        // An empty network type skips the header. On a device that is not a smart terminal the
        // value is always wifi, whatever type was detected.
        val dataSource = networkTypeHelper.determineConnectedNetworkType(context)
        if (dataSource.isNotEmpty()) {
            val dataSourceValue = if (!deviceCapabilitiesProvider.isSmartTerminal()) WIFI_SOURCE else dataSource
            requestBuilder.addHeader("X-NabWss-DataSource", dataSourceValue)
        }

        val visitorId = fingerprintFactory.visitorId

        // A null or blank visitor id leaves the header out.
        if (visitorId?.isNotBlank() == true) {
            requestBuilder.addHeader("x-visitor-id", visitorId)
        }

        // For PUT/POST/PATCH calls, add user_events as an extra field in the request
        val requestMethod = chain.request().method
        if (requestMethod == "PUT" || requestMethod == "POST" || requestMethod == "PATCH") {
            // A request with no body falls through to the plain proceed at the end. Inside run,
            // writeTo and contentType refer to the original body.
            chain.request().body?.run {
                val buffer = Buffer()
                writeTo(buffer)
                val bodyString = buffer.readUtf8()
                buffer.close()
                // A body starting with '[' is parsed as a JSON array; any other body (empty, form or
                // multipart) is sent on unchanged.
                if (bodyString.firstOrNull() == '{') {
                    // Text that starts with { but is not valid JSON makes JSONObject throw
                    // JSONException, which is not caught here. Reparsing also drops formatting, so
                    // {"a": 1} goes out as {"a":1}.
                    val jsonData = JSONObject(bodyString)
                    if (!chain.request().url.toString().contains("token/fetch")) {
                        // put replaces any user_events key the caller already sent.
                        jsonData.put("user_events", mappedActionsProvider.getMappedUserActions())
                    }
                    // The original body's media type is kept for the rebuilt body.
                    val newRequestBody = jsonData.toString().toRequestBody(contentType())
                    val modifiedBody = requestBuilder.method(chain.request().method, newRequestBody)
                    return chain.proceed(modifiedBody.build())
                } else if (bodyString.firstOrNull() == '[') {
                    val jsonArray = JSONArray(bodyString)
                    val newRequestBody = jsonArray.toString().toRequestBody(contentType())
                    val modifiedBody = requestBuilder.method(chain.request().method, newRequestBody)
                    return chain.proceed(modifiedBody.build())
                }
            }
        }
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private val TAG: String = NABInfoInterceptor::class.java.simpleName
        private const val SPANISH_LANGUAGE = "es"
        private const val ENGLISH_LANGUAGE = "en"
        private const val WIFI_SOURCE = "wifi"

        /**
         * Locale.US keeps day and month names in English whatever the device locale. XXX prints an
         * offset such as +01:00, or Z at zero offset.
         */
        private val DATE_FORMATTER = DateTimeFormatterBuilder().appendPattern("E, dd MMM yyyy HH:mm:ss XXX")
            .toFormatter(Locale.US)
    }
}
