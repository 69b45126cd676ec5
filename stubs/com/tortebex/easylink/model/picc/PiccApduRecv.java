// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a contactless card's answer APDU.
package com.tortebex.easylink.model.picc;

/** A contactless card's answer APDU. */
public class PiccApduRecv {
    private int recvLen;
    private byte[] recvData;

    public int getRecvLen() {
        return recvLen;
    }

    public void setRecvLen(int recvLen) {
        this.recvLen = recvLen;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public void setRecvData(byte[] recvData) {
        this.recvData = recvData;
    }
}
