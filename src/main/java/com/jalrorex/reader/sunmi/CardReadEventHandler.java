package com.jalrorex.reader.sunmi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending handler for card-read events; the Continuation parameter is the coroutine completion.
 */
interface CardReadEventHandler {
    
    @Nullable
    Object handleCard(@NotNull CardReadEvent event, @NotNull Continuation<? super Unit> $completion);
}
