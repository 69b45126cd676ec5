/*
 * Describes a category by its required id, with every other field optional and defaulting to null.
 */
package com.jalrorex.domain.common

data class CategoryData(
    val createdDate: String? = null,
    val id: Long,
    val name: String? = null,
    val color: String? = null,
    val kitchenDisplays: List<String>? = null,
    val active: Boolean? = null,
    val printers: List<String>? = null,
)
