package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.SalesItemData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The adapter rejects a record with no "id" because id has no default and is non-null; a missing
 * "is_fractional" key becomes false, and any other missing key becomes null.
 */
@JsonClass(generateAdapter = true)
data class DeltaSyncSalesItemDataModel(
    @Json(name = "created_date") val createdDate: String? = null,
    @Json(name = "option_set_ids") val optionSetIds: List<Long>? = null,
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "price") val price: String? = null,
    @Json(name = "receipt_message") val receiptMessage: String? = null,
    @Json(name = "is_taxable") val taxable: Boolean? = null,
    @Json(name = "is_trackable") val trackable: Boolean? = null,
    @Json(name = "allow_outof_stock") val allowOutOfStock: Boolean? = null,
    @Json(name = "is_favorite") val favorite: Boolean? = null,
    @Json(name = "is_active") val active: Boolean? = null,
    @Json(name = "categories") val categories: List<CategoryDataModel>? = null,
    @Json(name = "image_id") val imageId: Long? = null,
    @Json(name = "tags") val tags: List<TagDataModel>? = null,
    @Json(name = "is_gc") val isGC: Boolean? = null,
    @Json(name = "is_fractional") val usesFractionalQuantity: Boolean = false
) {
    /**
     * Null category or tag lists stay null rather than becoming empty, and price passes through as
     * unparsed text.
     */
    fun toDomain() = SalesItemData(
        createdDate = createdDate,
        optionSetIds = optionSetIds,
        id = id,
        name = name,
        description = description,
        price = price,
        receiptMessage = receiptMessage,
        taxable = taxable,
        trackable = trackable,
        allowOutOfStock = allowOutOfStock,
        favorite = favorite,
        active = active,
        categories = categories?.map { it.toDomain() },
        imageId = imageId,
        tags = tags?.map { it.toDomain() },
        isGC = isGC,
        usesFractionalQuantity = usesFractionalQuantity
    )
}
