// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): authorizes a chip card; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/** Runs the card authorization (first generate AC, PIN) of a chip transaction. */
public class AuthorizeCard extends FullIntegrationBase {
    private static final AuthorizeCard INSTANCE = new AuthorizeCard();

    public static AuthorizeCard getInstance() {
        return INSTANCE;
    }

    public static void authorize(Context context, AuthorizeRequest request, CommSetting commSetting,
                                 BasePOSLinkCallback<AuthorizeResponse> callback, AuthorizeCallback authorizeCallback) {
        finish(new AuthorizeResponse(), callback);
    }

    public void handleInputPinStart(EnterPinCallBack enterPinCallBack, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told when the terminal starts PIN entry. */
    public interface AuthorizeCallback {
        void onEnterPinStart();
    }

    /** Told of each key during PIN entry. */
    public interface EnterPinCallBack {
        void onAddedPinCharacter();

        void onClearPin();
    }

    /** The authorization asked for. */
    public static class AuthorizeRequest {
    }

    /** The authorization's outcome. */
    public static class AuthorizeResponse extends Response {
    }
}
