/*
 * Bridges PosLink printer callbacks to a suspended coroutine, resuming it with Error or Success. A
 * continuation can be resumed only once, so only one callback may arrive per print.
 */
package com.jalrorex.printer.pax.core

import com.pax.poslink.peripheries.ProcessResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PaxPrinterListenerImpl(
    private val continuation: Continuation<PaxPrinterListenerResult>
) : PaxPrinterListener {
    override fun onError(processResult: ProcessResult?) {
        continuation.resume(PaxPrinterListenerResult.Error(processResult))
    }

    override fun onSuccess() {
        continuation.resume(PaxPrinterListenerResult.Success)
    }

}
