/*
 * Checks NativeReportViewModel.sortTopSellersDetails against one ReportsTopSellersDetails, sorting
 * it first by volume and then by quantity. The view model's collaborators are dynamic proxies, and
 * its dispatchers are all Unconfined. Each sort reorders the object's item and category lists in
 * place.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.jalrorex.domain.reports.ReportsTopSellerItem
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.util.CoroutineDispatchers
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The top sellers report: rows ordered by volume or by quantity sold, largest first, then by name. */
@RunWith(RobolectricTestRunner::class)
class TopSellersSortTest {

    /**
     * A java.lang.reflect.Proxy can only implement interfaces, and every call on it returns null.
     */
    private inline fun <reified T> none(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * Unconfined runs any coroutine the view model starts straight away on the calling thread.
     */
    private val dispatchers = object : CoroutineDispatchers {
        override val main = Dispatchers.Unconfined
        override val io = Dispatchers.Unconfined
        override val compute = Dispatchers.Unconfined
        override val printerSearch = Dispatchers.Unconfined
    }
    /**
     * The type of the first none() is inferred from the constructor's parameter.
     */
    private val viewModel = NativeReportViewModel(
        none(), none<MerchantIdProvider>(), none<IFileApi>(), none<NativeReportsRepository>(), dispatchers,
        ApplicationProvider.getApplicationContext<Context>(),
    )

    /**
     * The same amount fills both Money fields, so an item's volume is known from one argument.
     */
    private fun item(name: String, sold: Double, volume: String) =
        ReportsTopSellerItem(name, 1L, sold, Money(volume), Money(volume), 0.0, Money(0), false, "")

    private fun category(name: String, sold: Double, volume: String) =
        ReportsTopSellerCategory(name, sold, Money(volume), Money(volume), 0.0, Money(0), false, 0)

    /**
     * Volumes: Coffee 15.00, Cake 12.00, Tea 10.00, and Food 30.00, Drinks 18.00. Quantities: Tea
     * 5, Coffee 5, Cake 1, and Drinks 9, Food 2.
     */
    private fun details() = ReportsTopSellersDetails(
        mutableListOf(category("Drinks", 9.0, "18.00"), category("Food", 2.0, "30.00")),
        mutableListOf(item("Tea", 5.0, "10.00"), item("Cake", 1.0, "12.00"), item("Coffee", 5.0, "15.00")),
        Money("40.00"), 11.0,
    )

    @Test
    fun volumeAndQuantitySortTheSameDetailsInPlace() {
        // One object goes through both sorts, which shows that each sort rewrites the same lists.
        val details = details()

        // By volume, largest first: Coffee 15 > Cake 12 > Tea 10, and Food 30 > Drinks 18.
        viewModel.sortTopSellersDetails(details, SortMode.VOLUME)
        assertEquals(listOf("Coffee", "Cake", "Tea"), details.items.map { it.name })
        assertEquals(listOf("Food", "Drinks"), details.categories.map { it.name })

        // Equal quantities fall back to the name, A first.
        viewModel.sortTopSellersDetails(details, SortMode.QUANTITY)
        // Coffee and Tea tie at 5, so the name order puts Coffee first, and Cake follows with 1.
        // Categories go Drinks 9 before Food 2.
        assertEquals(listOf("Coffee", "Tea", "Cake"), details.items.map { it.name })
        assertEquals(listOf("Drinks", "Food"), details.categories.map { it.name })
    }
}
