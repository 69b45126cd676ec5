/*
 * Exchanges JSON with a bound service through a pair of Messengers. write sends the request as
 * message code 2, with the JSON in the bundle under MSG_JSON, and then blocks on the inherited
 * conditionVariable. MyHandler receives the service's code-4 reply on its own HandlerThread,
 * stores the JSON and reopens the condition, and read hands that reply out once. The configured
 * callback is told -256 at construction, -257 when the service connects and -258 when it
 * disconnects. Other messages that reach the handler are relayed to the service.
 */
package com.pax.poscomm.aidl.poslink_callback;

import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pax.poscomm.aidl.AidlComm;
import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;

import java.lang.ref.WeakReference;

@Keep
public class AIDL_poslink_callback extends AidlComm {

    /**
     * What code the service's reply carries. SEND_MSG_DO_TRANS below is the request code, and
     * MSG_JSON is the bundle key for the JSON in both directions.
     */
    private static final int RECV_MSG_END = 4;
    private static final int SEND_MSG_DO_TRANS = 2;
    private static final String MSG_JSON = "MSG_JSON";
    private static final int SEND_ABORT = -259;

    private Messenger serviceMessenger;
    private Messenger clientMessenger;
    private HandlerThread handlerThread;
    private MyHandler myHandler;
    private String respJson;
    /**
     * Set in onDisconnectService and read in write after the wait, so it is volatile to make the
     * change visible across threads.
     */
    private volatile boolean isDisconnectFromServer = false;

    public AIDL_poslink_callback(CommCfg commCfg) {
        super(commCfg);
        initHandler();
        // Called after initHandler, so the -256 message already has myHandler as its target.
        callbackBlock(-256);
    }

    private void callbackBlock(int msg) {
        callbackBlock(obtainCallback(msg));
    }

    /**
     * getData creates an empty Bundle when the message has none, so the put always succeeds.
     */
    private static Message createMessage(int what, String jsonRequest) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putString(MSG_JSON, jsonRequest);
        return msg;
    }

    private void initHandler() {
        if (handlerThread == null) {
            AIDLCfg aidlCfg = (AIDLCfg) commCfg.getConnectCfg();
            handlerThread = new HandlerThread(getClass().getSimpleName() + "_CallbackThread");
            handlerThread.start();
            myHandler = new MyHandler(this, handlerThread.getLooper(), aidlCfg.getCallback());
        }
    }

    private Message obtainCallback(int msg) {
        return Message.obtain(myHandler, msg);
    }

    @Override
    public int connect() {
        // Clears a disconnect flag left from an earlier session, so the next write is not reported
        // as failed.
        isDisconnectFromServer = false;
        initHandler();
        return super.connect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        isDisconnectFromServer = false;
        serviceMessenger = null;
        clientMessenger = null;
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

    @Override
    public void onConnectService(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        // Replies addressed to clientMessenger are delivered to myHandler on the handler thread,
        // not on the caller's thread.
        clientMessenger = new Messenger(myHandler);
        callbackBlock(-257);
    }

    @Override
    public void onDisconnectService(ComponentName name) {
        isDisconnectFromServer = true;
        callbackBlock(-258);
    }

    public void onTransEnd() {
        // Releases the thread blocked in write.
        conditionVariable.open();
    }

    @Override
    public int read(CommResponse commResponse) {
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
        // The condition is closed before sending. A reply that arrives quickly then opens it for
        // this transaction and is not undone by a later close.
        conditionVariable.close();
        try {
            serviceMessenger.send(createMessage(SEND_MSG_DO_TRANS, commRequest.getData()));
            conditionVariable.block();
            // After waking, -51 means the service dropped while waiting. Otherwise 0 is returned
            // and the reply is already stored for read.
            if (isDisconnectFromServer) {
                return -51;
            } else {
                return 0;
            }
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
            callbackObj.handleMessage(callback);
        }
    }

    private void sendToService(Message msg) {
        // Clears the local handler target and sets replyTo, so the service can answer through
        // clientMessenger.
        msg.setTarget(null);
        msg.replyTo = clientMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // Send failures are only logged, and the caller is not told.
            CommLog.exceptionLog(e);
        }
    }

    public static class MyHandler extends Handler {
        private final WeakReference<AIDL_poslink_callback> owner;

        public MyHandler(AIDL_poslink_callback owner, Looper looper, Handler.Callback callback) {
            super(looper, callback);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CommLog.print("handleMsg:" + msg.what);
            AIDL_poslink_callback owner = this.owner.get();
            if (owner != null) switch (msg.what) {
                case RECV_MSG_END:
                    // The reply is stored before the condition opens, so a read right after write
                    // returns finds it.
                    owner.respJson = msg.getData().getString(MSG_JSON);
                    owner.onTransEnd();
                    break;
                case SEND_ABORT:
                    // Abort requests are dropped here and not relayed to the service.
                    break;
                default:
                    // Every other code is forwarded to the service with clientMessenger as
                    // replyTo.
                    owner.sendToService(msg);
                    break;
            }
        }
    }
}
