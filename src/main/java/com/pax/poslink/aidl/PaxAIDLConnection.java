/*
 * Connects to a service in another app through an AIDL binder interface. connect finds the service
 * package, binds with the poslink action and waits until onServiceConnected has stored the bridge,
 * called its init and read the broker version. doCommunication sends JSON-wrapped packets
 * synchronously through the bridge and unwraps the msg field of the reply. Brokers below version 1
 * also get a Messenger connection, which cancelTrans uses instead of the bridge's abort call.
 * findBroadPosPackage is shared with AIDLCallbackConnection and honours the static override
 * package.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pax.poslink.bridge.RegionChecker;
import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxAIDLConnection implements IAIDLConnection {
    private Context context;
    /**
     * connected means the bridge can be used; bound means bindService was called. disconnect
     * checks bound, so it unbinds even after a connect that timed out.
     */
    private volatile boolean connected;
    private volatile boolean bound;

    /**
     * backward compatibility
     */
    private int brokerVersion;
    private POSLinkBridge bridge;
    private MessengerConnection messengerConnection;
    private ConditionVariable connectCondition;

    /**
     * Process-wide. Empty means the package is found by action. Both connection constructors set
     * it.
     */
    static String overridePackage = "";
    public static final String PACKAGE_P2PE = "com.pax.us.pay.std.broadpos.p2pe";
    public static final String FULL_INTEGRATION = "com.pax.us.pay.std.termlink";

    public static final String VANTIV = "com.pax.us.pay.std.vantiv";
    public static final String SIERRA = "com.pax.us.pay.std.sierra";
    public static final String NATIVE_RAPID_CONNECT = "com.pax.us.pay.native.rapidconnect";
    public static final String NATIVE_BRIDGE_COMM = "com.pax.us.pay.native.bridgecomm";

    /**
     * Packages kept or dropped by the region check when several services are found
     */
    private static final List<String> preferredPackages = new ArrayList<String>() {{
        add(PACKAGE_P2PE);
        add(FULL_INTEGRATION);
    }};


    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            // initBridge runs before the gate opens, because connect checks brokerVersion right
            // after it wakes.
            PaxAIDLConnection.this.bridge = POSLinkBridge.Stub.asInterface(service);
            PaxAIDLConnection.this.connected = true;
            initBridge();
            connectCondition.open();
        }

        // Only logs. connected is cleared later, when a bridge call fails with a RemoteException.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");

        }
    };

    public PaxAIDLConnection(Context context, String packageName) {
        this.context = context;
        PaxAIDLConnection.setOverridePackage(packageName);
        messengerConnection = MessengerConnection.getInstance(context);
    }

    @Override
    public String connect(int timeout) {
        connectCondition = new ConditionVariable();

        if (connected) {
            return "SUCC";
        }

        String packageName;
        try {
            packageName = findBroadPosPackage(context);
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }
        if (TextUtils.isEmpty(packageName)) {
            return "ERROR:BROADPOS NOT FOUND";
        }

        Intent intent = new Intent();
        intent.setAction("com.pax.us.std.poslink.aidl");
        intent.setPackage(packageName);
        // Tells the service which app is binding.
        intent.putExtra("clientPackage", context.getPackageName());

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
        connectCondition.block(timeout);
        intent.setAction("com.pax.POSLinkMessengerService");
        // Brokers below version 1 also get the Messenger connection. This includes a bind that
        // timed out, where the version was never read.
        if (brokerVersion < 1) {
            messengerConnection.connect(packageName);
        }
        if (connected) {
            return "SUCC";
        }
        return "CONNECT TIMEOUT";
    }

    @Override
    public void disconnect() {
        // Each teardown step is caught separately, so a failure while unbinding still lets the
        // Messenger side disconnect.
        if (bound) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            try {
                messengerConnection.disconnect();
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            connected = false;
            bound = false;
        }
    }

    @Override
    public String doCommunication(String packet) {
        try {
            JSONObject reqJSON = new JSONObject();
            reqJSON.put("msg", packet);
            addAppInfo(reqJSON);
            // Undoes the \/ escaping that JSONObject.toString applies to slashes, so a packet
            // containing / reaches the service unchanged.
            String result = bridge.doTrans(reqJSON.toString().replace("\\/", "/"));
            JSONObject resultJson = new JSONObject(result);
            return resultJson.getString("msg");
        } catch (DeadObjectException e) {
            // Either binder failure marks the connection lost, so the next connect binds again
            // instead of returning SUCC.
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (RemoteException e) {
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }
    }

    static void setOverridePackage(String packageName) {
        overridePackage = packageName;
    }

    /**
     * Uses the override if that app is installed and otherwise returns empty, with no fallback.
     * Without an override, a single app with the poslink action is returned. When there are
     * several, the region check keeps or removes the preferred packages, and exactly one must
     * remain or MultipleBroadPosException is thrown. Example: three apps, two of them preferred,
     * outside the region leave one, and that one is returned.
     */
    static String findBroadPosPackage(Context context) throws MultipleBroadPosException {
        if (TextUtils.isEmpty(overridePackage)) {
            /// by Action
            List<String> actionPackages = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.poslink.aidl");
            if (actionPackages.size() == 1) {
                return actionPackages.get(0);
            } else if (actionPackages.size() > 1) {

                // several services found: keep or drop the preferred packages depending on the region
                if (RegionChecker.isP2peRegion()) {
                    actionPackages.retainAll(preferredPackages);
                } else {
                    actionPackages.removeAll(preferredPackages);
                }

                if (actionPackages.size() == 1) {
                    return actionPackages.get(0);
                }
                throw new MultipleBroadPosException();
            }

        } else {
            if (AndroidUtil.lookForApp(context, overridePackage)) {
                return overridePackage;
            }
        }
        return "";
    }

    /**
     * getString throws when public_key is missing. The catch then leaves brokerVersion unchanged.
     */
    private void initBridge() {
        try {
            String res = bridge.init();
            JSONObject jsonObject = new JSONObject(res);
            jsonObject.getString("public_key");
            brokerVersion = jsonObject.optInt("version_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean cancelTrans() {
        // Version 1 and above use the bridge's abort, and a RemoteException there returns false.
        // Older brokers get up to three type 2 messages over the Messenger, 200 ms apart, and the
        // method returns true as soon as sendToService reports success.
        if (brokerVersion >= 1) {
            try {
                bridge.abortTrans();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            for (int index = 0; index < 3; index++) {
                if (messengerConnection.sendToService(createMessage(2))) {
                    return true;
                }
                SystemClock.sleep(200);
            }
        }
        return false;
    }

    private static Message createMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    private void addAppInfo(JSONObject reqJSON) throws JSONException {
        reqJSON.put("version", "2");
        reqJSON.put("app_unique", AndroidUtil.getPackageName(context));
    }
}
