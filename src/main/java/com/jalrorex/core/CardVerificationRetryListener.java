/*
 * Overlay dialog listener that, when the first action is clicked, calls
 * performCardVerificationMethod on the activity given at construction and keeps no other state.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class CardVerificationRetryListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    CardVerificationRetryListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction1Clicked() {
        this.activity.performCardVerificationMethod();
    }
}
