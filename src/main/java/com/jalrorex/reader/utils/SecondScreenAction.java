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
}
