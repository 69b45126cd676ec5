// Stand-in for the EasyLink SDK (a device SDK not served by any registry): BER-TLV packing of tag lists.
package com.tortebex.easylink.util.tlv;

import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.TLVDataObject;

import java.util.ArrayList;
import java.util.Arrays;

/** Packs and unpacks BER-TLV; configuration and transaction data use the same framing. */
public final class TLVUtils {
    private TLVUtils() {
    }

    /** The BER length field of a value of {@code length} bytes. */
    public static byte[] calcLengthLen(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        } else if (length <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) length};
        } else if (length <= 0xFFFF) {
            return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
        }
        return new byte[]{(byte) 0x83, (byte) (length >> 16), (byte) (length >> 8), (byte) length};
    }

    /** Splits {@code data} into its tags and values; it stops at the first incomplete element. */
    public static ArrayList<TLVDataObject> unpackTLVs(DataModel.DataType type, byte[] data) {
        ArrayList<TLVDataObject> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            if (pos >= data.length) {
                break;
            }
            byte[] tag = Arrays.copyOfRange(data, tagStart, pos);
            int length = data[pos++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                if (count > 3 || pos + count > data.length) {
                    break;
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            if (pos + length > data.length) {
                break;
            }
            list.add(new TLVDataObject(tag, Arrays.copyOfRange(data, pos, pos + length)));
            pos += length;
        }
        return list;
    }

    /** The object as hex: tag, BER length, value. */
    public static String packTLV(TLVDataObject object) {
        byte[] value = object.getValue() == null ? new byte[0] : object.getValue();
        StringBuilder sb = new StringBuilder();
        appendHex(sb, object.getTag());
        appendHex(sb, calcLengthLen(value.length));
        appendHex(sb, value);
        return sb.toString();
    }

    private static void appendHex(StringBuilder sb, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
    }
}
