/*
 * Edge pricing flags, each a nullable Boolean defaulting to null, so an unset flag differs from
 * false.
 */
package com.jalrorex.domain.settings

data class EdgeSettings(
    val isEdge: Boolean? = null,
    val isPreferredEdge: Boolean? = null,
    val canSwitchPricingBack: Boolean? = null,
    val hasPendingPricingChange: Boolean? = null,
    val canSwitchToPreferredEdge: Boolean? = null
)
