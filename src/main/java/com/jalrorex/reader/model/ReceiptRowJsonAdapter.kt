/*
 * Converts ReceiptRow values to and from JSON objects keyed quantity, name, amountInCents and
 * isModifier, handing each value to a Moshi adapter fetched once in the constructor. fromJson
 * accepts the keys in any order and records in a bit mask which ones appeared. It builds the row
 * directly when all four did, and otherwise through Kotlin's default-argument constructor, found
 * by reflection and cached in constructorRef. toJson writes all four keys in a fixed order.
 */
package com.jalrorex.reader.model

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReceiptRowJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReceiptRow>() {
  /**
   * selectName returns a key's index in this list, which fixes the branch numbers and mask bits in
   * fromJson; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
        "quantity",
        "name",
        "amountInCents",
        "isModifier"
      )

  private val quantityAdapter: JsonAdapter<ItemQuantity> =
      moshi.adapter(ItemQuantity::class.java, emptySet(), "quantity")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val amountInCentsAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "amountInCents")

  private val isModifierAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isModifier")

  /**
   * Filled by the first reflective lookup and reused afterwards; concurrent first calls may each
   * do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ReceiptRow>? = null

  /**
   * Capacity 32 matches the result's length: 21 characters for "GeneratedJsonAdapter(", 10 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ReceiptRow").append(')')
    }

  override fun fromJson(reader: JsonReader): ReceiptRow {
    var quantity: ItemQuantity? = null
    var name: String? = null
    var amountInCents: Long = 0L
    var isModifier: Boolean = false
    // Every bit starts set; key i clears bit i, so a repeated key clears the same bit again and
    // its last value wins.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // No null check: an explicit JSON null is kept and still counts as present.
          quantity = quantityAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          amountInCents = amountInCentsAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("amountInCents", "amountInCents", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          isModifier = isModifierAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isModifier",
              "isModifier", reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 has bits 0 to 3 cleared. Example: an object with only name and amountInCents
    // leaves mask0 at 0xfffffff9, so the reflective branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReceiptRow(
          quantity = quantity,
          name = name as String,
          amountInCents = amountInCents,
          isModifier = isModifier
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<ReceiptRow> = this.constructorRef ?: ReceiptRow::class.java
          .getDeclaredConstructor(ItemQuantity::class.java, String::class.java, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For each parameter with a default, Kotlin's default-argument constructor uses that default
      // when its mask bit is still set and ignores the value passed, so the placeholder nulls and
      // zeros for absent keys are dropped.
      return localConstructor.newInstance(
          /* quantity = */ quantity,
          /* name = */ name,
          /* amountInCents = */ amountInCents,
          /* isModifier = */ isModifier,
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  /**
   * Writes a null quantity under its key too, leaving its encoding to quantityAdapter and the
   * writer.
   */
  override fun toJson(writer: JsonWriter, value_: ReceiptRow?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quantity")
    quantityAdapter.toJson(writer, value_.quantity)
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.name("amountInCents")
    amountInCentsAdapter.toJson(writer, value_.amountInCents)
    writer.name("isModifier")
    isModifierAdapter.toJson(writer, value_.isModifier)
    writer.endObject()
  }
}
