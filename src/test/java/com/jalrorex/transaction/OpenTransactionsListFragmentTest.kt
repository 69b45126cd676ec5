/*
 * Checks the transaction list's open tab when the backend merchant has manual_capture on. After
 * two cash sales, both rows appear. Closing all of them and confirming closes batch 1 on the
 * backend. The OK on the success dialog reloads the tab, which then shows its empty text and hides
 * its close button.
 */
package com.jalrorex.transaction

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** With auto batch close off (manual capture), the open tab lists the open batch, and closing it closes it on the backend and empties the tab. */
@RunWith(RobolectricTestRunner::class)
class OpenTransactionsListFragmentTest {

    /**
     * The settings block edits the fake backend's merchant settings before the session starts.
     */
    private val session = OwnerSession { settings.getJSONObject("merchant_settings").put("manual_capture", true) }

    @After
    fun stop() = session.stop()

    @Test
    fun theOpenBatchIsClosedFromTheOpenTab() {
        // Two cash sales, 7.35 and 12.60, give the two open rows.
        sellInCash("7.35"); sellInCash("12.60")

        val activity = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()
        // The tab is chosen by the activity's constant index, and selecting it creates the open
        // fragment.
        activity.findViewById<TabLayout>(ban.card.payanywhere.R.id.viewPagerTabs).getTabAt(TransactionListActivity.OPEN_ADJUST_TIPS_INDEX)!!.select()
        // single() fails if the open fragment is missing or present twice.
        val open = activity.supportFragmentManager.fragments.filterIsInstance<OpenTransactionsListFragment>().single().requireView()
        val rows = open.findViewById<RecyclerView>(R.id.adjustTipsTransRV)
        waitUntil { rows.childCount == 2 }
        assertEquals(2, rows.childCount)

        // Closing needs a confirmation. Its positive button sends the close to the backend.
        open.findViewById<View>(R.id.btnCloseAllTxns).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { session.backend.store.closedBatches.isNotEmpty() }
        // Only batch 1 is closed, and both sales belong to it.
        assertEquals(setOf(1L), session.backend.store.closedBatches.keys)
        assertEquals(2, session.backend.store.txns.values.count { it.batch == 1L })

        // The success dialog's OK reloads the tab: no transaction is open any more.
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).isShowing }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The empty text shows only after the reload, so the test waits for it.
        val empty = open.findViewById<TextView>(R.id.emptyContentTextShort)
        waitUntil { empty.isShown }
        assertEquals(activity.getString(R.string.no_open_transactions), empty.text.toString())
        assertEquals(0, rows.adapter!!.itemCount)
        // With nothing open, the close-all button is gone.
        assertEquals(View.GONE, open.findViewById<View>(R.id.btnCloseAllTxns).visibility)
    }
}
