/*
 * Logs scanned barcode text and passes it to the service's current second screen callback,
 * skipping delivery when none is set.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.core.log.NABLog

internal class ShowBarcodeAction(private val input: String, private val service: PaxESeriesSecondScreenService)
{
    fun execute()
    {
        NABLog.d("PaxESeriesSecondScr", "onBarCodeScanned $input")
        service.secondScreenCallback?.onBarCodeScanned(input)
    }
}
