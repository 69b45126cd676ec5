/*
 * Base for a single terminal call that runs either synchronously through execute or asynchronously
 * through enqueue, with both paths coordinated by CallDispatcher. The executed flag allows one run
 * at a time: each entry point claims it with compareAndSet and it is cleared when the run ends, so
 * the same object can be run again afterwards. In execute, the calling thread blocks on a
 * ConditionVariable2 until open is called, unless startCall returns true. Subclasses supply
 * getResponse, and both paths read their result from it.
 */
package com.pax.poscore.internal;

import com.pax.posmodel.constant.ProtoType;
import com.pax.posproto.base.IProtocol;
import com.pax.poscore.PosResponse;
import com.pax.poscore.core.CallDispatcher;
import com.pax.poscore.sync.ConditionVariable2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePOSLinkCall<T extends PosResponse, C extends ICallback> implements ICall<T, C> {
    public final int callHash;
    public ConditionVariable2 conditionVariable;

    public final AtomicBoolean executed = new AtomicBoolean();
    public final IProtocol protocol;
    public final ProtoType protoType;
    public final int timeout;

    public BasePOSLinkCall(IProtocol protocol, int callHash, int timeout, ProtoType protoType) {
        this.protocol = protocol;
        this.callHash = callHash;
        this.timeout = timeout;
        this.protoType = protoType;
    }

    @Override
    public final void enqueue(C callback) {
        // Another enqueue or execute while a run is still in flight throws; the flag is cleared in
        // CallbackRunnable.run, or in submit when the executor rejects the task.
        if (!this.executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        CallDispatcher.getInstance().enqueue(new CallbackRunnable(callback, this.callHash));
    }

    public final int getCallHash() {
        return this.callHash;
    }

    public final void open() {
        // The field is read once so the null check and the call see the same object; before the
        // first execute there is nothing to open.
        ConditionVariable2 conditionVariable = this.conditionVariable;
        if (conditionVariable != null) {
            conditionVariable.open();
        }
    }

    @Override
    public final T execute() {
        if (!this.executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        // A fresh condition variable for each execute, so a signal left over from an earlier run
        // cannot release this one.
        this.conditionVariable = new ConditionVariable2();
        if (!CallDispatcher.getInstance().startCall(this)) {
            this.conditionVariable.block();
        }
        T response = getResponse();
        CallDispatcher.getInstance().finishCall(this);
        this.executed.set(false);
        return response;
    }

    public abstract T getResponse();

    public final class CallbackRunnable extends BasePOSLinkCall<T, C>.HashedRunnable {
        private final C callback;

        public CallbackRunnable(C callback, int taskHash) {
            super(taskHash);
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                T t = BasePOSLinkCall.this.getResponse();
                // On success the inner response goes to onResponse; otherwise the code and the
                // message go to onFailure. The finally block frees the dispatcher slot and the
                // flag even if getResponse or a callback throws.
                if (t.isSuccessful()) {
                    this.callback.onResponse(t.response());
                } else {
                    this.callback.onFailure(t.code(), t.message());
                }
            } finally {
                CallDispatcher.getInstance().finishTask(this);
                BasePOSLinkCall.this.executed.set(false);
            }
        }
    }

    public abstract class HashedRunnable implements Runnable {
        private int taskHash;

        public HashedRunnable(int taskHash) {
            this.taskHash = taskHash;
        }

        public final int getTaskHash() {
            return this.taskHash;
        }

        public final void submit(ExecutorService executor) {
            try {
                executor.execute(this);
            } catch (Exception e) {
                e.printStackTrace();
                // When the executor rejects the task, the dispatcher slot and the executed flag
                // are released here; otherwise run() releases them when it finishes.
                CallDispatcher.getInstance().finishTask(this);
                BasePOSLinkCall.this.executed.set(false);
            }
        }
    }
}
