/*
 * A gate that threads wait on until another thread opens it. It stays open until close, so later
 * block calls return at once.
 */
package com.pax.poscore.sync;

public class ConditionVariable2 {
    private volatile boolean signaled;

    public ConditionVariable2() {
        this.signaled = false;
    }

    public void block() {
        synchronized (this) {
            while (!this.signaled) {
                try {
                    // Interrupts are swallowed and the loop keeps waiting, so block returns only
                    // after open.
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void close() {
        synchronized (this) {
            this.signaled = false;
        }
    }

    public void open() {
        synchronized (this) {
            boolean old = this.signaled;
            this.signaled = true;
            // Only a change from closed to open wakes the waiters; opening a gate that is already
            // open changes nothing.
            if (!old) {
                notifyAll();
            }
        }
    }

    // A timeout of 0 waits without limit.
    public boolean blockTimeout(long timeout) {
        if (timeout != 0) {
            boolean result;
            synchronized (this) {
                long now = System.currentTimeMillis();
                // Waits only for what is left of the span and rechecks after each wakeup; with
                // timeout 500 and a wakeup after 200 ms it waits about 300 ms more. A negative
                // timeout skips the loop.
                for (long end = now + timeout; !this.signaled && now < end; now = System.currentTimeMillis()) {
                    try {
                        wait(end - now);
                    } catch (InterruptedException e) {
                    }
                }
                // True if the gate was opened, false if the time ran out first.
                result = this.signaled;
            }
            return result;
        }
        block();
        return true;
    }

    public ConditionVariable2(boolean state) {
        this.signaled = state;
    }
}
