/*
 * Listens for incoming RFCOMM connections on a background thread and passes each accepted socket
 * to the SocketAcceptedListener. start cancels any current AcceptThread and launches a new one.
 * Each thread opens its server socket, secure or insecure according to the secure flag, when it is
 * constructed. stop closes that server socket, which makes the blocking accept fail so the thread
 * returns. setSecure restarts listening only when the flag actually changes.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

final class ConnectionListener {

    private static final String logTag = "ConnectionListener";

    private BluetoothAdapter adapter;

    private AcceptThread acceptThread;
    private SocketAcceptedListener listener;
    private boolean secure;

    public ConnectionListener(SocketAcceptedListener listener, boolean secure) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.listener = listener;
        this.secure = secure;
    }

    /**
     * A restart is needed because the secure choice is read only when an AcceptThread is
     * constructed.
     */
    void setSecure(boolean secure) {
        if (this.secure != secure) {
            this.secure = secure;
            stop();
            start();
        }
    }

    /**
     * 开始监听，启动一个独立线程去监听连接请求。
     * 侦听到设备请求后，转发socket给内部的 listener.
     */
    public void start() {
        // The old thread's server socket is closed before a new one is opened on the same service
        // UUID.
        if (acceptThread != null)
            acceptThread.cancel();
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    public void stop() {
        if (acceptThread != null)
            acceptThread.cancel();
    }

    public interface SocketAcceptedListener {
        void onSocketAccepted(BluetoothSocket socket);
    }

    private class AcceptThread extends Thread {

        private static final String SERVICE_NAME = "gardaZo-DBridge";

        private final BluetoothServerSocket serverSocket;
        private volatile boolean running = true;

        /**
         * This runs on the thread that calls start, not on the accept thread. If opening fails,
         * serverSocket stays null and run returns at once.
         */
        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                if (!secure) {
                    tmp = createInsecureServerSocket(SERVICE_NAME, RemoteDevice.SERVICE_UUID);
                    DBridgeLogger.log("InsecureRfcomm+++++++" + tmp);
                } else {
                    tmp = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, RemoteDevice.SERVICE_UUID);
                    DBridgeLogger.log("SecureRfcomm+++++++" + tmp);
                }
            } catch (IOException e) {
                // listening failed, serverSocket stays null
            }
            serverSocket = tmp;
        }

        /** 通过反射调用 listenUsingInsecureRfcommWithServiceRecord. */
        private BluetoothServerSocket createInsecureServerSocket(String name, UUID uuid) {
            BluetoothServerSocket tmp = null;
            try {
                Method m = BluetoothAdapter.class.getMethod(
                        "listenUsingInsecureRfcommWithServiceRecord", new Class[]{String.class, UUID.class});
                tmp = (BluetoothServerSocket) m.invoke(adapter, name, uuid);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return tmp;
        }

        /**
         * Closing the server socket is what interrupts a blocked accept in run.
         */
        public void cancel() {
            toString();
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            toString();
            BluetoothSocket socket;
            setName("AcceptThread");
            // Keeps accepting further connections. The listener callback runs on this thread, so a
            // slow callback delays the next accept.
            while (running) {
                try {
                    if (serverSocket == null) {
                        return;
                    }
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // Thrown once cancel closes the server socket, which ends the thread.
                    return;
                }
                if (socket != null && listener != null) {
                    listener.onSocketAccepted(socket);
                }
            }
        }
    }
}
