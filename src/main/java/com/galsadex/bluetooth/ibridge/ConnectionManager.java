/*
 * Keeps one reading thread per device and routes writes, disconnects and receiver registration to
 * it. connect marks the device connected, starts a ConnectedThread and stores it, replacing any
 * thread already held for an equal device. It then posts what code 1 with the device to the
 * adapter handler. disconnect and releaseAll only close sockets; each reading thread posts its own
 * disconnect message when its read then fails.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ConnectionList connections;
    private BluetoothIBridgeAdapter.AdapterHandler handler;
    private ArrayList<BluetoothIBridgeAdapter.DataReceiver> receivers =
            new ArrayList<BluetoothIBridgeAdapter.DataReceiver>();

    public ConnectionManager(BluetoothIBridgeAdapter.AdapterHandler handler) {
        this.handler = handler;
        this.connections = new ConnectionList();
        this.connections.clear();
    }

    void connect(BluetoothSocket socket, BluetoothIBridgeDevice device) {
        if (device != null) device.setConnected(true);
        BluetoothIBridgeAdapter.log("connected:" + device);

        // The receivers list is shared by reference, so later addReceiver calls reach threads
        // already running; the list exists from construction, so threads started before any
        // receiver was added still see later ones.
        ConnectedThread thread = new ConnectedThread(socket, device, handler, receivers);
        thread.start();
        // Because the list keeps at most one thread per device, write2 and disconnect reach only
        // the newest connection for that device.
        this.connections.addConnection(thread);

        Message msg = handler.obtainMessage(1);
        msg.obj = device;
        handler.sendMessage(msg);
        BluetoothIBridgeAdapter.log("connected, after send message.");
    }

    void disconnect(BluetoothIBridgeDevice device) {
        ConnectedThread thread = connections.findConnection(device);
        BluetoothIBridgeAdapter.log("try to release connection:" + thread);
        // Null means no thread for the device is stored. Otherwise cancel only closes the socket,
        // and the thread stays listed until a new connection for the device replaces it or
        // releaseAll clears the list.
        if (thread == null) {
            BluetoothIBridgeAdapter.log("The device[" + device + "] may has been closed.");
        } else
            thread.cancel();
    }

    void releaseAll() {
        connections.releaseAllConnections();
    }

    /**
     * Duplicates, judged by equals, are ignored, so each receiver is called at most once per
     * received chunk.
     */
    void addReceiver(BluetoothIBridgeAdapter.DataReceiver receiver) {
        if (!this.receivers.contains(receiver))
            this.receivers.add(receiver);
    }

    void removeReceiver(BluetoothIBridgeAdapter.DataReceiver receiver) {
        this.receivers.remove(receiver);
    }

    void write2(BluetoothIBridgeDevice device, byte[] data, int count) {
        connections.write(device, data, count);
    }

    /**
     * Holds threads in the order they were added; lookups call device.equals, so device must not
     * be null, and the first match is returned.
     */
    private class ConnectionList {
        private List<ConnectedThread> connections = new ArrayList<ConnectedThread>();
        private byte[] lock = new byte[0];

        private ConnectedThread findConnection(BluetoothIBridgeDevice device) {
            synchronized (lock) {
                for (ConnectedThread _connection : connections) {
                    if (device.equals(_connection.getDevice()))
                        return _connection;
                }
            }
            return null;
        }

        public void addConnection(ConnectedThread connection) {
            // An existing thread for an equal device is removed before the new one is appended,
            // which keeps at most one entry per device.
            ConnectedThread temp = findConnection(connection.getDevice());
            if (temp != null) {
                synchronized (lock) {
                    connections.remove(temp);
                }
            }
            synchronized (lock) {
                connections.add(connection);
            }
        }

        public void clear() {
            synchronized (lock) {
                connections.clear();
            }
        }

        /**
         * Every stored socket is closed and the list is emptied; each thread then posts its own
         * disconnect message when its read fails.
         */
        public void releaseAllConnections() {
            synchronized (lock) {
                for (ConnectedThread _connection : connections) {
                    if (_connection != null) {
                        _connection.cancel();
                    }
                }
            }
            connections.clear();
        }

        public void write(BluetoothIBridgeDevice device, byte[] data, int count) {
            BluetoothIBridgeAdapter.log("write data in Connections:" + count);
            // A null device, null data, a count of zero or less, or no stored thread for the
            // device means nothing is sent.
            if (device == null) return;
            if (data == null) return;
            if (count <= 0) return;
            ConnectedThread connection = findConnection(device);
            if (connection != null) connection.write(data, count);
        }

    }

}
