/*
 * Callbacks a cart list sends to its host when a sale item or a discount is removed, or when an
 * item is tapped.
 */
package com.jalrorex.util.list;

import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.SaleTransactionItem;

import org.jetbrains.annotations.NotNull;

public interface CartAdapterListener {
    void onRemoveItem(@NotNull SaleTransactionItem item);

    void onRemoveDiscount(@NotNull Discount discount);

    void onItemClicked(@NotNull SaleTransactionItem item);
}
