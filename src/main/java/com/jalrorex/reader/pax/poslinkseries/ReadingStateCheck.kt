/*
 * Matches any Reading state by type, so every Reading instance returns true.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.model.ReaderState

internal class ReadingStateCheck {
    suspend operator fun invoke(state: ReaderState): Boolean = state is ReaderState.Reading
}
