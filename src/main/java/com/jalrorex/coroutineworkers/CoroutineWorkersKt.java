/*
 * Exposes a single static initialize method whose body does nothing.
 */
package com.jalrorex.coroutineworkers;

public final class CoroutineWorkersKt {
    public static void initialize() {

    }
}
