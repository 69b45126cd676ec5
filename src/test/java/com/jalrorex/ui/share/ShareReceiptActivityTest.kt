package com.jalrorex.ui.share

import android.content.Intent
import android.widget.CheckBox
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The share-receipt screen: the customer's address ticked and sent e-mails the sale's receipt through the backend. */
@RunWith(RobolectricTestRunner::class)
class ShareReceiptActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun aTickedAddressGetsTheReceipt() {
        // The sale's receipt and transaction, as the transaction details hand them over, with the customer's address.
        val intent = Intent(sellInCash("8.00")).setClass(ApplicationProvider.getApplicationContext(), ShareReceiptActivity::class.java)
            .putExtra("customerContactInfo", arrayOf("buyer@example.com"))
        val activity = Robolectric.buildActivity(ShareReceiptActivity::class.java, intent).setup().get()
        // Only ticked addresses are sent the receipt.
        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.findViewById<android.view.View>(R.id.sendReceiptButton).performClick()

        val sale = session.backend.store.txns.values.single()
        waitUntil { sale.receiptSentTo.isNotEmpty() }
        assertEquals(listOf("buyer@example.com"), sale.receiptSentTo)
    }
}
