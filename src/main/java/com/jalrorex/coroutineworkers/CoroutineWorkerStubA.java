/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.jalrorex.coroutineworkers;

public final class CoroutineWorkerStubA {
}
