package com.pax.poslink.bridge;

public class ResponseParser {
    public static ParseResult parse(String s) {
        ParseResult result = new ParseResult();
        result.protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
        String str = s.contains("\u0003") ? s.substring(0, s.lastIndexOf("\u0003")) : s;
        String[] split = str.split("\u001c");
        if (split.length >= 3) {
            String command = split[0];
            String resultCode = split[2];
            if ("I01".equals(command) && "000000".equals(resultCode)) {
                String version = split[split.length - 1];
                String protocol = split[split.length - 2];
                result.version = version;
                if ("PJ".equals(protocol)) {
                    result.protocolType = ProtocolType.PROTOCOL_TYPE_PJ;
                }
            }
        }

        return result;
    }
}
