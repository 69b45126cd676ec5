/*
 * One no-argument callback, invoked when a progress dialog is cancelled.
 */
package com.jalrorex.cardreader;

public interface ProgressDialogCancelledListener {
    void onProgressDialogCancelled();
}
