package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.CategoryData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only id has no default, so JSON without an id cannot build a model. Every other key may be
 * absent or null.
 */
@JsonClass(generateAdapter = true)
data class CategoryDataModel(
    @Json(name = "created_date")
    val createdDate: String? = null,
    @Json(name = "id")
    val id: Long,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "color")
    val color: String? = null,
    @Json(name = "_kds_displays")
    val kitchenDisplays: List<String>? = null,
    @Json(name = "is_active")
    val active: Boolean? = null
) {
    fun toDomain() = CategoryData(
        createdDate = createdDate,
        id = id,
        name = name,
        color = color,
        kitchenDisplays = kitchenDisplays,
        active = active
    )
}

fun CategoryData.toDataModel() = CategoryDataModel(
    createdDate = createdDate,
    id = id,
    name = name,
    color = color,
    kitchenDisplays = kitchenDisplays,
    active = active
)
