/*
 * Reacts to the first action of an overlay dialog by dismissing the dialog and then closing the
 * activity.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener

/**
 * Only the first action is overridden, so every other dialog action keeps the
 * SimpleOverlayDialogActionListener behaviour.
 */
class DeclineViewSimpleActionListener(
    private val fragment: OverlayDialogFragment,
    private val activity: BaseTipsSignActivity
) : SimpleOverlayDialogActionListener() {
    override fun onAction1Clicked() {
        // dismiss the dialog before closing the activity
        fragment.dismiss()

        activity.closeProperly()
    }
}
