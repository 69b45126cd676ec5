/*
 * Orders inventory items by name without regard to case, by comparing names lowercased with
 * Locale.ROOT so the result does not depend on the device locale.
 */
package com.jalrorex.api

import com.jalrorex.api.model.InventoryItem
import java.util.Comparator
import java.util.Locale
import kotlin.comparisons.compareValues

class InventoryItemNameComparator : Comparator<InventoryItem> {
    override fun compare(a: InventoryItem, b: InventoryItem): Int = compareValues(
        a.name.lowercase(Locale.ROOT),
        b.name.lowercase(Locale.ROOT)
    )
}
