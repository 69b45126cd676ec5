/*
 * Groups optional settings objects and optional lists of records into one immutable value. Every
 * top-level field is nullable and defaults to null, so a DeltaSync can be built by naming any
 * subset of the sixteen fields.
 */
package com.jalrorex.domain.settings

import com.jalrorex.domain.common.CategoryData
import com.jalrorex.domain.common.DiscountData
import com.jalrorex.domain.common.PriceData
import com.jalrorex.domain.common.SalesItemData
import java.math.BigDecimal

data class DeltaSync(
    val edgeSettings: EdgeSettings? = null,
    val fundingSettings: FundingSettings? = null,
    val merchantSettings: MerchantSettings? = null,
    val twoFactorSettings: TwoFactorSettings? = null,
    val userSettings: UserSettings? = null,

    val feedback: Feedback? = null,
    val loyalty: Loyalty? = null,
    val salesItems: List<SalesItemData>? = null,
    val categories: List<CategoryData>? = null,
    val entityDeletions: List<EntityDeletion>? = null,
    val discounts: List<DiscountData>? = null,
    val itemOptions: List<ItemOption>? = null,
    val itemOptionSets: List<ItemOptionSet>? = null,
    val optionSetMembers: List<ItemOptionSetMember>? = null,
    val prices: List<PriceData>? = null,
    val identifierSets: List<IdentifierSet>? = null,
) {
    /**
     * entityId is the only required field here, while entityName may stay null.
     */
    data class EntityDeletion(
        val entityName: String? = null,
        val entityId: Long
    )

    /**
     * The identifiers list is nullable, so null is distinct from an empty list.
     */
    data class IdentifierSet(
        val id: Long,
        val name: String? = null,
        val identifiers: List<Identifier>? = null
    ) {
        data class Identifier(
            val id: Long,
            val name: String? = null
        )
    }

    data class ItemOption(
        val id: Long,
        val name: String? = null
    )

    /**
     * canSelectMultiple is a nullable Boolean, so null is distinct from false.
     */
    data class ItemOptionSet(
        val id: Long,
        val name: String? = null,
        val canSelectMultiple: Boolean? = null
    )

    /**
     * Unlike the other nested types, every field here is required, including the BigDecimal price.
     */
    data class ItemOptionSetMember(
        val id: Long,
        val price: BigDecimal,
        val optionSetId: Long,
        val optionId: Long,
    )
}
