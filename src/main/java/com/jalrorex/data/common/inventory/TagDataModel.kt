/*
 * Carries a tag's four fields between JSON and the domain TagData. @JsonClass(generateAdapter =
 * true) makes Moshi use TagDataModelJsonAdapter for it.
 */
package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.TagData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagDataModel(
    @Json(name = "created_date") val createdDate: String,
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String,
    @Json(name = "is_active") val active: Boolean
) {
    fun toDomain(): TagData {
        return TagData(
            createdDate,
            id,
            name,
            active
        )
    }
}

fun TagData.toDataModel(): TagDataModel {
    return TagDataModel(
        createdDate,
        id,
        name,
        active
    )
}
