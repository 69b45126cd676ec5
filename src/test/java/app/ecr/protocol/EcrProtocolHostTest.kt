/*
 * Unit tests that drive EcrProtocolHost against Peer, a scripted Transport that parses each frame
 * the host sends and queues raw-byte answers for the host's next reads. Peer answers inside send,
 * so every reply is already waiting when the host reads, and each test runs on one thread with no
 * timing. The tests check the host's sync, frame splitting and acknowledgements when it sends.
 * They check its NAK, report handling and pack checks when it receives, and HexUtil's byte reads.
 */
package app.ecr.protocol

import app.protocol.error.ProtocolException
import app.protocol.transport.Transport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

/**
 * The ECR link's framing: STX, header type, pack and frame numbers, length, data, LRC, ETX; frames
 * of at most the synced frame size; ACK/NAK confirms; and HexUtil's byte rules it rests on.
 */
@RunWith(RobolectricTestRunner::class)
class EcrProtocolHostTest {

    /** A peer that answers each frame the host sends; cancel drops what it has not yet read. */
    private class Peer(val onFrame: Peer.(pack: Int, frameNo: Int, data: ByteArray) -> Unit) : Transport {
        /**
         * Every frame the host sent, in order, kept for the asserts.
         */
        val sent = mutableListOf<ByteArray>()
        private var input = ByteArray(0)

        override fun send(data: ByteArray) {
            sent += data
            val pack = HexUtil.readShort(data, 2).toInt()
            val frameNo = HexUtil.readShort(data, 4).toInt()
            // Offsets follow the layout that reply builds: pack at bytes 2-3 and frame number at
            // 4-5, both big-endian. Cutting out bytes 8 to size-2 drops the 8-byte header and the
            // trailing LRC and ETX, leaving only the data.
            onFrame(pack, frameNo, data.copyOfRange(8, data.size - 2))
        }

        override fun isReady() = true

        override fun receive(size: Int): ByteArray {
            // Hands over at most what is queued, so a read past the end returns fewer bytes, or
            // none, instead of waiting.
            val n = minOf(size, input.size)
            return input.copyOfRange(0, n).also { input = input.copyOfRange(n, input.size) }
        }

        override fun cancel() {
            input = ByteArray(0)
        }

        /**
         * Builds one frame from STX 0x02, header type 0x01, pack, frame number and data length
         * (each 2 bytes, big-endian), then the data, the LRC and the ETX.
         */
        fun reply(pack: Int, frameNo: Int, data: ByteArray, last: Boolean = true, badLrc: Boolean = false) {
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x02, 0x01, (pack shr 8).toByte(), pack.toByte(), (frameNo shr 8).toByte(),
                frameNo.toByte(), (data.size shr 8).toByte(), data.size.toByte()))
            out.write(data)
            // The LRC is the XOR of every byte before it, STX included. For an ACK of frame 1 in
            // pack 0 (02 01 00 00 00 01 00 01 06), it is 0x05.
            var lrc = out.toByteArray().fold(0) { acc, b -> acc xor b.toInt() }
            // XOR with 0x55 flips four bits, so the LRC can never match and the frame reads as
            // damaged.
            if (badLrc) lrc = lrc xor 0x55
            out.write(lrc)
            // 0x03 ends a pack's last frame, and 0x17 ends a frame with more to follow.
            out.write(if (last) 0x03 else 0x17)
            input += out.toByteArray()
        }
    }

    /**
     * For a good frame, the XOR over everything but the ETX, LRC included, is 0. toInt
     * sign-extends bytes above 0x7F, so only the low 8 bits are compared.
     */
    private fun lrcOk(frame: ByteArray) = frame.dropLast(1).fold(0) { acc, b -> acc xor b.toInt() } and 0xFF == 0

    @Test
    fun sendSyncsThenSplitsThePackIntoAcknowledgedFrames() {
        val payload = "0123456789".toByteArray()
        // Answers the host's sync (pack 1) with two big-endian ints, pack size 100 and frame size
        // 4. Every other frame gets an ACK, 0x06, in pack 0.
        val peer = Peer { pack, frameNo, _ ->
            if (pack == 1) reply(1, 1, byteArrayOf(0, 0, 0, 100, 0, 0, 0, 4)) // pack size 100, frame size 4
            else reply(0, frameNo, byteArrayOf(0x06))
        }
        EcrProtocolHost(peer, null).send(payload)

        val sync = peer.sent[0]
        assertArrayEquals(byteArrayOf(0x02, 0x01, 0, 1, 0, 1, 0, 0), sync.copyOfRange(0, 8))
        val frames = peer.sent.drop(1)
        // Each frame carries 10 bytes besides its data: the 8-byte header, the LRC and the ETX. At
        // frame size 4, the 10-byte payload splits into 4, 4 and 2.
        assertEquals(listOf(4, 4, 2), frames.map { it.size - 10 })
        assertEquals(listOf(1, 2, 3), frames.map { HexUtil.readShort(it, 4).toInt() })
        // Data frames go out in pack 1000, not in the sync's pack 1.
        frames.forEach { assertEquals(1000, HexUtil.readShort(it, 2).toInt()) }
        assertEquals(listOf(0x17, 0x17, 0x03), frames.map { it.last().toInt() })
        (listOf(sync) + frames).forEach { assertTrue(lrcOk(it)) }
        assertEquals("0123456789", frames.joinToString("") { String(it, 8, it.size - 10) })
    }

    @Test
    fun packLongerThanThePackSizeIsRefused() {
        // A pack size of 4 allows 4 bytes, so the 5-byte payload below must be refused.
        val peer = Peer { pack, _, _ -> if (pack == 1) reply(1, 1, byteArrayOf(0, 0, 0, 4, 0, 0, 0, 4)) }
        try {
            EcrProtocolHost(peer, null).send(ByteArray(5))
            fail()
        } catch (e: ProtocolException) {
            assertEquals(ProtocolException.ERR_PROTO_PACKAGE_TOO_LONG, e.exceptionCode)
        }
    }

    @Test
    fun receiveNaksADamagedFrameAndJoinsTheResentFrames() {
        val peer = Peer { _, frameNo, data ->
            when {
                // A NAK (0x15) makes the peer resend frame 1 intact, and the ACK of frame 1 then
                // brings the last frame, 2.
                data[0] == 0x15.toByte() -> reply(1000, frameNo, "ab".toByteArray(), last = false) // resend
                frameNo == 1 -> reply(1000, 2, "cd".toByteArray())
            }
        }
        // The damaged frame 1 is queued before the host is built, so the host's first read finds
        // it.
        peer.reply(1000, 1, "ab".toByteArray(), last = false, badLrc = true)

        assertEquals("abcd", String(EcrProtocolHost(peer, null).receive()))
        assertEquals(listOf(0x15, 0x06, 0x06), peer.sent.map { it[8].toInt() }) // NAK, then ACK 1, ACK 2
        assertEquals(listOf(1, 1, 2), peer.sent.map { HexUtil.readShort(it, 4).toInt() })
    }

    @Test
    fun receiveAnswersAReportBetweenFramesAndRefusesAFrameOfAnotherPack() {
        var acks = 0
        val peer = Peer { pack, _, _ ->
            when (pack) {
                // The host's first ACK (pack 0) is answered with a report frame in pack 3 instead
                // of frame 2.
                0 -> if (++acks == 1) reply(3, 1, "r".toByteArray()) // after frame 1 the peer reports
                // The host's reply to the report arrives in pack 3. The peer ACKs it and only then
                // sends frame 2, so the report's "ok" must stay out of the received data.
                3 -> { reply(0, 1, byteArrayOf(0x06)); reply(1000, 2, "cd".toByteArray()) } // reply ACKed, frame 2
            }
        }
        peer.reply(1000, 1, "ab".toByteArray(), last = false)
        assertEquals("abcd", String(EcrProtocolHost(peer, ReportHandler { "ok".toByteArray() }).receive()))

        val outOfStep = Peer { pack, _, _ ->
            when (pack) {
                // After frame 1 of pack 1000 comes a frame of pack 1001, which the host must
                // refuse.
                0 -> reply(1001, 1, "xx".toByteArray()) // a frame of the next pack
                1 -> reply(1, 1, byteArrayOf(0, 0, 0, 100, 0, 0, 0, 4)) // sync response
            }
        }
        outOfStep.reply(1000, 1, "ab".toByteArray(), last = false)
        try {
            EcrProtocolHost(outOfStep, null).receive()
            fail()
        } catch (e: ProtocolException) {
            assertEquals(ProtocolException.ERR_PROTO_RECV, e.exceptionCode)
        }
    }

    @Test
    fun hexUtilReadsBigEndianAndWritesUppercaseHex() {
        assertEquals("0AFF", HexUtil.toHex(byteArrayOf(0x0A, 0xFF.toByte())))
        assertEquals(null, HexUtil.toHex(null))
        assertEquals(1000.toShort(), HexUtil.readShort(byteArrayOf(0x03, 0xE8.toByte()), 0))
        // readShort is signed, so 0x8000 reads as -32768, not 32768.
        assertEquals((-32768).toShort(), HexUtil.readShort(byteArrayOf(0x80.toByte(), 0), 0))
        // Offset 1 skips the leading 9, and the four bytes after it read big-endian as 0x0102FF04.
        assertEquals(0x0102FF04, HexUtil.readInt(byteArrayOf(9, 0x01, 0x02, 0xFF.toByte(), 0x04), 1))
    }
}
