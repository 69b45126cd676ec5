/*
 * Makes one cash sale and opens the details screen with that sale's receipt id and transaction id
 * as extras. It waits for the details fragment to show the total, checks the total is exactly
 * 8.00, then fires the share menu action and checks that the next screen is the share screen
 * carrying the same transaction id.
 */
package com.jalrorex.ui.transaction.details

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.paengine.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.share.ShareReceiptActivity
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One sale's details, loaded from the backend: its total, and its share action opens the share screen for it. */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailsActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun theSaleIsShownAndShared() {
        // The sale has to exist before the intent is built, because its receipt id and transaction
        // id go into the extras.
        sellInCash("8.00")
        val sale = session.backend.store.txns.values.single()
        val intent = Intent(ApplicationProvider.getApplicationContext(), TransactionDetailsActivity::class.java)
            .putExtra("receiptId", sale.receipt.id).putExtra("transactionId", sale.id)
        val activity = Robolectric.buildActivity(TransactionDetailsActivity::class.java, intent).setup().get()
        // single() fails unless setup left exactly one details fragment in the activity.
        val details = activity.supportFragmentManager.fragments.filterIsInstance<TransactionDetailsFragment>().single()

        // Polls until the total shows 8.00, since the value may arrive after setup; the exact-text
        // check on the next line relies on this wait.
        waitUntil { details.binding.totalTextView.text.contains("8.00") }
        assertEquals("8.00", details.binding.totalTextView.text.toString())
        // Fires the share item through the toolbar menu by its id, as a tap would, with no flags.
        details.binding.toolbar.menu.performIdentifierAction(R.id.action_share_receipt, 0)

        val share = activity.waitForNextScreen(50)
        assertEquals(ShareReceiptActivity::class.java.name, share?.component?.className)
        // A missing extra reads as the default 0, which would not match the sale's id.
        assertEquals(sale.id, share?.getLongExtra("transactionId", 0))
    }
}
