/*
 * Prepares HTTP JSON requests. For an UploadResourceFile command it replaces the file path in the
 * request's data field with Base64 text of the next chunk of that file. The open file and stream
 * stay in fields between calls, so repeated preProcessCmd calls on one instance send consecutive
 * chunks. Any non-empty input is valid, responses pass through unchanged, and no packet counts as
 * multi-packet.
 */
package com.pax.posproto.http;

import com.pax.log.PaxLog;
import com.pax.poscomm.utils.BASE64Encoder;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.strategy.generate.JsonStrategy;
import com.pax.posproto.utils.PJUtils;
import com.pax.posproto.utils.PaxStringUtil;
import com.pax.posproto.utils.ProtoCommUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class HttpUploadStrategy extends JsonStrategy {
    /**
     * Opened on the first upload call and reused by later calls, so each read continues where the
     * last one stopped; cleared on failure or when position equals startPosition - 1.
     */
    private FileInputStream uploadStream;
    private File uploadFile;

    @Override
    public boolean isRequestValid(String input) {
        if (input == null || input.length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getJsonCmd(String input) {
        return input;
    }

    @Override
    public String packCancelCmd() {
        return super.packCancelJsonCmd();
    }

    @Override
    public String preProcessCmd(int position, String cmd, int startPosition) {
        try {
            String reqCmdType = ProtoCommUtils.getRequestCmdType(cmd, ProtoCfg.ProtocolType.PJ);
            if (reqCmdType.equals("UploadResourceFile")) {
                final String filePathKey = "data";
                String filePath = PJUtils.getJsonContent(cmd, filePathKey);
                if (filePath != null) {
                    if (uploadFile == null) uploadFile = new File(filePath);
                    if (uploadStream == null) uploadStream = new FileInputStream(uploadFile);
                    byte[] bytes = new byte[3000];
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                    // Reads at most 3000 bytes per call, so a 7000-byte file goes out in chunks
                    // such as 3000, 3000 and 1000 bytes; only the bytes actually read are encoded.
                    int length = uploadStream.read(bytes, 0, bytes.length);

                    String base64 = BASE64Encoder.encode(bytes, 0, length);
                    cmd = PaxStringUtil.replace(cmd, filePath, base64);

                }
            }
        } catch (Exception e) {
            // On failure the stream is closed and both fields are cleared so a later upload
            // reopens the file, and null is returned instead of a command.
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

    @Override
    public String concatResponse(String cmd) {
        return cmd;
    }

    @Override
    public boolean isMultiRequestPackets(String response) {
        return false;
    }

    @Override
    public boolean isMultiResponsePackets(String response) {
        return false;
    }
}
