/*
 * Routes Handler messages from the callback connection to the state machine chosen for the current
 * command. selectProtocol picks a shared state machine by command type and gives it the saved
 * callback. dispatchMessage switches on msg.what: it forwards the message JSON to startStep,
 * dispatch, runCurrent or onForward, answers connection and close messages itself, and records
 * version flags from a broadcast. The static builders create Messages with the same codes and
 * bundle keys that dispatchMessage reads back.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.utils.CommLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback Message Handler
 */
public class CallbackMessageHandler {

    private CallbackStateMachine stateMachine;
    private Handler.Callback callback;
    private Handler targetHandler;
    private int posVersion;
    /**
     * Written only by parseBroadcast. It is reset to false before each parse, so malformed JSON
     * leaves it false.
     */
    public boolean supportArea;

    /**
     * Callback message handler
     *
     * @param callback callback
     */
    public CallbackMessageHandler(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Select protocol type
     *
     * @param multiplePkgType command type
     */
    public void selectProtocol(String multiplePkgType) {
        // Any other command type clears the state machine, so later step messages are ignored
        // until a command with a matching type is sent.
        switch (multiplePkgType) {
            case "A28":
                stateMachine = PinBlockCallbackHandler.getInstance();
                break;
            case "A40":
                stateMachine = PinEntryProcessor.getInstance();
                break;
            case "A50":
                stateMachine = A50CallbackHandler.getInstance();
                break;
            default:
                stateMachine = null;
                break;
        }
        if (stateMachine != null) {
            // setCallback on the singleton starts a new executor, rebuilds its step table and
            // resets it, so each selection clears that machine's pending maps and the shared step
            // stack.
            stateMachine.setCallback(callback);
        }
    }

    /**
     * Release
     */
    public void release() {
        if (stateMachine != null) {
            stateMachine.release();
            stateMachine = null;
        }
        callback = null;
    }

    /**
     * Build step message
     *
     * @param state   state
     * @param message message
     * @return Message
     */
    public static Message buildStepMessage(String state, String message) {
        // Uses code 8, which dispatchMessage routes to the state machine's dispatch;
        // buildStartMessage uses 3 instead, which reaches startStep.
        Message msg = buildMessage(8, message);
        msg.getData().putString("MSG_STATE", state);
        return msg;
    }

    /**
     * Parse broadcast
     *
     * @param message message
     */
    private void parseBroadcast(String message) {
        supportArea = false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optBoolean and optInt return false and 0 for missing keys, so only unparsable JSON
            // reaches the catch; in that case posVersion keeps its value from the previous
            // broadcast.
            supportArea = jsonObject.optBoolean("support_area");
            posVersion = jsonObject.optInt("version_name");
            CommLog.v("BroadPOSVersion: " + posVersion);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Build message
     *
     * @param msgId          message id
     * @param stringExtraKey json content
     * @return Message
     */
    private static Message buildMessage(int msgId, String stringExtraKey) {
        // Message.obtain takes a message from Android's pool, and getData creates the Bundle on
        // first use.
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.getData().putString("MSG_JSON", stringExtraKey);
        return msg;
    }

    /**
     * Build close message
     *
     * @return Message
     */
    public static Message buildCloseMessage() {
        // Carries the same code -259 that dispatchMessage handles by forwarding a close to the
        // stored target handler.
        return Message.obtain(null, -259);
    }

    /**
     * Build start message
     *
     * @param state   state
     * @param message message
     * @return Message
     */
    public static Message buildStartMessage(String state, String message) {
        Message msg = buildMessage(3, message);
        msg.getData().putString("MSG_STATE", state);
        return msg;
    }

    /**
     * Dispatch message
     *
     * @param message message
     * @return boolean
     */
    public boolean dispatchMessage(Message message) {
        switch (message.what) {
            case -257:
                // keep the sender's handler and reply to it
                Message replyMsg = obtainReplyMessage();
                // Storing the target lets a later -259 message be forwarded to the same handler.
                targetHandler = message.getTarget();
                if (targetHandler != null) {
                    targetHandler.handleMessage(replyMsg);
                }
                return true;
            case -256:
                // Acknowledged with no further action.
                return true;
            case 3:
                if (stateMachine != null) {
                    // Each start builds a new ResponseHandler bound to this message's target and
                    // the last broadcast version; it becomes the state machine's stepHandler for
                    // replies and cancellation.
                    stateMachine.startStep(message.getData().getString("MSG_JSON"), new ResponseHandler(this, message.getTarget(), posVersion));
                }
                return true;
            case 8:
                if (stateMachine != null) {
                    stateMachine.dispatch(message.getData().getString("MSG_JSON"));
                }
                return true;
            case 7:
                if (stateMachine != null) {
                    stateMachine.runCurrent(message.getData().getString("MSG_JSON"));
                }
                return true;
            case 6:
                if (stateMachine != null) {
                    stateMachine.onForward(message.getData().getString("MSG_JSON"));
                }
                return true;
            case -259:
                // forward the close and cancel the current step
                Message closeMessage = buildCloseMessage();
                if (targetHandler != null) {
                    targetHandler.handleMessage(closeMessage);
                }
                if (stateMachine != null) {
                    // Takes effect only when a step is on the stack and marked cancelable; its
                    // result is ignored here.
                    stateMachine.cancelCurrent();
                }
                return true;
            case 5:
                parseBroadcast(message.getData().getString("MSG_JSON"));
                return true;
            default:
                // Returning false for unknown codes reports the message as not consumed.
                return false;
        }
    }

    private static Message obtainReplyMessage() {
        return Message.obtain(null, 1);
    }
}
