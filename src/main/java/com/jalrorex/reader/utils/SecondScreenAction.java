package com.jalrorex.reader.utils;

import com.jalrorex.reader.interfaces.ISecondScreenService;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Suspending action run against the second-screen service; T is the value the coroutine completes
 * with.
 */
public interface SecondScreenAction<T> {
    
    void action(@NotNull ISecondScreenService service, @NotNull Continuation<? super T> $completion);

    /**
     * Runs the action with the continuation it resumes. Kotlin sees action itself as a suspend
     * function, so Kotlin callers that hold the continuation come through here.
     */
    static <T> void run(@NotNull Continuation<? super T> completion, @NotNull SecondScreenAction<T> action,
                        @NotNull ISecondScreenService service) {
        action.action(service, completion);
    }
}
