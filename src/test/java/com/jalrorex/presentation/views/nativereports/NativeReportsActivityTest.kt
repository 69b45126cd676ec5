package com.jalrorex.presentation.views.nativereports

import com.jalrorex.ui.login.texts
import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R as AppR
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The reports screen opens on the volume report, whose rows show the backend's totals for today's
 * sales; the product sales report lists each item sold.
 */
@RunWith(RobolectricTestRunner::class)
class NativeReportsActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()


    @Test
    fun theVolumeReportShowsTodaysGrossSales() {
        // The sale is made before the screen opens, so the report's first load includes it.
        sellInCash("8.00")

        val activity = Robolectric.buildActivity(NativeReportsActivity::class.java).setup().get()
        // The list is looked up afresh each time, since it may not exist until the report has
        // loaded; hence the null check in the wait.
        val rows = { activity.findViewById<LinearLayout>(R.id.native_reports_details_list) }
        waitUntil { (rows()?.childCount ?: 0) > 0 }
        // Exactly one row may carry the gross sales label; its texts are matched on 8.00 without a
        // currency sign.
        val gross = (0 until rows().childCount).map { texts(rows().getChildAt(it)) }
            .single { activity.getString(R.string.native_reports_gross_sales) in it }
        assertTrue(gross.toString(), gross.any { it.contains("8.00") })
    }

    @Test
    fun theProductSalesReportListsTheItemSold() {
        sellInCash("8.00")

        val intent = Intent().putExtra(NativeReportsFlashAndProductSalesActivity.KEY_REPORT_TYPE_PARAM, NativeReportsFlashAndProductSalesActivity.PRODUCT_SALES_REPORT)
        val activity = Robolectric.buildActivity(NativeReportsFlashAndProductSalesActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.items_list)
        waitUntil { rows.childCount > 0 }
        val item = (0 until rows.childCount).map { texts(rows.getChildAt(it)) }.first { activity.getString(AppR.string.express_item) in it }
        // A single express item sold for 8.00: its name, $8.00, a count of 1, then $8.00 again.
        assertEquals(listOf(activity.getString(AppR.string.express_item), "$8.00", "1", "$8.00"), item)
    }
}
