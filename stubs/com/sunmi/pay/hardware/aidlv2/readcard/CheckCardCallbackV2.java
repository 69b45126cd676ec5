// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the card-detection callbacks.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;

/** Callbacks of a card check: which kind of card was found, or why none was. */
public interface CheckCardCallbackV2 {
    void findMagCard(Bundle info);

    void findICCard(String atr);

    void findRFCard(String uuid);

    void onError(int code, String message);

    void findICCardEx(Bundle info);

    void findRFCardEx(Bundle info);

    void onErrorEx(Bundle info);

    /** Base that an app's callback extends. */
    abstract class Stub extends android.os.Binder implements CheckCardCallbackV2 {
    }
}
