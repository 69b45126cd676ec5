/*
 * Implements the ZalmeZa visitor-id API: every getVisitorId overload builds a FetchResultAction
 * from the current Clock time, the request options and both callbacks, then submits it through
 * TaskRunner.submitTask so the work runs on the background executor. The outcome of the submission
 * itself goes to ApiResultFactory.handleResult. The client field creates its object through
 * ClientFactory on first access.
 */
package com.zalmeza.android.fpjs_pro_internal;

import com.zalmeza.android.fpjs_pro.ZalmeZa;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class VisitorIdClient implements ZalmeZa {

    public final SourceRegistry config;

    public final Lazy client;

    public VisitorIdClient(SourceRegistry config) {
        this.config = config;
        // Kotlin's lazy defers ClientFactory until the value is first read and then keeps that
        // single result.
        this.client = LazyKt.lazy(new ClientFactory(this));
    }

    /**
     * defaultsMask bits replace arguments with defaults: 2 sets maxAttempts to null, 4 an empty
     * labels map, 8 an empty extendedResult, 16 onResult to DefaultCallback; no bit touches
     * onError.
     */
    public static void launchVisitorId(VisitorIdClient visitorIdClient, Function1 onError, Integer maxAttempts, Map labels, String extendedResult, Function1 onResult, int defaultsMask) {
        if ((defaultsMask & 2) != 0) {
            maxAttempts = null;
        }
        if ((defaultsMask & 4) != 0) {
            labels = MapsKt.emptyMap();
        }
        if ((defaultsMask & 8) != 0) {
            extendedResult = "";
        }
        if ((defaultsMask & 16) != 0) {
            onResult = DefaultCallback.INSTANCE;
        }

        visitorIdClient.getClass();

        // The timestamp is taken at call time, before submission, so it reflects when the caller
        // asked, not when the task runs.
        Long timestamp = Clock.now();

        FetchResultAction block = new FetchResultAction(visitorIdClient, timestamp, maxAttempts, labels, extendedResult, onError, onResult);
        ApiResultFactory.handleResult(TaskRunner.submitTask(new TaskBlock(block)));
    }

    @Override
    public final void getVisitorId(Function1 onError) {
        // 30 = 2+4+8+16, so all four optional arguments take their defaults.
        launchVisitorId(this, onError, null, null, null, null, 30);
    }

    @Override
    public final void getVisitorId(int maxAttempts, Function1 onError) {
        // 28 = 4+8+16: maxAttempts is kept and the other three options are defaulted.
        launchVisitorId(this, onError, Integer.valueOf(maxAttempts), null, null, null, 28);
    }

    @Override
    public final void getVisitorId(Function1 onError, Function1 callback) {
        // 14 = 2+4+8: only the callback is kept besides onError.
        launchVisitorId(this, onError, null, null, null, callback, 14);
    }

    @Override
    public final void getVisitorId(int maxAttempts, Function1 onError, Function1 callback) {
        launchVisitorId(this, onError, Integer.valueOf(maxAttempts), null, null, callback, 12);
    }

    @Override
    public final void getVisitorId(Map labels, Function1 onError, Function1 callback) {
        // 10 = 2+8: labels and the callback are kept.
        launchVisitorId(this, onError, null, labels, null, callback, 10);
    }

    @Override
    public final void getVisitorId(int maxAttempts, Map labels, Function1 onError, Function1 callback) {
        launchVisitorId(this, onError, Integer.valueOf(maxAttempts), labels, null, callback, 8);
    }

    @Override
    public final void getVisitorId(String extendedResult, Function1 onError, Function1 callback) {
        // 6 = 2+4: extendedResult and the callback are kept.
        launchVisitorId(this, onError, null, null, extendedResult, callback, 6);
    }

    @Override
    public final void getVisitorId(int maxAttempts, String extendedResult, Function1 onError, Function1 callback) {
        launchVisitorId(this, onError, Integer.valueOf(maxAttempts), null, extendedResult, callback, 4);
    }

    @Override
    public final void getVisitorId(Map labels, String extendedResult, Function1 onError, Function1 callback) {
        // 2 defaults only maxAttempts, keeping every other argument.
        launchVisitorId(this, onError, null, labels, extendedResult, callback, 2);
    }

    @Override
    public final void getVisitorId(int maxAttempts, Map labels, String extendedResult, Function1 onError, Function1 callback) {
        // With every option supplied, this overload builds the action directly instead of going
        // through launchVisitorId.
        Long timestamp = Clock.now();
        FetchResultAction block = new FetchResultAction(this, timestamp, Integer.valueOf(maxAttempts), labels, extendedResult, onError, callback);
        ApiResultFactory.handleResult(TaskRunner.submitTask(new TaskBlock(block)));
    }
}
