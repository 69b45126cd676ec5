/*
 * Converts ReceiptData to and from JSON through Moshi, using one shared adapter per property type.
 * fromJson reads keys in any order into local variables and records in the bit mask mask0 which
 * defaultable properties appeared. When every one of them appeared, it calls the primary
 * constructor directly. Otherwise it calls, through reflection, the Kotlin constructor that fills
 * in defaults, and caches that constructor lookup in cachedConstructor. toJson always writes all
 * twelve properties.
 */
package com.jalrorex.reader.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReceiptDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReceiptData>() {
  /**
   * The order of these names fixes the indexes that selectName returns, so it must stay in step
   * with the branches of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("merchantName", "rows",
      "taxAmount", "taxText", "subTotalAmount", "subTotalText", "totalText", "discountText",
      "discountAmount", "cashText", "cashAmount", "version")

  /**
   * merchantName and cashText share this adapter, which lets an explicit JSON null through. The
   * non-null String fields use stringAdapter, and all four amounts share longAdapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "merchantName")

  private val rowsAdapter: JsonAdapter<List<ReceiptRow>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReceiptRow::class.java), emptySet(),
      "rows")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "taxAmount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taxText")

  /**
   * This holds the result of the reflective constructor lookup so it is done once and then reused.
   * Volatile makes a value stored by one thread visible to the others.
   */
  @Volatile
  private var cachedConstructor: Constructor<ReceiptData>? = null

  /**
   * The capacity of 33 matches the result exactly: "GeneratedJsonAdapter(" is 21 characters,
   * "ReceiptData" is 11 and ")" is 1.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ReceiptData").append(')')
    }

  override fun fromJson(reader: JsonReader): ReceiptData {
    var merchantName: String? = null
    var rows: List<ReceiptRow>? = null
    var taxAmount: Long = 0L
    var taxText: String? = null
    var subTotalAmount: Long = 0L
    var subTotalText: String? = null
    var totalText: String? = null
    var discountText: String? = null
    var discountAmount: Long = 0L
    var cashText: String? = null
    var cashAmount: Long = 0L
    var version: String? = null
    // Bit n stands for constructor parameter n, and a set bit means "use the default". Starting at
    // -1 sets every bit. Each property read clears its own bit, and reading a duplicate key again
    // only overwrites the value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the property's index in options, or -1 when the name is not listed
      // there.
      when (reader.selectName(options)) {
        0 -> {
          merchantName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // rows has a parameter but no default, so its bit is never cleared. A null value or a
          // missing key throws instead.
          rows = rowsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rows", "rows", reader)
        }
        2 -> {
          taxAmount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxAmount",
              "taxAmount", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          taxText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxText", "taxText",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          subTotalAmount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subTotalAmount",
              "subTotalAmount", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          subTotalText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subTotalText",
              "subTotalText", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          totalText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalText",
              "totalText", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          discountText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountText",
              "discountText", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          discountAmount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("discountAmount",
              "discountAmount", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // An explicit JSON null is kept and still clears the bit, so the parsed null replaces
          // the default.
          cashText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          cashAmount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cashAmount",
              "cashAmount", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff002 leaves only bit 1 (rows) and the unused high bits set, which means all eleven
    // defaultable properties were read.
    if (mask0 == 0xfffff002.toInt()) {
      // Each cast succeeds because a bit is cleared only after its variable has been given a
      // non-null value.
      return ReceiptData(
        merchantName = merchantName,
        rows = rows ?: throw Util.missingProperty("rows", "rows", reader),
        taxAmount = taxAmount,
        taxText = taxText as String,
        subTotalAmount = subTotalAmount,
        subTotalText = subTotalText as String,
        totalText = totalText as String,
        discountText = discountText as String,
        discountAmount = discountAmount,
        cashText = cashText,
        cashAmount = cashAmount,
        version = version as String
      )
    } else {
      // For example, JSON holding only rows and merchantName leaves mask0 = 0xfffffffe. That
      // misses the full-match value, so bits 2 to 11 make ReceiptData apply its own defaults, such
      // as version "1.62".
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReceiptData> = this.cachedConstructor ?:
          ReceiptData::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Long::class.javaPrimitiveType, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.cachedConstructor = it
          }
      // The trailing mask0 and null fill the constructor's Int parameter and its
      // DefaultConstructorMarker parameter. The defaults take effect only through the mask.
      return localConstructor.newInstance(
          merchantName,
          rows ?: throw Util.missingProperty("rows", "rows", reader),
          taxAmount,
          taxText,
          subTotalAmount,
          subTotalText,
          totalText,
          discountText,
          discountAmount,
          cashText,
          cashAmount,
          version,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReceiptData?) {
    // A null root is rejected rather than written. Callers wanting a JSON null must wrap the
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in the same order as options, defaults included, so reading the
    // output back clears every bit and takes the direct-constructor path.
    writer.beginObject()
    writer.name("merchantName")
    nullableStringAdapter.toJson(writer, value_.merchantName)
    writer.name("rows")
    rowsAdapter.toJson(writer, value_.rows)
    writer.name("taxAmount")
    longAdapter.toJson(writer, value_.taxAmount)
    writer.name("taxText")
    stringAdapter.toJson(writer, value_.taxText)
    writer.name("subTotalAmount")
    longAdapter.toJson(writer, value_.subTotalAmount)
    writer.name("subTotalText")
    stringAdapter.toJson(writer, value_.subTotalText)
    writer.name("totalText")
    stringAdapter.toJson(writer, value_.totalText)
    writer.name("discountText")
    stringAdapter.toJson(writer, value_.discountText)
    writer.name("discountAmount")
    longAdapter.toJson(writer, value_.discountAmount)
    writer.name("cashText")
    nullableStringAdapter.toJson(writer, value_.cashText)
    writer.name("cashAmount")
    longAdapter.toJson(writer, value_.cashAmount)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
