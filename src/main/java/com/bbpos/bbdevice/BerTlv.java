package com.bbpos.bbdevice;

import java.util.List;

final class BerTlv implements Comparable<BerTlv> {
    private static final WipeableBuffer EMPTY;
    private static final String CLASS_NAME;
    private WipeableBuffer tag, length, value;

    boolean constructed;

    /*
     * a list of BER-TLV objects or null, if none.
     */
    List<BerTlv> children;

    static {
        EMPTY = new WipeableBuffer(0);
        CLASS_NAME = BerTlv.class.getName();
    }

    void setLength(WipeableBuffer lengthBuf) {
        this.length = lengthBuf;
    }

    void setTag(WipeableBuffer tagBuf) {
        this.tag = tagBuf;
    }

    void setValue(WipeableBuffer valueBuf) {
        this.value = valueBuf;
    }

    @Override
    public String toString() {
        return "(Tag : " + tag + ", Length : " + length + ", Value : " + value + ")";
    }

    WipeableBuffer getValue() {
        // A missing value gives one shared zero-length buffer rather than null.
        return (value == null) ? EMPTY : value;
    }

    /**
     * Wipes and drops the tag, length and value buffers.
     */
    void reset() {
        if (tag != null) {
            tag.clear();
            tag = null;
        }
        if (length != null) {
            length.clear();
            length = null;
        }
        if (value != null) {
            value.clear();
            value = null;
        }

        // Dropping the structure flags lets the object be reused for another element.
        constructed = false;
        children = null;
    }

    /*
     * Orders by the unsigned tag bytes; when one tag is a prefix of the other,
     * the shorter tag comes first.
     */
    @Override
    public int compareTo(BerTlv rhs) {
        // Both objects must have a tag set, or this throws NullPointerException.
        int lhsLength = this.tag.getLength();
        int rhsLength = rhs.tag.getLength();
        int diff = lhsLength - rhsLength;

        for(int i = 0, min = Math.min(lhsLength, rhsLength); i < min; i++) {
            // Masking with 0xFF reads each byte as 0 to 255, so a tag byte such as 0x9F sorts
            // after 0x5F instead of becoming negative.
            int l = this.tag.getData()[i] & 0xFF;
            int r = rhs.tag.getData()[i] & 0xFF;

            if(l != r) {
                return l - r;
            }
        }

        // Reached only when the shared prefix matches, so the length difference puts the shorter
        // tag first.
        return diff;
    }
}
