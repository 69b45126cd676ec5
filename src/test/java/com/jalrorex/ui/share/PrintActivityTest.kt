package com.jalrorex.ui.share

import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The print-receipt screen for a sale, with no printer attached: it says so and offers no print. */
@RunWith(RobolectricTestRunner::class)
class PrintActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun withoutAPrinterNothingCanBePrinted() {
        // The sale's receipt and transaction, as the transaction details hand them over.
        val intent = Intent(sellInCash("8.00")).setClass(ApplicationProvider.getApplicationContext(), PrintActivity::class.java)
        val activity = Robolectric.buildActivity(PrintActivity::class.java, intent).setup().get()
        val printer = activity.findViewById<EditText>(R.id.printEditText)

        // The printer field fills asynchronously once the printer search finishes.
        waitUntil(50) { printer.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.no_printers_detected), printer.text.toString())
        // With no printer the print button is disabled.
        assertFalse(activity.findViewById<android.view.View>(R.id.printReceiptButton).isEnabled)
    }
}
