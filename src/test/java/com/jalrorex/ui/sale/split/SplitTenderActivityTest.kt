package com.jalrorex.ui.sale.split

import android.app.Activity
import android.view.ViewGroup
import backend.BackendStandIn
import ban.card.payanywhere.databinding.ActivitySplitTenderBinding
import ban.card.payanywhere.databinding.ActivitySplitTenderCashBinding
import ban.card.payanywhere.databinding.ActivitySplitTenderCreditBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.paengine.databinding.CashLayoutRetailBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Split tender: $5 of a $20 cart paid in cash (a $20 note tendered) leaves $15 due for the next payment; a
 * card paying the rest, keyed or swiped at the reader, is charged its own amount on the split's one receipt and
 * nothing stays due; the receipt screen that follows gets the card's name, last four digits and network.
 */
@RunWith(RobolectricTestRunner::class)
class SplitTenderActivityTest {

    private var session: OwnerSession? = null

    @After
    fun stop() {
        session?.stop()
    }

    private fun contentOf(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** Opens the split tender screen for a cart of [total]; returns it and its views. */
    private fun openSplit(total: String): Pair<SplitTenderActivity, ActivitySplitTenderBinding> {
        CartApi.clearCart()
        CartApi.addAmountToCart(Money(total), false)
        val split = Robolectric.buildActivity(SplitTenderActivity::class.java).setup().get()
        return split to ActivitySplitTenderBinding.bind(contentOf(split))
    }

    /** Pays [cents] of the split in cash, tendered as [tender] does on the cash screen. */
    private fun payInCash(split: SplitTenderActivity, views: ActivitySplitTenderBinding, cents: String, tender: CashLayoutRetailBinding.() -> Unit) {
        views.paymentFieldEditText.setText(cents)
        views.cashPaymentButton.performClick()
        val toCash = shadowOf(split).nextStartedActivityForResult
        val cash = Robolectric.buildActivity(SplitTenderCashActivity::class.java, toCash.intent).setup().get()
        ActivitySplitTenderCashBinding.bind(contentOf(cash)).cashLayoutRetail.run {
            tender()
            acceptCashPaymentButton.performClick()
        }
        waitUntil { cash.isFinishing }
        shadowOf(split).receiveResult(toCash.intent, shadowOf(cash).resultCode, shadowOf(cash).resultIntent)
    }

    @Test
    fun aCashPartLeavesTheRestDue() {
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        assertTrue(koin.get<LoginApi>().setUpGlobalTestDrive())
        koin.get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        val (split, splitViews) = openSplit("20.00")
        payInCash(split, splitViews, "500") {
            nearestTwentyDollarButton.performClick()
            assertEquals("$20", editTextTenderAmount.text.toString())
        }

        assertEquals("15.00", splitViews.totalAmountDueTextView.text.toString())
    }

    @Test
    fun aKeyedCardPaysTheRestOnTheSplitsOneReceipt() {
        val backend = OwnerSession().also { session = it }.backend
        val (split, splitViews) = openSplit("45.60")
        payInCash(split, splitViews, "1500") { exactAmountButton.performClick() }
        assertEquals("30.60", splitViews.totalAmountDueTextView.text.toString())

        payByCard(split, splitViews) { card ->
            ActivitySplitTenderCreditBinding.bind(contentOf(card)).run {
                editTextCardNumber.setText("4111111111111111")
                editTextExpirationDate.setText("1230")
                editTextCVV.setText("123")
                editTextZipCode.setText("62701")
                buttonCharge.performClick()
            }
        }

        assertTheCardPaidTheRest(split, splitViews, backend, "30.60")
    }

    @Test
    fun aCardSwipedAtTheReaderPaysTheCardPart() {
        val backend = OwnerSession().also { session = it }.backend
        val (split, splitViews) = openSplit("30.00")
        payInCash(split, splitViews, "1000") { exactAmountButton.performClick() }

        payByCard(split, splitViews) { card ->
            // A reader driver hands its reads to the factory's listener, which must be this screen's.
            val reader = UniversalReaderFactory.getInstance().readerListener!!
            assertEquals(reader, card.getReaderListener())
            val swiped = CreditCard("411111******1111", "TEST/CARD", "A1B2C3", "FFFF0001", "1", "1230", "", "", ReaderBrand.BBPOS)
            reader.onCardRead(CardReadResult.SWIPE_SUCCESS, swiped)
        }

        assertTheCardPaidTheRest(split, splitViews, backend, "20.00")
    }

    @Test
    fun theReceiptScreenAfterACardPartGetsTheCardsDetails() {
        session = OwnerSession()
        val (split, splitViews) = openSplit("30.00")
        payInCash(split, splitViews, "1000") { exactAmountButton.performClick() }
        payByCard(split, splitViews) {
            val swiped = CreditCard("411111******1111", "TEST/CARD", "A1B2C3", "FFFF0001", "1", "1230", "", "", ReaderBrand.BBPOS)
            UniversalReaderFactory.getInstance().readerListener!!.onCardRead(CardReadResult.SWIPE_SUCCESS, swiped)
        }

        splitViews.splitTenderContinueButton.performClick()
        waitUntil { split.isFinishing }
        val receiptScreen = shadowOf(split).nextStartedActivity
        val card = split.receipt!!.creditCardTransactions.single()
        assertEquals(listOf("TEST/CARD", card.lastFour, "VISA"), listOf("rawName", "last4", "network").map { receiptScreen.getStringExtra(it) })
    }

    /** Opens the card part for what is left due, pays it as [pay] does, and hands its result back to [split]. */
    private fun payByCard(split: SplitTenderActivity, views: ActivitySplitTenderBinding, pay: (SplitTenderCreditActivity) -> Unit) {
        views.creditPaymentButton.performClick()
        val toCard = shadowOf(split).nextStartedActivityForResult
        val card = Robolectric.buildActivity(SplitTenderCreditActivity::class.java, toCard.intent).setup().get()
        pay(card)
        waitUntil { card.isFinishing }
        shadowOf(split).receiveResult(toCard.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
    }

    /** The card was charged [amount] on the split's one receipt, beside its cash part, and nothing stays due. */
    private fun assertTheCardPaidTheRest(split: SplitTenderActivity, views: ActivitySplitTenderBinding, backend: BackendStandIn, amount: String) {
        assertEquals("0.00", views.totalAmountDueTextView.text.toString())
        assertEquals(BigDecimal(amount), backend.store.txns.values.single { it.type == "CC_SALE" }.amount)
        assertEquals(1, backend.store.txns.values.map { it.receipt.id }.distinct().size)
        val receipt = split.receipt!!
        assertEquals(listOf(1, 1), listOf(receipt.cashTransactions.size, receipt.creditCardTransactions.size))
    }
}
