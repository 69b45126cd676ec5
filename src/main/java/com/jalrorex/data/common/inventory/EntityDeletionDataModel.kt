package com.jalrorex.data.common.inventory

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * entityId has no default, so a payload without it fails to parse instead of producing a record;
 * entityName falls back to null.
 */
@JsonClass(generateAdapter = true)
data class EntityDeletionDataModel(
    @Json(name = "entityName") val entityName: String? = null,
    @Json(name = "entityId") val entityId: Long,
) {
    fun toDomain(): DeltaSync.EntityDeletion = DeltaSync.EntityDeletion(
        entityName = entityName,
        entityId = entityId,
    )
}
