// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a command APDU for a contactless card.
package com.tortebex.easylink.model.picc;

/** A command APDU for a contactless card. */
public class PiccApduSend {
    private int sendLen;
    private byte[] sendData;

    public int getSendLen() {
        return sendLen;
    }

    public void setSendLen(int sendLen) {
        this.sendLen = sendLen;
    }

    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }
}
