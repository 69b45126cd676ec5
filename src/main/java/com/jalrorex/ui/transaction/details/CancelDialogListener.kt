package com.jalrorex.ui.transaction.details

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Cancel listener — dismisses the dialog and resumes the awaiting
 * suspend call with `false`.
 */
internal class CancelDialogListener(
    private val continuation: Continuation<Boolean>
) : (DialogInterface) -> Unit {
    /**
     * Dismisses before resuming so the dialog is gone when the awaiting call continues with false;
     * resuming twice would throw.
     */
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        continuation.resume(false)
    }
}
