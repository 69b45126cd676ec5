/*
 * Runs an $8.00 cash sale through sellInCash with no theme set here, which leads to the terminal's
 * receipt-options activity, and builds that activity from the returned intent. The e-mail switch
 * is turned on and an address is typed before send is pressed. That must return to
 * TerminalHomeActivity, and the backend's only transaction, a cash sale, must list exactly that
 * address as the receipt recipient.
 */
package com.jalrorex.ui.terminal.receipt

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The terminal's receipt screen after a cash sale: its send button e-mails the sale's receipt through the backend. */
@RunWith(RobolectricTestRunner::class)
class TerminalReceiptOptionsActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun sendEmailsTheReceiptOfTheSale() {
        val next = sellInCash("8.00")
        // With no retail theme set, unlike ReceiptOptionsActivityTest, the cash sale opens the
        // terminal's receipt screen.
        assertEquals(TerminalReceiptOptionsActivity::class.java.name, next.component?.className)

        val activity = Robolectric.buildActivity(TerminalReceiptOptionsActivity::class.java, next).setup().get()
        // The switch is set before the address is typed, so the address field is in use when send
        // is pressed.
        activity.findViewById<CompoundButton>(R.id.emailAddressSwitch).isChecked = true
        activity.findViewById<EditText>(R.id.emailAddress).setText("buyer@example.com")
        activity.findViewById<View>(R.id.buttonSendReceipt).performClick()

        assertEquals(TerminalHomeActivity::class.java.name, activity.waitForNextScreen(300)?.component?.className)
        // receiptSentTo is read right after the screen change with no wait, so the send must reach
        // the backend before the activity moves on.
        val sale = session.backend.store.txns.values.single()
        assertEquals("CASH", sale.type)
        assertEquals(listOf("buyer@example.com"), sale.receiptSentTo)
    }
}
