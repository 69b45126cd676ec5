/*
 * Applies a SetStatus side effect by storing the new status on the reader, then notifying the
 * listener if one is set.
 */
package com.jalrorex.reader.pax.poslinkseries

internal class SetStatusNotifier(private val reader: PaxPosLinkSeriesReader,
    private val status: PaxPosLinkSeriesReader.SideEffects.SetStatus) {
    suspend operator fun invoke() {
        // Stored first, so a listener reading reader.readerStatus during the callback sees the new
        // value.
        reader.readerStatus = status.readerStatus
        reader.readerListener?.onReaderStatusChanged(status.readerStatus)

    }
}
