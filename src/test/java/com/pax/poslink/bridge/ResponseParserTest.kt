/*
 * Feeds the parser hand-built init replies, with fields split by the field-separator control
 * character and ended by end-of-text. A reply with 000000 and OK and PJ as its fifth field gives
 * the PJ protocol, with the sixth field as the version. The same reply with an error code keeps
 * the old protocol and gives no version. A reply with 000000 and OK but no PJ, and no end-of-text,
 * keeps the old protocol and takes its fifth field as the version.
 */
package com.pax.poslink.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The terminal's init reply decides the protocol: only a successful I01 reply naming PJ switches to PJ. */
class ResponseParserTest {

    private val fs = "\u001c"
    private val etx = "\u0003"

    @Test
    fun successfulInitReplyNamingPjSelectsPjAndItsVersion() {
        val result = ResponseParser.parse("I01${fs}1.63${fs}000000${fs}OK${fs}PJ${fs}2.00$etx")
        assertEquals(ProtocolType.PROTOCOL_TYPE_PJ, result.protocolType)
        assertEquals("2.00", result.version)
    }

    @Test
    fun otherRepliesKeepTheOldProtocol() {
        val failed = ResponseParser.parse("I01${fs}1.63${fs}100001${fs}ERROR${fs}PJ${fs}2.00$etx")
        assertEquals(ProtocolType.PROTOCOL_TYPE_OLD, failed.protocolType)
        assertNull(failed.version)

        val classic = ResponseParser.parse("I01${fs}1.63${fs}000000${fs}OK${fs}1.63")
        assertEquals(ProtocolType.PROTOCOL_TYPE_OLD, classic.protocolType)
        assertEquals("1.63", classic.version)
    }
}
