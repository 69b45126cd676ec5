/*
 * Reads the state field from a Luhn-check response and passes it to the InputCardNumCallback given
 * at construction. A response that is not valid JSON is logged and nothing is reported.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

import org.json.JSONException;
import org.json.JSONObject;

public class LuhnCheckResultStep implements CallbackStep {

    private InputCardNumCallback inputCardNumCallback;

    public LuhnCheckResultStep(InputCardNumCallback inputCardNumCallback) {
        this.inputCardNumCallback = inputCardNumCallback;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        try {
            JSONObject json = new JSONObject(response);
            // optString returns an empty string when state is missing, so {} still reports ""
            // rather than failing.
            String luhnCheckState = json.optString("state");
            // The check comes after parsing, so bad JSON is logged even when no listener is set.
            if(inputCardNumCallback != null){
                inputCardNumCallback.onLuhnCheckResults(luhnCheckState);
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + response);
        }
    }
}
