/*
 * Turns a device processing message into an onProcessing call on the app's InputAccountCallback.
 * MessageParser splits the response, the first field becomes the message ID and the second the
 * message text, and both go to the app together with the shared A50CallbackHandler instance.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.A50CallbackHandler;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.utils.MessageParser;

public class ProcessingStep implements CallbackStep<InputAccountCallback> {

    private ProcessingMessageUpdateCallback messageUpdateCallback;

    public ProcessingStep(ProcessingMessageUpdateCallback messageUpdateCallback) {
        this.messageUpdateCallback = messageUpdateCallback;
    }

    @Override
    public void handle(String response, InputAccountCallback callback) {
        // The two indexes read below rely on parse returning at least two elements for every
        // response this step receives.
        String[] result = MessageParser.parse(response);
        String msgID = result[0];
        String data = result[1];
        CommLog.v(String.format("onProcessing: code:%s, msg:%s", msgID, data));

        callback.onProcessing(A50CallbackHandler.getInstance(), msgID, data);
    }
}
