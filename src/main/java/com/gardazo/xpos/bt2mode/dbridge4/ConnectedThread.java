/*
 * Runs one Bluetooth socket connection on its own thread: run() blocks reading up to 1024 bytes at
 * a time and passes each chunk to every registered DataListener, while write() sends data from the
 * caller's thread. The socket's streams are fetched once in the constructor. A read failure or end
 * of stream marks the device disconnected, posts handler message 2 with the device and an
 * "exception" string, and closes the socket. A write failure posts message 32 instead. cancel()
 * sets the cancelled flag before closing the socket, so a later sendException skips a second
 * close.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.BluetoothConnector.ConnectionHandler;
import com.gardazo.xpos.bt2mode.dbridge4.BluetoothConnector.DataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectedThread extends Thread {
    private static final String TAG = "IBridgeConnectedThread";
    private static final int BUFFER_SIZE = 64 * 1024; // 64KB

    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean cancelled = false;
    private final ConnectionHandler handler;
    private final DeviceSession device;
    /**
     * This is the caller's list object, not a copy, so listeners added or removed later are seen
     * by the next read.
     */
    private ArrayList<DataListener> listeners;
    /**
     * Reused across write() calls; each chunk is copied here before being written.
     */
    private byte[] writeBuffer;


    public ConnectedThread(BluetoothSocket socket, DeviceSession device, ConnectionHandler handler, ArrayList<DataListener> listeners) {
        device.getDeviceName();
        this.socket = socket;
        this.device = device;
        this.handler = handler;
        this.listeners = listeners;

        // 初始化写缓冲区
        writeBuffer = new byte[BUFFER_SIZE];

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // 获取设备连接的输入输出流
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
        cancelled = false;
    }

    private void sendException(final String msg) {
        if (device != null) {
            device.setConnected(false);
        }

        final Message m = handler.obtainMessage(2);
        m.obj = device;
        Bundle bundle = new Bundle();
        bundle.putString("exception", msg);
        m.setData(bundle);
        handler.sendMessage(m);

        // When cancelled is set, cancel() has already closed the socket, so this close only runs
        // for failures the thread hits on its own.
        if (!cancelled) {
            closeSocket(socket);
        }
    }

    /**
     * Closes the input stream, then the output stream, then the socket, each in its own try so an
     * IOException on one still lets the rest be closed; a null socket is ignored.
     */
    static void closeSocket(BluetoothSocket mmSocket) {
        if (mmSocket != null) {
            try {
                InputStream is = mmSocket.getInputStream();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                OutputStream os = mmSocket.getOutputStream();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void cancel() {
        cancelled = true;
        closeSocket(socket);
    }

    public DeviceSession getDevice() {
        return device;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof ConnectedThread)) {
            return false;
        }

        ConnectedThread other = (ConnectedThread) o;
        return other.device.equals(this.device);
    }

    public void run() {
        // One buffer is reused for every read, so device.buffer points at bytes the next read
        // overwrites; a listener that keeps them past its call must copy them.
        byte[] buffer = new byte[1024];
        int bytes;

        while (true) {
            try {
                // At end of stream read returns -1; this is reported like a read failure.
                bytes = inputStream.read(buffer);
                if (bytes < 0) {
                    sendException("end of stream");
                    break;
                }
                device.buffer = buffer;
                device.length = bytes;

                // 通知所有数据监听器
                if (listeners != null) {
                    // Iterating a clone lets listeners be added or removed during delivery without
                    // disturbing this loop.
                    ArrayList<DataListener> clonedListeners = (ArrayList<DataListener>) listeners.clone();
                    int size = clonedListeners.size();

                    for (int i = 0; i < size; i++) {
                        DataListener listener = clonedListeners.get(i);
                        // Checked before each listener, so once the device is marked disconnected
                        // the remaining listeners skip this chunk.
                        if (device.isConnected()) {
                            listener.onDataReceived(device, device.buffer, device.length);
                        }
                    }
                }
            } catch (IOException e) {
                sendException(e.getMessage());
                break;
            }
        }
    }

    /**
     * 通过蓝牙发送数据到外部设备
     *
     * @param data   待发送的数据
     * @param length 数据长度
     */
    public void write(byte[] data, int length) {
        try {
            // Data longer than 64 KB is copied and written in chunks of at most 64 KB.
            BluetoothConnector.log("write data in Connections's ConnectionThread:" + length);
            int offset = 0;
            while (offset < length) {
                // For length 150000 the loop writes 65536, 65536 and then 18928 bytes, flushing
                // once after the last chunk.
                int copyLength = Math.min(length - offset, BUFFER_SIZE);
                System.arraycopy(data, offset, writeBuffer, 0, copyLength);
                outputStream.write(writeBuffer, 0, copyLength);
                offset += copyLength;
            }
            outputStream.flush(); // 确保数据立即发送
        } catch (IOException e) {
            // Unlike a read failure, this neither marks the device disconnected nor closes the
            // socket.
            final Message message = handler.obtainMessage(32);
            message.obj = device;
            Bundle bundle = new Bundle();
            bundle.putString("exception", e.getMessage());
            message.setData(bundle);
            handler.sendMessage(message);
            BluetoothConnector.log("Exception during write");
        }
    }
}
