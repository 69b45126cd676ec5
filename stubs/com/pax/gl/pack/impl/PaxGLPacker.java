// Stand-in for the PAX GL library (a device SDK not served by any registry): the packers; its TLV packer writes BER-TLV.
package com.pax.gl.pack.impl;

import android.content.Context;

import com.pax.gl.pack.ITlv;
import com.pax.gl.pack.exception.TlvException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Gives the packers; {@link #getTlv()} packs BER-TLV. */
public class PaxGLPacker {
    private static PaxGLPacker instance;
    private final ITlv tlv = new BerTlv();

    public static synchronized PaxGLPacker getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLPacker();
        }
        return instance;
    }

    public ITlv getTlv() {
        return tlv;
    }

    private static final class BerTlv implements ITlv {
        @Override
        public ITlvDataObjList createTlvDataObjectList() {
            return new DataObjList();
        }

        @Override
        public ITlvDataObj createTlvDataObject() {
            return new DataObj();
        }

        /**
         * Writes each object as its tag (its significant bytes, at least one), its length (short
         * form below 128, else 0x81/0x82/0x83 and the length) and its value.
         */
        @Override
        public byte[] pack(ITlvDataObjList list) throws TlvException {
            if (list == null) {
                throw new TlvException("No data object list");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (ITlvDataObj obj : list.getDataObjectList()) {
                int tag = obj.getTag();
                if (tag <= 0) {
                    throw new TlvException("Invalid tag " + tag);
                }
                for (int shift = 24; shift >= 0; shift -= 8) {
                    if ((tag >>> shift) != 0 || shift == 0) {
                        out.write((tag >>> shift) & 0xFF);
                    }
                }
                byte[] value = obj.getValue() == null ? new byte[0] : obj.getValue();
                int len = value.length;
                if (len < 0x80) {
                    out.write(len);
                } else if (len <= 0xFF) {
                    out.write(0x81);
                    out.write(len);
                } else if (len <= 0xFFFF) {
                    out.write(0x82);
                    out.write(len >> 8);
                    out.write(len & 0xFF);
                } else if (len <= 0xFFFFFF) {
                    out.write(0x83);
                    out.write(len >> 16);
                    out.write((len >> 8) & 0xFF);
                    out.write(len & 0xFF);
                } else {
                    throw new TlvException("Value too long for tag " + Integer.toHexString(tag));
                }
                out.write(value, 0, len);
            }
            return out.toByteArray();
        }
    }

    private static final class DataObj implements ITlv.ITlvDataObj {
        private int tag;
        private byte[] value;

        @Override
        public int getTag() {
            return tag;
        }

        @Override
        public void setTag(int tag) {
            this.tag = tag;
        }

        @Override
        public byte[] getValue() {
            return value;
        }

        @Override
        public void setValue(byte[] value) {
            this.value = value;
        }
    }

    private static final class DataObjList implements ITlv.ITlvDataObjList {
        private final List<ITlv.ITlvDataObj> objects = new ArrayList<>();

        @Override
        public void addDataObj(ITlv.ITlvDataObj obj) {
            objects.add(obj);
        }

        @Override
        public List<ITlv.ITlvDataObj> getDataObjectList() {
            return objects;
        }
    }
}
