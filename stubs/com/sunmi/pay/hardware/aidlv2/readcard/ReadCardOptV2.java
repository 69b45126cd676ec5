// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): card detection; with no reader it reports an error.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;

/** Card detection. No reader is present here, so a check ends at once with {@link #NO_DEVICE}. */
public class ReadCardOptV2 {
    /** Error code reported by every check: no card reader on this device. */
    public static final int NO_DEVICE = -1;

    public void checkCardEnc(Bundle params, CheckCardCallbackV2 callback, int timeoutSeconds) {
        callback.onError(NO_DEVICE, "no card reader");
    }

    public int cancelCheckCard() {
        return NO_DEVICE;
    }
}
