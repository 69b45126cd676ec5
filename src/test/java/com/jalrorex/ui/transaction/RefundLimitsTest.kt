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
        // Only GeneralApi is registered; tearDown stops Koin so every test starts its own.
        startTestKoin(module { single { GeneralApi(context) } })
        // A $50 cash sale that was already refunded $20 once.
        val sale = ReceiptCashTransaction().apply {
            receipt = Receipt()
            dueAmount = Money("50.00")
            addRefundTransaction(ReceiptRefundTransaction().apply { setRefundAmount(Money("20.00")) })
        }
        // Every test starts from the same $50 sale with $20 already refunded.
        model = RefundOrPreauthModel(sale)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun refundAllIsCappedAtWhatEarlierRefundsLeft() {
        // Refund all is $50 minus the $20 already refunded: $30.
        model.setRefundOrCompleteAll(true)
        model.calculateTotals()
        assertEquals(Money("30.00"), model.saleTotal)
    }

    @Test
    fun itemizedRefundAddsItemsAndAdjustmentAndDropsZeroQuantities() {
        // Three were sold; refunding 2 at $10.00 comes to $20.00.
        val item = ReceiptItem(id = 7, unitPrice = Money("10.00"), quantity = ItemQuantity(3))
        // updateQuantity recalculates on its own; no calculateTotals is needed here.
        model.updateQuantity(item, ItemQuantity(2))
        assertEquals(Money("20.00"), model.saleTotal)

        // An adjustment needs calculateTotals: $20.00 + $5.00 = $25.00.
        model.setCustomAdjustmentAmount(Money("5.00"))
        model.calculateTotals()
        assertEquals(Money("25.00"), model.saleTotal)

        // A zero quantity drops the item, leaving only the $5.00 adjustment.
        model.updateQuantity(item, ItemQuantity.ZERO)
        assertEquals(Money("5.00"), model.saleTotal)
    }
}
