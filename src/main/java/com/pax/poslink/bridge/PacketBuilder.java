package com.pax.poslink.bridge;

import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;

public class PacketBuilder {
    public static <T> int buildPacket(String transDataVal, String commIPAddress, T paramObject, StringBuilder packetOut,
                                      PayloadWriter payloadWriter) {
        StringBuilder sb = new StringBuilder();
        if (com.pax.poslink.internal.util.StringUtil.isEmpty(transDataVal)) {
            return -1002;
        }
        if (com.pax.poslink.internal.util.StringUtil.isEmpty(commIPAddress)) {
            return -1001;
        }
        sb.append(commIPAddress);
        sb.append("\u001c");
        sb.append("1.63");
        int buildRet = payloadWriter.write(paramObject, sb);
        sb.append("\u0003");
        char lrc = POSLinkCommon.lrc(sb.toString());
        packetOut.append("\u0002");
        packetOut.append(sb.toString());
        packetOut.append(lrc);
        return buildRet;
    }

    public static String serializeExtData(Object paramObject) {
        StringBuilder sb = new StringBuilder();
        Field[] fields = paramObject.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
                boolean oriAccessible = field.isAccessible();
                field.setAccessible(true);
                String data = (String) field.get(paramObject);
                if (!com.pax.poslink.internal.util.StringUtil.isEmpty(data)) {
                    sb.append(field.getAnnotation(ExtDataName.class).value());
                    sb.append("=");
                    sb.append(data);
                    sb.append("\u001f");
                }
                field.setAccessible(oriAccessible);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String stripTrailingSeparators(String original) {
        int idx = 0;
        while (idx < original.length() && original.charAt(original.length() - 1 - idx) == '\u001f') {
            idx += 1;
        }
        return original.substring(0, original.length() - idx);
    }
}
