// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a contactless LED state.
package com.tortebex.easylink.model.picc;

/** A contactless LED state; each constant carries its code on the link. The project's code names none. */
public enum ELedStatus {
    ;

    private final byte ledStatus;

    ELedStatus(byte ledStatus) {
        this.ledStatus = ledStatus;
    }

    public byte getLedStatus() {
        return ledStatus;
    }
}
