/*
 * Checks the link's packet helpers against fixed byte inputs. ByteUtils frames a payload behind a
 * two-byte length, high byte first, and appends an XOR checksum; it also computes a CRC-32 over a
 * slice of an array. PacketUtils reads a contactless card answer into PiccCardInfo and builds the
 * status JSON. Each test builds its input with the bytes helper and compares exact bytes or
 * fields.
 */
package com.tortebex.easylink.util

import com.tortebex.easylink.model.picc.PiccCardInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The EasyLink link's packet rules: frame layout and checksum, CRC-32, contactless card answers, status JSON. */
@RunWith(RobolectricTestRunner::class)
class EasyLinkPacketsTest {

    /**
     * Takes Ints so that values above 0x7F can be written plainly; toByte keeps the low eight
     * bits, so 0xDE becomes -34.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun frameIsLengthPayloadAndXorOfBoth() {
        // Worked example: 0x00 xor 0x02 xor 0x01 xor 0x02 = 0x01, which is the last byte.
        assertArrayEquals(bytes(0x00, 0x02, 0x01, 0x02, 0x01), ByteUtils.buildFrame(bytes(0x01, 0x02)))

        val payload = ByteArray(300) { 0x55 }
        val frame = ByteUtils.buildFrame(payload)
        assertEquals(303, frame.size)
        // 300 is 0x012C, written high byte first; the frame is 2 + 300 + 1 = 303 bytes.
        assertArrayEquals(bytes(0x01, 0x2C), frame.copyOfRange(0, 2))
        // 300 copies of 0x55 cancel out, so only the length bytes are left in the checksum
        assertEquals((0x01 xor 0x2C).toByte(), frame[302])
    }

    @Test
    fun crc32IsTheReflectedStandardCrc() {
        val crc = ByteArray(4)
        val data = "x123456789y".toByteArray()
        // The expected bytes are the well-known CRC-32 of 123456789, which sits between offsets 1
        // and 10, so the x and y around it must not be counted.
        ByteUtils.computeCrc32(crc, data, 1, 10)
        assertArrayEquals(bytes(0xCB, 0xF4, 0x39, 0x26), crc)
    }

    @Test
    fun piccAnswerFillsTheCardFieldsItHolds() {
        val full = PiccCardInfo()
        // Laid out as the card type, a one-byte serial length (4), the serial, the cid, then a
        // two-byte length (0x0002) and that many other bytes.
        PacketUtils.parsePiccResponse(bytes(0x41, 0x04, 0xDE, 0xAD, 0xBE, 0xEF, 0x07, 0x00, 0x02, 0x90, 0x00), full)
        assertEquals(0x41.toByte(), full.cardType)
        assertArrayEquals(bytes(0xDE, 0xAD, 0xBE, 0xEF), full.serialInfo)
        assertEquals(0x07.toByte(), full.cid)
        assertArrayEquals(bytes(0x90, 0x00), full.other)

        val typeOnly = PiccCardInfo()
        PacketUtils.parsePiccResponse(bytes(0x42), typeOnly)
        assertEquals(0x42.toByte(), typeOnly.cardType)
        assertNull(typeOnly.serialInfo)
    }

    @Test
    fun piccAnswerWithLongOrCutOtherDataStillGivesTheCard() {
        val long = PiccCardInfo()
        // The length byte 0x90 is above 0x7F, so reading it as a signed byte would give -112, but
        // 144 other bytes are expected.
        PacketUtils.parsePiccResponse(bytes(0x41, 0x00, 0x07, 0x00, 0x90) + ByteArray(144) { 0x55 }, long)
        assertEquals(144, long.other.size)

        val cut = PiccCardInfo()
        // The answer ends after the cid and carries no other length, so other stays null.
        PacketUtils.parsePiccResponse(bytes(0x41, 0x00, 0x07), cut)
        assertEquals(0x07.toByte(), cut.cid)
        assertNull(cut.other)
    }

    @Test
    fun statusJsonCarriesOnlyAGivenMessage() {
        assertEquals("{\"statusMessage\":\"Install app.bin\"}", PacketUtils.buildStatusJson("Install app.bin"))
        assertNull(PacketUtils.buildStatusJson(null))
    }
}
