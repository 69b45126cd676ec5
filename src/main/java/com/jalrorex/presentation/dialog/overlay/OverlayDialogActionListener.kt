package com.jalrorex.presentation.dialog.overlay

/** Receives the clicks on the two action buttons of an overlay dialog. */
interface OverlayDialogActionListener {
    /**
     * Neither method takes a parameter, so the listener cannot tell which dialog sent the click.
     */
    fun onAction1Clicked()
    fun onAction2Clicked()
}
