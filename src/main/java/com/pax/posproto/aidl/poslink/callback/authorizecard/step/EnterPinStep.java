/*
 * Handles the device's enter-PIN event in the authorize flow. It first passes the raw response to
 * the step callback set at construction, then asks the app's AuthorizeCallback to start PIN entry
 * with the shared PinEntryProcessor instance.
 */
package com.pax.posproto.aidl.poslink.callback.authorizecard.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PinEntryProcessor;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class EnterPinStep implements CallbackStep<AuthorizeCallback> {

    private final EnterPinStepCallback stepCallback;

    public EnterPinStep(EnterPinStepCallback stepCallback) {
        this.stepCallback = stepCallback;
    }

    @Override
    public void handle(String response, AuthorizeCallback callback) {
        CommLog.v("onEnterPin");
        // The step callback runs before the app hears of the event, so it sees the response first;
        // there is no null check, so the constructor needs a non-null callback.
        stepCallback.callback(response);
        callback.onEnterPinStart(PinEntryProcessor.getInstance());
    }

    public interface EnterPinStepCallback {
        void callback(String response);
    }
}
