/*
 * Implements the classic framed protocol, mostly by delegating to ProtoCommUtils. The status field
 * decides multi-packet and short-connection behaviour, and the LRC check compares the trailing
 * check character. Framing literals pick out progress, EOT and filtered responses. preProcessCmd
 * handles file upload: it replaces the file path field with Base64 text of the next file chunk and
 * recomputes the LRC. The open file and stream are kept in fields across calls, so successive
 * packets carry successive chunks.
 */
package com.pax.posproto.strategy;

import com.pax.log.PaxLog;
import com.pax.poscomm.utils.BASE64Encoder;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.base.PacketParser;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.utils.PaxStringUtil;
import com.pax.posproto.utils.ProtoCommUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class ClassicCommStrategy implements ICommStrategy {
    /**
     * Shared across preProcessCmd calls on this instance; set by the first upload packet and
     * cleared on failure or when position equals startPosition - 1.
     */
    private FileInputStream uploadStream;
    private File uploadFile;

    @Override
    public String getCommandStartStr() {
        return "";
    }

    @Override
    public String getCommandEndStrBeforeLrc() {
        return "";
    }

    @Override
    public String getACK() {
        return "";
    }

    @Override
    public String getNAK() {
        return "";
    }

    @Override
    public String getEOT() {
        return "";
    }

    @Override
    public String packCancelCmd() {
        return ProtoCommUtils.packCancelCmd();
    }

    @Override
    public String getCmdStatus(String cmd) {
        return ProtoCommUtils.getCmdStatusIfHas(cmd);
    }

    @Override
    public final String getProgress(String input) {
        String progress = "";
        // Only a response whose command type matches the progress marker yields progress, returned
        // as its payload with the framing removed; any other response gives an empty string.
        String reqCmdType = ProtoCommUtils.getResponseCmdType(input, ProtoCfg.ProtocolType.CLASSIC);
        if ("".contentEquals(reqCmdType)) {
            progress = ProtoCommUtils.formatCmdWithoutSTXAndETX(input);
        }
        return progress;
    }

    @Override
    public boolean isACK(String response) {
        return "".contentEquals(response);
    }

    @Override
    public boolean isNAK(String response) {
        return "".contentEquals(response);
    }

    @Override
    public boolean isMultiRequestPackets(String input) {
        return ProtoCommUtils.isMultiRequestPackets(input);
    }

    @Override
    public boolean isMultiResponsePackets(String input) {
        return ProtoCommUtils.isMultiResponsePackets(input);
    }

    @Override
    public boolean isRequestValid(final String input) {
        return ProtoCommUtils.isRequestValid(input);
    }

    @Override
    public String concatResponse(String response) {
        String cmd = response;
        if (response.startsWith("")) {
            cmd = ProtoCommUtils.formatCmdWithoutSTXAndETX(response);
        }
        return cmd;
    }

    @Override
    public boolean checkEOT(String cmd) {
        return cmd.startsWith("");
    }

    /**
     * The extracted status is passed to isMultiRequestPackets, which looks for a positive integer
     * status in its argument; the connection counts as short whenever none is found, including for
     * unparsable text.
     */
    @Override
    public boolean checkShortConnect(String response) {
        String cmdStatus = ProtoCommUtils.getCmdStatusIfHas(response);
        return !isMultiRequestPackets(cmdStatus);
    }

    @Override
    public final String getReportStatus(String input) {
        // Splits on the field separator and returns the fifth field; input with fewer than five
        // fields throws ArrayIndexOutOfBoundsException.
        String[] array = input.split("");
        return array[4];
    }

    @Override
    public String filterResponse(String input) {
        String cmd = input;
        // When the marker appears at least twice and its last occurrence does not directly follow
        // the first, everything from the last occurrence onward is cut off.
        if (StringUtils.count(input, "") >= 2 && input.lastIndexOf("") != input.indexOf("") + 1) {
            cmd = input.substring(0, input.lastIndexOf(""));
            CommLog.d("Filter message = " + CommLog.getHexString(cmd));
        }

        return cmd;
    }

    @Override
    public boolean checkLRC(String input) {
        if (!ProtoCommUtils.checkLrc(input)) {
            CommLog.v("LRC VERIFY ERROR");
            return false;
        }
        return true;
    }

    @Override
    public String preProcessCmd(int position, String cmd, int startPosition) {
        try {
            String reqCmdType = ProtoCommUtils.getRequestCmdType(cmd, ProtoCfg.ProtocolType.CLASSIC);
            if (reqCmdType.equals("")) {
                // The file path is taken from the packet by PacketParser.extractField and is later
                // replaced whole by the Base64 chunk.
                String filePath = PacketParser.extractField(cmd, "", 3, 1);
                if (uploadFile == null) uploadFile = new File(filePath);
                if (uploadStream == null) uploadStream = new FileInputStream(uploadFile);
                byte[] bytes = new byte[3000];
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                int length = uploadStream.read(bytes, 0, bytes.length);

                String base64 = BASE64Encoder.encode(bytes, 0, length);
                cmd = PaxStringUtil.replace(cmd, filePath, base64);
                // drop the first and the last character, then rebuild the frame with a fresh LRC
                String data = cmd.substring(1, cmd.length() - 1);
                // Once the path is replaced, the old check character no longer matches, so the LRC
                // is recomputed as the XOR of every data byte; data bytes 0x41 and 0x42 give 0x03.
                String newLrc = String.valueOf(ProtoCommUtils.lrc(data));
                // This layout suits checkLrc, which XORs everything between the first and last
                // characters and compares the result with the last character.
                cmd = ("" + data + newLrc);
            }
        } catch (Exception e) {
            PaxLog.ttf(e);
            if (uploadStream != null) {
                try {
                    uploadStream.close();
                    uploadStream = null;
                    uploadFile = null;
                } catch (IOException e1) {
                    PaxLog.t(e);
                }
            }
            return null;
        } finally {
            if (position == startPosition - 1) {
                uploadStream = null;
                uploadFile = null;
            }
        }

        return cmd;
    }
}
