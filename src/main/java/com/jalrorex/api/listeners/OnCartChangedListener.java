/*
 * Callback for cart changes, carrying the changed item or null.
 */
package com.jalrorex.api.listeners;

import com.jalrorex.api.model.InventoryItem;

import org.jetbrains.annotations.Nullable;

public interface OnCartChangedListener {
    void onCartChanged(@Nullable InventoryItem item);
}
