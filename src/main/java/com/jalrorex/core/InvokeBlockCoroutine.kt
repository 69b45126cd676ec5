/*
 * Wraps a suspend block so that calling the instance runs that block.
 */
package com.jalrorex.core

class InvokeBlockCoroutine (private val block: suspend () -> Unit) {
    suspend operator fun invoke() = block()
}
