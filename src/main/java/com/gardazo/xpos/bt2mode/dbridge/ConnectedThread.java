/*
 * Reads from and writes to one connected Bluetooth socket for a single RemoteDevice. run loops on
 * blocking reads while closed is false, stores each chunk on the device and hands it to a snapshot
 * of the shared listener list. write copies outgoing bytes into a fixed 64 KiB buffer and sends
 * them on the same socket. The closed flag ties cancel, onConnectionLost and the loop together:
 * cancel sets it and closes the socket, the blocked read then throws, and loss handling marks the
 * device disconnected and posts message 2 to the handler. Write failures post message 32 instead
 * and do not close anything.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 连接成功后启动此线程，负责 通信数据的 读操作.
 */
class ConnectedThread extends Thread {

    private static final String TAG = "DBridgeConnectedThread";
    /**
     * Caps a single write: 64 * 1024 = 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final BluetoothSocket socket;
    private final RemoteDevice device;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private byte[] writeBuffer;
    /**
     * The list belongs to the caller and may change while this thread runs; run only iterates a
     * copy of it.
     */
    private ArrayList<DBridgeLogger.DataListener> listeners;
    /**
     * Set by cancel or on connection loss; the read loop stops once it is true.
     */
    private boolean closed = false;
    private final DBridgeLogger.EventHandler handler;

    public ConnectedThread(BluetoothSocket socket, RemoteDevice device,
                           DBridgeLogger.EventHandler handler, ArrayList<DBridgeLogger.DataListener> listeners) {
        device.getDeviceName();
        this.socket = socket;
        this.device = device;
        this.handler = handler;
        this.listeners = listeners;
        writeBuffer = new byte[BUFFER_SIZE];
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // Both streams are fetched once here so run and write share the socket's streams for the
        // life of the thread.
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }
        inputStream = tmpIn;
        outputStream = tmpOut;
        closed = false;
    }

    /**
     * The closed check keeps the socket from being closed twice when cancel already did it. The
     * device is marked disconnected and message 2, carrying the device and the "exception" text,
     * is sent in either case.
     */
    private void onConnectionLost(String exception) {
        if (!closed) {
            this.closed = true;
            closeSocket(socket);
        }
        if (device != null) {
            device.setConnected(false);
            device.setStatus(RemoteDevice.Status.STATUS_DISCONNECTED);
        }
        final Message msg = handler.obtainMessage(2);
        msg.obj = device;
        final Bundle bundle = new Bundle();
        bundle.putString("exception", exception);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Closes the input stream, the output stream, then the socket, each in its own try so one
     * failure does not stop the rest.
     */
    static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                final InputStream is = socket.getInputStream();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                final OutputStream os = socket.getOutputStream();
                if (os != null) {
                    os.close();
                }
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

    /**
     * Setting closed before closing means the IOException that the blocked read then gets ends the
     * loop after a single loss report.
     */
    public void cancel() {
        this.closed = true;
        closeSocket(socket);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ConnectedThread)) {
            return false;
        }
        final ConnectedThread other = (ConnectedThread) o;
        // Equality depends only on the device, not on the socket, so two threads for the same
        // device compare equal.
        return other.device.equals(device);
    }

    public RemoteDevice getDevice() {
        return device;
    }

    @Override
    public void run() {
        // The same 1024-byte array is reused for every read, so data passed to listeners is only
        // valid until the next read.
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (!closed) {
            try {
                // At end of stream read returns -1; this is reported like a read failure.
                bytes = inputStream.read(buffer);
                if (bytes < 0) {
                    onConnectionLost("end of stream");
                    break;
                }
                // The device points at this thread's array, and bufferLength gives the valid
                // count. For example, a 300-byte read makes bytes 0 to 299 meaningful.
                device.buffer = buffer;
                device.bufferLength = bytes;
                // 将接收到的数据分发给各监听者。
                if (listeners != null) {
                    // A shallow copy lets listeners be added or removed during dispatch without
                    // disturbing this loop.
                    final ArrayList<DBridgeLogger.DataListener> tmp = (ArrayList<DBridgeLogger.DataListener>) this.listeners.clone();
                    final int len = tmp.size();
                    for (int i = 0; i < len; i++) {
                        final DBridgeLogger.DataListener dl = tmp.get(i);
                        // Checked for each listener so that dispatch stops as soon as the device
                        // is marked disconnected.
                        if (device.isConnected() && dl != null) {
                            dl.onData(device, device.buffer, device.bufferLength);
                        }

                    }
                }
            } catch (IOException e) {
                // onConnectionLost sets closed, so the loop ends after this report.
                onConnectionLost(e.getMessage());
            }
        }
    }

    /* 向远程设备发送数据 */
    public void write(byte[] bytes, int length) {
        try {
            // Longer input is cut to the buffer size: a length of 70000 sends only the first 65536
            // bytes.
            length = Math.min(length, writeBuffer.length);
            System.arraycopy(bytes, 0, writeBuffer, 0, length);
            DBridgeLogger.log("write data in Connections's ConnectionThread:" + length);
            outputStream.write(writeBuffer, 0, length);
            outputStream.flush();
        } catch (IOException e) {
            // Reports the failure to the handler with the device and the exception text. The
            // socket stays open and the read loop keeps running.
            final Message msg = handler.obtainMessage(32);
            msg.obj = device;
            final Bundle bundle = new Bundle();
            bundle.putString("exception", e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
            DBridgeLogger.log("Exception during write");
        }
    }
}
