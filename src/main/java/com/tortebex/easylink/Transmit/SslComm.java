/*
 * Static JNI bridge to a native SSL client, with each Java method forwarding to one native call.
 * No handle is passed, so every caller drives the same native session. SslChannel uses it to
 * connect, send, receive and disconnect.
 */
package com.tortebex.easylink.Transmit;

import java.util.Arrays;

public class SslComm {

    private static native int    sslCommConfig(String host, short port, byte[] cert, int cerLen);

    private static native int    sslCommConnect();

    private static native int    sslCommSend(byte[] data, int size);

    private static native int    sslCommRecv(byte[] data, int size);

    private static native void   sslCommDisconnect();

    private static native void   sslSetConnectTimeout(int timeout);

    private static native void   sslSetSendTimeout(int timeout);

    private static native void   sslSetRecvTimeout(int timeout);

    static {
        System.loadLibrary("crypto_v1");
        System.loadLibrary("ssl_v1");
        System.loadLibrary("comm");
    }

    public static int connect() {
        return sslCommConnect();
    }

    public static void disconnect() {
        sslCommDisconnect();
    }

    public static void setConnectTimeout(int connectTimeout) {
        sslSetConnectTimeout(connectTimeout);
    }

    public static void setRecvTimeout(int receiveTimeout) {
        sslSetRecvTimeout(receiveTimeout);
    }

    public static void setSendTimeout(int sendTimeout) {
        sslSetSendTimeout(sendTimeout);
    }

    /**
     * The native call fills up to size bytes, and the copy is cut to the count it reports. For
     * example, receive(4) that gets 3 bytes returns a 3-byte array, and a count of 0 or less
     * returns null.
     */
    public static byte[] receive(int size) {
        byte[] bytes = new byte[size];
        int recLen = sslCommRecv(bytes, size);
        if (recLen > 0) {
            return Arrays.copyOf(bytes, recLen);
        }

        return null;
    }

    public static int send(byte[] buffer){
        int sendLen = sslCommSend(buffer, buffer.length);
        return sendLen;
    }

    /**
     * The host arrives as raw bytes and is decoded with the platform default charset. The
     * certificate length is taken from cer, so cer must be non-null.
     */
    public static int config(byte[] buffer ,short port, byte[] cer){
        String host = new String(buffer);
        return sslCommConfig(host, port, cer,cer.length);
    }


}
