package com.jalrorex.ui.inventory

import com.jalrorex.api.model.DbOptionSetMembers
import java.math.BigDecimal

/**
 * Represents a modifier item that is being edited
 *
 * @param optionMember The original option member that was edited
 */
data class ModifierEditItem(
    val optionMember: DbOptionSetMembers
) {
    /**
     * The original name and price are read once at construction, so later edits are always
     * compared against the values the member had when this item was made.
     */
    private val originalName: String = optionMember.option.name
    var newName: String = originalName
    private val originalPrice: BigDecimal = optionMember.price
    private var newPrice: BigDecimal = originalPrice

    /**
     * Returns true if the user edited the name of this item
     */
    fun hasNameChanged(): Boolean {
        return newName != originalName
    }

    /**
     * Returns true if the user edited the price of this item
     */
    fun hasPriceChanged(): Boolean {
        // BigDecimal equality also compares scale, so a price of 1.0 counts as changed from 1.00.
        return newPrice != originalPrice
    }

    /**
     * Updates the new name
     */
    fun updateName(name: String) {
        newName = name
    }

    /**
     * Updates the new price
     */
    fun updatePrice(price: BigDecimal) {
        newPrice = price
    }
}
