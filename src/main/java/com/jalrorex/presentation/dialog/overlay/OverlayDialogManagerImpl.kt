/*
 * Keeps one overlay dialog in a mutable field that the show, dismiss and lifecycle callbacks
 * share. A host must set dialogFragmentManager before showing. onStart recovers a dialog that the
 * manager already holds under the shared tag, and onDestroy dismisses the dialog and drops the
 * manager. Showing and dismissing synchronize on this instance.
 */
package com.jalrorex.presentation.dialog.overlay

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

class OverlayDialogManagerImpl : OverlayDialogManager {
    override var dialogFragmentManager: FragmentManager? = null
    override var actionTextColor: Int? = null
    override var overlayDialog: OverlayDialogFragment? = null

    @Synchronized
    override fun dismissOverlayDialog() {
        overlayDialog?.dismissAllowingStateLoss()
        // The listener is cleared after dismissal, so the dismissed fragment no longer holds a
        // reference to the caller's listener.
        overlayDialog?.actionListener = null
        overlayDialog = null
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        dismissOverlayDialog()
        dialogFragmentManager = null
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // After recreation the field is empty, so the dialog is found again by the same tag used
        // in showOverlayDialog.
        if (overlayDialog == null) {
            overlayDialog = dialogFragmentManager?.findFragmentByTag(
                "tag_overlay_dialog_fragment"
            ) as? OverlayDialogFragment
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    @Synchronized
    override fun showOverlayDialog(
        config: OverlayDialogConfig,
        listener: OverlayDialogActionListener?
    ): OverlayDialogFragment? {
        // Without a fragment manager nothing is shown and null is returned, and any dialog already
        // held stays as it is.
        val fragmentManager = dialogFragmentManager ?: return null

        if (overlayDialog == null) {
            // A set actionTextColor replaces the config's colour only when a new dialog is
            // created; the update branch passes config unchanged.
            val configCopy = if (actionTextColor == null) {
                config
            } else {
                config.copy(actionTextColor = actionTextColor)
            }

            overlayDialog = OverlayDialogFragment.newInstance(configCopy, listener)
            overlayDialog?.show(fragmentManager, "tag_overlay_dialog_fragment")
        } else {
            overlayDialog?.updateConfig(config)
            overlayDialog?.actionListener = listener
        }

        return overlayDialog
    }

    override fun showOverlayDialog(config: OverlayDialogConfig): OverlayDialogFragment? {
        return showOverlayDialog(config, null)
    }
}
