/*
 * Sets up one device-fingerprinting client and asks it, asynchronously, for a visitor identifier.
 * The client's API key is read from the app's manifest meta-data, and each request is tagged with
 * the app source and the stored user name. Results come back through callbacks in the companion
 * object. On success the sealed result is stored as text in visitorId; on failure the error is
 * only logged. visitorId stays null until a request succeeds, so callers must call
 * requestVisitorId first and cannot learn from this class when the value arrives.
 */
package com.jalrorex.data.fingerprint

import android.content.Context
import android.content.pm.PackageManager
import com.zalmeza.android.fpjs_pro.Configuration
import com.zalmeza.android.fpjs_pro.Error
import com.zalmeza.android.fpjs_pro.ZalmeZa
import com.zalmeza.android.fpjs_pro.ZalmeZaFactory
import com.zalmeza.android.fpjs_pro.ZalmeZaProResponse
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.domain.common.AppSourceProvider

class FingerprintFactory(
    context: Context,
    val appSourceProvider: AppSourceProvider,
    private val paCredentialManager: PACredentialManager
) {
    private val zalmeZaFactory = ZalmeZaFactory(context)
    private val configuration = Configuration(
        apiKey = readApiKey(context),
        region = Configuration.Region.US
    )
    /**
     * Properties initialise in declaration order, so configuration, and through it readApiKey,
     * must be set up above this line. The client is created once for each factory.
     */
    private val zalmeZa: ZalmeZa = zalmeZaFactory.createInstance(configuration)

    var visitorId: String? = null
        private set

    /**
     * Each call starts a new request, and nothing here cancels or joins an earlier one. The stored
     * user name falls back to an empty string when none is stored. Whichever callback runs last
     * decides visitorId.
     */
    fun requestVisitorId() {
        zalmeZa.getVisitorId(
            10000,
            tag = mapOf(
                APPLICATION to appSourceProvider.getAppSource()
            ),
            paCredentialManager.getStoredUserName(true).orEmpty(),
            visitorIdResponseCallback = { visitorIdResponse ->
                onVisitorIdReceived(this, visitorIdResponse)
            },
            errorCallback = {
                onVisitorIdError(it)
            }
        )
    }

    /**
     * Looks up the key under the fixed meta-data name in the app's own package info. When the
     * entry is absent, the configuration gets an empty string.
     */
    private fun readApiKey(context: Context): String {
        val applicationInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val value = applicationInfo.metaData
            .getString("com.fingerprint.android.API_KEY")
        return value ?: ""
    }

    companion object {
        const val APPLICATION = "application"
        private val logTag = FingerprintFactory::class.simpleName

        /**
         * Companion functions have no instance, so the request callback passes the factory in.
         * This function can still use the private setter because it is declared inside the same
         * class.
         */
        private fun onVisitorIdReceived(
            factory: FingerprintFactory,
            visitorIdResponse: ZalmeZaProResponse
        ) {
            NABLog.d(logTag, "Fingerprint received successfully: ${visitorIdResponse.sealedResult}")
            factory.visitorId = visitorIdResponse.sealedResult.toString()
        }

        /**
         * Errors with no description are dropped without a log line. visitorId is never changed
         * here, so it keeps any earlier value or stays null.
         */
        private fun onVisitorIdError(error: Error) {
            error.description?.let { errorDescription ->
                NABLog.e(
                    logTag,
                    "Error occurred retrieving Fingerprint: $errorDescription"
                )
            }
        }
    }
}
