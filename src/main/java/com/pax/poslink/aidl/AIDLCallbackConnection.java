/*
 * Talks to a service in another app through Android Messengers. connect finds the service package,
 * binds to it and waits on a ConditionVariable until onServiceConnected has sent a type 1 message
 * whose replyTo is the handler's Messenger. doCommunication wraps a packet in JSON, sends it as a
 * type 2 message and blocks on the same ConditionVariable until CallbackHandler, running on its
 * own HandlerThread, stores a type 4 reply and opens it. Other incoming message types go to the
 * AIDLCallback or update the version fields. connect must run before doCommunication, because
 * connect creates the ConditionVariable.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLCallbackConnection implements IAIDLConnection {
    private Context context;
    private ConnectParam param;
    /**
     * Written by the service callbacks and read by the thread blocked in connect, hence volatile.
     * It is cleared only by disconnect.
     */
    private volatile boolean connected;
    private CallbackHandler handler;

    /**
     * One gate serves both connect and doCommunication. It is opened by onServiceConnected, by
     * onServiceDisconnected, by a type 4 reply and by a failed send. Each connect call creates a
     * new one, so it is null until connect has run.
     */
    private ConditionVariable connectCondition;
    /**
     * Reply JSON of the latest request. doCommunication sets it to null before each send, so an
     * earlier reply cannot be taken for the new one.
     */
    private String response;
    private AIDLCallback callback;
    /**
     * Wraps handler so that the service can send messages back. It travels as replyTo in the type
     * 1 message.
     */
    private Messenger replyMessenger;
    private Messenger serviceMessenger = null;
    /**
     * Set by onServiceDisconnected and cleared when the service connects again, so while the
     * service is down every doCommunication on this instance reports a connect exception.
     */
    private volatile boolean serviceDisconnected = false;
    /**
     * Started in the constructor and quit in disconnect. Incoming messages are handled on its
     * looper rather than on the thread blocked in doCommunication, and this is what lets that
     * block be released.
     */
    private final HandlerThread handlerThread = new HandlerThread("AIDLCallbackConnection");

    /**
     * backward compatibility
     */
    private int brokerVersion;
    /**
     * Static, so the last version message received by any instance decides it for every
     * MessageSender. Each handleVersionInfo call first resets it to false.
     */
    private static boolean supportsInputArea;

    /// -------------------- MessageSender classes --------------------///
    public static class MessageSender {
        /**
         * Stays 0 with the one-argument constructor, so a version-gated send with any positive
         * version is dropped.
         */
        private int versionCode;
        private Messenger messenger;

        public MessageSender(Messenger messenger, int versionCode) {
            this.messenger = messenger;
            this.versionCode = versionCode;
        }

        public MessageSender(Messenger messenger) {
            this.messenger = messenger;
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * Sends a type 3 message carrying the JSON and a MSG_STATE tag. A RemoteException is
         * logged and not rethrown.
         */
        public void send(final String type, final String json) {
            try {
                Message msg = createMessage(3, json);
                msg.getData().putString("MSG_STATE", type);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        public void send(final String type, final String json, int version) {
            // Drops the message silently when the broker is older than required. For example,
            // versionCode 1 with version 2 sends nothing.
            if (versionCode < version) {
                return;
            }
            try {
                Message msg = createMessage(3, json);
                msg.getData().putString("MSG_STATE", type);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        /**
         * Returns true only when the static supportsInputArea flag is set and the type 8 message
         * was handed to the messenger. It returns false otherwise, including after a
         * RemoteException.
         */
        public boolean sendInputArea(final String type, final String json) {
            try {
                if (!supportsInputArea) {
                    return false;
                }

                Message msg = createMessage(8, json);
                msg.getData().putString("MSG_STATE", type);
                messenger.send(msg);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            return false;
        }
    }

    /**
     * Holds the connection weakly, so a pending message does not keep it alive. Messages that
     * arrive after it has been collected are ignored.
     */
    private static class CallbackHandler extends Handler {
        private WeakReference<AIDLCallbackConnection> connection;

        public CallbackHandler(AIDLCallbackConnection connection, Looper looper) {
            super(looper);
            this.connection = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg) {
            AIDLCallbackConnection thiz = connection.get();
            if (thiz == null) {
                return;
            }
            // 3 is an event, answered through a MessageSender aimed at the service. 4 is the reply
            // awaited by doCommunication. 5 carries version info. 6, 7 and 8 are passed to the
            // callback.
            switch (msg.what) {
                case 3:
                    thiz.callback.onEvent(msg.getData().getString("MSG_JSON"),
                            new MessageSender(thiz.serviceMessenger, thiz.brokerVersion));
                    break;

                case 4:
                    // The reply is stored before the gate opens, so the woken doCommunication sees
                    // it.
                    thiz.response = msg.getData().getString("MSG_JSON");
                    thiz.connectCondition.open();
                    break;
                case 5:
                    thiz.handleVersionInfo(msg.getData().getString("MSG_JSON"));
                    break;

                case 6: {
                    thiz.callback.onForward(msg.getData().getString("MSG_JSON"));
                    break;
                }
                case 7: {
                    thiz.callback.onFail(msg.getData().getString("MSG_JSON"));
                    break;
                }
                case 8: {
                    thiz.callback.onNotify(msg.getData().getString("MSG_JSON"));
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            connected = true;
            serviceDisconnected = false;
            serviceMessenger = new Messenger(service);

            // Announces the reply Messenger to the service before releasing connect, so that
            // replies and version info have somewhere to go.
            Message msg = Message.obtain(null, 1);
            replyMessenger = new Messenger(handler);
            msg.replyTo = replyMessenger;
            sendMessage(msg);
            connectCondition.open();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
            // Opening the gate releases a doCommunication blocked without timeout, which then sees
            // this flag and reports a connect exception.
            serviceDisconnected = true;
            connectCondition.open();
        }
    };

    AIDLCallbackConnection(Context context, ConnectParam param, String packageName, AIDLCallback callback) {
        this.context = context;
        this.param = param;
        this.callback = callback;

        // Writes PaxAIDLConnection's static override, which findBroadPosPackage reads, so it
        // affects every connection in the process.
        PaxAIDLConnection.setOverridePackage(packageName);

        handlerThread.start();
        this.handler = new CallbackHandler(this, handlerThread.getLooper());
    }

    @Override
    public String connect(int timeout) {

        // A fresh gate is made on every call, even when already connected.
        connectCondition = new ConditionVariable();

        if (connected) {
            return "SUCC";
        }
        String packageName;
        try {
            // Uses PaxAIDLConnection's lookup: the override package if it is installed, otherwise
            // the single app handling the poslink action.
            packageName = PaxAIDLConnection.findBroadPosPackage(context);
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }
        if (TextUtils.isEmpty(packageName)) {
            return "ERROR:BROADPOS NOT FOUND";
        }

        Intent intent = new Intent();
        intent.setAction(param.getServiceActionID());
        intent.setPackage(packageName);

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Waits up to timeout milliseconds. The result depends only on connected, so a disconnect
        // callback that opens the gate first also ends in CONNECT TIMEOUT.
        connectCondition.block(timeout);
        if (connected) {
            return "SUCC";
        }
        return "CONNECT TIMEOUT";

    }

    @Override
    public void disconnect() {
        // The thread is quit whether or not a connection exists. The cleanup below runs only when
        // connected.
        handlerThread.quit();
        if (this.connected == true) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            context.unbindService(serviceConnection);
            this.connected = false;
            callback = null;
            replyMessenger = null;
            serviceMessenger = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public String doCommunication(String packet) {
        // Closed before sending, so only an open that happens after this point releases the block.
        connectCondition.close();
        try {
            JSONObject reqJSON = new JSONObject();
            reqJSON.put("msg", packet);
            addAppInfo(reqJSON);
            Message msg = createMessage(2, reqJSON.toString());
            response = null;
            sendMessage(msg);
            // Blocks with no timeout. It returns only when a type 4 reply arrives, the service
            // disconnects or sending the request fails.
            connectCondition.block();
            if (serviceDisconnected || response == null) {
                return "ERROR: SERVICE CONNECT EXCEPTION";
            }
            JSONObject result = new JSONObject(response);
            return result.getString("msg");
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }
    }

    /**
     * The payload travels in the message bundle under MSG_JSON, the key that CallbackHandler reads
     * back.
     */
    private static Message createMessage(int what, String data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putString("MSG_JSON", data);
        return msg;
    }

    /**
     * A failed send opens the gate, so a caller blocked in doCommunication returns instead of
     * waiting forever. Its response stays null, so it reports a connect exception.
     */
    private void sendMessage(Message msg) {
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            connectCondition.open();
        }

    }

    /**
     * Every request carries version 2 and the calling app's package name.
     */
    private void addAppInfo(JSONObject reqJSON) throws JSONException {
        reqJSON.put("version", "2");
        reqJSON.put("app_unique", AndroidUtil.getPackageName(context));
    }

    /**
     * support_area is read only when it is present and non-empty. version_name falls back to 0
     * through optInt. Malformed JSON leaves supportsInputArea false and brokerVersion unchanged.
     */
    private void handleVersionInfo(String dataJson) {
        supportsInputArea = false;
        try {
            JSONObject data = new JSONObject(dataJson);
            if (data.has("support_area") && !TextUtils.isEmpty(data.optString("support_area"))) {
                supportsInputArea = data.getBoolean("support_area");
            }

            if (data.has("version_name")) {
                brokerVersion = data.optInt("version_name");
            }

            LogStaticWrapper.getLog().v("BroadPOSVersion: " + brokerVersion);
        } catch (JSONException e) {

        }
    }

    /**
     * Called on the handler thread, not on the caller's thread.
     */
    public interface AIDLCallback {
        void onEvent(String json, MessageSender messageSender);

        void onForward(String json);

        void onFail(String errorInfo);

        void onNotify(String json);
    }

    /**
     * Carries the intent action used to bind the service.
     */
    public static class ConnectParam {
        private String serviceAction;

        public ConnectParam(String serviceAction) {
            this.serviceAction = serviceAction;
        }

        public String getServiceActionID() {
            return serviceAction;
        }
    }
}
