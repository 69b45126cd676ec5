// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the PIN pad; with no pay kernel it reports an error at once.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Bundle;

/** The PIN pad. No pay kernel is present here, so showing it fails with {@link #NO_DEVICE}. */
public class PinPadOptV2 {
    /** Error code of every call: no pay kernel on this device. */
    public static final int NO_DEVICE = -1;

    public void initPinPad(Bundle config, PinPadListenerV2 listener) {
        listener.onError(NO_DEVICE);
    }

    public int cancelInputPin() {
        return NO_DEVICE;
    }
}
