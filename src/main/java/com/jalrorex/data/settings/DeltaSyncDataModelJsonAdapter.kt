/*
 * Converts the delta sync payload between JSON and DeltaSyncDataModel with Moshi. When the adapter
 * is built, it resolves one delegate adapter per property, and fromJson and toJson reuse them. The
 * options table maps each JSON key to an index, which picks the delegate and the bit to clear in a
 * presence mask. fromJson fills sixteen locals and then calls one of two constructors. If every
 * key was seen, it calls the primary constructor. Otherwise it calls a reflected default-argument
 * constructor, cached in cachedConstructor, so absent keys get their declared defaults. toJson
 * writes all sixteen keys in the same order.
 */
package com.jalrorex.data.settings

import com.jalrorex.data.common.inventory.CategoryDataModel
import com.jalrorex.data.common.inventory.DeltaSyncSalesItemDataModel
import com.jalrorex.data.common.inventory.DiscountDataModel
import com.jalrorex.data.common.inventory.EntityDeletionDataModel
import com.jalrorex.data.common.inventory.PriceDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeltaSyncDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeltaSyncDataModel>() {
  /**
   * Key order matters here. A key's index is both its when branch in fromJson and the bit it
   * clears in mask0, so index i pairs with bit 1 shl i. Some keys differ from their property
   * names: funding for fundingSettings, loyalty_vpc for loyalty, and options for itemOptions.
   * Reordering or renaming a key must be mirrored in fromJson and toJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("edge_settings", "funding",
      "merchant_settings", "two_factor_settings", "user_settings", "feedback", "loyalty_vpc",
      "sales_items", "categories", "entity_deletions", "discounts", "options", "option_sets",
      "option_set_members", "prices", "identifier_sets")

  /**
   * Each delegate is resolved once per adapter instance. The last argument names the property for
   * Moshi when it reports a failed lookup.
   */
  private val edgeSettingsAdapter: JsonAdapter<EdgeSettingsDataModel> =
      moshi.adapter(EdgeSettingsDataModel::class.java, emptySet(), "edgeSettings")

  private val fundingSettingsAdapter: JsonAdapter<FundingSettingsDataModel> =
      moshi.adapter(FundingSettingsDataModel::class.java, emptySet(), "fundingSettings")

  private val merchantSettingsAdapter: JsonAdapter<MerchantSettingsDataModel> =
      moshi.adapter(MerchantSettingsDataModel::class.java, emptySet(), "merchantSettings")

  private val twoFactorSettingsAdapter: JsonAdapter<TwoFactorSettingsDataModel> =
      moshi.adapter(TwoFactorSettingsDataModel::class.java, emptySet(), "twoFactorSettings")

  private val userSettingsAdapter: JsonAdapter<UserSettingsDataModel> =
      moshi.adapter(UserSettingsDataModel::class.java, emptySet(), "userSettings")

  private val feedbackAdapter: JsonAdapter<FeedbackDataModel> =
      moshi.adapter(FeedbackDataModel::class.java, emptySet(), "feedback")

  private val loyaltyAdapter: JsonAdapter<LoyaltyDataModel> =
      moshi.adapter(LoyaltyDataModel::class.java, emptySet(), "loyalty")

  /**
   * List properties use a parameterized type so that Moshi picks an adapter for the element class
   * rather than for a raw List.
   */
  private val salesItemsAdapter: JsonAdapter<List<DeltaSyncSalesItemDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
          DeltaSyncSalesItemDataModel::class.java), emptySet(), "salesItems")

  private val categoriesAdapter: JsonAdapter<List<CategoryDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryDataModel::class.java),
          emptySet(), "categories")

  private val entityDeletionsAdapter: JsonAdapter<List<EntityDeletionDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EntityDeletionDataModel::class.java),
          emptySet(), "entityDeletions")

  private val discountsAdapter: JsonAdapter<List<DiscountDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DiscountDataModel::class.java),
          emptySet(), "discounts")

  private val itemOptionsAdapter: JsonAdapter<List<ItemOptionDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ItemOptionDataModel::class.java),
          emptySet(), "itemOptions")

  private val itemOptionSetsAdapter: JsonAdapter<List<ItemOptionSetDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ItemOptionSetDataModel::class.java),
          emptySet(), "itemOptionSets")

  private val optionSetMembersAdapter: JsonAdapter<List<ItemOptionSetMemberDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
          ItemOptionSetMemberDataModel::class.java), emptySet(), "optionSetMembers")

  private val pricesAdapter: JsonAdapter<List<PriceDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PriceDataModel::class.java),
          emptySet(), "prices")

  private val identifierSetsAdapter: JsonAdapter<List<IdentifierSetDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IdentifierSetDataModel::class.java),
          emptySet(), "identifierSets")

  /**
   * Holds the default-argument constructor, found by reflection on the first read that lacks a
   * key. Volatile makes a stored value visible to other threads. Threads that race may each
   * resolve it, and whichever result is written last is kept.
   */
  @Volatile
  private var cachedConstructor: Constructor<DeltaSyncDataModel>? = null

  /**
   * The capacity of 40 is the exact length: 21 for "GeneratedJsonAdapter(", 18 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DeltaSyncDataModel").append(')')
    }

  /**
   * Reads one JSON object and records in mask0 which keys appeared. The mask then chooses between
   * the primary constructor and the default-argument constructor.
   */
  override fun fromJson(reader: JsonReader): DeltaSyncDataModel {
    reader.beginObject()
    // mask0 starts with all 32 bits set, and reading key index i clears bit i. Bits 16 to 31 are
    // never touched, so when all sixteen keys appear the mask ends as 0xffff0000.
    var mask0 = -1
    var edgeSettings: EdgeSettingsDataModel? = null
    var fundingSettings: FundingSettingsDataModel? = null
    var merchantSettings: MerchantSettingsDataModel? = null
    var twoFactorSettings: TwoFactorSettingsDataModel? = null
    var userSettings: UserSettingsDataModel? = null
    var feedback: FeedbackDataModel? = null
    var loyalty: LoyaltyDataModel? = null
    var salesItems: List<DeltaSyncSalesItemDataModel>? = null
    var categories: List<CategoryDataModel>? = null
    var entityDeletions: List<EntityDeletionDataModel>? = null
    var discounts: List<DiscountDataModel>? = null
    var itemOptions: List<ItemOptionDataModel>? = null
    var itemOptionSets: List<ItemOptionSetDataModel>? = null
    var optionSetMembers: List<ItemOptionSetMemberDataModel>? = null
    var prices: List<PriceDataModel>? = null
    var identifierSets: List<IdentifierSetDataModel>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The bit is cleared whatever value the delegate returns. A present key whose delegate
          // yields null therefore passes null, not the declared default, to the constructor. A
          // repeated key overwrites the earlier value.
          edgeSettings = edgeSettingsAdapter.fromJson(reader)
          // 0xfffffffe clears bit 0. Each later branch clears the next bit, ending with 0xffff7fff
          // for bit 15.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          fundingSettings = fundingSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          merchantSettings = merchantSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          twoFactorSettings = twoFactorSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          userSettings = userSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          feedback = feedbackAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          loyalty = loyaltyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          salesItems = salesItemsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          categories = categoriesAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          entityDeletions = entityDeletionsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          discounts = discountsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          itemOptions = itemOptionsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          itemOptionSets = itemOptionSetsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          optionSetMembers = optionSetMembersAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          prices = pricesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          identifierSets = identifierSetsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        -1 -> {
          // The index is -1 when the key is not in options. Such a key and its value are consumed
          // and ignored, and the mask stays unchanged.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This branch runs only when all sixteen keys were read, so no defaults are needed and
    // reflection is avoided.
    if (mask0 == 0xffff0000.toInt()) {
      return DeltaSyncDataModel(
          edgeSettings,
          fundingSettings,
          merchantSettings,
          twoFactorSettings,
          userSettings,
          feedback,
          loyalty,
          salesItems,
          categories,
          entityDeletions,
          discounts,
          itemOptions,
          itemOptionSets,
          optionSetMembers,
          prices,
          identifierSets
      )
    } else {
      // Example: if only funding and sales_items are present, bits 1 and 7 are cleared and mask0
      // is 0xffffff7d. That fails the check above, so the other fourteen parameters take their
      // defaults through this constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeltaSyncDataModel> = this.cachedConstructor
          ?: DeltaSyncDataModel::class.java.getDeclaredConstructor(EdgeSettingsDataModel::class.java,
          FundingSettingsDataModel::class.java, MerchantSettingsDataModel::class.java,
          TwoFactorSettingsDataModel::class.java, UserSettingsDataModel::class.java,
          FeedbackDataModel::class.java, LoyaltyDataModel::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // The arguments mirror the lookup: the sixteen values, then the mask, whose set bits mark
      // the parameters to default, then null for the DefaultConstructorMarker slot.
      return localConstructor.newInstance(
          edgeSettings,
          fundingSettings,
          merchantSettings,
          twoFactorSettings,
          userSettings,
          feedback,
          loyalty,
          salesItems,
          categories,
          entityDeletions,
          discounts,
          itemOptions,
          itemOptionSets,
          optionSetMembers,
          prices,
          identifierSets,
          mask0,
          null
      )
    }
  }

  /**
   * A null model throws, so callers that need null support must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DeltaSyncDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written on each call, in the same order as options, even for properties holding
    // null. How a null is written is left to each delegate.
    writer.name("edge_settings")
    edgeSettingsAdapter.toJson(writer, value_.edgeSettings)
    writer.name("funding")
    fundingSettingsAdapter.toJson(writer, value_.fundingSettings)
    writer.name("merchant_settings")
    merchantSettingsAdapter.toJson(writer, value_.merchantSettings)
    writer.name("two_factor_settings")
    twoFactorSettingsAdapter.toJson(writer, value_.twoFactorSettings)
    writer.name("user_settings")
    userSettingsAdapter.toJson(writer, value_.userSettings)
    writer.name("feedback")
    feedbackAdapter.toJson(writer, value_.feedback)
    writer.name("loyalty_vpc")
    loyaltyAdapter.toJson(writer, value_.loyalty)
    writer.name("sales_items")
    salesItemsAdapter.toJson(writer, value_.salesItems)
    writer.name("categories")
    categoriesAdapter.toJson(writer, value_.categories)
    writer.name("entity_deletions")
    entityDeletionsAdapter.toJson(writer, value_.entityDeletions)
    writer.name("discounts")
    discountsAdapter.toJson(writer, value_.discounts)
    writer.name("options")
    itemOptionsAdapter.toJson(writer, value_.itemOptions)
    writer.name("option_sets")
    itemOptionSetsAdapter.toJson(writer, value_.itemOptionSets)
    writer.name("option_set_members")
    optionSetMembersAdapter.toJson(writer, value_.optionSetMembers)
    writer.name("prices")
    pricesAdapter.toJson(writer, value_.prices)
    writer.name("identifier_sets")
    identifierSetsAdapter.toJson(writer, value_.identifierSets)
    writer.endObject()
  }
}
