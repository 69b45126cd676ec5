/*
 * Unwraps an Outcome to its Success value, giving null or a caller-supplied fallback for a
 * Failure; any other Outcome subtype throws NoWhenBranchMatchedException.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.NoWhenBranchMatchedException;

public abstract class ResultExtensions {
    public static final Object valueOrNull(Outcome entry) {
        if (entry instanceof Success) {
            return ((Success) entry).value;
        }
        if (!(entry instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        return null;
    }

    public static final Object valueOr(Outcome entry, Object fallback) {
        if (entry instanceof Success) {
            return ((Success) entry).value;
        }
        if (!(entry instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        // The fallback is returned as given and the failure's error is dropped.
        return fallback;
    }
}
