/*
 * Wraps the AIDL client so that messages arriving through the connection's Handler callback are
 * routed to a CallbackMessageHandler. The constructor saves the caller's callback from the AIDL
 * config and installs an AidlHandlerCallback in its place. start() passes the saved callback to a
 * new CallbackMessageHandler. send() reads the request's classic-protocol command type so the
 * handler can pick the matching state machine before the data goes out. release() tears the
 * handler down, and the next start() builds a fresh one from the same saved callback.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.PosLinkAidlClient;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.utils.ProtoCommUtils;

import java.lang.ref.WeakReference;

/**
 * AidlCallbackClient
 */

public class AidlCallbackClient extends PosLinkAidlClient {
    private CallbackMessageHandler messageHandler;
    private final Handler.Callback callback;

    public static class AidlHandlerCallback implements Handler.Callback {
        /**
         * Held weakly so the callback left in the config does not keep the client alive; once the
         * client is collected, every message is reported as unhandled.
         */
        private final WeakReference<AidlCallbackClient> clientRef;

        public AidlHandlerCallback(AidlCallbackClient client) {
            this.clientRef = new WeakReference<>(client);
        }

        @Override
        public boolean handleMessage(Message msg) {
            CommLog.print("AIDLCallback:" + msg.what);
            AidlCallbackClient client = clientRef.get();
            // Also returns false between release() and the next start(), while messageHandler is
            // null.
            if (client != null && client.messageHandler != null) {
                return client.messageHandler.dispatchMessage(msg);
            } else {
                return false;
            }
        }
    }

    /**
     * AidlCallbackClient
     *
     * @param commCfg CommCfg
     */
    public AidlCallbackClient(CommCfg commCfg) {
        super(commCfg);
        AIDLCfg connectCfg = (AIDLCfg) commCfg.getConnectCfg();
        connectCfg.setAction("com.pax.us.std.poslink.callback.aidl");
        // The saved callback is the one the state machines later report to, not the
        // AidlHandlerCallback installed on the next line.
        callback = connectCfg.getCallback();
        connectCfg.setCallback(new AidlHandlerCallback(this));
    }

    @Override
    public void release() {
        super.release();
        if (messageHandler != null) {
            messageHandler.release();
            messageHandler = null;
        }
    }

    @Override
    public int start() {
        if (messageHandler == null) {
            messageHandler = new CallbackMessageHandler(callback);
        }
        return super.start();
    }

    @Override
    public int send(CommRequest commRequest) {
        String cmdType = ProtoCommUtils.getRequestCmdType(commRequest.getData(), ProtoCfg.ProtocolType.CLASSIC);
        // start() must run before send(), because messageHandler exists only after it. The
        // protocol is selected again on every send, so each request gets the state machine for its
        // own command type.
        messageHandler.selectProtocol(cmdType);
        return super.send(commRequest);
    }

    @Override
    public boolean allowMultiplePackages() {
        return true;
    }
}
