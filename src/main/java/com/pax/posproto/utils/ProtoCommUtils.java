/*
 * Collects the static helpers the protocol strategies use: LRC computation and checking, status
 * and command-type extraction for classic and PJ packets, framing and unframing of payloads, and
 * reflective loading of protocol classes. In the extractors, out-of-range indexes and parse
 * failures give an empty string or false rather than an exception. getReportStatus goes through
 * StrategyFactory, so report parsing follows the strategy the configuration selects.
 */
package com.pax.posproto.utils;

import androidx.annotation.Keep;

import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.utils.ClassUtils;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.base.ProtoBase;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.strategy.ICommStrategy;
import com.pax.posproto.strategy.StrategyFactory;
import com.pax.posproto.strategy.generate.PJHeader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Common utils for protocol
 */
@SuppressWarnings({"WeakerAccess", "MagicCharacter", "DefaultCharset"})
@Keep
public abstract class ProtoCommUtils {

    // Returns the XOR of all encoded bytes as a char from 0 to 255; if the charset maps A and B to
    // 0x41 and 0x42, "AB" gives 0x03.
    public static char lrc(String str) {
        byte[] tmpStr2 = str.getBytes(CommConst.SEND_BYTE_TO_STRING_CHARSET);
        return (char) (lrc(tmpStr2, 0, tmpStr2.length) & 0xFF);
    }

    public static byte lrc(byte[] buffer, int offset, int length) {
        byte lrc = 0;
        for (int i = offset; i < offset + length; i++) {
            lrc ^= buffer[i] & 0xFF;
        }
        return lrc;
    }

    // Expects the check character last, with the LRC covering everything between the first and
    // last characters; responses shorter than three characters fail, and inner bytes 0x41 and 0x42
    // pass only with a final 0x03.
    public static boolean checkLrc(String response) {

        if (response.length() < 3) {
            return false;
        }

        String input;
        try {
            input = response.substring(1, response.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            CommLog.exceptionLog(e);
            return false;
        }
        byte[] b = input.getBytes(CommConst.BYTE_TO_STRING_CHARSET);
        char lrc = (char) (lrc(b, 0, b.length) & 0xFF);
        char comingLrc = response.charAt(response.length() - 1);
        return lrc == comingLrc;
    }

    public static boolean isMultiResponsePackets(String responseContent) {
        return "1".equals(getCmdStatusIfHas(responseContent));
    }

    // Unlike isMultiResponsePackets, which needs exactly "1", any positive integer counts here:
    // "2" is true, while "0", empty or non-numeric status is false.
    public static boolean isMultiRequestPackets(String request) {
        String requestStatus = ProtoCommUtils.getCmdStatusIfHas(request);
        try {
            if (Integer.parseInt(requestStatus) > 0) {
                return true;
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    public static boolean isRequestValid(String input) {
        try {
            if (input.length() == 0) {
                return false;
            }
            // The last character is set aside as the check character, so a frame is accepted when
            // the marker's last occurrence is the final character before it; otherwise only
            // one-character input holding the marker passes, and null input is caught as invalid.
            String cmd = input.substring(0, input.length() - 1);

            if (cmd.contains("") && cmd.lastIndexOf("") == cmd.length() - 1) {
                return true;
            }

            return input.contains("") && input.length() == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    // Builds a class name from the package prefix, the lowercased type, a dot, and the uppercased
    // type plus "Proto", then instantiates it reflectively; type "Tcp" becomes the prefix plus
    // "tcp.TCPProto".
    public static <T extends ProtoBase> T getProto(String paxProtoType) {
        String pcxName = new StringBuilder()
                .append("")
                .append(paxProtoType.toLowerCase())
                .append(".")
                .toString();

        String s = new StringBuilder()
                .append(paxProtoType.toUpperCase())
                .append("Proto")
                .toString();
        String protoClsName = pcxName + s;
        return (T) ClassUtils.getClassInstance(protoClsName);
    }

    public static String convertCommProtoType(String paxCommProtoType) {
        String type;
        if ("TCP".equals(paxCommProtoType) || "SSL".equals(paxCommProtoType)) { //TCP, SSL
            type = "socket";
        } else if ("HTTP".equals(paxCommProtoType) || "HTTPS".equals(paxCommProtoType)) { // HTTP
            type = "http";
        } else if ("UART".equals(paxCommProtoType)) { // Uart
            type = "cable";
        } else if ("CUSTOM".equals(paxCommProtoType)) { // Customer proto
            type = "custom";
        } else {
            type = "";
        }
        return type;
    }

    public static String formatCmdWithSTXAndETX(String data) {
        return new StringBuilder()
                .append("")
                .append("0")
                .append("")
                .append(data)
                .append("")
                .toString();
    }

    // Content starts three characters after the first start marker and ends before the last end
    // marker; an out-of-range index gives an empty string.
    public static String formatCmdWithoutSTXAndETX(String data) {
        try {
            int startIndex = data.indexOf("");
            int endIndex = data.lastIndexOf("");
            data = data.substring(startIndex + 3, endIndex);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            data = "";
        }
        return data;
    }

    // Returns the text after the first opening literal up to the first closing literal, or an
    // empty string when either index is out of range.
    public static String getCmdStatusIfHas(String data) {
        int startIndex = data.indexOf("");
        int endIndex = data.indexOf("");
        try {
            data = data.substring(startIndex + 1, endIndex);
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    // A classic response takes the characters at indexes 3 to 5, so "0123456" gives "345", unless
    // the special marker pattern matches. A PJ response first loses its framing characters when
    // the marker appears after index 0, then loses the PJHeader; the command is read from
    // response[0]. Any failure logs and returns an empty string.
    public static String getResponseCmdType(String response, ProtoCfg.ProtocolType protoType) {
        String cmd = "";
        try {
            if (protoType == ProtoCfg.ProtocolType.CLASSIC) {
                if (response.contains("")
                        && "".equals(response.charAt(response.indexOf("") - 1) + "")
                        && "".equals(response.charAt(response.indexOf("") + 3) + "")) {
                    cmd = "";
                } else if (response.length() > 5) {
                    cmd = response.substring(3, 6);
                }
            } else if (protoType == ProtoCfg.ProtocolType.PJ) {

                if (response.indexOf("") > 0) {
                    response = response.substring(1, response.length() - 1);
                }

                PJHeader pjHeader = PJHeader.getInstance();
                response = response.substring(pjHeader.headerSize());
                JSONObject jsonObj = new JSONObject(response);

                JSONArray requestArray = jsonObj.getJSONArray("response");
                JSONObject requestObj = requestArray.getJSONObject(0);

                cmd = requestObj.getString("command");
            }

        } catch (Exception e) {
            CommLog.print("Filter response error");
        }
        return cmd;
    }

    // A classic request takes the three characters just before the first marker, so a marker at
    // index 5 gives indexes 2 to 4; a PJ request is read like a response but from the request
    // array.
    public static String getRequestCmdType(String request, ProtoCfg.ProtocolType protoType) {
        String cmd = "";
        try {
            if (protoType == ProtoCfg.ProtocolType.CLASSIC) {
                if (request.contains("")
                        && "".equals(request.charAt(request.indexOf("") - 1) + "")
                        && "".equals(request.charAt(request.indexOf("") + 3) + "")) {
                    cmd = "";
                } else {
                    int index = request.indexOf("");
                    cmd = request.substring(index - 3, index);
                }
            } else if (protoType == ProtoCfg.ProtocolType.PJ) {

                if (request.indexOf("") > 0) {
                    request = request.substring(1, request.length() - 1);
                }

                PJHeader pjHeader = PJHeader.getInstance();
                request = request.substring(pjHeader.headerSize());
                JSONObject jsonObj = new JSONObject(request);

                JSONArray requestArray = jsonObj.getJSONArray("request");
                JSONObject requestObj = requestArray.getJSONObject(0);

                cmd = requestObj.getString("command");
            }

        } catch (Exception e) {
            CommLog.print("Filter request error");
        }
        return cmd;
    }

    public static String getReportStatus(String handlerResponse, ProtoCfg cfg) {
        ICommStrategy strategy = StrategyFactory.createStrategy(cfg);
        return strategy.getReportStatus(handlerResponse);
    }
}
