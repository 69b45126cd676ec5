/*
 * Carries framed requests and responses between the device and a server over SSL, handing all
 * socket work to the static SslComm wrapper. A caller must set the listener first, because connect
 * asks it whether the network is up; after that it connects, exchanges frames with send and
 * receive, and disconnects. connect checks that the host is an IP address, then tries certificate
 * indexes 0 and 1, calling configure for each before SslComm.connect. receive reads one frame
 * field by field, checks its CRC32 and returns the command byte followed by the payload. Failures
 * are reported as numeric codes.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;

import com.pax.gl.commhelper.exception.CommException;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.LogUtils;

import java.util.Arrays;

/*package */class SslChannel {
    /**
     * Set through setListener and read by connect, so it must be non-null before connect is
     * called.
     */
    protected RkiCallback listener;
    protected String host;
    protected int port;

    public SslChannel(Context context, String host, int port, int timeout) {
        this.host = host;
        this.port = port;
    }

    protected void setListener(RkiCallback listener) {
        this.listener = listener;
    }

    // subclasses supply the certificates and configure the SSL connection
    protected int configure(final String host, final int port, int i) {
        throw null;
    }

    /**
     * Returns 305 without touching the socket when the listener reports no network. Otherwise it
     * returns the code from connectSsl, which is 0, 602 or 1201.
     */
    public int connect(int timeout) {
        if (isNetworkEnabled()) {
            int ret = connectSsl(this.host, this.port, timeout);
            return ret;
        } else {
            LogUtils.i("onConnect EL_RKI_SERVER_RET_COMM_NET_ERR ");
            return 305;
        }
    }

    /**
     * Expects a frame made of STX (0x02), one command byte, a two-byte big-endian length, that
     * many payload bytes and a four-byte CRC32. A missing or short read, a wrong STX or a CRC
     * mismatch gives code 310 with null data. A CommException with error code 4 gives 307.
     */
    public CommResult receive(int timeout) {
        try {
            SslComm.setRecvTimeout(timeout);
            byte[] recvSTX = SslComm.receive(1);
            if (recvSTX == null || recvSTX[0] != 2) {
                LogUtils.i("recvSTX : EL_RKI_SERVER_RET_COMM_RECV_ERR" );
                return new CommResult(310, null);
            }
            byte[] cmd1 = SslComm.receive(1);
            if (cmd1 == null) {
                LogUtils.i("cmd : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                return new CommResult(310, null);
            }
            // SslComm.receive can return fewer bytes than were asked for, so every field's length
            // is checked as well as checked for null.
            byte[] lenBuf = SslComm.receive(2);
            if (lenBuf == null || lenBuf.length != 2) {
                LogUtils.i("lenBuf : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                return new CommResult(310, null);
            }

            // The masks stop sign extension. For example, bytes 0x01 and 0x2C give 256 + 44 = 300,
            // and a low byte of 0x80 adds 128 instead of making the value negative.
            int len = (lenBuf[0] << 8) & 0xFF00 | lenBuf[1] & 0xFF;
            byte[] rsp = SslComm.receive(len);
            if (rsp == null || rsp.length != len) {
                LogUtils.i("rsp : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                return new CommResult(310, null);
            }

            byte[] tempCrc = SslComm.receive(4);
            if (tempCrc == null || tempCrc.length != 4) {
                LogUtils.i("crc : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                return new CommResult(310, null);
            }

            // The CRC covers the command byte, the length and the payload, but not the STX byte.
            // The four received bytes must match computeCrc32's output exactly.
            byte[] crcData = new byte[3 + len];
            crcData[0] = cmd1[0];
            System.arraycopy(lenBuf, 0, crcData, 1, 2);
            System.arraycopy(rsp, 0, crcData, 3, len);
            byte[] crc = new byte[4];
            ByteUtils.computeCrc32(crc, crcData, 0, crcData.length);
            if (!Arrays.equals(tempCrc, crc)) {
                LogUtils.i("crc : " + HexUtils.toHexStringWithLength(tempCrc, 4));
                LogUtils.i("tmp : " + HexUtils.toHexStringWithLength(crc, 4));
                LogUtils.i("crcData : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                return new CommResult(310, null);
            }

            // The command byte is kept in front of the payload so callers can tell which response
            // arrived. For a length of 300, the result has 301 bytes.
            byte[] responseData = new byte[rsp.length + 1];
            responseData[0] = cmd1[0];
            System.arraycopy(rsp, 0, responseData, 1, rsp.length);

            LogUtils.i("rspData : " + ByteUtils.toHex(responseData, len));

            return new CommResult(0, responseData);
        } catch (Exception ex) {
            LogUtils.e(ex);
            if (ex instanceof CommException && ((CommException) ex).getErrCode() == 4) {
                LogUtils.i("onRecv : EL_RKI_SERVER_RET_COMM_DISCONNECTED");
                return new CommResult(307, null);
            }
            LogUtils.i("onRecv : EL_RKI_SERVER_RET_COMM_RECV_ERR" + ex.getMessage());
            return new CommResult(310, null);
        }
    }

    private boolean isNetworkEnabled() {
        return listener.isNetworkEnable();
    }

    /**
     * Returns 0 only when the native send reports the whole buffer written. A partial or negative
     * count gives 309.
     */
    public int send(byte[] buffer, int timeout) {
        int sendLen;
        SslComm.setSendTimeout(timeout);
        LogUtils.i("onSend : " + ByteUtils.toHex(buffer, buffer.length));
        sendLen = SslComm.send(buffer);
        if (sendLen != buffer.length) {
            LogUtils.e("onSend  Error : Error code " + sendLen);
            return 309;
        }
        return 0;
    }

    public void disconnect() {
        try {
            LogUtils.i("onClose");
            SslComm.disconnect();
        } catch (Exception ex) {
            LogUtils.e("onClose : " + ex);
        }
    }

    private int connectSsl(String ip, int port, int timeout) {
        // Hostnames are rejected: only values that ByteUtils.isIpAddress accepts get through, and
        // anything else returns 602.
        if (ip == null || !ByteUtils.isIpAddress(ip)) {
            LogUtils.e("connect EL_RKI_SERVER_RET_PARAM_INVALID \uff1a" + (ip == null ? "null" : ip));
            return 602;
        }
        // try each certificate in turn
        for (int i = 0; i < 2; i++) {
            // A failed configure or connect moves on to the next index. Only when both index 0 and
            // index 1 fail is 1201 returned.
            if (configure(ip, port, i) != 0) {
                continue;
            }
            int result = SslComm.connect();
            if (result != 0) {
                LogUtils.e("Failed to connect using certificate index: " + i);
                continue;
            }
            SslComm.setConnectTimeout(timeout);
            LogUtils.i("connect OK using certificate index: " + i);
            return 0;
        }

        return 1201;
    }
}
