/*
 * Pushes an error status to the reader's listener if one is set, without changing the reader's
 * stored readerStatus.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.enums.ReaderStatus

internal class InputAccountErrorNotifier(private val reader: PaxPosLinkSeriesReader) {
    suspend operator fun invoke() {
        reader.readerListener?.onReaderStatusChanged(ReaderStatus.READER_STATUS_ERROR)
    }
}
