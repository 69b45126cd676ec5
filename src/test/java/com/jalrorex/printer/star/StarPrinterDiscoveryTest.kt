package com.jalrorex.printer.star

import org.junit.Assert.assertEquals
import org.junit.Test

/** A Star printer that answers the printers screen's network search is known by the hardware address in its answer. */
class StarPrinterDiscoveryTest {

    @Test
    fun aSearchAnswerGivesThePrintersMacAddress() {
        val answer = ByteArray(302)
        byteArrayOf(0x00, 0x11, 0x62, 0x1A, 0x2B, 0xC3.toByte()).copyInto(answer, 78)
        val packet = StarDatagramPacket("10.0.0.2", "10.0.0.255", "10.0.0.9", answer)
        assertEquals("00:11:62:1A:2B:C3", packet.macAddress)
    }
}
