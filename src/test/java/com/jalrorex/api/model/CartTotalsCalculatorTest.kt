/*
 * Robolectric tests that run CartTotalsCalculator over a real SettingsApi whose DbSettings set the
 * tax to 8.25%, so every total can be checked by hand. setUp starts Koin, the cart item id
 * generator and the APIs the settings need, using unconfined dispatchers and no location. tearDown
 * turns the per-checkout service fee off and stops Koin. Items come from item(). The fixtures
 * coffees (two taxable 2.50 cups) and mug (one non-taxable 12.00 mug) are built afresh on each
 * read, so one test's changes to them never reach another.
 */
package com.jalrorex.api.model

import android.content.Context
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.UniqueCartItemIdGenerator
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.startTestKoin
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.TestUtility
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The cart's money rules, on a store taxing 8.25% through the app's own settings object. */
@RunWith(RobolectricTestRunner::class)
class CartTotalsCalculatorTest {

    private lateinit var settings: SettingsApi
    private lateinit var calculator: CartTotalsCalculator

    @Before
    fun setUp() {
        startTestKoin()
        val context: Context = ApplicationProvider.getApplicationContext()
        UniqueCartItemIdGenerator.init(context)
        // Unconfined runs each coroutine at once on the calling thread, so work started by the
        // settings is done before the asserts.
        val dispatchers = object : CoroutineDispatchers {
            override val main = Dispatchers.Unconfined
            override val io = Dispatchers.Unconfined
            override val compute = Dispatchers.Unconfined
            override val printerSearch = Dispatchers.Unconfined
        }
        // Reports no location and no location service, so the login API never gets a fix.
        val noLocation = object : LocationProvider {
            override fun startLocationUpdates() = false
            override fun currentLocation(): Location? = null
            override val locationServiceEnabled = false
        }
        val generalApi = GeneralApi(context)
        val loginApi = LoginApi(generalApi, EncryptionUtil(TestUtility()), noLocation)
        settings = SettingsApi(generalApi, ReceiptInfoApi(generalApi, dispatchers), loginApi)
        // The 8.25% rate behind every worked number below.
        settings.dbSettings = DbSettings().apply {
            setTaxPercent(BigDecimal("8.25"))
            setAutoRefreshTax(false)
        }
        calculator = CartTotalsCalculator(settings)
    }

    @After
    fun tearDown() {
        // Undoes the switch that aFixedServiceFeeSplitOverItemsStillAddsUpToTheFee turns on,
        // whether or not that test passed.
        settings.serviceFeeEnabledPerCheckout = false
        stopKoin()
    }

    private fun item(name: String, price: String, quantity: Int, taxable: Boolean) =
        SaleTransactionItem(
            DbSaleItem().apply { this.name = name; this.price = BigDecimal(price); isTaxable = taxable },
            ItemQuantity(quantity),
            null,
        )

    /**
     * A getter, not a stored value, so each read makes a new item.
     */
    private val coffees get() = item("Coffee", "2.50", 2, taxable = true)
    private val mug get() = item("Coffee Mug", "12.00", 1, taxable = false)

    @Test
    fun taxIsTakenOnTaxableItemsOnlyAndRoundedHalfUp() {
        val totals = calculator.getCartCalculatedTotals(listOf(coffees, mug), emptyList(), emptyList())

        // 2 x 2.50 + 12.00.
        assertEquals(Money("17.00"), totals.subTotal)
        assertEquals(Money("12.00"), totals.nonTaxableAmount)
        // 5.00 x 8.25% = 0.4125, rounded half up to 0.41.
        assertEquals(Money("0.41"), totals.tax)
        assertEquals(Money("17.41"), totals.total)
        // 10.05 x 8.25% = 0.829125 rounds to 0.83.
        assertEquals(BigDecimal("0.83"), calculator.calculateTaxAmount(BigDecimal("10.05")))
    }

    @Test
    fun cartDiscountsComeOffBeforeTax() {
        // The 10% discount goes in the second list and the 2.00 one in the third.
        val tenPercent = Discount("Happy Hour", BigDecimal("10"), Discount.DiscountType.PERCENT)
        val twoDollars = Discount("Loyal Customer", BigDecimal("2.00"), Discount.DiscountType.FLAT)

        val percentOff = calculator.getCartCalculatedTotals(listOf(coffees, mug), listOf(tenPercent), emptyList())
        // 17.00 less 10% is 15.30.
        assertEquals(Money("15.30"), percentOff.subTotal)
        // The taxable 5.00 becomes 4.50; 4.50 x 8.25% = 0.37125 rounds to 0.37.
        assertEquals(Money("0.37"), percentOff.tax)
        assertEquals(Money("15.67"), percentOff.total)

        val flatOff = calculator.getCartCalculatedTotals(listOf(coffees), emptyList(), listOf(twoDollars))
        assertEquals(Money("3.00"), flatOff.subTotal)
        // The calculator records on the discount how much it took off.
        assertEquals(Money("2.00"), twoDollars.appliedDollarAmount)
        // 3.00 x 8.25% = 0.2475, which rounds half up to 0.25 and gives 3.25.
        assertEquals(Money("3.25"), flatOff.total)
    }

    @Test
    fun anItemDiscountComesOffTheLinesSubtotalAndTotal() {
        // apply changes the new item that coffees made for this call, and the calculator then
        // fills that item in.
        val discounted = coffees.apply { discountAmount = Money("0.50") }

        // The returned totals are dropped; the line amounts are read back from the item itself.
        calculator.getCartCalculatedTotals(listOf(discounted), emptyList(), emptyList())

        // 5.00 less 0.50 a cup is 4.00, taxed 0.33.
        assertEquals(Money("4.00"), discounted.subtotalAmount)
        assertEquals(Money("4.33"), discounted.totalAmount)
    }

    @Test
    fun tipIsAddedOnTopOfTheTaxedTotal() {
        // The fourth argument is the tip.
        val totals = calculator.getCartCalculatedTotals(listOf(coffees), emptyList(), emptyList(), Money("1.00"))

        // 5.00 plus 0.41 tax (0.4125 rounded); total leaves the tip out.
        assertEquals(Money("5.41"), totals.total)
        assertEquals(Money("6.41"), totals.totalWithTip)
    }

    @Test
    fun aFixedServiceFeeSplitOverItemsStillAddsUpToTheFee() {
        // The fixed amount is stored on DbSettings, while the flag that turns the fee on lives on
        // SettingsApi.
        settings.dbSettings.setCashDiscountFixedAmount(BigDecimal("1.00"))
        settings.serviceFeeEnabledPerCheckout = true
        val items = listOf(
            item("A", "3.33", 1, taxable = false),
            item("B", "3.33", 1, taxable = false),
            item("C", "3.34", 1, taxable = false),
        )

        val totals = calculator.getCartCalculatedTotals(items, emptyList(), emptyList())

        // A third of 1.00 is 0.333..., so per-item cent shares could sum to 0.99; the fee must
        // still come to exactly 1.00.
        assertEquals(Money("1.00"), totals.serviceFeeAmount)
        // 10.00 of non-taxable items, no tax, plus the 1.00 fee.
        assertEquals(Money("11.00"), totals.total)
    }
}
