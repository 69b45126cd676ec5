// Stand-in for the EasyLink SDK (a device SDK not served by any registry): how to look for a contactless card.
package com.tortebex.easylink.model.picc;

/** How to look for a contactless card; each constant carries its code on the link. The project's code names none. */
public enum EDetectMode {
    ;

    private final byte detectMode;

    EDetectMode(byte detectMode) {
        this.detectMode = detectMode;
    }

    public byte getDetectMode() {
        return detectMode;
    }
}
