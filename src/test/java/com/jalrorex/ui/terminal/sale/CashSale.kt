package com.jalrorex.ui.terminal.sale

import android.content.Intent
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Category
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.texts
import com.jalrorex.ui.login.waitForNextScreen
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * Sells [amount] (an item of [category], if given) in cash on the terminal's cash screen (its
 * exact-amount button) with the receipt screen turned on, as a user does; returns the intent of the
 * receipt screen the sale opens.
 */
@JvmOverloads
fun sellInCash(amount: String, category: Category? = null): Intent {
    // Callers expect the sale to open the receipt options screen, so that screen is turned on
    // before selling.
    GlobalContext.get().get<SettingsApi>().setReceiptOptionsScreenDefault(true)
    // An empty cart first makes the sale exactly [amount], with nothing left from an earlier sale.
    CartApi.destroyCart()
    CartApi.addAmountToCart(Money(amount), null, false, category, ItemQuantity.ONE)
    val cash = Robolectric.buildActivity(TerminalCashSaleActivity::class.java).setup().get()
    cash.binding.cashTerminalLayout.run {
        // The exact amount tenders the cart's total, so no change is due when the cash is
        // accepted.
        exactAmountButton.performClick()
        acceptCashButton.performClick()
    }
    // The message is built only when no screen opened, so it costs nothing on a passing run.
    return checkNotNull(cash.waitForNextScreen(300)) {
        // What held the sale up: the host's answer, the dialogs shown, or the app's threads still at work.
        val answer = "${cash.mResponseCode} ${cash.mTransactionResponse.statusOrErrorMessage} ${cash.mTransactionResponse.exception}"
        val dialogs = ShadowDialog.getShownDialogs().map { dialog -> dialog.window?.decorView?.let { texts(it) } }
        // Only other threads running app code are listed, each cut to 12 frames to keep the
        // message readable.
        val tasks = Thread.getAllStackTraces().filter { (thread, stack) -> thread != Thread.currentThread() &&
            stack.any { it.className.startsWith("com.jalrorex") } }
            .map { (thread, stack) -> "${thread.name} ${thread.state} at ${stack.take(12).joinToString(" < ")}" }
        "The cash sale opened no screen; answer: $answer; dialogs: $dialogs; at work: $tasks"
    }
}
