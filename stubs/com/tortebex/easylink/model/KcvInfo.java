// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a key check value request.
package com.tortebex.easylink.model;

/** A key check value request. */
public class KcvInfo {
    private byte checkMode;
    private byte[] checkBuf;

    public byte getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(byte checkMode) {
        this.checkMode = checkMode;
    }

    public byte[] getCheckBuf() {
        return checkBuf;
    }

    public void setCheckBuf(byte[] checkBuf) {
        this.checkBuf = checkBuf;
    }
}
