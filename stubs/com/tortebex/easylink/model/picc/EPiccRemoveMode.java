// Stand-in for the EasyLink SDK (a device SDK not served by any registry): how to wait for a contactless card's removal.
package com.tortebex.easylink.model.picc;

/** How to wait for a contactless card's removal; each constant carries its code on the link. The project's code names none. */
public enum EPiccRemoveMode {
    ;

    private final byte removeMode;

    EPiccRemoveMode(byte removeMode) {
        this.removeMode = removeMode;
    }

    public byte getRemoveMode() {
        return removeMode;
    }
}
