/*
 * State machine selected for the A40 command; it reports through the provider's AuthorizeCallback.
 * It has the same PIN-pad event steps as the PIN block handler, and its ENTER_PIN step also
 * records the remaining try count from the step JSON's value field. handleInputPinStart wraps the
 * caller's step callback, so onLastPinTry also fires for an AuthorizeCurrentStepCallback when a
 * failure message contains LAST or the recorded count is 1.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.authorizecard.step.EnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PinEntryProcessor
 */
public class PinEntryProcessor extends CallbackStateMachine implements HandleInputPinStart {

    private static volatile PinEntryProcessor instance;

    private AuthorizeCallback authorizeCallback;
    private EnterPinCallBack enterPinCallback;
    /**
     * Raw string from the step JSON. Empty means no count has been received since the last reset
     * or last-try report.
     */
    private String pinTryCount = "";

    private PinEntryProcessor() {
    }

    /**
     * Get instance
     *
     * @return PinEntryProcessor
     */
    public static PinEntryProcessor getInstance() {
        if (instance == null) {
            synchronized (PinEntryProcessor.class) {
                if (instance == null) {
                    instance = new PinEntryProcessor();
                }
            }
        }
        return instance;
    }

    @Override
    public ProtoCallback2 getCallbackHandle() {
        if (authorizeCallback == null) {
            // Cached until reset, so a provider registered later is used only after the next
            // protocol selection or release.
            authorizeCallback = CallbackRegister.getProvider().getAuthorizeCallback();
        }
        return authorizeCallback;
    }

    @Override
    public HashMap<String, CallbackStep> createStepHandlers() {
        return new HashMap<String, CallbackStep>() {
            {
                // The count is checked once, when handleInputPinStart runs, so it affects that
                // call only if this step parsed it first.
                put("ENTER_PIN", new EnterPinStep(new EnterPinStep.EnterPinStepCallback() {
                    @Override
                    public void callback(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws when value is missing; the catch then leaves the
                            // previous count in place.
                            pinTryCount = jsonObject.getString("value");
                        } catch (JSONException e) {
                            //do nothing
                        }
                    }
                }));
                put("ADD_PIN_CHAR", new AddedPinCharacterStep(new EnterPinCallBack() {
                    @Override
                    public void onAddedPinCharacter() {
                        if (enterPinCallback != null) {
                            enterPinCallback.onAddedPinCharacter();
                        }
                    }

                    @Override
                    public void onClearPin() {
                        if (enterPinCallback != null) {
                            enterPinCallback.onClearPin();
                        }
                    }
                }));
                put("CLEAR_PIN", new ClearPinStep(new EnterPinCallBack() {
                    @Override
                    public void onAddedPinCharacter() {
                        if (enterPinCallback != null) {
                            enterPinCallback.onAddedPinCharacter();
                        }
                    }

                    @Override
                    public void onClearPin() {
                        if (enterPinCallback != null) {
                            enterPinCallback.onClearPin();
                        }
                    }
                }));
                put("RNIB_TOUCH", new TouchPinStep(new TouchPinStep.TouchPinCallback() {
                    @Override
                    public void onTouched() {
                        // Touch events reach only the expanded interface and are otherwise
                        // dropped.
                        if (enterPinCallback != null && enterPinCallback instanceof EnterPinCallBackExpand) {
                            ((EnterPinCallBackExpand) enterPinCallback).onTouchPINPad();
                        }
                    }
                }));
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
        authorizeCallback = null;
        enterPinCallback = null;
        // Cleared on each protocol selection, so a count from an earlier request cannot trigger a
        // last-try report.
        pinTryCount = "";
    }

    @Override
    public void handleInputPinStart(EnterPinCallBack enterPinCallback, CurrentStepCallback stepCallback) {
        this.enterPinCallback = enterPinCallback;
        CommLog.v("handleInputPinStart");
        // The wrapper is what gets registered, so a cached or later ENTER_PIN forward reaches it
        // and it passes the result on to stepCallback.
        registerStepCallback("ENTER_PIN", new CurrentStepCallback() {
            @Override
            public void onSuccess() {
                stepCallback.onSuccess();
            }

            @Override
            public void onFail(String state, String errorMessage) {
                stepCallback.onFail(state, errorMessage);
                // Example: a failure whose message contains LAST reports the failure first and
                // then the last try. errorMessage must be non-null here.
                if (errorMessage.contains("LAST")) {
                    if (stepCallback instanceof AuthorizeCurrentStepCallback) {
                        ((AuthorizeCurrentStepCallback) stepCallback).onLastPinTry();
                    }
                }
            }
        });
        // The count stays empty until ENTER_PIN sets it, and an empty count is skipped;
        // a count of 1 reports the last try immediately and clears the count.
        if (!pinTryCount.isEmpty() && Integer.parseInt(pinTryCount) == 1) {
            if (stepCallback instanceof AuthorizeCurrentStepCallback) {
                ((AuthorizeCurrentStepCallback) stepCallback).onLastPinTry();
                // The count is cleared only when a last try was reported, so a plain
                // CurrentStepCallback leaves it at 1 for the next call.
                pinTryCount = "";
            }
        }
    }
}
