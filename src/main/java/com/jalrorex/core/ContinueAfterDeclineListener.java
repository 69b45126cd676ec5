/*
 * Overlay dialog listener whose first action continues after a decline via
 * handleContinueAfterDecline with the fixed flags (true, false, true), leaving the activity's card
 * untouched.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class ContinueAfterDeclineListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    ContinueAfterDeclineListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction1Clicked() {
        this.activity.handleContinueAfterDecline(true, false, true);
    }
}
