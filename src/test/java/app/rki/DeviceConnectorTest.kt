/*
 * Runs the reader link against an in-memory terminal that is both the IComm the connector talks
 * through and the Transport the ECR host writes to. Each frame the host sends is parsed in send,
 * and the terminal's framed replies queue in a byte buffer that recv hands out piece by piece. The
 * first test connects DeviceConnector and exchanges one APDU. The second sends a command through
 * TimeoutSender and EcrProtocolHost, with a report handler that passes a selectApp report to
 * ReportMessageHandler and a listener that keeps blocking.
 */
package app.rki

import androidx.test.core.app.ApplicationProvider
import app.ecr.protocol.EcrProtocolHost
import app.ecr.protocol.HexUtil
import app.ecr.protocol.ReportHandler
import app.packet.CommandFrame
import app.protocol.transport.Transport
import app.transport.TimeoutSender
import com.pax.gl.commhelper.IComm
import com.tortebex.easylink.listener.IReportStatusListener
import com.tortebex.easylink.model.icc.ApduReq
import com.tortebex.easylink.model.icc.ApduResp
import com.tortebex.easylink.util.ReportMessageHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The reader link as DeviceConnector drives it, against a terminal that plays the ECR framing's other side: a chip card
 * exchange, and a command whose answer comes after a selectApp report that ReportMessageHandler answers.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceConnectorTest {

    /** Answers each command pack with result 0 and [answerData]; with a [report], it reports first and answers a moment after the reply. */
    private class Terminal(val answerData: ByteArray, val report: ByteArray? = null) : IComm, Transport {
        /**
         * Payload of every command pack received, with the eight-byte head and the two trailing
         * bytes cut off; the tests read the last one.
         */
        val commands = mutableListOf<ByteArray>()
        /**
         * Bytes queued for the host; recv consumes them from the front.
         */
        private var input = ByteArray(0)
        /**
         * The command answer held back while a report is outstanding; it is released only after
         * the host has sent pack 3.
         */
        private var later: ByteArray? = null
        /**
         * Set once the host sends pack 3, its reply to the report.
         */
        private var replied = false

        /**
         * Builds a frame: two fixed bytes, then the pack number, frame number and data length as
         * two big-endian bytes each, then the data.
         */
        private fun frame(pack: Int, frameNo: Int, data: ByteArray): ByteArray {
            val head = byteArrayOf(0x02, 0x01, (pack shr 8).toByte(), pack.toByte(), (frameNo shr 8).toByte(), frameNo.toByte(),
                (data.size shr 8).toByte(), data.size.toByte()) + data
            // Appends the XOR of every byte so far and then a closing byte.
            return head + head.fold(0) { acc, b -> acc xor b.toInt() }.toByte() + 0x03
        }

        override fun send(data: ByteArray) {
            // Pack and frame numbers are read at offsets 2 and 4 of the incoming frame, where
            // frame writes them.
            val pack = HexUtil.readShort(data, 2).toInt()
            val frameNo = HexUtil.readShort(data, 4).toInt()
            when {
                pack == 1 -> input += frame(1, 1, byteArrayOf(0, 0, 4, 0, 0, 0, 4, 0)) // pack and frame size 1024
                // Pack 3 from the host answers the report; the terminal replies with one byte on
                // pack 0 and marks the report as replied.
                pack == 3 -> { input += frame(0, frameNo, byteArrayOf(0x06)); replied = true }
                pack >= 1000 -> {
                    input += frame(0, frameNo, byteArrayOf(0x06))
                    commands += data.copyOfRange(8, data.size - 2)
                    // The answer echoes the first two bytes of the command payload, then 68 zero
                    // bytes, then answerData, on the command's own pack number.
                    val answer = frame(pack, 1, data.copyOfRange(8, 10) + ByteArray(4) + ByteArray(64) + answerData)
                    // Without a report the answer is queued at once; with one, the report goes out
                    // as pack 3 and the answer waits in later.
                    if (report == null) input += answer else { input += frame(3, 1, report); later = answer }
                }
            }
        }

        override fun recv(length: Int): ByteArray {
            // Once the buffer is drained after the reply, the held answer moves into the buffer
            // but this read still returns nothing, so the answer only arrives on the next read.
            if (input.isEmpty() && replied && later != null) { input = later!!; later = null; return ByteArray(0) }
            // Returns at most length bytes and drops them from the buffer; an empty buffer yields
            // an empty array.
            return input.copyOfRange(0, minOf(length, input.size)).also { input = input.copyOfRange(it.size, input.size) }
        }
        override fun receive(size: Int) = recv(size)
        override fun isReady() = true
        override fun cancel() {}
        override fun getConnectStatus() = IComm.EConnectStatus.CONNECTED
        override fun setConnectTimeout(timeoutMs: Int) {}
        override fun setSendTimeout(timeoutMs: Int) {}
        override fun setRecvTimeout(timeoutMs: Int) {}
        override fun connect() {}
        override fun disconnect() {}
        override fun cancelRecv() {}
        override fun reset() {}
    }

    @Test
    fun chipCardExchangeSendsTheExpectedLengthAsLe() {
        // After the echoed head the answer holds 0,0,0,2, then 6F 00, then 90 00; the assertions
        // expect 6F 00 as the response data and 0x90 as swa.
        val terminal = Terminal(byteArrayOf(0, 0, 0, 2, 0x6F, 0x00, 0x90.toByte(), 0x00))
        val connector = DeviceConnector(ApplicationProvider.getApplicationContext())
        assertEquals(0, connector.connectCustomComm(terminal))
        // SELECT of a 7-byte AID, expecting up to 256 bytes back.
        val select = ApduReq().apply { cmd = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00); lc = 7; data = ByteArray(7) { 0xA0.toByte() }; le = 256 }
        val answer = ApduResp()
        assertEquals(0, connector.iccCmdExchange(0, 0, select, answer))
        // The value read at offset 19 (2 + 17) of the last command payload must be 256, the le set
        // on the request.
        assertEquals(256, HexUtil.readInt(terminal.commands.last(), 2 + 17))
        assertArrayEquals(byteArrayOf(0x6F, 0x00), answer.data)
        assertEquals(0x90.toByte(), answer.swa)
    }

    @Test
    fun aCommandStillGetsItsAnswerWhenTheUserLetsTheAppChoiceTimeOut() {
        val choosing = CountDownLatch(1)
        // Every listener call blocks on the latch for up to 10 s and then returns null, standing
        // in for a user who does not choose.
        val user = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReportStatusListener::class.java)) { _, _, _ ->
            choosing.await(10, TimeUnit.SECONDS); null
        } as IReportStatusListener
        // A selectApp report with a 3 s timeout and two applications to choose from.
        val report = """{"currentStatus":"selectApp","jsonData":{"timeout":3,"appList":[{"appLabel":"VISA CREDIT","aid":"A0000000031010"},""" +
            """{"appLabel":"VISA DEBIT","aid":"A0000000032010"}]}}"""
        val terminal = Terminal(byteArrayOf(1), report.toByteArray())
        try {
            // The command allows 2.5 s; the device gives the user 3 s to choose, and the wait for the choice is extended by that.
            val answer = TimeoutSender.sendCommand(terminal, EcrProtocolHost(terminal, ReportHandler { ReportMessageHandler.handleReport(user, it) }),
                CommandFrame(0x02, 0x01), 2500)
            // The answer only reaches the host after its pack 3 reply, so result 0 shows the
            // command was not abandoned while the choice was blocked.
            assertEquals(0, answer.resultCode)
        } finally {
            // Releases any listener call still blocked, so no thread is left waiting after the
            // test.
            choosing.countDown()
        }
    }
}
