/*
 * Talks to a bound service through a POSLinkBridge binder. write calls doTrans synchronously and
 * keeps the reply string, and read hands that reply out exactly once. A HandlerThread with a
 * MyHandler is built at construction and again on connect after a disconnect, and disconnect tears
 * both down. The bridge is only set in onConnectService, so that callback must have run before
 * write is called.
 */
package com.pax.poscomm.aidl.poslink;

import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pax.poscomm.aidl.AidlComm;
import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.lang.ref.WeakReference;

@Keep
public class AIDL_poslink extends AidlComm {
    /**
     * Message code that makes MyHandler call abortTrans on the bridge.
     */
    private static final int SEND_ABORT = -259;

    private POSLinkBridge aidlBridge;
    private String respJson;
    private HandlerThread handlerThread;
    private MyHandler myHandler;

    public AIDL_poslink(CommCfg commCfg) {
        super(commCfg);
        initHandler();
    }

    /**
     * Wraps the code in a Message aimed at myHandler and gives it straight to the configured
     * callback on the calling thread.
     */
    private void callbackBlock(int msg) {
        callbackBlock(obtainCallback(msg));
    }

    private void initHandler() {
        // The null check makes initHandler safe to call again. disconnect resets handlerThread, so
        // the next connect builds a fresh thread and handler.
        if (handlerThread == null) {
            AIDLCfg aidlCfg = (AIDLCfg) commCfg.getConnectCfg();
            handlerThread = new HandlerThread(getClass().getSimpleName() + "_Thread");
            handlerThread.start();
            // The configured callback becomes the handler's Handler.Callback. Android offers each
            // message to it first and only calls handleMessage when it returns false.
            myHandler = new MyHandler(this, handlerThread.getLooper(), aidlCfg.getCallback());
        }
    }

    private Message obtainCallback(int msg) {
        return Message.obtain(myHandler, msg);
    }

    @Override
    public int connect() {
        initHandler();
        return super.connect();
    }

    @Override
    public void disconnect() {
        // Quits the looper thread and then drops every pending message and callback, so none runs
        // after the disconnect.
        super.disconnect();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

    @Override
    public void onConnectService(ComponentName name, IBinder service) {
        aidlBridge = POSLinkBridge.Stub.asInterface(service);
        // The status -257 is reported only after aidlBridge is set, so a caller reacting to it can
        // already write.
        callbackBlock(-257);
    }

    @Override
    public void onDisconnectService(ComponentName name) {
    }

    @Override
    public int read(CommResponse commResponse) {
        // isEmpty covers both null and "", returning -200. Otherwise the length is returned and
        // the reply is cleared, so a second read returns -200 until the next write.
        if (TextUtils.isEmpty(respJson)) {
            return -200;
        } else {
            commResponse.setRecvString(respJson);
            respJson = null;
            return commResponse.getRecvString().length();
        }
    }

    @Override
    public int write(CommRequest commRequest) {
        try {
            // doTrans returns the service's reply directly. A RemoteException marks the link as
            // disconnected and yields -51.
            respJson = aidlBridge.doTrans(commRequest.getData());
            return 0;
        } catch (RemoteException e) {
            isConnected = false;
            CommLog.exceptionLog(e);
            return -51;
        }
    }

    private void callbackBlock(Message callback) {
        AIDLCfg aidlCfg = (AIDLCfg) commCfg.getConnectCfg();
        Handler.Callback callbackObj = aidlCfg.getCallback();
        if (callbackObj != null) {
            // The callback runs synchronously on the caller's thread and is skipped when none is
            // configured.
            callbackObj.handleMessage(callback);
        }
    }

    public static class MyHandler extends Handler {
        /**
         * A weak reference, so the handler thread does not keep the comm object reachable.
         */
        private final WeakReference<AIDL_poslink> owner;

        public MyHandler(AIDL_poslink owner, Looper looper, Handler.Callback callback) {
            super(looper, callback);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CommLog.print("handleMsg:" + msg.what);
            AIDL_poslink owner = this.owner.get();
            // Only SEND_ABORT is acted on, and every other code is just logged.
            if (owner != null) switch (msg.what) {
                case SEND_ABORT: {
                    try {
                        owner.aidlBridge.abortTrans();
                    } catch (RemoteException e) {
                        CommLog.exceptionLog(e);
                    }
                    break;
                }
            }
        }
    }
}
