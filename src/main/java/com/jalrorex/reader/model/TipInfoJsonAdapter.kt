/*
 * Converts TipInfo values to and from JSON objects with twelve keys, one per TipInfo property.
 * Four Moshi adapters fetched in the constructor are shared across properties of the same type.
 * fromJson reads the keys in any order and clears one mask bit for each key it sees. It then calls
 * TipInfo's constructor directly when all twelve keys appeared. Otherwise it calls the
 * default-argument constructor, looked up once by reflection and cached in constructorRef, so
 * absent keys get TipInfo's declared defaults. toJson writes all twelve keys in the order of the
 * options list.
 */
package com.jalrorex.reader.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TipInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TipInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "tipPct1",
        "tipPct2",
        "tipPct3",
        "tipAmt1",
        "tipAmt2",
        "tipAmt3",
        "amount",
        "title",
        "amountTitle",
        "otherText",
        "noTipText"
      )

  private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Boxed Integer adapter: the three percentage fields accept an explicit JSON null, which
   * fromJson stores without a check.
   */
  private val tipPctAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "tipPct1")

  /**
   * Primitive long adapter shared by tipAmt1 to tipAmt3 and amount; a JSON null for any of them
   * throws in fromJson.
   */
  private val tipAmtAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "tipAmt1")

  /**
   * Shared by title, amountTitle, otherText and noTipText, which are all nullable, so nulls are
   * stored as read.
   */
  private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<TipInfo>? = null

  /**
   * Capacity 29 matches the result's length: 21 characters of prefix, 7 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("TipInfo").append(')')
    }

  override fun fromJson(reader: JsonReader): TipInfo {
    var type: String? = null
    var tipPct1: Int? = null
    var tipPct2: Int? = null
    var tipPct3: Int? = null
    var tipAmt1: Long = 0
    var tipAmt2: Long = 0
    var tipAmt3: Long = 0
    var amount: Long = 0
    var title: String? = null
    var amountTitle: String? = null
    var otherText: String? = null
    var noTipText: String? = null
    // Bit i stands for options index i, from 1 for type up to 2048 for noTipText; every bit starts
    // set, meaning absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Among the strings only type rejects an explicit null, since TipInfo declares it
          // non-null.
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          tipPct1 = tipPctAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          tipPct2 = tipPctAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          tipPct3 = tipPctAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          tipAmt1 = tipAmtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmt1", "tipAmt1",
              reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          tipAmt2 = tipAmtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmt2", "tipAmt2",
              reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          tipAmt3 = tipAmtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmt3", "tipAmt3",
              reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          amount = tipAmtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
              reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          title = titleAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          amountTitle = titleAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          otherText = titleAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          noTipText = titleAdapter.fromJson(reader)
          mask0 = mask0 and 2048.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff000 has bits 0 to 11 cleared, so all twelve keys appeared. Example: an object holding
    // only amount leaves mask0 at 0xffffff7f and takes the reflective branch.
    if (mask0 == 0xfffff000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TipInfo(
          type = type as String,
          tipPct1 = tipPct1,
          tipPct2 = tipPct2,
          tipPct3 = tipPct3,
          tipAmt1 = tipAmt1,
          tipAmt2 = tipAmt2,
          tipAmt3 = tipAmt3,
          amount = amount,
          title = title,
          amountTitle = amountTitle,
          otherText = otherText,
          noTipText = noTipText
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<TipInfo> = this.constructorRef ?: TipInfo::class.java
          .getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // In the only-amount example, every other bit is still set, so the constructor discards the
      // passed locals and uses TipInfo's defaults. type gets its declared value, the percentages
      // and titles become null and the tip amounts become zero, while amount keeps the parsed
      // number. The lookup's parameter types must match TipInfo's primary constructor, followed by
      // one Int mask and the marker, so any change to TipInfo's properties must be made in both
      // places.
      return localConstructor.newInstance(
          /* type = */ type,
          /* tipPct1 = */ tipPct1,
          /* tipPct2 = */ tipPct2,
          /* tipPct3 = */ tipPct3,
          /* tipAmt1 = */ tipAmt1,
          /* tipAmt2 = */ tipAmt2,
          /* tipAmt3 = */ tipAmt3,
          /* amount = */ amount,
          /* title = */ title,
          /* amountTitle = */ amountTitle,
          /* otherText = */ otherText,
          /* noTipText = */ noTipText,
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  /**
   * Refuses a null TipInfo instead of writing JSON null; every property is written, with null
   * fields passed on to their adapter.
   */
  override fun toJson(writer: JsonWriter, value_: TipInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("tipPct1")
    tipPctAdapter.toJson(writer, value_.tipPct1)
    writer.name("tipPct2")
    tipPctAdapter.toJson(writer, value_.tipPct2)
    writer.name("tipPct3")
    tipPctAdapter.toJson(writer, value_.tipPct3)
    writer.name("tipAmt1")
    tipAmtAdapter.toJson(writer, value_.tipAmt1)
    writer.name("tipAmt2")
    tipAmtAdapter.toJson(writer, value_.tipAmt2)
    writer.name("tipAmt3")
    tipAmtAdapter.toJson(writer, value_.tipAmt3)
    writer.name("amount")
    tipAmtAdapter.toJson(writer, value_.amount)
    writer.name("title")
    titleAdapter.toJson(writer, value_.title)
    writer.name("amountTitle")
    titleAdapter.toJson(writer, value_.amountTitle)
    writer.name("otherText")
    titleAdapter.toJson(writer, value_.otherText)
    writer.name("noTipText")
    titleAdapter.toJson(writer, value_.noTipText)
    writer.endObject()
  }
}
