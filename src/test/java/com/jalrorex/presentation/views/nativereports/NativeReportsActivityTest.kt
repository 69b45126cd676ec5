package com.jalrorex.presentation.views.nativereports

import com.jalrorex.ui.login.texts
import android.content.Intent
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R as AppR
import com.jalrorex.data.R as DataR
import com.jalrorex.data.nativereports.ReportsFlashReportsDataModel
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.jalrorex.domain.reports.ProductSalesReportsItem
import com.jalrorex.domain.reports.ProductSalesReportsSectionSubTotalsItem
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.sellInCash
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The reports screen opens on the volume report, whose rows show the backend's totals for today's
 * sales; the product sales report lists each item sold, a row shows only its own values when reused, and a part
 * quantity as it is; the flash report's total collected is zero when the backend leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class NativeReportsActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own session, and
     * stop ends it after the test.
     */
    private val session = OwnerSession()

    @After
    fun stop() = session.stop()


    @Test
    fun theVolumeReportShowsTodaysGrossSales() {
        sellInCash("8.00")

        val activity = Robolectric.buildActivity(NativeReportsActivity::class.java).setup().get()
        // This is a lambda, so each read looks the view up again instead of keeping a reference
        // taken before the list is filled. The ?. in the wait copes with a lookup that returns
        // null.
        val rows = { activity.findViewById<LinearLayout>(R.id.native_reports_details_list) }
        waitUntil { (rows()?.childCount ?: 0) > 0 }
        // single fails the test if no row, or more than one row, holds the gross sales label. A
        // duplicated label breaks it just as a missing one does.
        val gross = (0 until rows().childCount).map { texts(rows().getChildAt(it)) }
            .single { activity.getString(R.string.native_reports_gross_sales) in it }
        assertTrue(gross.toString(), gross.any { it.contains("8.00") })
    }

    @Test
    fun theProductSalesReportListsTheItemSold() {
        sellInCash("8.00")

        // The report type extra tells the shared flash and product sales activity which report to
        // show. PRODUCT_SALES_REPORT picks the item list.
        val intent = Intent().putExtra(NativeReportsFlashAndProductSalesActivity.KEY_REPORT_TYPE_PARAM, NativeReportsFlashAndProductSalesActivity.PRODUCT_SALES_REPORT)
        val activity = Robolectric.buildActivity(NativeReportsFlashAndProductSalesActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.items_list)
        waitUntil { rows.childCount > 0 }
        val item = (0 until rows.childCount).map { texts(rows.getChildAt(it)) }.first { activity.getString(AppR.string.express_item) in it }
        // The expected texts are in the order texts returns them: name, average price, quantity
        // and total. One $8.00 sale gives $8.00, 1 and $8.00.
        assertEquals(listOf(activity.getString(AppR.string.express_item), "$8.00", "1", "$8.00"), item)
    }

    @Test
    fun aReusedRowShowsOnlyItsOwnValues() {
        val latte = ProductSalesReportsItem(name = "Latte", avgPrice = Money("4.00"), sold = 2.0, total = Money("8.00"), totalWithModifier = Money("8.00"))
        val refunds = ProductSalesReportsItem(name = "Refunds", sold = 0.0, total = Money.ZERO, totalWithModifier = Money.ZERO)
        val subtotal = ProductSalesReportsSectionSubTotalsItem(DataR.string.native_reports_product_sales_reports_subtotal_label, 2.0, Money("8.00"))
        val netSales = ProductSalesReportsSectionSubTotalsItem(DataR.string.native_reports_product_sales_reports_net_sales, total = Money("8.00"))
        val adapter = NativeReportsProductSalesReportsAdapter(listOf(latte, refunds, subtotal, netSales))
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        // One holder of each kind is made and bound twice, as happens when a list reuses a holder.
        // The casts fail if positions 0 and 2 map to other view types.
        val row = adapter.createViewHolder(parent, adapter.getItemViewType(0)) as NativeReportsProductSalesReportsAdapter.ItemViewHolder
        val subtotalRow = adapter.createViewHolder(parent, adapter.getItemViewType(2)) as NativeReportsProductSalesReportsAdapter.SubtotalViewHolder

        // Refunds has no avgPrice. After Latte's $4.00 was bound into the same row, the assertion
        // below needs that text cleared, not kept.
        adapter.bindViewHolder(row, 0); adapter.bindViewHolder(row, 1)
        adapter.bindViewHolder(subtotalRow, 2); adapter.bindViewHolder(subtotalRow, 3)
        assertEquals("", row.binding.flashReportsAvgPrice.text.toString())
        // netSales is built without a sold count, so the 2.0 from subtotal must be emptied from
        // the shared row.
        assertEquals("", subtotalRow.binding.flashReportsSold.text.toString())
    }

    @Test
    fun aPartQuantityIsShown() {
        val cheese = ProductSalesReportsItem(name = "Cheese", sold = 1.5, total = Money("6.00"), totalWithModifier = Money("6.00"))
        val adapter = NativeReportsProductSalesReportsAdapter(listOf(cheese))
        val row = adapter.createViewHolder(FrameLayout(ApplicationProvider.getApplicationContext()), adapter.getItemViewType(0))
        adapter.bindViewHolder(row, 0)
        // A sold count of 1.5 must be shown as 1.5; a whole-number format would lose the half.
        assertEquals("1.5", (row as NativeReportsProductSalesReportsAdapter.ItemViewHolder).binding.flashReportsSold.text.toString())
    }

    @Test
    fun aFlashReportWithoutTotalCollectedShowsZero() {
        val items = ReportsFlashReportsDataModel(netSalesAmount = BigDecimal("8.00")).toDomain().flashReportsItems
        val collected = items.filterIsInstance<FlashReportsItem>()
            .filter { it.nameResId == DataR.string.native_reports_product_sales_reports_total_collected_section_label }
        // Two items carry the total collected label. Each must format as $0.00; a null total would
        // give null through ?. and fail the assertion.
        assertEquals(listOf("$0.00", "$0.00"), collected.map { it.total?.toDollarString() })
    }
}
