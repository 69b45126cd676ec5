/*
 * Logs the current thread name, then hands the result and credit card from a ReportCardRead side
 * effect to the reader's listener.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.core.log.NABLog

internal class ReportCardReadNotifier(private val reader: PaxPosLinkSeriesReader,
    private val read: PaxPosLinkSeriesReader.SideEffects.ReportCardRead) {
    suspend operator fun invoke() {
        NABLog.d(PaxPosLinkSeriesReader.TAG, "${Thread.currentThread().name} report card read")
        // With no listener set, nothing is delivered, though the log line still appears.
        reader.readerListener?.onCardRead(read.result, read.creditCard)
    }
}
