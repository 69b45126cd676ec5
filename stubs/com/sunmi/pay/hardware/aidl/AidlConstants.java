// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the card-type constants.
package com.sunmi.pay.hardware.aidl;

/** Constants of the pay kernel's AIDL interface. */
public final class AidlConstants {
    private AidlConstants() {
    }

    /** The card interfaces a transaction can run on. */
    public enum CardType {
        IC, NFC
    }
}
