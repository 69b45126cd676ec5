package com.jalrorex.enums

/**
 * What the sell list shows: every item, one category, the favorites, or the discounts.
 */
enum class SellListContentType {
    ALL_ITEMS,
    ITEMS_BY_CATEGORY,
    ITEMS_BY_FAVORITES,
    DISCOUNTS,
}
