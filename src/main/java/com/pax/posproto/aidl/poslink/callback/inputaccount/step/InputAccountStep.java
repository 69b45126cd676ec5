/*
 * Parses an input-account response from the device and picks one of two paths: with no usable data
 * field it tells the app to start account input, otherwise it reads a nested code and, for the
 * card-status code, passes the card state to the CardEventListener. Responses with any other code
 * are logged and otherwise ignored.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAccountStep implements CallbackStep<InputAccountCallback> {

    /**
     * Compared against the code field of the nested data object to detect a card-status report.
     */
    public static final String CARD_STATUS_CODE = "104800";

    private CardEventListener cardEventListener;

    public InputAccountStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String response, InputAccountCallback callback) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // A missing data field and one whose optString is empty both take this path, so
            // {"data":""} starts account input the same as {}.
            if (!jsonResponse.has("data") || TextUtils.isEmpty(jsonResponse.optString("data"))) {
                CommLog.v("onInputAccountStart");
                callback.onInputAccountStart(A50CallbackHandler.getInstance());
                return;
            }
            // The data field's text is parsed again as a JSON object holding its own code and
            // data; a missing code throws here and ends in the catch.
            JSONObject data = new JSONObject(jsonResponse.getString("data"));
            CommLog.v(data.toString());
            final String code = data.getString("code");
            // Example: nested data {"code":"104800","data":{"cardStatus":"S"}} sends "S" to the
            // listener, while any other code does nothing more after logging.
            if (CARD_STATUS_CODE.equals(code)) {
                JSONObject cardStatus = data.getJSONObject("data");
                String cardState = cardStatus.getString("cardStatus");
                cardEventListener.onEvent(cardState);
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + response);
        }
    }
}
