/*
 * Routes a click on an overlay dialog's first action to the held reader activity's
 * performCardVerificationMethod; other dialog callbacks keep the base class behaviour.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class CardVerificationListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    CardVerificationListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction1Clicked() {
        this.activity.performCardVerificationMethod();
    }
}
