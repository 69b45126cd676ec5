/*
 * Holds one member of an item option set as it appears in JSON, under snake_case keys, and
 * converts it to the domain delta-sync member type.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ItemOptionSetMemberDataModel(
    @Json(name = "id")
    val id: Long,
    @Json(name = "price")
    val price: BigDecimal,
    @Json(name = "option_set_id")
    val optionSetId: Long,
    @Json(name = "option_id")
    val optionId: Long,
) {
    /**
     * Copies all four fields unchanged into the domain member.
     */
    fun toDomain() = DeltaSync.ItemOptionSetMember(
        id = id,
        price = price,
        optionSetId = optionSetId,
        optionId = optionId,
    )
}
