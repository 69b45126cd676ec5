// Stand-in for the EasyLink SDK (a device SDK not served by any registry): which Mifare key to authorize with.
package com.tortebex.easylink.model.picc;

/** Which Mifare key to authorize with; each constant carries its code on the link. The project's code names none. */
public enum EM1KeyType {
    ;

    private final byte m1KeyType;

    EM1KeyType(byte m1KeyType) {
        this.m1KeyType = m1KeyType;
    }

    public byte getM1KeyType() {
        return m1KeyType;
    }
}
