/*
 * Forwards a touch event reported during PIN entry to the TouchPinCallback given at construction;
 * the response text and the ProtoCallback2 argument play no part.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class TouchPinStep implements CallbackStep {

    private final TouchPinCallback touchCallback;

    public TouchPinStep(TouchPinCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        // With no listener set the event is ignored and nothing is logged, so the null check lets
        // callers build the step without one.
        if (touchCallback != null) {
            CommLog.v("onTouchPin");
            touchCallback.onTouched();
        }
    }

    public interface TouchPinCallback {
        /**
         * Called when a touch on the PIN pad is reported.
         */
        void onTouched();
    }
}
