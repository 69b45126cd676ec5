/*
 * Sends an HttpRequest over HttpsURLConnection and returns the response body wrapped in an
 * HttpResponse. request calls onSend, runs executeRequest and calls onReceived. It then tries the
 * decryptor on the body and uses the raw bytes when decryption gives null or an empty result. Any
 * exception while sending, reading or decrypting yields HttpResponse(null) instead of propagating.
 * executeRequest logs the URL, method, headers, response code and body through logger.
 */
package com.zalmeza.android.fpjs_pro_internal

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlin.text.Charsets

internal class UrlConnectionClient(
    private val logger: HttpLogger,
    private val decryptor: Decryptor?
) : HttpClient {

    /**
     * onReceived runs whether the request succeeded or failed, because it is called before the
     * result is inspected.
     */
    override fun request(
        request: HttpRequest,
        connectionTimeout: Int?,
        readTimeout: Int?,
        onSend: () -> Unit,
        onReceived: () -> Unit
    ): HttpResponse {
        onSend.invoke()
        val responseStream = runCatching {
            executeRequest(
                destinationUrl = request.buildUrl(),
                method = request.method,
                headers = request.headers,
                bodyProducer = RequestBodyEncoder(request, this),
                connectionTimeout = connectionTimeout,
                readTimeout = readTimeout
            )
        }
        val response = ApiResultFactory.of(responseStream)
        onReceived.invoke()
        return when (response) {
            is Success -> {
                val (responseBody, isError) = response.value
                runCatching {
                    val decrypted = decryptor?.decrypt(responseBody)

                    if (decrypted != null && decrypted.isNotEmpty()) {
                        HttpResponse(decrypted)
                    } else {
                        HttpResponse(responseBody)
                    }
                }.let {
                    ApiResultFactory.of(it).valueOr(HttpResponse(null))
                }
            }
            is Failure -> {
                HttpResponse(null)
            }
        }
    }

    @Throws(Exception::class)
    fun executeRequest(
        destinationUrl: String,
        method: HttpMethod,
        headers: Map<String, String?>,
        bodyProducer: RequestBodyEncoder,
        connectionTimeout: Int?,
        readTimeout: Int?
    ): Pair<ByteArray, Boolean> {
        // A timeout of zero or below throws before anything is opened, and null keeps the
        // connection default. For example, (5000, 0) throws, while (null, 5000) sets only the read
        // timeout.
        if (listOf(connectionTimeout, readTimeout).any {
                it != null && it <= 0
            }) {
            throw Exception()
        }

        val url = URL(destinationUrl)
        // The cast makes a non-HTTPS URL throw ClassCastException, which request turns into
        // HttpResponse(null).
        val connection = url.openConnection() as HttpsURLConnection
        connectionTimeout?.let {
            connection.connectTimeout = it
        }
        readTimeout?.let {
            connection.readTimeout = it
        }

        logger.logUrl(destinationUrl)
        logger.logMethod(method)

        for (key in headers.keys) {
            logger.logHeader(key, headers[key])
            connection.setRequestProperty(key, headers[key])
        }

        if (method == GetMethod) {
            connection.requestMethod = GetVerb.key.get()
        } else if (method == PostMethod) {
            connection.requestMethod = PostVerb.key.get()
            connection.doOutput = true
            // The connection is opened before the body is built so that the server certificates
            // can be read and handed to the body encoder. If reading them throws, null is wrapped
            // instead.
            connection.connect()

            val rawCerts = ApiResultFactory.of(runCatching {
                connection.serverCertificates
            }).valueOr(null)

            val cert = CertificateChain(rawCerts)

            val requestBody = bodyProducer.invoke(x509Certificate = cert)
            val os = DataOutputStream(connection.outputStream)
            os.write(requestBody)
            os.flush()
        }

        logger.logResponseCode(connection.responseCode)

        var isError = false
        // For any status other than 200, the error stream is read, or the input stream when the
        // error stream is null.
        val inputStream = if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            isError = true
            connection.errorStream ?: connection.inputStream
        } else {
            DataInputStream(connection.inputStream)
        }

        inputStream.use {
            val receivedBytes = it.readBytes()
            logger.logResponseBody(String(receivedBytes, Charsets.UTF_8))
            return receivedBytes to isError
        }
    }

}
