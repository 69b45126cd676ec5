/*
 * Converts merchant user settings between JSON and UserSettingsDataModel for Moshi. fromJson reads
 * keys in any order, matches each against a fixed options list and routes the value by its index.
 * toJson writes all twenty keys in that list's order. A few typed adapters, built once from the
 * Moshi instance, handle the values, and every value may be null in both directions.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.math.BigDecimal

/**
 * The adapter Moshi looks up for the @JsonClass(generateAdapter = true) UserSettingsDataModel.
 * Every property defaults to null, so a key absent from the JSON reads as null.
 */
public class UserSettingsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSettingsDataModel>() {
  /** The option order sets the indexes used by fromJson. */
  private val options: JsonReader.Options = JsonReader.Options.of("theme",
      "express_category_enabled", "frictionless_enabled", "pin_enabled", "pin_timeout",
      "combine_tips_signature_enabled", "express_view_enabled", "express_item_taxable",
      "barcode_search_enabled", "is_geotax_enabled", "is_signature_required",
      "is_star_print_enabled", "tax_rate", "cashier_refund_void_limit",
      "cashier_refund_void_enabled", "esn_enabled", "tip_default_values", "is_tip_enabled",
      "receipt_options_enabled", "receipt_message")

  /**
   * Uses the boxed Integer class so the adapter accepts JSON null. It serves both theme and
   * pin_timeout.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "themeId")

  /**
   * One boxed Boolean adapter serves all fourteen flag keys.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "expressCategoryEnabled")

  /**
   * BigDecimal keeps tax_rate and cashier_refund_void_limit as exact decimals.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "taxPercent")

  /**
   * Built from a parameterized List type, so each element goes through the TipPresetDataModel
   * adapter.
   */
  private val tipPresetsAdapter: JsonAdapter<List<TipPresetDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TipPresetDataModel::class.java),
      emptySet(), "tipDefaults")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "receiptMessage")

  /**
   * 43 is only the builder's starting capacity.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UserSettingsDataModel").append(')') }

  public override fun fromJson(reader: JsonReader): UserSettingsDataModel {
    // Sized to the twenty options and indexed by option index, so only the fourteen flag slots
    // ever get filled and the rest stay null.
    val booleans = arrayOfNulls<Boolean>(20)
    var themeId: Int? = null
    var pinTimeout: Int? = null
    var taxPercent: BigDecimal? = null
    var voidRefundLimit: BigDecimal? = null
    var tipDefaults: List<TipPresetDataModel>? = null
    var receiptMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched option's index, or -1 for a key not in the list. A key seen
      // twice keeps its last value.
      when (val index = reader.selectName(options)) {
        0 -> themeId = intAdapter.fromJson(reader)
        4 -> pinTimeout = intAdapter.fromJson(reader)
        12 -> taxPercent = bigDecimalAdapter.fromJson(reader)
        13 -> voidRefundLimit = bigDecimalAdapter.fromJson(reader)
        16 -> tipDefaults = tipPresetsAdapter.fromJson(reader)
        19 -> receiptMessage = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys are skipped along with their values, so extra keys in the JSON are
          // ignored instead of failing the parse.
          reader.skipName()
          reader.skipValue()
        }
        // The remaining options are the Boolean settings, kept by their option index.
        else -> booleans[index] = booleanAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Maps flag slots back to properties by option index. For example, "is_geotax_enabled" is
    // option 9, so booleans[9] becomes taxAutoEnabled. A key absent from the JSON leaves its
    // property null.
    return UserSettingsDataModel(
      themeId = themeId,
      expressCategoryEnabled = booleans[1],
      frictionlessEnabled = booleans[2],
      pinEnabled = booleans[3],
      pinTimeout = pinTimeout,
      combineTipsSignEnabled = booleans[5],
      expressItemDefault = booleans[6],
      expressItemTaxableEnabled = booleans[7],
      barcodeLookupEnabled = booleans[8],
      taxAutoEnabled = booleans[9],
      signatureRequired = booleans[10],
      printSupportEnabled = booleans[11],
      taxPercent = taxPercent,
      voidRefundLimit = voidRefundLimit,
      voidRefundEnabled = booleans[14],
      esnEnabled = booleans[15],
      tipDefaults = tipDefaults,
      tipEnabled = booleans[17],
      receiptOptionsDefault = booleans[18],
      receiptMessage = receiptMessage
    )
  }

  /**
   * Throws on a null model rather than writing JSON null. Nulls inside the model go through the
   * nullable adapters.
   */
  public override fun toJson(writer: JsonWriter, value_: UserSettingsDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every key in option order. Whether a null property's key appears depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("theme")
    intAdapter.toJson(writer, value_.themeId)
    writer.name("express_category_enabled")
    booleanAdapter.toJson(writer, value_.expressCategoryEnabled)
    writer.name("frictionless_enabled")
    booleanAdapter.toJson(writer, value_.frictionlessEnabled)
    writer.name("pin_enabled")
    booleanAdapter.toJson(writer, value_.pinEnabled)
    writer.name("pin_timeout")
    intAdapter.toJson(writer, value_.pinTimeout)
    writer.name("combine_tips_signature_enabled")
    booleanAdapter.toJson(writer, value_.combineTipsSignEnabled)
    // Property and key names differ here: expressItemDefault goes under express_view_enabled.
    writer.name("express_view_enabled")
    booleanAdapter.toJson(writer, value_.expressItemDefault)
    writer.name("express_item_taxable")
    booleanAdapter.toJson(writer, value_.expressItemTaxableEnabled)
    writer.name("barcode_search_enabled")
    booleanAdapter.toJson(writer, value_.barcodeLookupEnabled)
    // taxAutoEnabled is written under is_geotax_enabled, matching option 9.
    writer.name("is_geotax_enabled")
    booleanAdapter.toJson(writer, value_.taxAutoEnabled)
    writer.name("is_signature_required")
    booleanAdapter.toJson(writer, value_.signatureRequired)
    // printSupportEnabled is written under is_star_print_enabled.
    writer.name("is_star_print_enabled")
    booleanAdapter.toJson(writer, value_.printSupportEnabled)
    writer.name("tax_rate")
    bigDecimalAdapter.toJson(writer, value_.taxPercent)
    // voidRefundLimit and voidRefundEnabled use the cashier_refund_void keys.
    writer.name("cashier_refund_void_limit")
    bigDecimalAdapter.toJson(writer, value_.voidRefundLimit)
    writer.name("cashier_refund_void_enabled")
    booleanAdapter.toJson(writer, value_.voidRefundEnabled)
    writer.name("esn_enabled")
    booleanAdapter.toJson(writer, value_.esnEnabled)
    // The list adapter writes the presets as an array in list order.
    writer.name("tip_default_values")
    tipPresetsAdapter.toJson(writer, value_.tipDefaults)
    writer.name("is_tip_enabled")
    booleanAdapter.toJson(writer, value_.tipEnabled)
    writer.name("receipt_options_enabled")
    booleanAdapter.toJson(writer, value_.receiptOptionsDefault)
    writer.name("receipt_message")
    stringAdapter.toJson(writer, value_.receiptMessage)
    writer.endObject()
  }
}
