/*
 * Holds the shared connection state for a printer link and coordinates two worker threads: one
 * that sets up a connection and one that carries an established one. Subclasses supply the
 * concrete threads. stop cancels both and returns the state to 0, while connectionFailed and
 * connectionLost post a toast message to the handler before calling stop. Every state change is
 * reported to the handler as message 1, and write forwards data only while the state is 2.
 */
package com.bixolon.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bixolon.printer.BixolonPrinter;

public abstract class ConnectivityService {

    private static final String TAG = "ConnectivityService";
    protected static final boolean D = BixolonPrinter.D;

    // Member fields
    protected int mState;
    /**
     * Receives what-5 messages with a "toast" string, and what-1 messages carrying the new state
     * in arg1.
     */
    protected final Handler mHandler;
    protected ConnectThread mConnectThread;
    protected ConnectedThread mConnectedThread;

    ConnectivityService(Handler handler) {
        this.mState = 0;
        this.mHandler = handler;
    }

    synchronized int getState() {
        return mState;
    }

    abstract class ConnectThread extends Thread {
        abstract void cancel();
    }

    abstract class ConnectedThread extends Thread {
        abstract void cancel();
        abstract void write(byte[] buffer);
    }

    /**
     * Synchronized so that cancelling both threads and resetting to state 0 happen as one step;
     * clearing the fields leaves no old thread behind for a later connection.
     */
    synchronized void stop() {
        // Cancel the thread that attempted to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel the thread that manages a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        setState(0);
    }

    void write(byte[] out) {
        synchronized (this) {
            // Data written in any state other than 2 is dropped silently; the check and the call
            // run under the same lock that stop takes.
            if (mState != 2) return;
            mConnectedThread.write(out);
        }
    }



    protected void connectionFailed() {
        // Send a failure message to the handler
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // Posts the toast before calling stop, so on the same handler the toast arrives ahead of
        // the state-0 change message.
        ConnectivityService.this.stop();
    }

    protected void connectionLost() {
        // Send a failure message to the handler
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        ConnectivityService.this.stop();
    }

    protected synchronized void setState(int state) {
        if (mState != state) {
            // Only a real change is stored and posted; for example, calling stop while already at
            // 0 sends no message.
            mState = state;

            // Notify the handler of the new state
            mHandler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

}
