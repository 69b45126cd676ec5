package com.jalrorex.presentation.dialog.overlay

/** A change applied to the overlay dialog on screen, see [OverlayDialogManager.updateDialog]. */
fun interface UpdateDialogAction {
    /**
     * Receives the dialog that is showing, and applies the change to it in place.
     */
    fun update(dialog: OverlayDialogFragment)
}
