/*
 * Declares a single operation that saves the cart into the current receipt, with either argument
 * or result possibly null.
 */
package com.jalrorex.api.interfaces;

import com.jalrorex.api.model.Receipt;

import org.jetbrains.annotations.Nullable;

public interface ISaleServiceCore {
    @Nullable
    Receipt saveCartToCurrentReceipt(@Nullable Receipt ticketReceipt, boolean isTicket);
}
