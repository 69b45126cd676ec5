/*
 * Declares a four-method logging contract; each method takes a nullable tag and a non-null
 * message, and two of them also take a nullable throwable.
 */
package com.jalrorex.core.log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Simple logger interface. As abstract as possible. */
public interface NABLogger {
    void d(@Nullable String tag, @NotNull String message);

    void i(@Nullable String tag, @NotNull String message);

    void e(@Nullable String tag, @NotNull String message, @Nullable Throwable throwable);

    void wtf(@Nullable String tag, @NotNull String message, @Nullable Throwable throwable);
}
