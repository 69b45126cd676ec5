// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): waits for the card to be removed; with no terminal connected there is no card to wait for.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/** Waits until the card is taken out of the terminal. */
public class RemoveCard extends FullIntegrationBase {
    public static void removeCard(Context context, RemoveCardRequest request, CommSetting commSetting,
                                  BasePOSLinkCallback<RemoveCardResponse> callback, RemoveCardCallback removeCardCallback) {
        finish(new RemoveCardResponse(), callback);
    }

    /** Told when the terminal warns that the card is still in. */
    public interface RemoveCardCallback {
        void onWarnRemoveCard();
    }

    /** How to wait. */
    public static class RemoveCardRequest {
        private String pinpadType = "";

        public void setPinpadType(String pinpadType) {
            this.pinpadType = pinpadType;
        }
    }

    /** The wait's outcome. */
    public static class RemoveCardResponse extends Response {
    }
}
