package com.jalrorex.data.settings

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates ItemOptionSetDataModelJsonAdapter from this; the key "can_select_multiple" maps
 * to canSelectMultiple.
 */
@JsonClass(generateAdapter = true)
data class ItemOptionSetDataModel(
		@Json(name = "id")
		val id: Long,
		@Json(name = "name")
		val name: String? = null,
		@Json(name = "can_select_multiple")
		val canSelectMultiple: Boolean? = null
) {
	/**
	 * Null name or canSelectMultiple pass through to the domain object unchanged.
	 */
	fun toDomain(): DeltaSync.ItemOptionSet = DeltaSync.ItemOptionSet(
			id = id,
			name = name,
			canSelectMultiple = canSelectMultiple
	)
}
