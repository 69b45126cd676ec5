// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): reads a card; with no terminal connected a read ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

import java.util.List;

/** Reads the account from a card (chip, tap, swipe or keyed). */
public class InputAccount extends FullIntegrationBase {
    private static final InputAccount INSTANCE = new InputAccount();

    public static InputAccount getInstance() {
        return INSTANCE;
    }

    public static void inputAccountWithEMV(Context context, InputAccountRequest request, CommSetting commSetting,
                                           BasePOSLinkCallback<InputAccountResponse> callback,
                                           InputAccountCallback inputAccountCallback) {
        finish(new InputAccountResponse(), callback);
    }

    /** Stops the running read; false when none could be stopped. */
    public boolean abort() {
        return false;
    }

    public void handleInputAccount(CurrentStepCallback callback, CardEventListener listener) {
        failStep(callback);
    }

    public void handleInputCardNum(String cardNumber, CurrentStepCallback callback) {
        failStep(callback);
    }

    public void handleInputExpiry(String expiry, CurrentStepCallback callback) {
        failStep(callback);
    }

    public void handleSelectEMVApp(String application, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told of the steps of a read the terminal asks the app about. */
    public interface InputAccountCallback {
        void onInputAccountStart();

        void onEnterExpiryDate();

        void onEnterZip();

        void onEnterCVV();

        void onSelectEMVApp(List<String> applications);

        void onWarnRemoveCard();

        void onProcessing(String code, String message);
    }

    /** Told of card events during a read ("FALLBACK_SWIPE", "RETRY_INSERT", ...). */
    public interface CardEventListener {
        void onEvent(String event);
    }

    /** What to read and how. */
    public static class InputAccountRequest {
    }

    /** The account read. */
    public static class InputAccountResponse extends Response {
    }
}
