package com.jalrorex.presentation.dialog.overlay

/** An [OverlayDialogActionListener] that ignores both actions; override the one you need. */
open class SimpleOverlayDialogActionListener : OverlayDialogActionListener {
    /**
     * Both actions do nothing by default, so a click on an action the subclass leaves alone is
     * dropped.
     */
    override fun onAction1Clicked() {}
    override fun onAction2Clicked() {}
}
