// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the messages of its result codes.
package com.tortebex.easylink.api;

import java.util.HashMap;
import java.util.Map;

/** Messages of the SDK's result codes, as the project's code uses them. */
public final class ResponseCode {
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    private ResponseCode() {
    }

    /** Fills the message table. */
    public static synchronized void initRespCodeTable() {
        if (!MESSAGES.isEmpty()) {
            return;
        }
        MESSAGES.put(0, "Success");
        MESSAGES.put(1001, "Device connected");
        MESSAGES.put(1003, "Device not connected");
        MESSAGES.put(1414, "Key binding status missing");
        MESSAGES.put(1421, "Certificate could not be read");
        MESSAGES.put(1432, "Key injection failed");
        MESSAGES.put(1433, "Key file could not be read");
        MESSAGES.put(1434, "Key file too large");
        MESSAGES.put(1654, "Install failed");
        MESSAGES.put(1655, "Remote key download failed");
        MESSAGES.put(1656, "No file information");
        MESSAGES.put(1657, "Sync task failed");
        MESSAGES.put(6007, "Not supported on this connection");
        MESSAGES.put(7002, "File could not be read");
        MESSAGES.put(9001, "Invalid parameter");
        MESSAGES.put(9002, "Device not found");
        MESSAGES.put(9004, "Device not connected");
        MESSAGES.put(9006, "No response from device");
        MESSAGES.put(9007, "File not accessible");
        MESSAGES.put(9505, "Response too long");
    }

    /** The message of {@code code}, or "Error {code}" for a code without one. */
    public static synchronized String getRespCodeMsg(int code) {
        initRespCodeTable();
        String message = MESSAGES.get(code);
        return message != null ? message : "Error " + code;
    }
}
