/*
 * Confirm-style overlay dialog listener: clicking the first action runs the Runnable supplied at
 * construction, which must not be null since run() is called without a check.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class RunnableOnConfirmListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    final Runnable runnable;

    RunnableOnConfirmListener(BaseReaderActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onAction1Clicked() {
        this.runnable.run();
    }
}
