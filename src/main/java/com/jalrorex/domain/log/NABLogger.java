/*
 * Logging contract with debug, error, info and wtf levels, each taking an optional location tag
 * and a required message; error and wtf also accept an optional throwable.
 */
package com.jalrorex.domain.log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface-Definition für einen Logger
 */
public interface NABLogger {
    void d(@Nullable String location, @NotNull String message);
    void e(@Nullable String location, @NotNull String message, @Nullable Throwable ex);
    void i(@Nullable String location, @NotNull String message);
    void wtf(@Nullable String location, @NotNull String message, @Nullable Throwable ex);
}
