// Stand-in for the EasyLink SDK (a device SDK not served by any registry): one tag and its value.
package com.tortebex.easylink.model;

/** One tag and its value. */
public class TLVDataObject {
    private byte[] tag;
    private byte[] value;

    public TLVDataObject() {
    }

    public TLVDataObject(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    /** The value's length in bytes. */
    public int getLength() {
        return value == null ? 0 : value.length;
    }
}
