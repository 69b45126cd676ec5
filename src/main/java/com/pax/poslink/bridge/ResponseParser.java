package com.pax.poslink.bridge;

public class ResponseParser {
    public static ParseResult parse(String s) {
        ParseResult result = new ParseResult();
        result.protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
        String str = s.contains("\u0003") ? s.substring(0, s.lastIndexOf("\u0003")) : s;
        String[] split = str.split("\u001c");
        if (split.length >= 3) {
            String string = split[0];
            String string2 = split[2];
            if ("I01".equals(string) && "000000".equals(string2)) {
                String string3 = split[split.length - 1];
                String string4 = split[split.length - 2];
                result.version = string3;
                if ("PJ".equals(string4)) {
                    result.protocolType = ProtocolType.PROTOCOL_TYPE_PJ;
                }
            }
        }

        return result;
    }
}
