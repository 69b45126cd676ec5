/*
 * Services one connected Bluetooth socket per thread. run reads chunks of up to 1024 bytes and
 * hands each chunk to every registered receiver, while write sends outgoing bytes in buffer-sized
 * pieces and then flushes. When a read fails or the stream ends, the device is marked disconnected
 * and a message with what code 2 carrying the device is posted to the adapter handler. cancel
 * closes the socket, which makes the blocked read throw and so ends run.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectedThread extends Thread {
    private static final String TAG = "IBridgeConnectedThread";
    private static final int BUFFER_SIZE = 65536;
    private final BluetoothSocket socket;
    private final BluetoothIBridgeDevice device;
    private final BluetoothIBridgeAdapter.AdapterHandler handler;
    private ArrayList<BluetoothIBridgeAdapter.DataReceiver> receivers;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private byte[] buffer;

    public ConnectedThread(BluetoothSocket socket,
                           BluetoothIBridgeDevice device,
                           BluetoothIBridgeAdapter.AdapterHandler handler,
                           ArrayList<BluetoothIBridgeAdapter.DataReceiver> receivers) {
        device.getDeviceName();
        this.socket = socket;
        this.device = device;
        this.handler = handler;
        this.receivers = receivers;

        // Send staging buffer; write copies at most its full length into it.
        this.buffer = new byte[65536];
        InputStream tin = null;
        OutputStream tout = null;

        try {
            tin = this.socket.getInputStream();
            tout = this.socket.getOutputStream();
        } catch (IOException e) {
        }
        this.inputStream = tin;
        this.outputStream = tout;
    }

    /**
     * The device is marked disconnected before posting, so a handler reacting to the message
     * already sees isConnected() false; msg.obj is null when no device was given.
     */
    private void notifyDisconnected() {
        Message msg = handler.obtainMessage(2);
        msg.obj = device;
        if (device != null) device.setConnected(false);
        handler.sendMessage(msg);
    }

    /**
     * Input stream, output stream and socket are closed in that order, each in its own try, so a
     * failure on one still lets the later ones close; a null socket does nothing.
     */
    static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                InputStream is = socket.getInputStream();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream os = socket.getOutputStream();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        closeSocket(socket);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof ConnectedThread)) return false;
        ConnectedThread other = (ConnectedThread) o;
        if (!other.device.equals(this.device)) return false;
        return true;
    }

    public BluetoothIBridgeDevice getDevice() {
        return device;
    }

    @Override
    public void run() {
        byte[] rawBuffer = new byte[1024];
        int bytes;
        // An IOException, including the one raised when cancel closes the socket, or the end of
        // the stream ends the loop.
        while (true) {
            try {
                bytes = inputStream.read(rawBuffer);
                // At end of stream read returns -1; this is reported like a read failure.
                if (bytes < 0) {
                    notifyDisconnected();
                    break;
                }
                // One 1024-byte array is reused for every read and stored on the device, so its
                // contents are overwritten by the next read; only the first length bytes are
                // valid.
                device.buffer = rawBuffer;
                device.length = bytes;
                if (receivers != null) {
                    // A shallow copy is iterated, so a receiver added or removed during delivery
                    // does not disturb this loop.
                    ArrayList<BluetoothIBridgeAdapter.DataReceiver> _receivers =
                            (ArrayList<BluetoothIBridgeAdapter.DataReceiver>)
                                    receivers.clone();
                    for (int i = 0, len = _receivers.size(); i < len; i++) {
                        BluetoothIBridgeAdapter.DataReceiver _receiver =
                                _receivers.get(i);
                        // Checked for each receiver, so once the device is marked disconnected,
                        // the remaining receivers for this chunk are skipped.
                        if (device.isConnected())
                            _receiver.onDataReceived(device, device.buffer, device.length);
                    }
                }
            } catch (IOException e) {
                notifyDisconnected();
                break;
            }
        }
    }

    /**
     * Sends the first count bytes of data; an IOException skips the remaining chunks and the
     * flush, and is not reported to the caller.
     */
    public void write(byte[] data, int count) {
        try {
            BluetoothIBridgeAdapter.log("write data in Connections's ConnectionThread:" +
                    count);
            // Data longer than the buffer is copied and written in chunks of at most its length.
            for (int offset = 0; offset < count; offset += buffer.length) {
                // Example: count 100000 with the 65536-byte buffer gives chunks of 65536 and 34464
                // bytes, and flush runs once after the last one.
                int size = Math.min(count - offset, buffer.length);
                System.arraycopy(data, offset, buffer, 0, size);
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
        } catch (IOException e) {
        }
    }
}
