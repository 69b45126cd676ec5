/*
 * Overlay dialog listener whose first action sends the user back into the reader activity's card
 * verification step by calling performCardVerificationMethod on it.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class CardVerificationDeclineListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    CardVerificationDeclineListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction1Clicked() {
        this.activity.performCardVerificationMethod();
    }
}
