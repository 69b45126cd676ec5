/*
 * Holds one printer category as an id and name, shown as id(name), e.g. 3(Drinks).
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KPrinterCategoryDataModel(
    val id: Int,
    val name: String
) {
    override fun toString(): String {
        return "$id($name)"
    }
}
