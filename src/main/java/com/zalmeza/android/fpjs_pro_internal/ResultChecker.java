/*
 * Passes an Outcome through unchanged unless it is a Failure holding an InterruptedException,
 * which is rethrown as is so an interruption is not hidden inside a result.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.NoWhenBranchMatchedException;

public abstract class ResultChecker {
    public static final Outcome rethrowInterrupt(Outcome exception) {
        Throwable error = null;
        Throwable throwable;

        if (exception instanceof Success) {
            throwable = null;
        } else {
            if (!(exception instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            throwable = (Throwable) ((Failure) exception).error;
        }

        error = throwable;
        if (error instanceof InterruptedException) {
            // sneakyThrow throws before it can return, so the InterruptedException escapes
            // unchanged and the outer throw is never reached.
            throw sneakyThrow(error);
        }
        return exception;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
