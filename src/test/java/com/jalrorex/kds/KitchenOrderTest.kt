/*
 * Checks that each QSR cash sale sends a create-order command to the kitchen display, and that the
 * app offers a retry when that display stops answering. A loopback listener plays the display and
 * collects each JSON command it receives into a shared list. A stored KitchenDisplay points at the
 * listener's address, and a category is linked to it by the display id. After two sales are
 * checked, the listener is closed, and a third sale must bring up the error dialog.
 */
package com.jalrorex.kds

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.j256.ormlite.dao.Dao
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Category
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.kds.model.KitchenDisplay
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.texts
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Each QSR cash sale sends its order to the kitchen display (TCP 9104 at the display's address, here a listener on
 * a loopback address); when the display does not answer, the app offers to retry.
 */
@RunWith(RobolectricTestRunner::class)
class KitchenOrderTest {

    private val session = OwnerSession()
    /**
     * The listener binds while the test class is constructed, so port 9104 is taken before the
     * test body runs. Any 127.x.x.x address is loopback. The random host part means each instance
     * binds its own address.
     */
    private val display = ServerSocket().apply { bind(InetSocketAddress("127.16.${(0..255).random()}.${(1..254).random()}", 9104)) }
    /**
     * A thread-safe list, because the listener thread appends to it while the test thread polls it
     * in waitUntil.
     */
    private val commands = CopyOnWriteArrayList<JSONObject>()

    @After
    fun stop() {
        // Closing the socket makes the blocked accept fail, which ends the listener loop.
        display.close()
        session.stop()
    }

    /** The display: keeps each command the app sends (one a connection) and answers "OK". */
    private fun answerCommands() = thread(isDaemon = true) {
        while (true) {
            // Once the socket is closed, either here or in the test, accept throws and the loop
            // breaks, so the daemon thread ends.
            val socket = runCatching { display.accept() }.getOrNull() ?: break
            socket.use {
                val input = it.getInputStream().reader()
                val text = StringBuilder()
                // The command has no length or delimiter, so characters are read until the buffer
                // parses as a JSON object. Reading also stops if the stream ends.
                while (runCatching { JSONObject(text.toString()) }.isFailure) text.append(input.read().takeIf { c -> c >= 0 }?.toChar() ?: break)
                commands += JSONObject(text.toString())
                // The "OK" reply is what the app gets back as the display's answer.
                it.getOutputStream().write("OK".toByteArray())
            }
        }
    }

    @Test
    fun eachQsrCashSaleSendsItsOrderToTheKitchenDisplay() {
        val koin = GlobalContext.get()
        koin.get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.QSR)
        // The display's ip is the listener's own address and its id is KDS0001. The category on
        // the next line names that id, which ties the sales to this display.
        koin.get<Dao<KitchenDisplay, Long>>().create(KitchenDisplay("kds", "1.0", display.inetAddress.hostAddress!!, "KDS0001", "Grill"))
        val grill = Category("Grill").apply { kitchenDisplays = listOf("KDS0001") }
        answerCommands()

        sellInCash("5.00", grill)
        sellInCash("6.50", grill)
        // Commands arrive on the listener thread, so the test waits for both before it asserts.
        waitUntil { commands.size == 2 }
        assertEquals(listOf("create-order", "create-order"), commands.map { it.getString("command") })
        val (first, second) = commands.map { it.getJSONObject("order") }
        assertEquals(listOf(1, 1), listOf(first.getJSONArray("items").length(), second.getJSONArray("items").length()))
        // The two sales must produce distinct order ids.
        assertNotEquals(first.getString("id"), second.getString("id"))

        // With nothing bound at that address any more, the next connection is refused, and the app
        // is expected to show its kitchen-display error.
        display.close()
        sellInCash("7.00", grill)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val unanswered = context.getString(R.string.communication_error_with_kitchen_display)
        // The dialog comes up asynchronously, so the test polls the latest dialog's texts until
        // the error string appears.
        waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let(::texts)?.contains(unanswered) == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf(unanswered, context.getString(R.string.retry))))
    }
}
