package com.jalrorex.domain.inventory;

import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.TransactionItem;
import com.jalrorex.domain.util.Try;

import java.math.BigDecimal;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inventory access through suspend functions; each result is wrapped in a Try so failures do not
 * throw.
 */
public interface InventoryRepo {
    @Nullable
    Object getItemById(long itemId, @NotNull Continuation<? super Try<? extends InventoryItemDomain>> $completion);

    /**
     * Money and quantity are required, while name, UPC and category may be null.
     */
    @Nullable
    Object createManualItem(@Nullable String itemName, @NotNull Money price, boolean isTaxable, @Nullable String upc, @Nullable CategoryDomain category, boolean isEnabled, @NotNull ItemQuantity quantity, boolean addAsButton, boolean isButtonWithPrice, @NotNull Continuation<? super Try<? extends TransactionItem>> $completion);

    @Nullable
    Object getItemPrices(long itemId, @NotNull Continuation<? super Try<? extends List<? extends PricesDomain>>> $completion);

    /**
     * Looks up the id of the price entry that matches this amount on the item.
     */
    @Nullable
    Object getPriceId(long itemId, @NotNull BigDecimal price, @NotNull Continuation<? super Try<Long>> $completion);
}
