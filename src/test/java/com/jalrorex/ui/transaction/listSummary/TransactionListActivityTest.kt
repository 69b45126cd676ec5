package com.jalrorex.ui.transaction.listSummary

import com.jalrorex.ui.login.texts
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.paengine.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The transactions screen lists the sales the backend holds, newest first; a row opens that sale's details. */
@RunWith(RobolectricTestRunner::class)
class TransactionListActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()


    @Test
    fun theSaleIsListedAndOpensItsDetails() {
        sellInCash("8.00")
        val sale = session.backend.store.txns.values.single()

        val activity = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<TransactionListFragment>().first { !it.shouldShowProcessView }
        val list = all.requireView().findViewById<RecyclerView>(R.id.transactionList)
        waitUntil { list.childCount > 0 }
        assertTrue(texts(list.getChildAt(0)).any { it.contains("8.00") })

        list.getChildAt(0).performClick()
        val details = activity.waitForNextScreen(50)
        assertEquals(TransactionDetailsActivity::class.java.name, details?.component?.className)
        assertEquals(sale.receipt.id, details?.getLongExtra("receiptId", 0))
        assertEquals(sale.id, details?.getLongExtra("transactionId", 0))
    }
}
