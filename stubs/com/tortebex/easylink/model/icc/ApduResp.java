// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a chip card's answer APDU.
package com.tortebex.easylink.model.icc;

/** A chip card's answer APDU. */
public class ApduResp {
    private int len;
    private byte[] data;
    private byte swa;
    private byte swb;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getSwa() {
        return swa;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }
}
