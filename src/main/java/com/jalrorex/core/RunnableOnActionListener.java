/*
 * Overlay dialog listener that runs the Runnable given at construction when the first action is
 * clicked, letting callers attach any work to a dialog button.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class RunnableOnActionListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    final Runnable runnable;

    RunnableOnActionListener(BaseReaderActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onAction1Clicked() {
        this.runnable.run();
    }
}
