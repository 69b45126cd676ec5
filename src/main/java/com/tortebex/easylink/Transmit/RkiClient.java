/*
 * Sends framed commands to a server over a certificate-based SSL channel and returns the payload
 * of the matching reply. connect builds or reuses a CertSslChannel and records the outcome in the
 * state string ("2" while connecting, "0" on success, "1" on failure). It also creates a
 * ConditionVariable that the callback opens either way. sendCommand waits on that signal while a
 * connection is pending, frames the data with a CRC32, and calls transceive. If the server closed
 * the connection it reconnects and resends once, then checks that the reply echoes the operation
 * byte.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;
import android.os.ConditionVariable;

import com.tortebex.easylink.listener.IRKIStatusListener;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.LogUtils;

/**
 * The type Rki client.
 */
public class RkiClient {

    private final Context context;
    private final String host;
    private final String port;
    private final String[] certFiles;
    private final IRKIStatusListener listener;

    private CertSslChannel channel;
    private String state;

    private ConditionVariable connectedSignal;

    /**
     * Instantiates a new Rki client.
     *
     * @param context   the context
     * @param host      the host
     * @param port      the port
     * @param certFiles the cert files
     * @param listener  the listener
     */
    public RkiClient(Context context, String host, String port, String certFiles[], IRKIStatusListener listener) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.certFiles = certFiles;
        this.listener = listener;
    }

    /**
     * Gives 308 when no channel exists yet; otherwise the channel's send result with a 5 s
     * timeout.
     */
    private int sendBytes(byte[] buffer) {
        if (channel == null) {
            return 308;
        }
        return channel.send(buffer, 5000);
    }

    private CommResult receiveResponse() {
        if (channel == null) {
            return new CommResult(308, null);
        }
        return channel.receive(20000);
    }

    private void connectInternal(boolean isDisconnected, final RkiCallback rkiCallback) {
        // A new channel is built when none exists or the caller says the old one is gone;
        // otherwise the existing one reconnects. A null from loadCerts leaves channel null,
        // reported as 1202, so the next connect builds a fresh one.
        if (channel == null || isDisconnected) {
            channel = new CertSslChannel(context, host, Integer.parseInt(port), 30000);
            channel = channel.loadCerts(certFiles);
        }

        if (channel == null) {
            LogUtils.i("EL_RKI_SERVER_RET_CERT_FILE_ERR ");
            rkiCallback.onFailed(1202);
            return;
        }
        channel.setListener(rkiCallback);
        int ret = channel.connect(20000);
        if (ret == 0) {
            rkiCallback.onSuccess(null);
        } else {
            rkiCallback.onFailed(ret);
        }
    }

    private CommResult transceive(byte[] sendData, long throughtTime) {
        long startTime = System.currentTimeMillis();
        int rc = 0;
        CommResult rsp = null;
        // The body runs at most once. A send result of 307 returns at once, while other send
        // errors and any non-zero receive code end in a result carrying that code and no data.
        for (int i = 0; i < 1; i++) {
            long currTime = System.currentTimeMillis();
            if (currTime > startTime + throughtTime) {
                rc = 303;
                break;
            }

            rc = sendBytes(sendData);
            if (rc == 307) {
                return new CommResult(rc, null);
            }

            if (rc != 0) {
                continue;
            }

            rsp = receiveResponse();
            rc = rsp.getCode();
            // 307: the server closed the connection
            if (rc == 307) {
                break;
            }

            if (rc == 0) {
                return rsp;
            }
        }

        return new CommResult(rc, null);
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
        }
    }

    /**
     * Connect.
     *
     * @param isDisconnected whether a new channel has to be created
     */
    public void connect(boolean isDisconnected) {
        state = "2";
        LogUtils.i("---connectRKIServer ---");
        // A fresh signal per attempt, so a signal already opened by an earlier attempt cannot
        // release a later wait.
        connectedSignal = new ConditionVariable();
        connectInternal(isDisconnected, new RkiCallback() {
            @Override
            public void onSuccess(byte[] rspBytes) {
                LogUtils.i("---onSuccess ---");
                if (connectedSignal != null) {
                    connectedSignal.open();
                }
                state = "0";
            }

            @Override
            public boolean isNetworkEnable() {
                return listener.isNetworkEnable();
            }

            @Override
            public void onFailed(int code) {
                LogUtils.i("onFailed : " + code);
                if (connectedSignal != null) {
                    connectedSignal.open();
                }
                state = "1";
            }
        });
    }

    /**
     * Send command comm result.
     *
     * @param operation the operation
     * @param data      the data
     * @return the comm result
     */
    public CommResult sendCommand(byte operation, byte[] data) {
        if (!"0".equals(state)) {
            // Waits up to 20 s only while an attempt is pending; if it ends failed or still
            // pending, 1201 is returned without sending.
            if("2".equals(state)) {
                connectedSignal.block(20000);
            }
            if(!"0".equals(state)) {
                return new CommResult(1201, null);
            }
        }
        // The frame is 0x02, the operation, two big-endian length bytes, the data, then a 4-byte
        // CRC32 over operation, length and data. For 300 data bytes the length bytes are 1 and 44
        // and the frame is 308 bytes; lengths above 65535 do not fit.
        byte[] sendData = new byte[8 + data.length];
        sendData[0] = 0x02;
        sendData[1] = operation;
        sendData[2] = (byte) (data.length / 256);
        sendData[3] = (byte) (data.length % 256);
        System.arraycopy(data, 0, sendData, 4, data.length);
        byte[] crcData = new byte[3 + data.length];
        System.arraycopy(sendData, 1, crcData, 0, 3 + data.length);

        LogUtils.i("crcData :" + HexUtils.toHexStringWithLength(crcData, crcData.length));

        byte[] crcout = new byte[4];
        ByteUtils.computeCrc32(crcout, crcData, 0, 3 + data.length);
        LogUtils.i("crcout :" + HexUtils.toHexStringWithLength(crcout, crcout.length));
        System.arraycopy(crcout, 0, sendData, 4 + data.length, crcout.length);

        CommResult rsp = transceive(sendData, 40000);
        // reconnect once and resend when the connection was lost
        if (rsp.getCode() == 307) {
            // connect(false) reuses the existing channel, and the resend happens only if state
            // reached "0" within 20 s.
            connect(false);
            connectedSignal.block(20000);
            if ("0".equals(state)) {
                rsp = transceive(sendData, 40000);
            }
        }
        if (rsp.getCode() != 0) {
            return rsp;
        }

        byte[] rspData;
        rspData = rsp.getData();

        // A reply for a different operation becomes code 310; otherwise the leading operation byte
        // is stripped and the rest returned.
        if (rspData[0] != operation) {
            rsp.setCode(310);
            return rsp;
        }
        byte[] responseData = new byte[rspData.length - 1];
        System.arraycopy(rspData, 1, responseData, 0, rspData.length - 1);
        return new CommResult(0, responseData);
    }

}
