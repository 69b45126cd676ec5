package com.jalrorex.presentation.dialog.overlay

/** A change applied to the overlay dialog that is showing, through [OverlayDialogManager.updateDialog]. */
fun interface UpdateDialogAction {
    fun update(dialog: OverlayDialogFragment)
}
