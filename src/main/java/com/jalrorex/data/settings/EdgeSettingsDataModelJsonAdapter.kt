/*
 * Converts EdgeSettingsDataModel to and from a JSON object through Moshi. fromJson matches each
 * key by its index in options, reads every value with one shared nullable Boolean adapter, and
 * clears a bit in mask0 for each key it sees. If all five keys appeared, the data class
 * constructor is called directly. Otherwise a reflected defaults constructor receives the mask, so
 * absent fields take their declared defaults. toJson writes the five fields in a fixed order.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EdgeSettingsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EdgeSettingsDataModel>() {
  /**
   * The position of each name here is the case number that selectName returns in fromJson, so
   * reordering this list changes which field each value lands in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_edge",
      "is_preferred_edge", "can_switch_pricing_back", "has_pending_pricing_change",
      "can_switch_to_preferred_edge")

  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isEdge")

  @Volatile
  private var constructorCache: Constructor<EdgeSettingsDataModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"EdgeSettingsDataModel"})"

  override fun fromJson(reader: JsonReader): EdgeSettingsDataModel {
    var isEdge: Boolean? = null
    var isPreferredEdge: Boolean? = null
    var canSwitchPricingBack: Boolean? = null
    var hasPendingPricingChange: Boolean? = null
    var canSwitchToPreferredEdge: Boolean? = null
    // All 32 bits start set. Bit i is cleared when the key at options index i is read, even if its
    // value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isEdge = booleanAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          isPreferredEdge = booleanAdapter.fromJson(reader)
          mask0 = mask0 and ((1 shl 1).inv())
        }
        2 -> {
          canSwitchPricingBack = booleanAdapter.fromJson(reader)
          mask0 = mask0 and ((1 shl 2).inv())
        }
        3 -> {
          hasPendingPricingChange = booleanAdapter.fromJson(reader)
          mask0 = mask0 and ((1 shl 3).inv())
        }
        4 -> {
          canSwitchToPreferredEdge = booleanAdapter.fromJson(reader)
          mask0 = mask0 and ((1 shl 4).inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their whole value, nested objects included, so
          // extra fields in the payload do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with bits 0 to 4 cleared, meaning all five keys were present. Example: an
    // object holding only is_edge leaves mask0 at -2, so the reflective path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EdgeSettingsDataModel(isEdge, isPreferredEdge, canSwitchPricingBack,
          hasPendingPricingChange, canSwitchToPreferredEdge)
    }
    val localConstructor: Constructor<EdgeSettingsDataModel> = this.constructorCache ?:
        EdgeSettingsDataModel::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
    // Set bits in the Int mask tell the defaults constructor to use that parameter's default
    // instead of the passed value. The trailing marker argument is passed as null.
    return localConstructor.newInstance(
        isEdge,
        isPreferredEdge,
        canSwitchPricingBack,
        hasPendingPricingChange,
        canSwitchToPreferredEdge,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: EdgeSettingsDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_edge")
    booleanAdapter.toJson(writer, value_.isEdge)
    writer.name("is_preferred_edge")
    booleanAdapter.toJson(writer, value_.isPreferredEdge)
    writer.name("can_switch_pricing_back")
    booleanAdapter.toJson(writer, value_.canSwitchPricingBack)
    writer.name("has_pending_pricing_change")
    booleanAdapter.toJson(writer, value_.hasPendingPricingChange)
    writer.name("can_switch_to_preferred_edge")
    booleanAdapter.toJson(writer, value_.canSwitchToPreferredEdge)
    writer.endObject()
  }
}
