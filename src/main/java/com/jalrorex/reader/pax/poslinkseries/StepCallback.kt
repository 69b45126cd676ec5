/*
 * Adapts a PAX POSLink full-integration step callback to two plain lambdas: each outcome is logged
 * under the given label, then the matching lambda runs.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.core.log.NABLog
import com.pax.poslink.fullIntegration.FullIntegrationBase

/**
 * The class is public, but its constructor is internal, so only this module can create instances.
 */
class StepCallback internal constructor(private val label: String,
                                        private val onSuccess: () -> Unit,
                                        private val onFail: () -> Unit): FullIntegrationBase.CurrentStepCallback{
    /**
     * The code and message may be null and are only logged; the lambda receives neither.
     */
    override fun onFail(code: String?, msg: String?) {
        NABLog.d(PaxPosLinkSeriesReader.TAG, "$label onFail code $code msg $msg")
        // Here the name resolves to the constructor lambda, not this method, so there is no
        // recursion.
        onFail.invoke()
    }

    override fun onSuccess() {
        NABLog.d(PaxPosLinkSeriesReader.TAG, "$label onSuccess")
        onSuccess.invoke()
    }
}
