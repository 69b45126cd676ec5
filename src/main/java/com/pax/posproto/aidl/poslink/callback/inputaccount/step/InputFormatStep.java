/*
 * Reports a security-input format error to the CardEventListener as the fixed event string
 * SECURITY_INPUT_FORMAT_ERROR, ignoring the response and the callback argument.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class InputFormatStep implements CallbackStep {

    private CardEventListener cardEventListener;

    public InputFormatStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        // A null listener turns the step into a no-op with nothing logged.
        if (null != cardEventListener) {
            cardEventListener.onEvent("SECURITY_INPUT_FORMAT_ERROR");
        }
    }
}
