/*
 * Describes one POST request as an HttpRequest. buildUrl adds the client version, the request id
 * and one parameter per caCert pair to requestUrl. buildBody assembles the body fields into a map.
 * Optional fields such as linkedId, tag and origin are wrapped in a small map with a type code: 0
 * together with the value when present, and -1 alone when absent. buildBody passes the server
 * certificate chain it receives to deviceProvider. It adds the resulting signals last, each under
 * its own name, so a signal whose name matches a fixed key replaces that field.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.net.Uri

import org.json.JSONObject

internal class FingerprintRequest(
    private val requestUrl: String,
    private val requestId: String,
    private val linkedId: String?,
    private val tag: String,
    private val origin: String,
    private val sdkName: String,
    private val deviceProvider: SignalProvider,
    private val customParams: Map<String, Any>,
    private val clientVersion: String,
    private val visitorId: String?,
    private val isDebug: Boolean,
    private val caCert: List<Pair<String, String>>,
    private val signature: String
) : HttpRequest {

    override val method: HttpMethod
        get() = PostMethod

    override fun buildBody(x509Certificate: CertificateChain): Map<String, Any> {

        val result = HashMap<String, Any>()

        val sdkInfo = mapOf(
            RequestKeys.sdkName to sdkName,
            RequestKeys.sdkVersion to ClientVersionPrefix.key.get()
        )
        // The sdk info uses the same wrapper shape as the optional fields, always with type code
        // 0.
        val sdkInfoWrapper = mapOf(
            ValueField.key.get() to sdkInfo,
            TypeField.key.get() to 0
        )

        result[RequestKeys.requestId] = requestId
        // A missing visitorId is sent as an empty string rather than being left out.
        result[RequestKeys.visitorId] = visitorId ?: ""
        result[RequestKeys.sdkInfo] = sdkInfoWrapper

        // Null and empty both count as absent here, so linkedId "" yields only the type code -1.
        if (linkedId == null || linkedId.isEmpty()) {
            result[RequestKeys.linkedId] = mapOf(TypeField.key.get() to -1)
        } else {
            result[RequestKeys.linkedId] = mapOf(
                TypeField.key.get() to 0,
                ValueField.key.get() to linkedId
            )
        }

        if (tag.isEmpty()) {
            result[RequestKeys.tag] = mapOf(TypeField.key.get() to -1)
        } else {
            result[RequestKeys.tag] = mapOf(
                TypeField.key.get() to 0,
                ValueField.key.get() to tag
            )
        }

        if (origin.isEmpty()) {
            result[RequestKeys.origin] = mapOf(
                TypeField.key.get() to -1
            )
        } else {
            result[RequestKeys.origin] = mapOf(
                TypeField.key.get() to 0,
                ValueField.key.get() to origin
            )
        }

        // The debug and signature keys appear only when set, and no -1 placeholder is written for
        // them.
        if (isDebug) {
            result[RequestKeys.debug] = 1
        }

        if (signature.isNotEmpty()) {
            result[RequestKeys.signature] = signature
        }

        if (customParams.isNotEmpty()) {
            result[RequestKeys.customParams] = customParams
        }

        val devices = deviceProvider.invoke(x509Certificate)
        devices.forEach {
            val deviceKey = it.name
            val deviceValue = mapOf(
                TypeField.key.get() to it.status.code,
                ValueField.key.get() to it.payload
            )

            // Each signal becomes a JSONObject with its status code as the type and its payload as
            // the value.
            result[deviceKey] = JSONObject(deviceValue)
        }

        return result
    }

    override val headers: Map<String, String> = mapOf(
        RequestHeaderName.key.get() to RequestHeaderValue.key.get(),
    )

    override fun buildUrl(): String {
        val uri = Uri.parse(requestUrl)
        val builder = uri.buildUpon()
        builder.appendQueryParameter(ClientVersionParam.key.get(), ClientVersionPrefix.key.get() + "/" + clientVersion)
        builder.appendQueryParameter(RequestIdParam.key.get(), requestId)

        // Each pair adds the same parameter name again with the value "first/second", so two pairs
        // give two repeated parameters.
        caCert.forEach {
            builder.appendQueryParameter(PairParam.key.get(), "${it.first}/${it.second}")
        }

        return builder.build().toString()
    }

}
