/*
 * Forwards keypad events to the PIN channel as a masked string with one asterisk per key. For
 * example, three keys give "***" and a clear gives "".
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.interfaces.IReader
import kotlinx.coroutines.channels.ProducerScope

class PinInputCallback internal constructor(
    private val channel: ProducerScope<IReader.PinBlockResults>
) : PaxPosLinkSeriesReader.POSLinkEnterPinCallback {

    val pinAsterisk = StringBuilder()

    override fun onAddedPinCharacter() {
        if (channel.isClosedForSend) return
        pinAsterisk.append("*")
        // trySend does not suspend, so the callback returns at once.
        channel.trySend(IReader.PinBlockResults.PinKeyEntered(pinAsterisk.toString()))
    }

    override fun onClearPin() {
        if (channel.isClosedForSend) return
        pinAsterisk.clear()
        channel.trySend(IReader.PinBlockResults.PinKeyEntered(pinAsterisk.toString()))
    }
}
