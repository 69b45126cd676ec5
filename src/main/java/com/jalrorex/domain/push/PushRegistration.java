/*
 * Push provider contract: its name, a token delivered through a coroutine continuation, and a
 * foreground callback.
 */
package com.jalrorex.domain.push;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PushRegistration {
    @NotNull
    String getPushProvider();
    @Nullable
    Object getPushToken(@NotNull Continuation<? super String> continuation);
    void onForground();
}
