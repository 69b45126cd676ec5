/*
 * Turns a device report that a PIN character was added into an onAddedPinCharacter call on the
 * EnterPinCallBack given at construction.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class AddedPinCharacterStep implements CallbackStep {

    private final EnterPinCallBack pinCallback;

    public AddedPinCharacterStep(EnterPinCallBack pinCallback) {
        this.pinCallback = pinCallback;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        // Neither the response nor the callback argument is read, and with a null pinCallback the
        // event is dropped without logging.
        if (pinCallback != null) {
            CommLog.v("onAddedPinCharacter");
            pinCallback.onAddedPinCharacter();
        }
    }
}
