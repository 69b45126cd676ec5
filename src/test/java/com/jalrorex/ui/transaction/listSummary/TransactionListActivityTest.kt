/*
 * Checks the transactions screen under Robolectric against a per-test OwnerSession whose backend
 * stores the cash sales made with sellInCash. Each test records its sales first, then builds
 * TransactionListActivity, because the screen loads its rows asynchronously after setup. waitUntil
 * polls until those rows appear. Clicks are checked through the Intent that waitForNextScreen
 * returns rather than by waiting for the next activity to open, except in the report step, where
 * that Intent is used to build TransactionReportActivity directly.
 */
package com.jalrorex.ui.transaction.listSummary

import com.jalrorex.ui.login.texts
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R as AppR
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.paengine.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import com.jalrorex.ui.transaction.report.ReportCustomDateSelectorActivity
import com.jalrorex.ui.transaction.report.TransactionReportActivity
import com.jalrorex.ui.transaction.report.TransactionSummaryFragment
import com.jalrorex.util.list.TransactionsListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The transactions screen lists the sales the backend holds, newest first; a row opens that sale's
 * details, and a page of sales is announced row by row. Its summaries tab (opened at once, as the menu does) totals the day's sales as the backend counts them and opens their report.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionListActivityTest {

    /**
     * A new session comes with each test instance; its backend store is where the screen reads the
     * sales from.
     */
    private val session = OwnerSession()

    /**
     * JUnit runs this after every test, failed ones included, so no session stays running into the
     * next test.
     */
    @After
    fun stop() = session.stop()


    @Test
    fun theSaleIsListedAndOpensItsDetails() {
        sellInCash("8.00")
        // single() throws unless the store holds exactly one transaction, so this test relies on
        // starting from an empty store.
        val sale = session.backend.store.txns.values.single()

        val activity = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()
        // The activity hosts more than one TransactionListFragment; the one whose
        // shouldShowProcessView is false is taken, and first() throws if none matches.
        val all = activity.supportFragmentManager.fragments.filterIsInstance<TransactionListFragment>().first { !it.shouldShowProcessView }
        val list = all.requireView().findViewById<RecyclerView>(R.id.transactionList)
        waitUntil { list.childCount > 0 }
        assertTrue(texts(list.getChildAt(0)).any { it.contains("8.00") })

        list.getChildAt(0).performClick()
        // The receipt and transaction ids travel as Long extras; 0 is only the fallback when an
        // extra is missing.
        val details = activity.waitForNextScreen(50)
        assertEquals(TransactionDetailsActivity::class.java.name, details?.component?.className)
        assertEquals(sale.receipt.id, details?.getLongExtra("receiptId", 0))
        assertEquals(sale.id, details?.getLongExtra("transactionId", 0))
    }

    @Test
    fun aPageOfSalesIsAnnouncedRowByRow() {
        sellInCash("1.00"); sellInCash("2.00")

        val activity = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<TransactionListFragment>().first { !it.shouldShowProcessView }
        val adapter = all.requireView().findViewById<RecyclerView>(R.id.transactionList).adapter as TransactionsListAdapter
        // Both sales must be loaded before the observer is registered, so the first load's
        // insertions are not counted.
        waitUntil { adapter.itemCount == 2 }
        var announced = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Insertions are summed, so two single-row inserts and one two-row insert both give 2.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { announced += itemCount }
        })
        // As a pull to refresh does: the list is emptied and the first page loaded again.
        adapter.refresh()
        waitUntil { adapter.itemCount == 2 }
        assertEquals(2, announced)
    }

    @Test
    fun theSummaryTotalsTodaysSalesAndOpensTheirReport() {
        // 7.35 + 12.60 + 3.05 = 23.00, the total the today row and the report must show.
        sellInCash("7.35"); sellInCash("12.60"); sellInCash("3.05")

        // Opened on the summaries tab, as the menu's summary report row opens it.
        val atSummaries = Intent(ApplicationProvider.getApplicationContext(), TransactionListActivity::class.java)
            .putExtra("currentPagePosition", TransactionListActivity.SUMMARIES_INDEX)
        val activity = Robolectric.buildActivity(TransactionListActivity::class.java, atSummaries).setup().get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is TransactionSummaryFragment } }
        val summary = activity.supportFragmentManager.fragments.filterIsInstance<TransactionSummaryFragment>().single()
        val rows = summary.requireView().findViewById<RecyclerView>(AppR.id.dateRangeList)
        // Only rows currently laid out are searched, so a row scrolled out of view yields null.
        val row = { title: String -> (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { title in texts(it) } }
        val today = activity.getString(AppR.string.today)
        // The total arrives asynchronously, so the wait is on the amount rather than on the row
        // alone.
        waitUntil { row(today)?.let { "23.00" in texts(it) } == true }
        // On failure, the message lists the texts of every visible row.
        assertTrue(texts(rows).toString(), texts(row(today)!!).containsAll(listOf("23.00", activity.getString(AppR.string.transaction_count, 3))))

        row(today)!!.performClick()
        val report = Robolectric.buildActivity(TransactionReportActivity::class.java, activity.waitForNextScreen(50)).setup().get()
        val sales = report.findViewById<RecyclerView>(R.id.transactionList)
        waitUntil { sales.childCount > 0 }
        assertEquals(3, sales.adapter!!.itemCount)
        // The last sale made, 3.05, comes first because the list is newest first.
        assertEquals("3.05", sales.getChildAt(0).findViewById<TextView>(AppR.id.transactionValue).text.toString())
        assertEquals("23.00", report.findViewById<TextView>(AppR.id.cashSales).text.toString())

        // Scrolling to the last item lays out the custom range row so row() can find it.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitUntil { row("Custom date range") != null }
        row("Custom date range")!!.performClick()
        assertEquals(ReportCustomDateSelectorActivity::class.java.name, activity.waitForNextScreen(5)?.component?.className)
    }
}
