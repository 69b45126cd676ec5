/*
 * Holds an identifier set read from JSON and maps it, together with each of its identifiers, to
 * the domain set.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdentifierSetDataModel(
    @Json(name = "id")
    val id: Long,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "identifiers")
    val identifiers: List<IdentifierDataModel>? = null,
) {
    /**
     * A null identifiers list stays null rather than becoming an empty list.
     */
    fun toDomain() = DeltaSync.IdentifierSet(
        id,
        name,
        identifiers?.map { it.toDomain() }
    )
}
