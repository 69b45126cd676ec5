package com.jalrorex.data.settings

import com.jalrorex.domain.settings.UserSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Moshi generates the adapter from this class, so the Json names here must match the options in
 * that adapter.
 */
@JsonClass(generateAdapter = true)
data class TipPresetDataModel(
    @Json(name = "value") val value: BigDecimal? = null,
    @Json(name = "type") val type: Int? = null,
    @Json(name = "isDefault") val default: Boolean? = null,
) {
    /**
     * Nullable fields pass to the domain type unchanged, without defaults being filled in.
     */
    fun toDomain(): UserSettings.TipPreset =
        UserSettings.TipPreset(value, type, default)
}
