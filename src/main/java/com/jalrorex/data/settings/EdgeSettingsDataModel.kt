package com.jalrorex.data.settings

import com.jalrorex.domain.settings.EdgeSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable with a null default, so a missing key and an explicit JSON null both end
 * up as null.
 */
@JsonClass(generateAdapter = true)
data class EdgeSettingsDataModel(
    @Json(name = "is_edge") val isEdge: Boolean? = null,
    @Json(name = "is_preferred_edge") val isPreferredEdge: Boolean? = null,
    @Json(name = "can_switch_pricing_back") val canSwitchPricingBack: Boolean? = null,
    @Json(name = "has_pending_pricing_change") val hasPendingPricingChange: Boolean? = null,
    @Json(name = "can_switch_to_preferred_edge") val canSwitchToPreferredEdge: Boolean? = null
) {
    /**
     * Passes the fields positionally, so the order must match the EdgeSettings constructor
     * parameters.
     */
    fun toDomain() = EdgeSettings(
        isEdge,
        isPreferredEdge,
        canSwitchPricingBack,
        hasPendingPricingChange,
        canSwitchToPreferredEdge
    )
}
