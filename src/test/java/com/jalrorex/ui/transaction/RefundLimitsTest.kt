/*
 * Unit-tests RefundOrPreauthModel's totals against one cash sale that already has a refund, built
 * fresh in @Before. Koin holds only a GeneralApi and is stopped in @After, so each test gets its
 * own container. Tests either refund everything or set per-item quantities, then read saleTotal
 * after calculateTotals or after an item update.
 */
package com.jalrorex.ui.transaction

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.data.startTestKoin
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.models.RefundOrPreauthModel
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** The refund screen's totals: what a cash sale still allows, and what an itemized refund adds up to. */
@RunWith(RobolectricTestRunner::class)
class RefundLimitsTest {

    private lateinit var model: RefundOrPreauthModel

    @Before
    fun setUp() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // startTestKoin gets only a GeneralApi, so nothing else can be resolved from Koin during
        // these tests.
        startTestKoin(module { single { GeneralApi(context) } })
        // A $50 cash sale that was already refunded $20 once.
        val sale = ReceiptCashTransaction().apply {
            // The sale is given an empty Receipt to belong to.
            receipt = Receipt()
            dueAmount = Money("50.00")
            addRefundTransaction(ReceiptRefundTransaction().apply { setRefundAmount(Money("20.00")) })
        }
        model = RefundOrPreauthModel(sale)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun refundAllIsCappedAtWhatEarlierRefundsLeft() {
        model.setRefundOrCompleteAll(true)
        model.calculateTotals()
        // $50.00 less the $20.00 already refunded leaves $30.00.
        assertEquals(Money("30.00"), model.saleTotal)
    }

    @Test
    fun itemizedRefundAddsItemsAndAdjustmentAndDropsZeroQuantities() {
        val item = ReceiptItem(id = 7, unitPrice = Money("10.00"), quantity = ItemQuantity(3))
        // Refunding 2 of the 3 at $10.00 gives $20.00. updateQuantity updates saleTotal itself,
        // with no calculateTotals call.
        model.updateQuantity(item, ItemQuantity(2))
        assertEquals(Money("20.00"), model.saleTotal)

        model.setCustomAdjustmentAmount(Money("5.00"))
        model.calculateTotals()
        // $20.00 of items plus the $5.00 adjustment makes $25.00.
        assertEquals(Money("25.00"), model.saleTotal)

        model.updateQuantity(item, ItemQuantity.ZERO)
        // Quantity zero drops the item, leaving only the $5.00 adjustment.
        assertEquals(Money("5.00"), model.saleTotal)
    }

    @Test
    fun anItemsPercentDiscountComesOffEveryUnitBeforeTax() {
        // Two at 10.00, each 10% off, taxed 8.25%: 18.00 and 1.49 tax.
        val item = ReceiptItem(id = 8, unitPrice = Money("10.00"), quantity = ItemQuantity(2),
            discountValue = BigDecimal("10"), isDiscountPercent = true, taxRate = BigDecimal("8.25"))
        model.updateQuantity(item, ItemQuantity(2))
        // 18.00 × 8.25% is 1.485, which comes out as 1.49, so that half rounds up.
        assertEquals(Money("19.49"), model.saleTotal)
    }

    @Test
    fun aDiscountedLineRefundsTheSameWhateverTheTapsBefore() {
        // A line of two for 20.00 with 2.00 off, as the receipt holds it.
        val item = ReceiptItem(id = 9, unitPrice = Money("10.00"), quantity = ItemQuantity(2),
            priceTotalAmount = Money("20.00"), discountTotalAmount = Money("2.00"))
        // One of the two refunds half the line net of its discount: (20.00 − 2.00) / 2 = 9.00.
        assertEquals(Money("9.00"), model.updateItemRefund(item, true, true, ItemQuantity(1)).total)
        // After the first call, asking for both still gives the whole 18.00, not 9.00 on top of
        // the earlier 9.00.
        assertEquals(Money("18.00"), model.updateItemRefund(item, true, true, ItemQuantity(2)).total)
    }
}
