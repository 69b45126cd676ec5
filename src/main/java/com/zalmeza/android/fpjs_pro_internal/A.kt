/*
 * Runs the input bytes through the J7 in field a, reads the result as JSON, and builds a new x_2
 * by laying any values from a nested config object over the matching fields of initialConfig. One
 * string field, compared case-insensitively, picks the F paired with that x_2 in the returned y.
 * Any throwable, whether from a.a, from JSON parsing or from a cast, comes back as l0_2 instead of
 * propagating. On success the caller gets a K7 holding the y.
 */
package com.zalmeza.android.fpjs_pro_internal

import org.json.JSONObject
import java.util.Locale

internal class A(@JvmField val a: J7) : z {
    override fun a(json: ByteArray, initialConfig: x_2): f9 {
        // Catching Throwable turns Errors as well as exceptions from a.a into l0_2, so the when
        // below only has these two cases to handle.
        val decryptResult: f9 = try {
            K7(a.a(json))
        } catch (e: Throwable) {
            l0_2(e)
        }
        return when (decryptResult) {
            is K7 -> {
                // Kotlin's String(ByteArray) decodes as UTF-8; bytes that are not a JSON object
                // make JSONObject throw, and the inner catch turns that into l0_2.
                val decrypted = decryptResult.a as ByteArray
                try {
                    val jSON = JSONObject(String(decrypted))
                    // Lowercasing with Locale.ROOT keeps the match independent of the device
                    // locale; a missing field yields null, which never equals the expected string,
                    // so the F becomes a fresh E().
                    val errorType: F =
                        if (I1.d(j7.b.b(), jSON)?.lowercase(Locale.ROOT) == W3.b.b()) D.a else E()

                    // Keys missing from the response fall back to the initial configuration
                    val configJSON = jSON.optJSONObject(g7.b.b())
                    // When the config object itself is absent, every one of these fourteen values
                    // is null, so the merged x_2 matches initialConfig field for field.
                    val collectFonts = configJSON?.let { I1.a(S3.b.b(), it) }
                    val fontPreparationTimeout = configJSON?.let { I1.c(T3.b.b(), it) }
                    val retryCount = configJSON?.let { I1.b(U3.b.b(), it) }
                    val retryDelay = configJSON?.let { I1.b(R3.b.b(), it) }
                    val collectSensitiveMicrophoneData = configJSON?.let { I1.a(n6.b.b(), it) }
                    val microphoneRecordTimeout = configJSON?.let { I1.c(o6.b.b(), it) }
                    val locationTimeout = configJSON?.let { I1.b(p6.b.b(), it) }
                    val locationRetryCount = configJSON?.let { I1.b(m6.b.b(), it) }
                    val collectGeolocationInformation = configJSON?.let { I1.a(B6.b.b(), it) }
                    val collectCeoAddresses = configJSON?.let { I1.a(y6.b.b(), it) }
                    val reportingTimeout = configJSON?.let { I1.c(z6.b.b(), it) }
                    val collectNetworkInformation = configJSON?.let { I1.b(A6.b.b(), it) }
                    val collectTscApiSignals = configJSON?.let { I1.a(P6.b.b(), it) }
                    val collectCertificateChain = configJSON?.let { I1.a(K6.b.b(), it) }

                    // x_2 is built by position, so each argument must stay in the same slot as
                    // initialConfig.a through .n; for example, if only the value read into
                    // retryCount is present, the result replaces c and keeps the other thirteen
                    // fields.
                    K7(
                        y(
                            x_2(
                                collectFonts ?: initialConfig.a,
                                fontPreparationTimeout ?: initialConfig.b,
                                retryCount ?: initialConfig.c,
                                retryDelay ?: initialConfig.d,
                                collectSensitiveMicrophoneData ?: initialConfig.e,
                                microphoneRecordTimeout ?: initialConfig.f,
                                locationTimeout ?: initialConfig.g,
                                locationRetryCount ?: initialConfig.h,
                                collectGeolocationInformation ?: initialConfig.i,
                                collectCeoAddresses ?: initialConfig.j,
                                reportingTimeout ?: initialConfig.k,
                                collectNetworkInformation ?: initialConfig.l,
                                collectTscApiSignals ?: initialConfig.m,
                                collectCertificateChain ?: initialConfig.n
                            ),
                            errorType
                        )
                    )
                } catch (e: Throwable) {
                    l0_2(e)
                }
            }

            is l0_2 -> decryptResult
        }
    }
}
