/*
 * Drives the progress and result dialogs around a void or reversal task for the reader activity.
 * taskStart closes any overlay and shows a progress dialog; handleResponse dismisses it, then on
 * approval shows the VOIDED overlay and after one second dismisses it and closes the activity back
 * to home, while any other response shows the simple decline view. taskComplete dismisses the
 * current dialog only if the activity is still resumed.
 */
package com.jalrorex.core;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import ban.card.payanywhere.R;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager;
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.Vector;

class VoidTransactionCallback implements TaskCallBackWithResponse {
    final BaseReaderActivity activity;

    VoidTransactionCallback(BaseReaderActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void taskStart() {
        this.activity.getOverlayDialogManager().dismissOverlayDialog();
        // The progress text depends on the auto PAX closing-report setting: duplicate-void wording
        // with a title when it is on, generic reversal wording with no title when it is off.
        if (this.activity.getSettingsApi().getAutoPaxPrintClosingReportEnabled()) {
            this.activity.mDialogCreator.showProgressDialog(this.activity, this.activity.getString(R.string.voiding_dupe_transaction_message), this.activity.getString(R.string.voiding_dupe_transaction_title), false, null);
            return;
        }
        this.activity.mDialogCreator.showProgressDialog(this.activity, this.activity.getString(R.string.reversing_transactions), null, false, null);
    }

    @Override
    public void handleResponse(Object object) {
        this.activity.mDialogCreator.dismissCurrentDialog();
        // Expects a Vector whose first element is the TransactionResponse; an empty vector throws
        // on get(0), and a null first element shows no result dialog.
        Vector vector = (Vector) object;
        TransactionResponse transactionResponse = (TransactionResponse) vector.get(0);
        if (transactionResponse != null) {
            if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                OverlayDialogManager overlayDialogManager = this.activity.getOverlayDialogManager();
                overlayDialogManager.showOverlayDialog(new OverlayDialogConfig.Builder(OverlayDialogType.VOIDED).build(this.activity.getResources()));
                // Posted to the main looper with a 1000 ms delay, so the VOIDED overlay stays
                // visible for one second before closeProperly clears the cart and returns home.
                new Handler(Looper.getMainLooper()).postDelayed(() -> dismissDialogAndClose(overlayDialogManager), 1000L);
            } else {
                this.activity.showDeclineViewSimple();
            }
        }
    }

    @Override
    public void taskComplete() {
        // Guarded by RESUMED, so no dialog is dismissed on a paused or stopped activity.
        if (this.activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) this.activity.mDialogCreator.dismissCurrentDialog();
    }

    @Override
    public void taskCancelled() {
        TaskCallBackWithResponse.super.taskCancelled();
    }

    private void dismissDialogAndClose(OverlayDialogManager overlayDialogManager) {
        overlayDialogManager.dismissOverlayDialog();
        activity.closeProperly();
    }

}
