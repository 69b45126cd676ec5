/*
 * Submits a Function0 to the shared BackgroundExecutor.SERVICE and reports only whether submission
 * worked, as a kotlin Result of Unit or of the thrown error.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class TaskRunner {

    public static final void runBlock(Function0 block) {
        block.invoke();
    }

    public static final Object submitTask(TaskBlock task) {
        Function0 block = task;
        Function0 captured = block;
        try {
            Result.Companion companion = Result.Companion;
            BackgroundExecutor.SERVICE.submit(() -> {
                runBlock(captured);
            });
            return Result.constructor_impl(Unit.INSTANCE);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            return Result.constructor_impl(ResultKt.createFailure(e));
        }
    }
}
