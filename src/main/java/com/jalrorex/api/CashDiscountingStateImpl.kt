package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.core.log.NABLog

class CashDiscountingStateImpl(val settingsApi: SettingsApi) : CashDiscountingState {
	override fun resetCashDiscountingState() {
		cashDiscountingOverride = null
		activeTicketCashDiscountingOverride = false
		settingsApi.serviceFeeEnabledPerCheckout = cashDiscountingState
	}

	/**
	 * Priority is: an active ticket leaves everything as is, then the user override, then the
	 * stored cash-discount setting.
	 */
	override fun restoreCashDiscountingState() {
		if (activeTicketCashDiscountingOverride) {
			// There is a ticket that is active so we do not have to update anything
			return
		}
		val serviceFeeEnabled = cashDiscountingOverride ?: cashDiscountingState
		val valueChanged = serviceFeeEnabled != settingsApi.serviceFeeEnabledPerCheckout
		settingsApi.serviceFeeEnabledPerCheckout = serviceFeeEnabled
		// The cart is recalculated only when the effective flag actually changed, which avoids
		// redundant recalculation.
		if (valueChanged) {
			CartApi.setServiceFeeEnabledAndRecalculate(serviceFeeEnabled, true)
		}
	}

	override fun ticketActiveOverrideCashDiscountingState() {
		activeTicketCashDiscountingOverride = true
	}

	/**
	 * This forces service fees off but leaves cashDiscountingOverride alone, so a later restore
	 * brings back the user's choice.
	 */
	override fun updateCashDiscountingState() {
		if (activeTicketCashDiscountingOverride) {
			// There is a ticket that is active so we do not have to update anything
			return
		}

		// Save the current cash preference
		val cashDiscountingState = settingsApi.serviceFeeEnabledPerCheckout

		// Force off cash discounting
		settingsApi.serviceFeeEnabledPerCheckout = false

		// If the state has changed then update the state on the cart
		val valueChanged = cashDiscountingState != settingsApi.serviceFeeEnabledPerCheckout
		if (valueChanged) {
			CartApi.setServiceFeeEnabledAndRecalculate(false, true)
		}
	}

	override fun userToggledCashDiscounting() {
		// Toggles relative to the effective value, so the first toggle inverts the stored setting.
		val serviceFeeEnabled = !(cashDiscountingOverride ?: cashDiscountingState)
		cashDiscountingOverride = serviceFeeEnabled
		settingsApi.serviceFeeEnabledPerCheckout = serviceFeeEnabled
		CartApi.setServiceFeeEnabledAndRecalculate(cashDiscountingOverride == true, true)
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	val cashDiscountingState: Boolean
		get() = if (settingsApi.isDbSettingsInitialized) {
			settingsApi.cashDiscountEnabled
		} else {
			NABLog.e(TAG, "Settings API not initialized", null)
			false
		}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	var cashDiscountingOverride: Boolean? = null

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	var activeTicketCashDiscountingOverride = false

	companion object {
		val TAG = CashDiscountingStateImpl::class.simpleName
	}
}
