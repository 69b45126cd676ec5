/*
 * A process-wide singleton that binds to a service exposing the qchip AIDL action and runs a
 * detection mode through it. connect reports its outcome through ConnectCallback: onConnect once
 * the bridge is stored, onError when the package cannot be found or bound, and onDisconnect
 * followed by disconnect when the service drops. doQchip sends the mode, wrapped as msg.qchipMode
 * JSON, together with a listener, and maps the service's answer to an error string or SUCC.
 * stopQChip asks the service to stop. doQchip uses the bridge directly, so connect must have
 * succeeded first.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxQChipAIDL {
    public static final String JSON_KEY_QCHIP_MODE = "qchipMode";
    private static PaxQChipAIDL instance = null;
    private Context context;

    String successResult = "SUCC";
    private volatile boolean connected;

    private QChipBridge bridge;
    private ServiceConnection serviceConnection;

    private PaxQChipAIDL(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context. Later calls ignore their context argument.
     */
    public static synchronized PaxQChipAIDL getInstance(Context context) {
        if (instance == null) {
            instance = new PaxQChipAIDL(context.getApplicationContext());
        }
        return instance;
    }

    public void connect(final ConnectCallback callback) {
        new ConditionVariable();

        if (connected) {
            callback.onConnect();
            return;
        }

        String packageName;
        try {
            packageName = findBroadPosPackage(context);
        } catch (MultipleBroadPosException e) {
            callback.onError("ERROR:MULTIPLE BROADPOS NOT ALLOWED");
            return;
        }
        // When no app has the qchip action, this tells apart a missing service app (no poslink
        // action either) from one that lacks qchip support.
        if (packageName.isEmpty()) {
            List<String> actionPkglist = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.poslink.aidl");
            if (actionPkglist.isEmpty()) {
                callback.onError("ERROR:BROADPOS NOT FOUND");
            } else {
                callback.onError("ERROR:BROADPOS NOT SUPPORT.");
            }
            return;
        }

        // A new ServiceConnection is made on each connect call, and disconnect unbinds the one
        // stored last.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
                PaxQChipAIDL.this.bridge = QChipBridge.Stub.asInterface(service);
                PaxQChipAIDL.this.connected = true;
                callback.onConnect();
            }

            public void onServiceDisconnected(ComponentName className) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
                LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
                // Reports whether the instance was connected, then unbinds and drops the
                // connection.
                callback.onDisconnect(connected);
                disconnect();
            }
        };

        Intent intent = new Intent();
        intent.setAction("com.pax.us.std.ecr.aidl.qchip");
        intent.setPackage(packageName);
        // When bindService returns false, the connection is still unbound before the error is
        // reported.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(serviceConnection);
            callback.onError("ERROR:BROADPOS NOT SUPPORT.");
        }
    }

    /**
     * Does nothing unless connected, so a call made before onServiceConnected leaves the binding
     * in place.
     */
    public synchronized void disconnect() {
        if (connected == true) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            this.connected = false;
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * An empty answer means the service lacks qchip support, and UNSUPPORT means the mode is
     * unsupported. Any other answer counts as success. A RemoteException marks the instance
     * disconnected, so the next connect binds again.
     */
    public String doQchip(byte mode, QChipListener listener) {
        try {
            LogStaticWrapper.getLog().d("Qchip mode:" + mode);
            String qchipMode = buildModeJson(mode);
            String result = bridge.doQChip(listener, qchipMode);
            if (TextUtils.isEmpty(result)) {
                return "ERROR:BROADPOS NOT SUPPORT.";
            }
            if ("UNSUPPORT".equals(result)) {
                return "ERROR:BroadPOS does not support this Detect mode.";
            }
        } catch (RemoteException e) {
            connected = false;
            return "ERROR: SERVICE CONNECT EXCEPTION";
        }
        return successResult;
    }

    public void stopQChip() {

        // Reads the field once, so the null check and the call use the same bridge.
        QChipBridge bridge = this.bridge;

        if (bridge == null) {
            return;
        }

        try {
            bridge.stopQChip("");
        } catch (RemoteException e) {
            connected = false;
            e.printStackTrace();
        }
    }

    /**
     * Has no override and no region filtering. It needs exactly one app with the qchip action,
     * returns empty when there is none and throws MultipleBroadPosException when there are
     * several.
     */
    static String findBroadPosPackage(Context context) throws MultipleBroadPosException {

        /// by Action
        List<String> actionPackages = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.ecr.aidl.qchip");
        if (actionPackages.size() == 1) {
            return actionPackages.get(0);
        } else if (actionPackages.size() > 1) {
            throw new MultipleBroadPosException();
        }

        return "";
    }

    /**
     * Example: mode 1 gives {"msg":{"qchipMode":1}}. A JSONException is only printed, which can
     * leave the JSON partly built.
     */
    private String buildModeJson(byte mode) {
        JSONObject req = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            req.put(JSON_KEY_QCHIP_MODE, mode);
            jsonObject.put("msg",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public interface ConnectCallback {
        void onConnect();

        void onError(String msg);

        void onDisconnect(boolean active);
    }
}
