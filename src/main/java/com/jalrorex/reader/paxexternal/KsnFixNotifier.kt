/*
 * Tells the reader listener whether a KSN fix worked.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.reader.enums.ReaderStatus

internal class KsnFixNotifier(private val ksn: String, private val driver: D135Driver) {
    operator fun invoke() {
        // Counts as fixed only if a character other than '0' remains, e.g. "00A1" gives "A1",
        // which is fixed.
        val isFixed = ksn.replace("0", "").isNotEmpty()
        driver.readerListener?.onReaderStatusChanged(
            if (isFixed) ReaderStatus.READER_KSN_FIXED else ReaderStatus.READER_KSN_FIX_FAILED
        )
    }
}
