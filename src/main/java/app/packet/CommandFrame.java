/*
 * Holds one command as a class byte, a code byte and an optional payload, and toBytes serialises
 * it for sending. parseResponse stores a received reply and sets resultCode from it. The getters
 * then read a text area from offset 6 and a data area from offset 70 of that reply.
 */
package app.packet;

import com.pax.gl.utils.impl.Convert;

import java.util.Arrays;

public class CommandFrame {
    private byte cmdClass = (byte) 0;
    private byte cmdCode = (byte) 0;
    private byte[] payload = null;
    private byte[] response = null;
    private int resultCode = -1;

    public CommandFrame() {
    }

    public CommandFrame(byte cls, byte code, byte[] data) {
        this.cmdClass = cls;
        this.cmdCode = code;
        this.payload = data;
    }

    public CommandFrame(byte cls, byte code) {
        this.cmdClass = cls;
        this.cmdCode = code;
        this.payload = null;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Needs more than 6 bytes and copies at most 64 from offset 6, decoded with the default
     * charset. For example, a 10-byte reply gives bytes 6 to 9, and a 100-byte reply gives bytes 6
     * to 69.
     */
    public String getResponseText() {
        String text = "";
        if (response != null && response.length >= 6) {
            if (response.length > 6) {
                byte[] data = new byte[Math.min(64, response.length - 6)];
                System.arraycopy(response, 6, data, 0, data.length);
                text = new String(data);
            }
        }
        return text;
    }

    /**
     * Reads past offset 70, where the 64-byte area read by getResponseText ends; for example, a
     * 75-byte reply gives 5 bytes. A null reply or one under 70 bytes gives an empty array, while
     * exactly 70 bytes leaves data null.
     */
    public byte[] getResponseData() {
        byte[] data = null;
        if (response != null && response.length >= 70) {
            if (response.length > 70) {
                data = new byte[response.length - 70];
                System.arraycopy(response, 70, data, 0, response.length - 70);
            }
        } else {
            data = new byte[0];
        }

        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Laid out as class byte, code byte, then payload, so the result is never shorter than 2
     * bytes.
     */
    public byte[] toBytes() {
        if (payload != null) {
            byte[] data = new byte[2 + payload.length];
            data[0] = cmdClass;
            data[1] = cmdCode;
            System.arraycopy(payload, 0, data, 2, payload.length);
            return data;
        } else {
            return new byte[]{cmdClass, cmdCode};
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (CommandFrame.class != obj.getClass()) {
            return false;
        }
        CommandFrame other = (CommandFrame) obj;
        if (cmdClass != other.cmdClass) {
            return false;
        }
        if (cmdCode != other.cmdCode) {
            return false;
        }
        if (!Arrays.equals(payload, other.payload)) {
            return false;
        }
        if (!Arrays.equals(response, other.response)) {
            return false;
        }
        if (resultCode != other.resultCode) {
            return false;
        }
        return true;
    }

    /**
     * Covers the same five fields as equals, including response and resultCode, so the hash
     * changes after parseResponse or setResultCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + cmdClass;
        result = prime * result + cmdCode;
        result = prime * result + Arrays.hashCode(payload);
        result = prime * result + Arrays.hashCode(response);
        result = prime * result + resultCode;
        return result;
    }


    public void parseResponse(byte[] recvData) {
        // Cleared first, so a null reply or one under 6 bytes leaves response null and resultCode
        // unchanged.
        response = null;
        if (recvData == null || recvData.length < 6) {
            return;
        }

        response = new byte[recvData.length];
        System.arraycopy(recvData, 0, response, 0, recvData.length);
        // Reads a big-endian int at offset 2, that is bytes 2 to 5; for example, 00 00 00 00 03 ED
        // gives 1005.
        resultCode = Convert.intFromByteArray(recvData, 2, Convert.EEndian.BIG_ENDIAN);
    }


}
