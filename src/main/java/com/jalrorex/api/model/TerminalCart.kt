package com.jalrorex.api.model

import com.jalrorex.domain.common.Money

/**
 * A cart charged as one amount on the terminal, with no item list of its own.
 */
interface TerminalCart : Cart {
    /**
     * Sets the amount to be charged on the terminal.
     * @param value Amount to be used for the charge
     */
    suspend fun setTerminalChargeAmount(value: Money)

    /**
     * The single amount this cart stands for. With no items held, itemCount stays zero whatever
     * this amount is.
     */
    val chargeAmount: Money

    /**
     * Always zero, since no items are held.
     */
    override val itemCount: Int
        get() = 0

    /**
     * Removal is a no-op.
     */
    override suspend fun removeItem(item: SaleTransactionItem) {}

    /**
     * Suspends like setTerminalChargeAmount, so it must be called from a coroutine.
     */
    suspend fun setTaxEnabled(taxEnabled: Boolean)
}
