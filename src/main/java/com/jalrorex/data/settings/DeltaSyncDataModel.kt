package com.jalrorex.data.settings

import com.jalrorex.data.common.inventory.CategoryDataModel
import com.jalrorex.data.common.inventory.DeltaSyncSalesItemDataModel
import com.jalrorex.data.common.inventory.DiscountDataModel
import com.jalrorex.data.common.inventory.EntityDeletionDataModel
import com.jalrorex.data.common.inventory.PriceDataModel
import com.jalrorex.domain.settings.DeltaSync
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With the generated adapter, a key missing from the payload takes the null default, and an
 * explicit JSON null is also accepted because every property is nullable. Some property names
 * differ from their keys: "loyalty_vpc" fills loyalty and "options" fills itemOptions.
 */
@JsonClass(generateAdapter = true)
data class DeltaSyncDataModel(
    @Json(name = "edge_settings") val edgeSettings: EdgeSettingsDataModel? = null,
    @Json(name = "funding") val fundingSettings: FundingSettingsDataModel? = null,
    @Json(name = "merchant_settings") val merchantSettings: MerchantSettingsDataModel? = null,
    @Json(name = "two_factor_settings") val twoFactorSettings: TwoFactorSettingsDataModel? = null,
    @Json(name = "user_settings") val userSettings: UserSettingsDataModel? = null,
    @Json(name = "feedback") val feedback: FeedbackDataModel? = null,
    @Json(name = "loyalty_vpc") val loyalty: LoyaltyDataModel? = null,
    @Json(name = "sales_items") val salesItems: List<DeltaSyncSalesItemDataModel>? = null,
    @Json(name = "categories") val categories: List<CategoryDataModel>? = null,
    @Json(name = "entity_deletions") val entityDeletions: List<EntityDeletionDataModel>? = null,
    @Json(name = "discounts") val discounts: List<DiscountDataModel>? = null,
    @Json(name = "options") val itemOptions: List<ItemOptionDataModel>? = null,
    @Json(name = "option_sets") val itemOptionSets: List<ItemOptionSetDataModel>? = null,
    @Json(name = "option_set_members") val optionSetMembers: List<ItemOptionSetMemberDataModel>? = null,
    @Json(name = "prices") val prices: List<PriceDataModel>? = null,
    @Json(name = "identifier_sets") val identifierSets: List<IdentifierSetDataModel>? = null
) {
    fun toDomain(): DeltaSync {
        return DeltaSync(
            edgeSettings = edgeSettings?.toDomain(),
            fundingSettings = fundingSettings?.toDomain(),
            merchantSettings = merchantSettings?.toDomain(),
            twoFactorSettings = twoFactorSettings?.toDomain(),
            userSettings = userSettings?.toDomain(),
            feedback = feedback?.toDomain(),
            loyalty = loyalty?.toDomain(),
            salesItems = salesItems?.map { it.toDomain() },
            categories = categories?.map { it.toDomain() },
            entityDeletions = entityDeletions?.map { it.toDomain() },
            discounts = discounts?.map { it.toDomain() },
            itemOptions = itemOptions?.map { it.toDomain() },
            itemOptionSets = itemOptionSets?.map { it.toDomain() },
            optionSetMembers = optionSetMembers?.map { it.toDomain() },
            prices = prices?.map { it.toDomain() },
            identifierSets = identifierSets?.map { it.toDomain() }
        )
    }
}
