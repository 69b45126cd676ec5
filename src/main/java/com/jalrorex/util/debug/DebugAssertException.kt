/*
 * Assertion failure type that debugAssert creates, reports and logs.
 */
package com.jalrorex.util.debug

class DebugAssertException(message: String):
DebugException(message) {
}
