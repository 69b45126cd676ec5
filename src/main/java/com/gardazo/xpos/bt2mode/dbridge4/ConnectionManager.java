package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.BluetoothConnector.ConnectionHandler;
import com.gardazo.xpos.bt2mode.dbridge4.BluetoothConnector.DataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类实现了对已经建立的基于蓝牙R2(RFCOMM, Serial Port Profile, SPP)的连接的管理
 */
final class ConnectionManager {

    private ThreadList connections;
    private ConnectionHandler handler;
    private ArrayList<DataListener> listeners = new ArrayList<>();

    /**
     * 该类用于同步对所有connection的读写
     */
    private class ThreadList {
        /**
         * Holds at most one thread per device, because add replaces any existing entry.
         */
        private List<ConnectedThread> threads;
        private byte[] lock;

        public ThreadList() {
            threads = new ArrayList<ConnectedThread>();
            lock = new byte[0];
        }

        private ConnectedThread findThread(DeviceSession device) {
            synchronized (lock) {
                for (ConnectedThread thd : threads) {
                    if (device.equals(thd.getDevice())) {
                        return thd;
                    }
                }
            }
            return null;
        }

        public void add(ConnectedThread cnn) {
            // The lookup and the removal take the lock separately, so two adds for the same device
            // at once can both stay in the list.
            ConnectedThread thd = findThread(cnn.getDevice());
            if (thd != null) {
                synchronized (lock) {
                    threads.remove(thd);
                }
            }
            synchronized (lock) {
                threads.add(cnn);
            }
        }

        public void clear() {
            synchronized (lock) {
                threads.clear();
            }
        }

        public void write(DeviceSession device, byte[] data, int length) {
            BluetoothConnector.log("write data in Connections:" + length);
            // Null devices, null data and non-positive lengths are dropped silently.
            if (device == null || data == null || length <= 0) {
                return;
            }
            ConnectedThread thd = findThread(device);
            if (thd != null) {
                thd.write(data, length);
            }
        }


        /**
         * cancel all the connection
         */
        public void cancelAll() {
            synchronized (lock) {
                for (ConnectedThread thd : threads) {
                    if (thd != null) {
                        thd.cancel();
                    }
                }
            }
            // This clear runs outside the lock after all threads have been cancelled.
            threads.clear();
        }
    }

    /**
     * constructor
     */
    public ConnectionManager(ConnectionHandler handler) {
        this.handler = handler;
        connections = new ThreadList();
        connections.clear();
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     */
    void connected(BluetoothSocket socket, DeviceSession device) {
        if (device != null) {
            device.setConnected(true);
        }

        BluetoothConnector.log("connected:" + device + "socket:" + socket);

        // Start the thread to manage the connection and perform transmissions
        ConnectedThread thread = new ConnectedThread(socket, device, handler, listeners);
        // The thread is started before it is registered, so data can arrive before writes to this
        // device are possible.
        thread.start();
        connections.add(thread);

        // Notify the handler that the device is connected
        final Message m = handler.obtainMessage(1);
        m.obj = device;
        handler.sendMessage(m);
        BluetoothConnector.log("connected, after send message.");
    }

    /**
     * Adds a data listener to the data listeners list。
     * 数据将由底层的通信线程传递到此适配器中的数据监听器。
     *
     * @param l The listener to be added。
     */
    void addListener(DataListener l) {
        // The list is created with the manager, so threads started before the first listener share it.
        // Duplicates are ignored, so each listener is called only once per read.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Removes a data listener from this manager.
     *
     * @param l The listener to be removed。
     */
    void removeListener(DataListener l) {
        listeners.remove(l);
    }

    void write(DeviceSession device, byte[] data, int length) {
        connections.write(device, data, length);
    }

    void cancelAll() {
        connections.cancelAll();
    }

    /**
     * release the connection related to the device
     */
    void release(DeviceSession device) {
        ConnectedThread thd = connections.findThread(device);
        BluetoothConnector.log("try to release connection:" + thd);
        if (thd == null) {
            BluetoothConnector.log("The device[" + device + "] may has been closed.");
            return;
        }
        // Only the socket is closed; the thread stays in the list until another add for the same
        // device replaces it or cancelAll clears the list.
        thd.cancel();
    }
}
