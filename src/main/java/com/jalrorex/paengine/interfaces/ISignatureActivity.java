/*
 * Extends the processing-activity contract with two ways to act on an Intent, each controlled by a
 * boolean flag.
 */
package com.jalrorex.paengine.interfaces;

import android.content.Intent;

import com.jalrorex.presentation.views.interfaces.IProcessingActivity;

public interface ISignatureActivity extends IProcessingActivity {

    void proceedToNextScreen(Intent intent, boolean toProceed);

    void startActivityOrSetResult(Intent intent, boolean toSetResult);
}
