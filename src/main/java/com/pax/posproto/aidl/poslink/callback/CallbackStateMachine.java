/*
 * Base for the per-command state machines that turn step messages into calls on registered
 * callbacks. startStep pushes the parsed StepInfo, marks its state pending and runs the matching
 * CallbackStep on the StepExecutor; dispatch routes the same way without recording anything.
 * onForward and registerStepCallback pair forwarded results with step callbacks in either order: a
 * forward that arrives first is cached, and a callback that registers first is parked. setCallback
 * must run before any step, because it creates the executor and the step table; release shuts both
 * down.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;

import androidx.annotation.RestrictTo;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep.StepExecutor;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep.StepInfo;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep.StepUtils;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.utils.ResponseUtils;
import com.pax.posproto.aidl.poslink.callback.utils.ResponseUtils.ResponseData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Abstract class CallbackStateMachine
 */
public abstract class CallbackStateMachine {

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public Handler.Callback callback;
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public ResponseHandler stepHandler;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public CurrentStepCallback currentCallback;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public CurrentStepCallback getCurrentCallback() {
        return currentCallback;
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static volatile Stack<StepInfo> stateStack = new Stack<>();

    private StepExecutor executor;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public HashMap<String, CurrentStepCallback> pendingCallbacks = new HashMap<>();

    /**
     * Forwarded messages for started states whose step callback has not registered yet, keyed by
     * state.
     */
    private final HashMap<String, String> cachedResponses = new HashMap<>();

    /**
     * States pushed by startStep that have not yet been matched with a forward; onForward caches
     * messages only for these states.
     */
    private final LinkedList<String> pendingStates = new LinkedList<>();

    /**
     * Release
     */
    public final void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (stepHandlers != null) {
            stepHandlers.clear();
            stepHandlers = null;
        }
        callback = null;
        // reset runs after callback is cleared, and subclass overrides also drop their cached
        // callbacks there.
        reset();
    }

    /**
     * Reset
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void reset() {
        stateStack.clear();
        cachedResponses.clear();
        pendingStates.clear();
        currentCallback = null;
        pendingCallbacks.clear();
        stepHandler = null;
    }

    /**
     * Run current step callback
     *
     * @param callbackCurrent json string
     */
    public final void runCurrent(String callbackCurrent) {
        // Uses whichever step callback registered most recently.
        StepUtils.execute(callbackCurrent, executor, getCurrentCallback());
    }

    /**
     * Forward
     *
     * @param message message
     */
    public final void onForward(String message) {
        if (!stateStack.empty()) {
            // Pops the most recently started step, whatever state the message names.
            stateStack.pop();
        }
        try {
            JSONObject stepMessage = new JSONObject(message);
            String state = stepMessage.optString("state");
            CommLog.v("onForward, state=" + state);
            // Example: startStep marks ENTER_PIN pending. If handleInputPinStart has already
            // registered a callback, this forward runs it and removes both entries. Otherwise the
            // message is cached until registerStepCallback finds it.
            if (pendingCallbacks.containsKey(state)) {
                StepUtils.executeForward(message, executor, pendingCallbacks.get(state));
                pendingCallbacks.remove(state);
                pendingStates.remove(state);
            } else {
                // Forwards for states that were never started are dropped.
                if (pendingStates.contains(state)) {
                    cachedResponses.put(state, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatch
     *
     * @param json json string
     */
    public final void dispatch(String json) {
        StepInfo stepInfo = StepUtils.parseStepInfo(json);
        CommLog.v(stepInfo.toString());
        // Runs on the executor thread; unlike startStep, it neither pushes a stack entry nor marks
        // the state pending.
        executor.execute(() -> routeStep(stepInfo, json));
    }

    private void routeStep(StepInfo stepInfo, String json) {
        if (stepHandlers.containsKey(stepInfo.getState())) {
            stepHandlers.get(stepInfo.getState()).handle(json, getCallbackHandle());
        } else {
            onStateMessage(json);
        }
    }

    /**
     * Abstract method getCallbackHandle
     *
     * @return ProtoCallback2
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public abstract ProtoCallback2 getCallbackHandle();

    /**
     * Callback
     *
     * @param callback Handler.Callback
     */
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
        executor = new StepExecutor();
        executor.start();
        stepHandlers = createStepHandlers();
        reset();
    }

    /**
     * Callback state message
     *
     * @param json json string
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void onStateMessage(String json) {
        //do nothing
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void registerStepCallback(String state, CurrentStepCallback stepCallback) {
        this.currentCallback = stepCallback;
        // A cached forward is consumed at once. Otherwise the callback waits in pendingCallbacks
        // and replaces any earlier callback for the same state.
        if (cachedResponses.containsKey(state)) {
            StepUtils.executeForward(cachedResponses.remove(state), executor, currentCallback);
            pendingStates.remove(state);
        } else {
            pendingCallbacks.put(state, currentCallback);
        }

    }

    private HashMap<String, CallbackStep> stepHandlers;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public abstract HashMap<String, CallbackStep> createStepHandlers();

    /**
     * Cancel current step
     *
     * @return boolean
     */
    public boolean cancelCurrent() {
        if (stateStack.isEmpty()) {
            return false;
        }
        StepInfo current = stateStack.peek();
        // The reply goes through the ResponseHandler from the latest startStep with code -3; the
        // step stays on the stack until a forward pops it.
        if (stepHandler != null && current.isCancelable()) {
            stepHandler.onResponse(current.getState(), ResponseUtils.build(new ResponseData(-3, null)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start step
     *
     * @param json            json
     * @param responseHandler responseHandler
     */
    public final void startStep(String json, ResponseHandler responseHandler) {
        // Each start replaces the response handler, so cancelCurrent always answers through the
        // most recent start.
        this.stepHandler = responseHandler;
        StepInfo stepInfo = StepUtils.parseStepInfo(json);
        stateStack.push(stepInfo);
        pendingStates.add(stepInfo.getState());
        CommLog.v(stepInfo.toString());
        executor.execute(() -> handleStep(stepInfo, json));
    }

    private void handleStep(StepInfo stepInfo, String json) {
        if (stepHandlers.containsKey(stepInfo.getState())) {
            stepHandlers.get(stepInfo.getState()).handle(json, getCallbackHandle());
        } else {
            CommLog.v("Not support state: " + stepInfo.getState());
            onStateMessage(json);
        }
    }

}
