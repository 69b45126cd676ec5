/*
 * Handles the device's ZIP prompt by calling the app's onEnterZip with the shared
 * A50CallbackHandler instance; the response text is not read.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class EnterZipStep implements CallbackStep<InputAccountCallback> {

    @Override
    public void handle(String response, InputAccountCallback callback) {
        CommLog.v("onEnterZip");
        callback.onEnterZip(A50CallbackHandler.getInstance());
    }
}
