/*
 * Recalculates a CartApi cart's totals from the Cart or TerminalCart held in Koin, chosen by the
 * app business theme. Under a lock on the current items it recomputes amounts, then copies the
 * subtotal, tax and total with or without service fee, depending on the per-checkout setting. A
 * negative total is replaced by a default Money. The callback runs only after the lock is
 * released.
 */
@file:JvmName("CartExtensions")

package com.jalrorex.api

import com.jalrorex.api.model.Cart
import com.jalrorex.api.model.TerminalCart
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import org.koin.java.KoinJavaComponent.get

fun CartApi.Cart.recalculateTotalsV2(thenCallback: Runnable?) {
	synchronized(this.currentItems) {
		CartApi.sortPercentDiscountsDescending()
		val settingsApi: SettingsApi = get(SettingsApi::class.java)
		val cart: Cart = if (settingsApi.appBusinessTheme == AppBusinessTheme.TERMINAL) {
			get<TerminalCart>(TerminalCart::class.java)
		} else {
			get<Cart>(Cart::class.java)
		}
		val serviceFeeEnabled = settingsApi.serviceFeeEnabledPerCheckout

		cart.calculateAmounts()
		val calculatedAmounts = cart.calculatedAmounts.value
		this.subtotal = if (serviceFeeEnabled) calculatedAmounts.subTotal else calculatedAmounts.subTotalWoServiceFee
		this.totalItemCount = this.getCurrentItemsAsSortedList().size
		this.taxTotal = if (serviceFeeEnabled) calculatedAmounts.tax else calculatedAmounts.taxWoServiceFee
		this.total = if (serviceFeeEnabled) calculatedAmounts.total else calculatedAmounts.totalWoServiceFee
		// The total without service fee and the fee amount are copied whatever the setting is.
		this.totalWithoutServiceFee = calculatedAmounts.totalWoServiceFee
		this.serviceFee = calculatedAmounts.serviceFeeAmount
		if (this.total.isLessThanZero) {
			this.total = Money()
		}
	}
	thenCallback?.run()
}
