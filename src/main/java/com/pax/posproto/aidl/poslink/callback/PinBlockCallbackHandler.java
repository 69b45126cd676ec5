/*
 * State machine selected for the A28 command; it reports through the provider's
 * GetPINBlockCallback. It is a lazily created singleton, so its cached callbacks live across
 * requests until reset. PIN-pad events from the ADD_PIN_CHAR, CLEAR_PIN and RNIB_TOUCH steps are
 * passed to the EnterPinCallBack that handleInputPinStart stores. That same call registers the
 * step callback for ENTER_PIN.
 */
package com.pax.posproto.aidl.poslink.callback;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.AddedPinCharacterStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.ClearPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.GetPINBlockEnterPinStep;
import com.pax.posproto.aidl.poslink.callback.getpinblock.step.TouchPinStep;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

import java.util.HashMap;

/**
 * PinBlockCallbackHandler
 */
public class PinBlockCallbackHandler extends CallbackStateMachine implements HandleInputPinStart {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PinBlockCallbackHandler instance;

    private GetPINBlockCallback pinBlockCallback;
    private EnterPinCallBack enterPinCallback;

    private PinBlockCallbackHandler() {
    }

    /**
     * Get instance
     *
     * @return PinBlockCallbackHandler
     */
    public static PinBlockCallbackHandler getInstance() {
        if (instance == null) {
            synchronized (PinBlockCallbackHandler.class) {
                if (instance == null) {
                    instance = new PinBlockCallbackHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public ProtoCallback2 getCallbackHandle() {
        if (pinBlockCallback == null) {
            // Fetched from the registry on first use and cached until reset, so a provider
            // registered later is picked up only after the next reset.
            pinBlockCallback = CallbackRegister.getProvider().getPINBlockCallback();
        }
        return pinBlockCallback;
    }

    @Override
    public HashMap<String, CallbackStep> createStepHandlers() {
        // Built anew on each setCallback. The anonymous step listeners read enterPinCallback when
        // an event fires rather than capturing it, so events before handleInputPinStart are
        // dropped and later ones reach the newest listener.
        return new HashMap<String, CallbackStep>() {
            {
                put("ENTER_PIN", new GetPINBlockEnterPinStep());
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
                        // Only the expanded interface receives touch events; a plain
                        // EnterPinCallBack gets nothing.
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
        // Called from setCallback and release, so each protocol selection drops the cached
        // PIN-block callback and PIN listener.
        super.reset();
        pinBlockCallback = null;
        enterPinCallback = null;
    }

    @Override
    public void handleInputPinStart(EnterPinCallBack enterPinCallback, CurrentStepCallback stepCallback) {
        this.enterPinCallback = enterPinCallback;
        // The state name must match the ENTER_PIN key in the step table so that a cached or later
        // forward for that step reaches this callback.
        registerStepCallback("ENTER_PIN", stepCallback);
    }
}
