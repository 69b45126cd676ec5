/*
 * Checks CommandFrame in both directions. toBytes writes the class byte, then the code byte, then
 * any payload. parseResponse reads an answer built by answer() into resultCode, responseText and
 * responseData. The cases fix how the data block reads when it is missing, present, or empty at
 * exactly 70 bytes, and that an answer too short to read leaves an earlier result code in place.
 */
package app.packet

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How a terminal command frame is written and how its answer is read. */
class CommandFrameTest {

    /**
     * Builds an answer: 0x0A, 0x01, then the result code big-endian in four bytes, e.g. 1005 gives
     * 00 00 03 ED.
     */
    private fun answer(resultCode: Int, text: String, data: ByteArray?): ByteArray {
        val head = byteArrayOf(0x0A, 0x01, (resultCode shr 24).toByte(), (resultCode shr 16).toByte(),
            (resultCode shr 8).toByte(), resultCode.toByte())
        // With data, the text is cut or zero-padded to a 64-byte block, so "busy" is 4 letters and
        // 60 zeros; without data, the block is only the text's own length.
        val textBlock = text.toByteArray().copyOf(if (data == null) text.length else 64)
        return head + textBlock + (data ?: ByteArray(0))
    }

    @Test
    fun frameIsClassCodeThenPayload() {
        assertArrayEquals(byteArrayOf(0x01, 0x02, 0xAA.toByte()), CommandFrame(0x01, 0x02, byteArrayOf(0xAA.toByte())).toBytes())
        assertArrayEquals(byteArrayOf(0x05, 0x04), CommandFrame(0x05, 0x04).toBytes())
    }

    @Test
    fun answerCarriesResultCodeTextAndData() {
        val frame = CommandFrame()
        frame.parseResponse(answer(1005, "busy", byteArrayOf(7, 8)))
        assertEquals(1005, frame.resultCode)
        // Trimmed because the zero padding of the 64-byte text block may come back as part of
        // responseText.
        assertEquals("busy", frame.responseText.trimEnd('\u0000'))
        assertArrayEquals(byteArrayOf(7, 8), frame.responseData)

        frame.parseResponse(answer(0, "ok", null)) // no data block
        assertEquals(0, frame.resultCode)
        assertArrayEquals(ByteArray(0), frame.responseData)

        frame.parseResponse(answer(3, "x", ByteArray(0))) // exactly 70 bytes
        assertNull(frame.responseData)

        frame.setResultCode(9004)
        frame.parseResponse(byteArrayOf(1, 2, 3)) // too short: no answer, the code stays
        assertEquals(9004, frame.resultCode)
        assertEquals("", frame.responseText)
    }
}
