package com.jalrorex.reader.sunmi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending handler for EMV card events; the Continuation parameter is the coroutine completion.
 */
interface EmvCardEventHandler {
    
    @Nullable
    Object handleEmvCardEvent(@NotNull EmvCardEvent event, @NotNull Continuation<? super Unit> $completion);
}
