package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.interfaces.IReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Logs the failure, then resumes the PIN continuation with a failure result instead of an
 * exception.
 */
internal fun handlePinError(
    error: Throwable,
    continuation: Continuation<IReader.PinBlockResults>,
) {
    NABLog.e(error)
    // A failed PIN flow resumes the waiting caller as if no PIN was entered
    continuation.resume(IReader.PinBlockResults.Fail(null, PinEntryResult.NO_PIN))
}
