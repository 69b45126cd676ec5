/*
 * Moshi-mapped JSON item option with a required numeric id and an optional name. It is converted
 * field for field into the domain DeltaSync.ItemOption.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItemOptionDataModel(
		@Json(name = "id")
		val id: Long,
		@Json(name = "name")
		val name: String? = null
) {
	fun toDomain(): DeltaSync.ItemOption = DeltaSync.ItemOption(
			id = id,
			name = name
	)
}
