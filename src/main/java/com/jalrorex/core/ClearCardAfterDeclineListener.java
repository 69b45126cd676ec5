/*
 * On the first overlay action, continues past a decline through the reader activity and then drops
 * the activity's current card.
 */
package com.jalrorex.core;

import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener;

class ClearCardAfterDeclineListener extends SimpleOverlayDialogActionListener {
    final BaseReaderActivity activity;

    ClearCardAfterDeclineListener(BaseReaderActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onAction1Clicked() {
        BaseReaderActivity baseReaderActivity = this.activity;
        // The first flag is true only when no declined receipt is held; mCard is nulled only after
        // this call returns, so the call still runs with the card set.
        baseReaderActivity.handleContinueAfterDecline(baseReaderActivity.declinedReceipt == null, true, false);
        this.activity.mCard = null;
    }
}
