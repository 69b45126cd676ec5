/*
 * Handles the device's expiry-date prompt by calling the app's onEnterExpiryDate with the shared
 * A50CallbackHandler instance; the response text is not read.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class EnterExpiryStep implements CallbackStep<InputAccountCallback> {

    @Override
    public void handle(String response, InputAccountCallback callback) {
        CommLog.v("onEnterExpiryDate");
        callback.onEnterExpiryDate(A50CallbackHandler.getInstance());
    }
}
