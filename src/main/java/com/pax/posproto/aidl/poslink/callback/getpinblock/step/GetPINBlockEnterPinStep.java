/*
 * Handles the enter-PIN event of the get-PIN-block flow by giving the app's GetPINBlockCallback
 * the shared PinBlockCallbackHandler instance to start entry; the response text is not read.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PinBlockCallbackHandler;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class GetPINBlockEnterPinStep implements CallbackStep<GetPINBlockCallback> {
    @Override
    public void handle(String response, GetPINBlockCallback callback) {
        CommLog.v("onEnterPin");
        callback.onEnterPinStart(PinBlockCallbackHandler.getInstance());
    }

}
