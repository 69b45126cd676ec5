/*
 * Defines the closed set of cart inputs as a sealed hierarchy of ViewModelEvent, so a `when` over
 * CartEvent must handle every case; the cases without a payload are singleton objects.
 */
package com.jalrorex.presentation.viewmodels.sale.cart

import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.presentation.viewmodels.ViewModelEvent
import java.math.BigDecimal

sealed class CartEvent : ViewModelEvent{
    data class RemoveItem(val item: SaleTransactionItem, val ticketActive: Boolean): CartEvent()
    data class ConfirmRemoveItem(val item: SaleTransactionItem): CartEvent()
    object ClearCart: CartEvent()
    data class ExpressItem(val expressItemCost: BigDecimal, val taxable: Boolean): CartEvent()
    /**
     * activeReceipt is nullable, so handlers must also cope with there being no receipt.
     */
    data class ProceedCheckout(val isFromCheckout: Boolean, val isTicketActive: Boolean, val activeReceipt: Receipt?): CartEvent()
    object RefreshCartTotals: CartEvent()
}
