package com.jalrorex.ui.transaction.details

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Dialog listener that resumes the awaiting suspend call with `true`. */
internal class ConfirmDialogListener(
    private val continuation: Continuation<Boolean>
) : (DialogInterface) -> Unit {
    /**
     * Resumes without dismissing the dialog, unlike CancelDialogListener; a second resume on the
     * same continuation would throw.
     */
    override fun invoke(dialog: DialogInterface) {
        continuation.resume(true)
    }
}
