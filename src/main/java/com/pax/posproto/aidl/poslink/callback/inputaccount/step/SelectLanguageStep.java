/*
 * Handles the device's language-selection prompt by parsing the response and passing its first
 * field to the app's onSelectLanguage with the shared A50CallbackHandler instance.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.utils.MessageParser;

public class SelectLanguageStep implements CallbackStep<InputAccountCallback> {

    @Override
    public void handle(String response, InputAccountCallback callback) {
        CommLog.v("onSelectLanguage");
        String[] result = MessageParser.parse(response);
        // Only result[0] is used; any further fields parse returns are ignored.
        callback.onSelectLanguage(A50CallbackHandler.getInstance(), result[0]);
    }
}
