/*
 * Tests a reader state for equality with Idle; every other state gives false.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.model.ReaderState

internal class IdleStateCheck {
    suspend operator fun invoke(state: ReaderState): Boolean = state == ReaderState.Idle
}
