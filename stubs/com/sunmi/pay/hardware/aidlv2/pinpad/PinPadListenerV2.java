// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the PIN pad's callbacks.
package com.sunmi.pay.hardware.aidlv2.pinpad;

/** What happens on the PIN pad: digits typed, PIN confirmed, cancelled, or an error. */
public interface PinPadListenerV2 {
    void onPinLength(int length);

    void onConfirm(int type, byte[] pinBlock);

    void onCancel();

    void onError(int code);

    /** Base that an app's listener extends. */
    abstract class Stub extends android.os.Binder implements PinPadListenerV2 {
    }
}
