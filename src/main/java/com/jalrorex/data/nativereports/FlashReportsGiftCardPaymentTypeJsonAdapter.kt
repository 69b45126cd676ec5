/*
 * Converts FlashReportsGiftCardPaymentType to and from a JSON object with the keys nameResId,
 * total and sold, using a bitmask to tell absent keys from present ones. When any key is missing,
 * a cached mask-taking constructor supplies the declared defaults. As a result, an absent
 * nameResId becomes the gift-card label resource rather than 0.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

@Suppress("unused")
public class FlashReportsGiftCardPaymentTypeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FlashReportsGiftCardPaymentType>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nameResId", "total", "sold")

  private val nameResIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "nameResId")

  private val totalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "total")

  private val soldAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  @Volatile
  private var constructorCache: Constructor<FlashReportsGiftCardPaymentType>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FlashReportsGiftCardPaymentType").append(')')
      }

  override fun fromJson(reader: JsonReader): FlashReportsGiftCardPaymentType {
    // 0 is only a placeholder: if the key never appears, its mask bit stays set and the
    // constructor replaces the 0 with the default.
    var nameResId: Int = 0
    reader.beginObject()
    var total: BigDecimal? = null
    var sold: Double? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // nameResId is a non-null Int, so a JSON null here fails with an exception naming the
          // property instead of reaching the constructor.
          nameResId = nameResIdAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("nameResId", "nameResId", reader)
          mask = mask and 1.inv()
        }
        1 -> {
          total = totalAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          sold = soldAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was present, so no defaults are needed.
    if (mask == -8) {
      return FlashReportsGiftCardPaymentType(nameResId, total, sold)
    }
    // The reflective lookup runs once per adapter instance, and the volatile field lets other
    // threads see the stored constructor.
    val localConstructor = constructorCache
    if (localConstructor == null) {
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
          FlashReportsGiftCardPaymentType::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        BigDecimal::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorCache = it
      }

      return localConstructor.newInstance(nameResId, total, sold, mask, null)

    }

    return localConstructor.newInstance(nameResId, total, sold, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: FlashReportsGiftCardPaymentType?) {
    // Only a non-null model can be written; a nullable position needs the nullSafe wrapper named
    // in the message.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("nameResId")
    nameResIdAdapter.toJson(writer, value.nameResId)

    writer.name("total")
    totalAdapter.toJson(writer, value.total)

    writer.name("sold")
    soldAdapter.toJson(writer, value.sold)

    writer.endObject()
  }
}
