// Stand-in for the PAX GL library (a device SDK not served by any registry): BER-TLV packing.
package com.pax.gl.pack;

import com.pax.gl.pack.exception.TlvException;

import java.util.List;

/** Packs data objects into BER-TLV bytes. */
public interface ITlv {
    ITlvDataObjList createTlvDataObjectList();

    ITlvDataObj createTlvDataObject();

    byte[] pack(ITlvDataObjList list) throws TlvException;

    /** One tag and its value. */
    interface ITlvDataObj {
        int getTag();

        void setTag(int tag);

        byte[] getValue();

        void setValue(byte[] value);
    }

    /** Data objects in packing order. */
    interface ITlvDataObjList {
        void addDataObj(ITlvDataObj obj);

        List<ITlvDataObj> getDataObjectList();
    }
}
