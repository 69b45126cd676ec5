/*
 * Declares the contract for a lifecycle-observing holder of a single overlay dialog: a host
 * supplies a FragmentManager, and callers show, update or dismiss the dialog through it. The
 * default methods read overlayDialog when called, so they report false or do nothing when no
 * dialog is held.
 */
package com.jalrorex.presentation.dialog.overlay

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

interface OverlayDialogManager : DefaultLifecycleObserver {

    var dialogFragmentManager: FragmentManager?

    var actionTextColor : Int?
    val overlayDialog: OverlayDialogFragment?

    fun showOverlayDialog(config: OverlayDialogConfig): OverlayDialogFragment?
    fun showOverlayDialog(
        config: OverlayDialogConfig,
        listener: OverlayDialogActionListener? = null
    ): OverlayDialogFragment?

    fun dismissOverlayDialog()

    fun isVisible() = overlayDialog?.isVisible == true

    fun isOverlayDialogType(type: OverlayDialogType) = overlayDialog?.type == type

    fun updateDialog(action: UpdateDialogAction) {
        overlayDialog?.let { dialog ->
            dialog.lifecycleScope.launch {
                // The action reruns each time the dialog's lifecycle reaches CREATED again and
                // stops when the dialog's scope is cancelled; it always targets the dialog
                // captured here, even if overlayDialog changes later.
                dialog.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    action.update(dialog)
                }
            }
        }
    }
}
