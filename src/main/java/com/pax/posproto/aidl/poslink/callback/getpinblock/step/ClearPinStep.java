/*
 * Turns a device report that the PIN was cleared into an onClearPin call on the EnterPinCallBack
 * given at construction.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class ClearPinStep implements CallbackStep {

    private final EnterPinCallBack pinCallback;

    public ClearPinStep(EnterPinCallBack pinCallback) {
        this.pinCallback = pinCallback;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        // The response and the callback argument are not read, and a null pinCallback makes the
        // event a no-op with nothing logged.
        if (pinCallback != null) {
            CommLog.v("onClearPin");
            pinCallback.onClearPin();
        }
    }
}
