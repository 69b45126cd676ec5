// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the key store; with no pay kernel it holds no keys.
package com.sunmi.pay.hardware.aidlv2.security;

/** The kernel's key store. No pay kernel is present here, so every call fails with {@link #NO_DEVICE}. */
public class SecurityOptV2 {
    /** Result of every call: no pay kernel on this device. */
    public static final int NO_DEVICE = -1;

    /** Writes the current KSN of the DUKPT key in {@code keyIndex} into {@code ksn}; returns 0 or an error. */
    public int dukptCurrentKSN(int keyIndex, byte[] ksn) {
        return NO_DEVICE;
    }
}
