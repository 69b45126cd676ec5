/*
 * Writes the internal state's string form to the debug log.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.core.log.NABLog

internal fun logState(state: EbtSnapVM.InternalState) {
    NABLog.d("state: $state")
}
