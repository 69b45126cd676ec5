/*
 * Holds one required id and an optional name from JSON and turns them into the domain identifier.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdentifierDataModel(
    @Json(name = "id")
    val id: Long,
    @Json(name = "name")
    val name: String? = null,
) {
    fun toDomain() = DeltaSync.IdentifierSet.Identifier(id, name)
}
