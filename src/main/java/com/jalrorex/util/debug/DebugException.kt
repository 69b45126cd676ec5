/*
 * Shared RuntimeException base that the debug reporter accepts for debug failures.
 */
package com.jalrorex.util.debug

abstract class DebugException(message: String):
    RuntimeException(message) {
}
