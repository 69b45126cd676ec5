/*
 * Suspend predicate that accepts only ReaderState.Idle and rejects every other state.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.model.ReaderState

private class IdleStateFilter : suspend (ReaderState) -> Boolean {
    override suspend fun invoke(it: ReaderState) = it == ReaderState.Idle
}
