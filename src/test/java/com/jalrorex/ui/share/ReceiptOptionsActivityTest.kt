/*
 * Switches to the retail theme, completes a $6.50 cash sale through sellInCash and opens the
 * receipt-options activity from the intent that sale returns. A note is typed and "no receipt" is
 * tapped. Once the screen moves on, the backend's only transaction must be a cash sale carrying
 * that note as its comment.
 */
package com.jalrorex.ui.share

import android.view.View
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The retail receipt screen after a cash sale: "no receipt" saves the note typed there on the sale at the backend. */
@RunWith(RobolectricTestRunner::class)
class ReceiptOptionsActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun noReceiptSavesTheNoteOnTheSale() {
        // The theme is set before the sale; with it, the sale leads to ReceiptOptionsActivity
        // rather than the terminal receipt screen that TerminalReceiptOptionsActivityTest gets
        // without it.
        GlobalContext.get().get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        val next = sellInCash("6.50")
        assertEquals(ReceiptOptionsActivity::class.java.name, next.component?.className)

        val activity = Robolectric.buildActivity(ReceiptOptionsActivity::class.java, next).setup().get()
        activity.findViewById<EditText>(R.id.receiptNote).setText("Left at the counter")
        activity.findViewById<View>(R.id.buttonNoReceipt).performClick()

        // The backend is read straight after the next screen opens, with no wait, so the note must
        // already be stored by then.
        assertNotNull(activity.waitForNextScreen(300))
        val sale = session.backend.store.txns.values.single()
        assertEquals("CASH", sale.type)
        assertEquals("Left at the counter", sale.comment)
    }
}
