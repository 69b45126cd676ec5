package com.jalrorex.enums

/**
 * Whether the item search adds items to a sale or opens them for editing in the inventory.
 */
enum class SearchMode {
    SELL,
    INVENTORY,
}
