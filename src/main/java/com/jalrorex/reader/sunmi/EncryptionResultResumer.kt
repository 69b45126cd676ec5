package com.jalrorex.reader.sunmi

import com.jalrorex.reader.interfaces.IReader
import kotlin.coroutines.Continuation

/**
 * One-shot delivery of EBT encryption results.
 *
 * Wraps a [Continuation] into a simple `(EncryptionResults) -> Unit`
 * lambda that resumes the suspended caller with the result.
 */
class EncryptionResultResumer(
    private val continuation: Continuation<IReader.EncryptionResults>
) : (IReader.EncryptionResults) -> Unit {
    override fun invoke(ebtCardResult: IReader.EncryptionResults) {
        // Resumes the caller; a Continuation can be resumed only once, so calling this a second
        // time throws.
        continuation.resumeWith(Result.success(ebtCardResult))
    }
}
