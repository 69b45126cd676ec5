/*
 * Activity hooks to show or kill a dialog and to receive a possibly null TransactionResponse with
 * a success flag.
 */
package com.jalrorex.presentation.views.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;

public interface IProcessingActivity {
    void killDialog();

    void onCompleted(@Nullable TransactionResponse response, boolean successful);

    void showDialog();
}
