/*
 * Passes the device's remove-card warning to the app's onWarnRemoveCard with the shared
 * A50CallbackHandler instance, without logging or reading the response.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class InputAccountRemoveCardStep implements CallbackStep<InputAccountCallback> {

    @Override
    public void handle(String response, InputAccountCallback callback) {
        callback.onWarnRemoveCard(A50CallbackHandler.getInstance());
    }
}
