/*
 * Acts as a coroutine exception handler for the EBT screen. It logs the failure, runs the supplied
 * callback, then clears the view model's overlay and shows an alert with the general error text.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Clears any overlay and shows a generic error dialog when the transaction coroutine fails
class EbtExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val onError: () -> Unit,
    private val vm: EbtSnapVM
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e("launch exception", exception)
        // The callback runs before the overlay and dialog states change.
        onError()
        with(vm) {
            setOverlay(stateFlow.overlayUpdate().update(EbtSnapVM.OverlayState.NoOverlay))
            // The alert gets an empty first argument and the localized general error message.
            setDialog(
                stateFlow.dialogUpdate().update(
                    EbtSnapVM.DialogState.Alert(
                        "",
                        vm.context.getString(R.string.general_error)
                    )
                )
            )
        }
    }
}
