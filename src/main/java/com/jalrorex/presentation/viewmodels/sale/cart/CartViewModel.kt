/*
 * Keeps the cart screen's view state in step with the cart's calculated amounts, and turns cart
 * events into cart changes or one-off view effects. The init block collects
 * cart.calculatedAmounts. For each emission it rewrites the totals, cash-price description,
 * amount-due title and cash-payment suggestions. Three kinds of change take one shared Mutex
 * before their read-copy-write steps: collector emissions, express items and the cash-discount
 * toggle. The ticket and order-name setters write state directly, without the lock. Totals from an
 * express item live only in the view state, and the next emission replaces them.
 */
package com.jalrorex.presentation.viewmodels.sale.cart

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CalculatedAmounts
import com.jalrorex.api.model.Cart
import com.jalrorex.api.model.CartTotalsCalculator
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.Extensions
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModelV1
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CartViewModel(
  val settingsApi: SettingsApi,
  private val cartTotalsCal: CartTotalsCalculator,
  val cart: Cart,
  context: Context,
  coroutineDispatchers: CoroutineDispatchers
) : BaseViewModelV1<CartEvent, CartViewModelState, CartState>(context, coroutineDispatchers) {

  /**
   * Built once, from the totals present at construction.
   */
  private val cashPriceLabel: ContextString = stringRes(
    R.string.cash_price_s,
    cart.calculatedAmounts.value.totalWoServiceFee.toDollarString()
  )

  /**
   * Serializes coroutines that read state.value and then write a copy of it. Mutex is not
   * reentrant, so code that holds it must not call anything that takes it again.
   */
  private val stateMutex = Mutex()

  init {
    // Fills the cash-payment fields from the construction-time totals, before the collector's
    // first emission.
    updateRoundedTotal(cart.calculatedAmounts.value.totalWoServiceFee)

    viewModelScope.launch(dispatchers.io) {
      cart.calculatedAmounts.collect { calculatedAmounts ->
        stateMutex.withLock {
        // Rebuilt on each emission, because cashPriceLabel keeps only the construction-time
        // amount.
        val contextString = stringRes(
          R.string.cash_price_s,
          cart.calculatedAmounts.value.totalWoServiceFee.toDollarString()
        )
        // Reads the cash-discount flag from state, so the title follows the last value set by
        // changeCdEnabledState.
        val title = amountDueLabel(
          calculatedAmounts = calculatedAmounts,
          state.value.viewState.cashDiscountingEnabled
        )
        val woFees = calculatedAmounts.totalWoServiceFee.toDollarString()
        state.value = state.value.copy(
          viewState = state.value.viewState.copy(
            cashDiscountDescription = contextString,
            calculatedTotals = calculatedAmounts,
            amountDueTitle = title,
            amountDueWithoutServiceFee = woFees
          )
        )
        // Runs while still holding the lock, so the rounded suggestions and the totals above come
        // from the same emission.
        updateRoundedTotal(calculatedAmounts.totalWoServiceFee)
        }
      }
    }
  }
  /**
   * Adds one express item's amounts to the totals already in the view state, field by field. For
   * example, an item subtotal of 5.00 on a state subtotal of 20.00 gives 25.00. This reads
   * state.value without locking, so callers must hold stateMutex.
   */
  private fun mergeWithCalculated(
    expressItemCost: BigDecimal,
    taxable: Boolean
  ): CalculatedAmounts {
    val calculatedItemAmounts: CalculatedAmounts = cartTotalsCal.calculateTotalsExpressItemMode(
      expressItemCost,
      taxable,
      CartApi.getTip()
    )
    val nonTaxableAmount = Money.add(
      calculatedItemAmounts.nonTaxableAmount,
      state.value.viewState.calculatedTotals.nonTaxableAmount
    )
    val nonTaxableAmountWoServiceFee = Money.add(
      calculatedItemAmounts.nonTaxableAmountWoServiceFee,
      state.value.viewState.calculatedTotals.nonTaxableAmountWoServiceFee
    )
    val serviceFeeAmount = Money.add(
      calculatedItemAmounts.serviceFeeAmount,
      state.value.viewState.calculatedTotals.serviceFeeAmount
    )
    val subTotal = Money.add(
      calculatedItemAmounts.subTotal,
      state.value.viewState.calculatedTotals.subTotal
    )
    val subTotalWoServiceFee = Money.add(
      calculatedItemAmounts.subTotalWoServiceFee,
      state.value.viewState.calculatedTotals.subTotalWoServiceFee
    )
    val tax = Money.add(
      calculatedItemAmounts.tax,
      state.value.viewState.calculatedTotals.tax
    )
    // Tip is not summed; it comes only from the item calculation, which is given CartApi.getTip().
    val tip = calculatedItemAmounts.tip
    val taxWoServiceFee = Money.add(
      calculatedItemAmounts.taxWoServiceFee,
      state.value.viewState.calculatedTotals.taxWoServiceFee
    )
    val total = Money.add(
      calculatedItemAmounts.total,
      state.value.viewState.calculatedTotals.total
    )
    val totalWoServiceFee = Money.add(
      calculatedItemAmounts.totalWoServiceFee,
      state.value.viewState.calculatedTotals.totalWoServiceFee
    )

    return CalculatedAmounts(
      nonTaxableAmount,
      nonTaxableAmountWoServiceFee,
      serviceFeeAmount,
      subTotal,
      subTotalWoServiceFee,
      tax,
      tip,
      taxWoServiceFee,
      total,
      totalWoServiceFee
    )
  }

  /**
   * Changes only calculatedTotals and leaves the cart itself untouched, so the next
   * cart.calculatedAmounts emission overwrites the merged figures.
   */
  private fun handleExpressItem(item: CartEvent.ExpressItem) {
    viewModelScope.launch(dispatchers.compute) {
      stateMutex.withLock {
      val mergedAmounts = mergeWithCalculated(
        item.expressItemCost,
        item.taxable
      )
      state.value = state.value.copy(
        viewState = state.value.viewState.copy(
          calculatedTotals = mergedAmounts
        )
      )
      }
    }
  }

  @VisibleForTesting
  fun handleProceedToCheckout(event: CartEvent.ProceedCheckout) {
    // An active ticket with a receipt takes priority, so the effect asks to close that ticket
    // instead of opening checkout.
    if (event.isTicketActive && event.activeReceipt != null) {
      applyEffect(CartViewEffect.CloseActiveTicket(event.activeReceipt))
    } else {
      // When the event already comes from checkout and no ticket applies, no effect is sent.
      if (!event.isFromCheckout) applyEffect(CartViewEffect.OpenCheckout)
    }
  }

  private fun amountDueLabel(
    calculatedAmounts: CalculatedAmounts,
    useFullPrice: Boolean
  ): ContextString {
    // When useFullPrice is true the label shows total, which includes the service fee; when false
    // it shows totalWoServiceFee.
    val amountDue = if (useFullPrice) calculatedAmounts.total else calculatedAmounts.totalWoServiceFee
    return stringRes(R.string.amount_due_format, amountDue.toString())
  }

  /**
   * Sets three suggestions: the exact amount, the amount rounded up to a whole unit, and the next
   * multiple of 20 above it.
   */
  internal fun updateRoundedTotal(amount: Money) {
    // A zero total keeps only the exact string and sets both suggestions to null.
    if (amount == Money.ZERO) {
      state.value = state.value.copy(
        viewState = state.value.viewState.copy(
          cashPaymentExact = amount.toDollarString(),
          cashPaymentNearestDollar = null,
          cashPaymentNearestTwentyDollar = null
        )
      )
      return
    }
    // The trailing () invokes the lambda at once, and its Triple is destructured. CEILING turns
    // 12.01 into 13 but leaves 12.00 as 12.
    val (exactString, nearestDollar, nearest20) = {
      val nearestDollar = Extensions.toMoneyString(
        BigDecimal(amount.toBigDecimal().toString()).setScale(0, RoundingMode.CEILING)
      )

      // next multiple of 20: +20 if on multiple, else multiple*20 +20
      val nearest20 : Money = run {
        // If toInt gives 47, rem is 7 and mult20 is 2, so the result is 60. If it gives 40, rem is
        // 0 and 40 + 20 also gives 60, so an exact multiple moves up to the next one.
        val totalValue : Int = amount.toInt()
        val rem = totalValue % 20
        if (rem.equals(0)) {
          Money.add(
            Money(totalValue),
            Money(20L)
          )
        } else {
          val mult20 = totalValue/20
          val resultLong = (mult20*20L)+20
          Money(resultLong)
        }
      }

      Triple(amount.toString(), nearestDollar, nearest20.toString())
    }()
    state.value = state.value.copy(
      viewState = state.value.viewState.copy(
        cashPaymentExact = exactString,
        cashPaymentNearestDollar = nearestDollar,
        cashPaymentNearestTwentyDollar = nearest20
      )
    )
  }

  /**
   * Passes the toggle to the cart, then, under the lock, updates the flag, the amount-due title
   * and whether the cash-discount rows show.
   */
  fun changeCdEnabledState(enabled: Boolean) {
    viewModelScope.launch(dispatchers.compute) {
      stateMutex.withLock {
      cart.setServiceFeeEnabled(enabled)
      // Rows show only when settings mark discounted-cash display as eligible and the toggle is
      // on.
      val handleCdRows = settingsApi.isDiscountedCashDisplayEligible && enabled
      val amountDueLabel = amountDueLabel(
        cart.calculatedAmounts.value,
        enabled
      )
      state.value = state.value.copy(
        viewState = state.value.viewState.copy(
          cdRowsVisible = handleCdRows,
          cashDiscountingEnabled = enabled,
          amountDueTitle = amountDueLabel
        )
      )
      }
    }
  }

  /**
   * Receipt that setOrderName writes to; null until setActiveTicket is called.
   */
  private var activeTicket: Receipt? = null

  fun setActiveTicket(ticket: Receipt) {
    activeTicket = ticket
    state.value = state.value.copy(
      viewState = state.value.viewState.copy(
        orderName = activeTicket?.orderName
      )
    )
  }

  fun setOrderName(oderName: String) {
    // With no active ticket, the name is kept only in the view state.
    activeTicket?.orderName = oderName
    state.value = state.value.copy(
      viewState = state.value.viewState.copy(
        orderName = oderName
      )
    )
  }

  // <editor-fold desc="custom data types">
  enum class TotalListLabel {
    /**
     * Five pairs of row labels, each with a WO_FEES counterpart.
     */
    ITEM_TOTAL, NON_TAXABLE, SUBTOTAL, SALES, ITEM_TOTAL_WO_FEES, NON_TAXABLE_WO_FEES,
    SUBTOTAL_WO_FEES, SALES_TAXES_WO_FEES, TOTAL, TOTAL_WO_FEES
  }
  // </editor-fold desc="custom data types">

  override fun handleEvent(event: CartEvent) {
    when (event) {
      is CartEvent.ProceedCheckout -> handleProceedToCheckout(event)
      is CartEvent.ClearCart -> {
        viewModelScope.launch(dispatchers.io) {
          cart.clear()
        }
      }
      is CartEvent.ExpressItem -> handleExpressItem(event)
      is CartEvent.RemoveItem -> {
        // Removing the last item with no active ticket prompts to clear the whole cart instead of
        // removing one item.
        if (cart.itemCount == 1 && !event.ticketActive) applyEffect(CartViewEffect.PromptClearCart)
        else applyEffect(CartViewEffect.PromptRemoveItem(event.item))
      }
      is CartEvent.ConfirmRemoveItem -> {
        // Launched on viewModelScope's default dispatcher, unlike ClearCart, which runs on io.
        viewModelScope.launch {
          cart.removeItem(event.item)
        }
      }
      CartEvent.RefreshCartTotals -> {
        viewModelScope.launch {
          cart.calculateAmounts()
        }
      }
    }
  }

  /**
   * A getter, so each read builds a fresh state from current settings and cart amounts.
   * cdRowsVisible needs both eligibility and the per-checkout service fee, the same rule
   * changeCdEnabledState applies.
   */
  override val initialState: CartViewModelState
    get() = CartViewModelState(
      CartState(
        cdRowsVisible = settingsApi.isDiscountedCashDisplayEligible && settingsApi.serviceFeeEnabledPerCheckout,
        cashDiscountingEnabled = settingsApi.serviceFeeEnabledPerCheckout,
        cashDiscountDescription = cashPriceLabel,
        calculatedTotals = cart.calculatedAmounts.value,
        amountDueTitle = amountDueLabel(
          cart.calculatedAmounts.value, settingsApi.serviceFeeEnabledPerCheckout
        ),
        amountDueWithoutServiceFee = cart.calculatedAmounts.value
          .totalWoServiceFee
          .toDollarString(),
      )
    )
}
