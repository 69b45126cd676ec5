/*
 * Wraps a PortDevice serial driver set up from SerialPortParameters. The constructor resolves the
 * port number and creates the driver. connect opens it with an attribute string built from baud
 * rate, data bits, parity and stop bits, and after that send, recvBlocking and reset go straight
 * to the driver while disconnect closes it.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.os.Build;

import com.pax.poslink.bridge.PortDevice;
import com.pax.poslink.util.LogStaticWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class POSLinkSerialPort {

    private Context context;
    private SerialPortParameters parameters;

    private final PortDevice serialDriver;

    public POSLinkSerialPort(Context context, SerialPortParameters params) {
        this.context = context.getApplicationContext();

        this.parameters = params;

        byte comPort = toComPortByte(params.getComPort());
        LogStaticWrapper.getLog().v("ComPort=" + comPort);
        serialDriver = new PortDevice(this.context, comPort);
    }

    /**
     * Produces "baud,databits,parity,stopbits": parity 1 becomes "e", -1 becomes "o" and any other
     * value "n", so 9600, 8, 0 and 1 give "9600,8,n,1".
     */
    private static String buildAttributes(SerialPortParameters parameters) {
        int paritCheck = parameters.getParityCheck();
        String parity;
        if (paritCheck == 1) {
            parity = "e";
        } else if (paritCheck == -1) {
            parity = "o";
        } else {
            parity = "n";
        }

        return parameters.getBaudRate() + "," + parameters.getDataBits() + "," + parity + "," + parameters.getStopBits();
    }

    public ConnectResult connect() {
        String attributes = buildAttributes(parameters);
        LogStaticWrapper.getLog().v("Serial Attr=" + attributes);
        int ret = serialDriver.open(attributes);
        // A negative return is an error; its text from PortDevice.errorMessages is used only for
        // the log.
        if (ret < 0) {
            LogStaticWrapper.getLog().v("Open ret=" + ret + ", Error Msg: " + PortDevice.errorMessages.get(ret));
            return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
        } else {
            LogStaticWrapper.getLog().v("Open ret=" + ret);
            return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
        }
    }

    public void disconnect() {
        LogStaticWrapper.getLog().v("disconnect");
        serialDriver.close();
    }

    public byte[] recvBlocking(int timeoutInMillis, int length) {
        return serialDriver.receive(timeoutInMillis, length);
    }

    public void reset() {
        serialDriver.reset();
    }

    /**
     * Copies msg into a buffer and writes it in slices of at most 8192 bytes, so 20000 bytes go
     * out as 8192, 8192 and 3616. An empty array sends nothing.
     */
    public void send(final byte[] msg) {
        int DRIVER_SEND_MAX_SIZE = 8 * 1024;  // 8K

        int packetSize = msg.length;

        ByteBuffer msgByte = ByteBuffer.allocate(packetSize);
        msgByte.put(msg);

        ((Buffer) msgByte).clear();

        // Send the data in chunks of at most DRIVER_SEND_MAX_SIZE bytes
        while (packetSize > 0) {
            int sendSize = Math.min(packetSize, DRIVER_SEND_MAX_SIZE);

            byte[] buffer = new byte[sendSize];
            msgByte.get(buffer, 0, buffer.length);

            serialDriver.sendSafely(buffer);

            packetSize -= sendSize;
        }
    }

    /**
     * A negative port picks a default by device model; other values are cast to a byte, so values
     * above 127 wrap.
     */
    private static byte toComPortByte(int comPort) {
        if (comPort < 0) {
            // Negative port: pick the default for the device model

            if (Build.MODEL.equals("A80")) {//A80 uses port index 1, other models use index 0.
                comPort = 1;
            } else {
                comPort = 0;
            }
        }
        return (byte) comPort;
    }

    /**
     * Holds the connect outcome as one of the two string constants below.
     */
    public static class ConnectResult {

        public static final String RESULT_CONNECT_OK = "OK";
        public static final String RESULT_CONNECT_ERROR = "CONNECT ERROR";

        private String result;

        ConnectResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return result;
        }
    }
}
