// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): takes a PIN block; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/** Takes a PIN and returns its encrypted block. */
public class GetPINBlock extends FullIntegrationBase {
    private static final GetPINBlock INSTANCE = new GetPINBlock();

    public static GetPINBlock getInstance() {
        return INSTANCE;
    }

    public static void getPinBlock(Context context, GetPINBlockRequest request, CommSetting commSetting,
                                   BasePOSLinkCallback<GetPINBlockResponse> callback, GetPINBlockCallback getPinBlockCallback) {
        finish(new GetPINBlockResponse(), callback);
    }

    /** Stops the running PIN entry; false when none could be stopped. */
    public boolean abort() {
        return false;
    }

    public void handleInputPinStart(EnterPinCallBack enterPinCallBack, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told when the terminal starts PIN entry. */
    public interface GetPINBlockCallback {
        void onEnterPinStart();
    }

    /** Told of each key during PIN entry. */
    public interface EnterPinCallBack {
        void onAddedPinCharacter();

        void onClearPin();
    }

    /** The PIN entry asked for. */
    public static class GetPINBlockRequest {
    }

    /** The PIN block taken. */
    public static class GetPINBlockResponse extends Response {
    }
}
