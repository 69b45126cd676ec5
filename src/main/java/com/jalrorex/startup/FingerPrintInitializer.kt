/*
 * App Startup initializer that asks the Koin-provided fingerprint factory for a visitor id. The
 * dependency on KoinInitializer starts Koin before the lazy inject is first read below.
 */
package com.jalrorex.startup

import android.content.Context
import androidx.startup.Initializer
import com.jalrorex.data.fingerprint.FingerprintFactory
import org.koin.java.KoinJavaComponent.inject

/**
 * Requests a fingerprint visitor id at startup
 */
class FingerPrintInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        // Get the FingerprintFactory instance
        val fingerprintFactory: FingerprintFactory by inject(FingerprintFactory::class.java)

        fingerprintFactory.requestVisitorId()
    }

    override fun dependencies() = listOf(KoinInitializer::class.java)
}
