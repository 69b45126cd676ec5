/*
 * Serializes key and check-value records into byte layouts, builds a one-field status JSON string,
 * and parses a Picc response into a PiccCardInfo. The byte writers fill a 1024-byte ByteBuffer,
 * flip it and copy out only the bytes written. putIfPresent is the shared helper that skips absent
 * keys or values and logs JSON errors instead of throwing them.
 */
package com.tortebex.easylink.util;

import android.text.TextUtils;

import com.tortebex.easylink.listener.DisplayTag;
import com.tortebex.easylink.model.KcvInfo;
import com.tortebex.easylink.model.KeyInfo;
import com.tortebex.easylink.model.picc.PiccCardInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketUtils {
    /**
     * Layout is the check mode, one length byte, then the check bytes; mode 01 with buffer AA BB
     * CC gives 01 03 AA BB CC. The length byte keeps only the low 8 bits, and a check buffer
     * longer than 1022 bytes overflows the 1024-byte buffer.
     */
    public static byte[] kcvInfoToBytes(KcvInfo kcvInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.clear();
        // Byte order affects only multi-byte puts; every put here writes a single byte or a byte
        // array, so the order has no effect on the output.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(kcvInfo.getCheckMode());
        buffer.put((byte) kcvInfo.getCheckBuf().length);
        buffer.put(kcvInfo.getCheckBuf(), 0, kcvInfo.getCheckBuf().length);
        // flip sets the limit to the number of bytes written, so the copy below returns exactly
        // those bytes rather than all 1024.
        buffer.flip();
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Layout is source type, source index, destination type, destination index, key length, then
     * that many bytes of the key value; a 16-byte key gives 5 + 16 = 21 bytes. The key value array
     * must hold at least getDstKeyLen bytes, or the put throws IndexOutOfBoundsException.
     */
    public static byte[] keyInfoToBytes(KeyInfo keyInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(keyInfo.getSrcKeyType());
        buffer.put(keyInfo.getSrcKeyIndex());
        buffer.put(keyInfo.getDstKeyType());
        buffer.put(keyInfo.getDstKeyIndex());
        buffer.put(keyInfo.getDstKeyLen());
        buffer.put(keyInfo.getDstKeyValue(), 0, keyInfo.getDstKeyLen());
        buffer.flip();
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Returns {"statusMessage":...} or null when statusMessage is null; an empty string is still
     * put, giving {"statusMessage":""}.
     */
    public static String buildStatusJson(String statusMessage) {
        JSONObject result = new JSONObject();
        putIfPresent(result, DisplayTag.STATUS_MESSAGE, statusMessage);
        return result.has(DisplayTag.STATUS_MESSAGE) ? result.toString() : null;
    }

    /**
     * Skips a null or empty key and a null value; a JSONException from put is logged and not
     * rethrown, so on failure the object simply lacks the key.
     */
    public static void putIfPresent(JSONObject jsonObject, String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException exception) {
            LogUtils.e(exception);
        }

    }

    /**
     * Reads card type (1 byte), serial length (1), serial bytes, cid (1), other length (2, high
     * byte first) and other bytes, storing each field once enough bytes remain, so a shorter
     * response leaves the later fields unset. Example: 01 04 s0 s1 s2 s3 07 00 02 o0 o1 gives type
     * 1, a 4-byte serial, cid 7 and 2 other bytes.
     */
    public static void parsePiccResponse(byte[] response, PiccCardInfo cardInfo) {
        int offset = 0;
        if (response.length > 0){
            cardInfo.setCardType(response[offset]);
            offset += 1;
            if (response.length > offset) {
                int serialLength = response[offset];
                offset += 1;
                if (response.length >= offset + serialLength) {
                    byte[] serialBytes = new byte[serialLength];
                    System.arraycopy(response, offset, serialBytes, 0, serialLength);
                    offset += serialLength;
                    cardInfo.setSerialInfo(serialBytes);
                    if (response.length > offset) {
                        byte cid = response[offset];
                        cardInfo.setCid(cid);
                        offset += 1;
                        if (response.length >= offset + 2) {
                            int otherLength = 0;
                            // The low byte is masked so it is added as an unsigned value.
                            // Example: 0x00,0x10 gives 16.
                            otherLength += (response[offset] << 8);
                            offset += 1;
                            otherLength += response[offset] & 0xFF;
                            LogUtils.d("otherLen = " + otherLength);
                            offset += 1;
                            // The other bytes are stored only when the full declared length is
                            // present; a shorter tail is ignored rather than copied in part.
                            if (response.length >= offset + otherLength) {
                                byte[] otherBytes = new byte[otherLength];
                                System.arraycopy(response, offset, otherBytes, 0, otherLength);
                                cardInfo.setOther(otherBytes);
                            }
                        }
                    }
                }
            }
        }
    }

}
