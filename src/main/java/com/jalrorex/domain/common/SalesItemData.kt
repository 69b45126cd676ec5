/*
 * Immutable value holding one sales item's catalog details, with price kept as text.
 */
package com.jalrorex.domain.common

/**
 * Only id is required; every other field defaults to null, except usesFractionalQuantity, which
 * defaults to false.
 */
data class SalesItemData(
    val createdDate: String? = null,
    val optionSetIds: List<Long>? = null,
    val id: Long,
    val name: String? = null,
    val description: String? = null,
    val price: String? = null,
    val receiptMessage: String? = null,
    val taxable: Boolean? = null,
    val trackable: Boolean? = null,
    val allowOutOfStock: Boolean? = null,
    val favorite: Boolean? = null,
    val active: Boolean? = null,
    val categories: List<CategoryData>? = null,
    val imageId: Long? = null,
    val tags: List<TagData>? = null,
    val isGC: Boolean? = null,
    val usesFractionalQuantity: Boolean = false
)
