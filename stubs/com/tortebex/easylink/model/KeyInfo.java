// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a key to write.
package com.tortebex.easylink.model;

/** A key to write. */
public class KeyInfo {
    private byte srcKeyType;
    private byte srcKeyIndex;
    private byte dstKeyType;
    private byte dstKeyIndex;
    private byte dstKeyLen;
    private byte[] dstKeyValue;

    public byte getSrcKeyType() {
        return srcKeyType;
    }

    public void setSrcKeyType(byte srcKeyType) {
        this.srcKeyType = srcKeyType;
    }

    public byte getSrcKeyIndex() {
        return srcKeyIndex;
    }

    public void setSrcKeyIndex(byte srcKeyIndex) {
        this.srcKeyIndex = srcKeyIndex;
    }

    public byte getDstKeyType() {
        return dstKeyType;
    }

    public void setDstKeyType(byte dstKeyType) {
        this.dstKeyType = dstKeyType;
    }

    public byte getDstKeyIndex() {
        return dstKeyIndex;
    }

    public void setDstKeyIndex(byte dstKeyIndex) {
        this.dstKeyIndex = dstKeyIndex;
    }

    public byte getDstKeyLen() {
        return dstKeyLen;
    }

    public void setDstKeyLen(byte dstKeyLen) {
        this.dstKeyLen = dstKeyLen;
    }

    public byte[] getDstKeyValue() {
        return dstKeyValue;
    }

    public void setDstKeyValue(byte[] dstKeyValue) {
        this.dstKeyValue = dstKeyValue;
    }
}
