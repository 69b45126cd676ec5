// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a contactless card found.
package com.tortebex.easylink.model.picc;

/** A contactless card found. */
public class PiccCardInfo {
    private byte cardType;
    private byte[] serialInfo;
    private byte cid;
    private byte[] other;

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public void setSerialInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public byte getCid() {
        return cid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public byte[] getOther() {
        return other;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }
}
