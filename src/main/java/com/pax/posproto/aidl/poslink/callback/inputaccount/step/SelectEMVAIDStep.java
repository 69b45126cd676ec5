/*
 * Handles the device's EMV application selection prompt: the names parsed from the response are
 * collected into a list and handed to the app's onSelectEMVApp with the shared A50CallbackHandler
 * instance.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.utils.MessageParser;

import java.util.ArrayList;

public class SelectEMVAIDStep implements CallbackStep<InputAccountCallback> {

    @Override
    public void handle(String response, InputAccountCallback callback) {
        CommLog.v("onSelectAID");

        // A new list is built on each call, so the app never receives names left over from an
        // earlier prompt.
        ArrayList<String> appNames = new ArrayList<>();
        MessageParser.parseInto(response, appNames);
        callback.onSelectEMVApp(A50CallbackHandler.getInstance(), appNames);
    }
}
