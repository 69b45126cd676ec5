/*
 * A sealed set of reader commands, so a when over D135Command can cover every case.
 */
package com.jalrorex.reader.paxexternal

sealed class D135Command {
    object None : D135Command()
    data class StartReader(val amount: String) : D135Command()
    data class StopReader(val resetFailedChipReads: Boolean) : D135Command()
}
