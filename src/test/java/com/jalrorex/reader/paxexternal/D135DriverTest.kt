/*
 * Tests a D135Driver under Robolectric against a stubbed EasyLinkSdkManager, and catch the
 * driver's calls to the app through a dynamic proxy of IReaderListener. One test keeps the status
 * listener the driver registers and plays the reader asking for an application choice, which the
 * app cancels from another thread. The card tests run a sale through readCard, where getData
 * answers only the tags it is given. The last test connects again and again to an SDK whose
 * connect throws. Answers cross threads through CompletableFuture and AtomicInteger, so each wait
 * has a timeout and no test assumes the driver answers on the calling thread.
 */
package com.jalrorex.reader.paxexternal

import android.bluetooth.BluetoothAdapter
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.ui.login.grantRequestedPermissions
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.device.DeviceInfo
import com.tortebex.easylink.listener.IReportStatusListener
import com.tortebex.easylink.model.DataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** A card-present sale on a D135 reader: the chip card's application choice that the reader asks the app for. */
@RunWith(RobolectricTestRunner::class)
class D135DriverTest {

    @Test
    fun cancellingTheApplicationChoiceAnswersTheWaitingReaderWithNoApplication() {
        grantRequestedPermissions()
        // Stays null until the driver registers its listener with the SDK; the !! on the
        // onSelectApp call relies on connectDevice having done that first.
        var reader: IReportStatusListener? = null
        // The reader's SDK: it connects, and asks through the listener the driver registers.
        val sdk = object : EasyLinkSdkManager() {
            override fun connect(deviceInfo: DeviceInfo) = 1001
            // Keeping the listener is what lets the test speak as the reader.
            override fun registerReportStatusListener(listener: IReportStatusListener) { reader = listener }
        }
        val driver = D135Driver(ApplicationProvider.getApplicationContext(), sdk)
        // This must come before the onSelectApp call, because the test reads reader only after the
        // connect.
        driver.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        // The app shows the choice; the user cancels it a moment later.
        driver.readerListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReaderListener::class.java)) { _, method, _ ->
            if (method.name == "onRequestSelectApplication") thread { Thread.sleep(300); driver.cancelSelectApplication() }
            // Every listener call returns null; the cancel comes 300 ms later on its own thread,
            // so onSelectApp is already waiting when it arrives.
            null
        } as IReaderListener
        // onSelectApp runs on a pool thread because it waits for the app's answer; on the test
        // thread it would block the cancel's effect from being observed.
        val answer = CompletableFuture.supplyAsync { reader!!.onSelectApp("", 30, listOf("VISA CREDIT", "VISA DEBIT"), listOf()) }
        // An empty appList is the answer that names no application; get throws a TimeoutException
        // if the reader is never answered within 5 seconds.
        assertTrue(answer.get(5, TimeUnit.SECONDS).appList.isEmpty())
    }

    @Test
    fun aTapWithoutTrackTwoDataIsReportedAsARead() {
        // Tag 57 is answered with zero bytes, so the track read succeeds but yields nothing.
        val (result, card) = readCard(TransactionType.Contactless, "57" to byteArrayOf())
        assertEquals(CardReadResult.SWIPE_SUCCESS, result)
        assertEquals("", card!!.encryptedTrack)
    }

    @Test
    fun aFailedTrackTwoReadPutsNoErrorTextInTheCard() {
        // No extra tags are given, so the track tag falls to the 9004 branch of getData and its
        // read fails.
        val (_, card) = readCard(TransactionType.Swipe)
        assertEquals("", card!!.encryptedTrack)
    }

    @Test
    fun aConnectThatThrowsLetsTheNextConnectScanAgain() {
        grantRequestedPermissions()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The reader is named and bonded in the shadow adapter so that connect(BLUETOOTH) has a
        // device it can find.
        val reader = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("D135-0001") }
        shadowOf(adapter).setBondedDevices(setOf(reader))
        val attempts = AtomicInteger()
        val sdk = object : EasyLinkSdkManager() {
            // Only the two-argument connect is stubbed; every call is counted before it throws.
            override fun connect(deviceInfo: DeviceInfo, timeoutMs: Int): Int {
                attempts.incrementAndGet()
                throw IllegalStateException("link lost")
            }
        }
        val driver = D135Driver(ApplicationProvider.getApplicationContext(), sdk)
        // This makes up to 50 rounds about 100 ms apart and stops once the SDK has been reached
        // twice. If the first throw left the driver stuck, attempts would stay at 1 and the
        // assertion would fail.
        repeat(50) { if (attempts.get() < 2) { driver.connect(ReaderConnectionType.BLUETOOTH); Thread.sleep(100) } }
        assertTrue(attempts.get() >= 2)
    }

    /** A one-dollar sale where the reader reads a card of [type]: the tags in [answers] (and the card type, KSN and masked PAN) answer, other reads fail. */
    private fun readCard(type: TransactionType, vararg answers: Pair<String, ByteArray>): Pair<CardReadResult, CreditCard?> {
        // Keys are the tags as hex strings. DF04 holds the ordinal of type as one byte, and the
        // masked PAN is stored as text bytes. Pairs in answers are added last, so an answer for
        // one of these keys replaces its default.
        val tags = mapOf("DF04" to byteArrayOf(type.ordinal.toByte()), "DF01" to byteArrayOf(0x12, 0x34), "DF02" to "00000****1234".toByteArray()) + answers
        val sdk = object : EasyLinkSdkManager() {
            // Every write and the transaction start report 0.
            override fun setData(type: DataModel.DataType, data: ByteArray, failedTags: ByteArrayOutputStream) = 0
            override fun startTransaction() = 0
            // Bytes for a known tag are written out with status 0; any tag missing from the map
            // gets 9004 and no bytes.
            override fun getData(type: DataModel.DataType, tag: ByteArray, out: ByteArrayOutputStream) =
                tags[Tools.bcd2Str(tag)]?.let { out.write(it); 0 } ?: 9004
        }
        val driver = D135Driver(ApplicationProvider.getApplicationContext(), sdk)
        // Only the first onCardRead completes the future; a later complete call is ignored.
        val read = CompletableFuture<Pair<CardReadResult, CreditCard?>>()
        driver.readerListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReaderListener::class.java)) { _, method, args ->
            if (method.name == "onCardRead") read.complete(args[0] as CardReadResult to args[1] as CreditCard?)
            // The reader's amount is answered as the string 100.
            if (method.name == "getTransactionAmountForReader") "100" else null
        } as IReaderListener
        driver.startReader()
        // Waits up to 10 seconds; if onCardRead never comes, the test fails with a
        // TimeoutException.
        return read.get(10, TimeUnit.SECONDS)
    }
}
