/*
 * Converts KitchenDisplayItem to and from JSON objects. fromJson matches keys against a fixed
 * options table and reads them into local variables. A bit mask tracks which optional fields
 * appeared. The item is then built through the primary constructor, or through the cached
 * synthetic defaults constructor when some optional fields were absent. toJson writes ten keys in
 * a fixed order, and destinationKitchenDisplay is neither read nor written, so it is always null
 * after fromJson.
 */
package com.jalrorex.kds.model

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KitchenDisplayItemJsonAdapter(moshi: Moshi) : JsonAdapter<KitchenDisplayItem>() {
  /**
   * Key order here must match the when branches in fromJson: selectName returns the index of the
   * matching key, or -1 for a key not in the table.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "name",
      "qty",
      "mods",
      "id",
      "lineId",
      "price",
      "specialInstructions",
      "course",
      "courseStatus",
      "seat")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val qtyAdapter: JsonAdapter<ItemQuantity> = moshi.adapter(ItemQuantity::class.java,
      emptySet(), "qty")

  private val modsAdapter: JsonAdapter<List<KitchenDisplayModifier>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KitchenDisplayModifier::class.java),
      emptySet(), "mods")

  /**
   * One adapter shared by all seven optional string fields; a JSON null yields a Kotlin null
   * instead of an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * The reflective constructor is looked up once and reused; two threads racing on the first
   * lookup may each resolve it, and the last write is kept.
   */
  @Volatile
  private var constructorCache: Constructor<KitchenDisplayItem>? = null

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("KitchenDisplayItem").append(')') }

  public override fun fromJson(reader: JsonReader): KitchenDisplayItem {
    var name: String? = null
    var qty: ItemQuantity? = null
    var mods: List<KitchenDisplayModifier>? = null
    var id: String? = null
    var lineId: String? = null
    var price: String? = null
    var specialInstructions: String? = null
    var course: String? = null
    var courseStatus: String? = null
    var seat: String? = null
    // Starts with every bit set, and each optional key present clears its bit, from id at bit 3
    // through seat at bit 9; in the defaults constructor a set bit means the parameter takes its
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present but null name throws unexpectedNull here, while a missing name throws
        // missingProperty only when the item is built.
        0 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> qty = qtyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("qty", "qty", reader)
        2 -> mods = modsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mods", "mods",
            reader)
        3 -> {
          id = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null is passed
          // through rather than defaulted.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lineId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          price = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          specialInstructions = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          course = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          courseStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          seat = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc07 is -1 with bits 3 to 9 cleared, so this branch runs only when all seven optional
    // keys appeared; with only id and seat present, the mask is 0xfffffdf7 and the reflective
    // branch is taken.
    if (mask0 == 0xfffffc07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return KitchenDisplayItem(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          qty = qty ?: throw Util.missingProperty("qty", "qty", reader),
          mods = mods ?: throw Util.missingProperty("mods", "mods", reader),
          id = id,
          lineId = lineId,
          price = price,
          specialInstructions = specialInstructions,
          course = course,
          courseStatus = courseStatus,
          seat = seat
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<KitchenDisplayItem> = this.constructorCache ?:
          KitchenDisplayItem::class.java.getDeclaredConstructor(String::class.java, ItemQuantity::class.java, List::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorCache = it }
      // Arguments are the ten read fields, null for destinationKitchenDisplay, the mask and a null
      // marker; bit 10 stays set, so destinationKitchenDisplay takes its default.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          qty ?: throw Util.missingProperty("qty", "qty", reader),
          mods ?: throw Util.missingProperty("mods", "mods", reader),
          id,
          lineId,
          price,
          specialInstructions,
          course,
          courseStatus,
          seat,
          null,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property except destinationKitchenDisplay, in the same order as the options
   * table; a null item is rejected, so callers needing null support wrap the adapter with
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: KitchenDisplayItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.name("qty")
    qtyAdapter.toJson(writer, value_.qty)
    writer.name("mods")
    modsAdapter.toJson(writer, value_.mods)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("lineId")
    nullableStringAdapter.toJson(writer, value_.lineId)
    writer.name("price")
    nullableStringAdapter.toJson(writer, value_.price)
    writer.name("specialInstructions")
    nullableStringAdapter.toJson(writer, value_.specialInstructions)
    writer.name("course")
    nullableStringAdapter.toJson(writer, value_.course)
    writer.name("courseStatus")
    nullableStringAdapter.toJson(writer, value_.courseStatus)
    writer.name("seat")
    nullableStringAdapter.toJson(writer, value_.seat)
    writer.endObject()
  }
}
