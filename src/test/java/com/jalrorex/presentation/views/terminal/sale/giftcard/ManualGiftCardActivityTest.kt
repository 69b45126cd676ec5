/*
 * Robolectric tests of gift card payments against the session's backend store, which maps card
 * numbers to balances. keyCard builds ManualGiftCardActivity from an intent carrying the mode and
 * amounts, types the number and presses charge. waitToSee then reads the texts of the last dialog
 * still showing. Balances stay in the store between keyCard calls in one test, so each expected
 * balance depends on the calls before it.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import com.jalrorex.ui.login.texts
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.payments.InputType
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import com.jalrorex.ui.transaction.details.TransactionDetailsFragment
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity
import com.jalrorex.ui.transaction.listSummary.TransactionListFragment
import com.jalrorex.ui.transaction.report.TransactionSummaryFragment
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Keyed gift card sales on a $50.00 card the backend holds: the screen shows the amount due,
 * charges once a card number of the merchant's gift card type is keyed, and each approved sale
 * shows the balance the card has left; a sale above that balance is approved in part, and
 * declining it gives the amount back to the card, as it does for a card swiped outside terminal
 * mode. An approved sale is listed in the transactions as a gift card sale, opens its details and
 * counts in today's summary.
 */
@RunWith(RobolectricTestRunner::class)
class ManualGiftCardActivityTest {

    private val session = OwnerSession()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * This runs in the constructor, so the gift card type is set before any test builds a screen.
     * GlobalContext.get() needs Koin to be started by the time the class is created.
     */
    init {
        // The test cards' numbers are of this gift card type.
        GlobalContext.get().get<SettingsApi>().dbSettings.setGiftCardType(GiftCardType.TCC)
    }

    @After
    fun stop() = session.stop()

    /** Keys the card on the gift card screen in [mode] for [amount] and presses its button. */
    private fun keyCard(mode: GiftCardMode, amount: String) {
        // All three fields of TransactionAmountDataModel get the same value.
        val due = BigDecimal(amount)
        val intent = Intent(context, ManualGiftCardActivity::class.java)
            .putExtra(ManualGiftCardActivity.EXTRA_MODE, mode)
            .putExtra(ManualGiftCardActivity.EXTRA_TRANSACTION_AMOUNTS, TransactionAmountDataModel(due, due, due))
        val activity = Robolectric.buildActivity(ManualGiftCardActivity::class.java, intent).setup().get()
        // Runs the work posted on the main looper, so the screen has finished binding before its
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.run {
            // Only the ACCEPT screen shows an amount due. For "15.60" the expected text is $15.60,
            // where the first $ is a literal before the template.
            if (mode == GiftCardMode.ACCEPT) assertEquals("$$amount", dueAmount.text.toString())
            // The button must be disabled before the number is keyed, which shows that the number
            // is what enables it.
            assertFalse(chargeCreditCard.isEnabled)
            editTextCardNumber.setText("60356700000000009")
            waitUntil(10) { chargeCreditCard.isEnabled }
            chargeCreditCard.performClick()
        }
    }

    /** The texts of the dialog shown last and still showing. */
    private fun shown() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView?.let { texts(it) }.orEmpty()

    private fun waitToSee(text: String) {
        // shown() reads only the last dialog still showing, so an earlier dismissed dialog never
        // matches. With no dialog showing, the result is empty and the check stays false.
        waitUntil { text in shown() }
        // The check is repeated after the wait, so a failure message lists the texts that were
        // actually shown.
        assertTrue("$text not in ${shown()}", text in shown())
    }

    @Test
    fun eachKeyedSaleTakesItsAmountOffTheCardAndOneAboveTheBalanceIsApprovedInPart() {
        // The card starts at $50.00. 50.00 − 15.60 = 34.40, and 34.40 − 22.05 = 12.35; these are
        // the balances the next two dialogs must show.
        session.backend.store.giftCards["60356700000000009"] = BigDecimal("50.00")

        keyCard(GiftCardMode.ACCEPT, "15.60")
        waitToSee(context.getString(R.string.balance_template, "$34.40"))
        keyCard(GiftCardMode.ACCEPT, "22.05")
        waitToSee(context.getString(R.string.balance_template, "$12.35"))

        // 20.00 is more than the 12.35 left, so the dialog reports only 12.35 approved.
        keyCard(GiftCardMode.ACCEPT, "20.00")
        waitToSee(context.getString(R.string.terminal_approved_s, "12.35"))
        // Pressing overlayAction2 here declines the partial sale. The refunded message must
        // follow, and a balance inquiry with amount 0.00 must then find 12.35 again, which shows
        // the approved part went back to the card.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlayAction2).performClick()
        waitToSee(context.getString(R.string.transaction_refunded))
        keyCard(GiftCardMode.BALANCE_INQUIRY, "0.00")
        waitToSee(context.getString(R.string.balance_inquiry_status_template, "$12.35"))
    }

    @Test
    fun aSwipedSaleApprovedInPartOutsideTerminalModeIsReversedWhenDeclined() {
        // The retail theme sets up the outside-terminal path. The cart holds 20.00 against a 12.35
        // card, so this swipe is also approved only in part.
        GlobalContext.get().get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        session.backend.store.giftCards["60356700000000009"] = BigDecimal("12.35")
        // Empties any cart left from before, so the sheet charges exactly the 20.00 added next.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("20.00"), false)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = GiftCardSwipeBottomSheetFragment.newInstance(GiftCardMode.ACCEPT)
        sheet.show(host.supportFragmentManager, GiftCardSwipeBottomSheetFragment.FRAGMENT_TAG)
        shadowOf(Looper.getMainLooper()).idle()

        // No reader is attached, so the read result is handed straight to the listener of the view
        // model obtained with the sheet as owner.
        ViewModelProvider(sheet)[GiftCardSwipeViewModel::class.java].readerListener.onCardRead(CardReadResult.SWIPE_SUCCESS,
            CreditCard(InputType.SWIPED, ReaderBrand.BBPOS, "60356700000000009=2512", "FFFF9876543210E00001", null))
        waitToSee(context.getString(R.string.terminal_approved_s, "12.35"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlayAction2).performClick()
        // After the decline the balance must be back at 12.35. The store is polled because the
        // return may finish after the click has returned.
        waitUntil { session.backend.store.giftCards["60356700000000009"] == BigDecimal("12.35") }
        assertEquals(BigDecimal("12.35"), session.backend.store.giftCards["60356700000000009"])
    }

    @Test
    fun aDashKeyedBeforeTheNumberIsDropped() {
        val due = BigDecimal("5.00")
        val intent = Intent(context, ManualGiftCardActivity::class.java)
            .putExtra(ManualGiftCardActivity.EXTRA_MODE, GiftCardMode.ACCEPT)
            .putExtra(ManualGiftCardActivity.EXTRA_TRANSACTION_AMOUNTS, TransactionAmountDataModel(due, due, due))
        val card = Robolectric.buildActivity(ManualGiftCardActivity::class.java, intent).setup().get().binding.editTextCardNumber
        // A lone dash typed into the empty field must be removed at once, leaving it empty.
        card.setText("-")
        assertEquals("", card.text.toString())
    }

    @Test
    fun anApprovedSaleIsListedAsAGiftCardSaleOpensItsDetailsAndCountsInTodaysSummary() {
        session.backend.store.giftCards["60356700000000009"] = BigDecimal("40.00")
        // 40.00 − 15.60 = 24.40, which confirms the sale went through before the lists are read.
        keyCard(GiftCardMode.ACCEPT, "15.60")
        waitToSee(context.getString(R.string.balance_template, "$24.40"))

        val list = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()
        // Of the TransactionListFragments, the first with shouldShowProcessView false supplies the
        // list. The list is read only once it has a row.
        val rows = list.supportFragmentManager.fragments.filterIsInstance<TransactionListFragment>()
            .first { !it.shouldShowProcessView }.requireView().findViewById<RecyclerView>(R.id.transactionList)
        waitUntil { rows.childCount > 0 }
        // With only this sale made, row 0 must call it a gift card sale and show 15.60.
        assertTrue(texts(rows.getChildAt(0)).toString(),
            texts(rows.getChildAt(0)).containsAll(listOf(context.getString(R.string.gift_card_sale), "15.60")))
        rows.getChildAt(0).performClick()
        // Clicking the row asks for the details screen. Robolectric does not start it by itself,
        // so the intent from waitForNextScreen is used to build that activity.
        val details = Robolectric.buildActivity(TransactionDetailsActivity::class.java, list.waitForNextScreen(50)).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<TransactionDetailsFragment>().single()
        waitUntil { details.binding.totalTextView.text.contains("15.60") }
        assertEquals("15.60", details.binding.totalTextView.text.toString())

        // The currentPagePosition extra set to SUMMARIES_INDEX opens the list on the summaries
        // page.
        val atSummaries = Intent(context, TransactionListActivity::class.java)
            .putExtra("currentPagePosition", TransactionListActivity.SUMMARIES_INDEX)
        val summaries = Robolectric.buildActivity(TransactionListActivity::class.java, atSummaries).setup().get()
        waitUntil { summaries.supportFragmentManager.fragments.any { it is TransactionSummaryFragment } }
        val ranges = summaries.supportFragmentManager.fragments.filterIsInstance<TransactionSummaryFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.dateRangeList)
        // A lambda, so each check re-reads the date range rows. If the Today row is absent, the
        // result is an empty list rather than an exception.
        val today = { (0 until ranges.childCount).map { texts(ranges.getChildAt(it)) }.firstOrNull { context.getString(R.string.today) in it }.orEmpty() }
        waitUntil { "15.60" in today() }
        // Today must include the single 15.60 sale and a transaction count of 1.
        assertTrue(today().toString(), today().containsAll(listOf("15.60", context.getString(R.string.transaction_count, 1))))
    }
}
