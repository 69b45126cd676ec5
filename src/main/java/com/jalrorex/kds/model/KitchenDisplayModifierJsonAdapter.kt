/*
 * Reads and writes KitchenDisplayModifier as a JSON object with a required "name" and an optional
 * "id". fromJson matches keys through the options table and uses a bit mask to record whether "id"
 * appeared. It then calls either the plain constructor or a reflective constructor that fills in
 * defaults, caching the latter in constructorRef.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * This file was code-generated using moshi-kotlin-codegen.
 * Do not modify.
 */
internal class KitchenDisplayModifierJsonAdapter(moshi: Moshi) : JsonAdapter<KitchenDisplayModifier>() {
  /**
   * Index 0 is "name" and index 1 is "id"; the branches of the when in fromJson rely on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "name")

  private val idAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("KitchenDisplayModifier").append(')') }

  /**
   * Looked up lazily on first use; two threads may both do the lookup, which only repeats the same
   * work.
   */
  @Volatile
  private var constructorRef: Constructor<KitchenDisplayModifier>? = null

  override fun fromJson(reader: JsonReader): KitchenDisplayModifier {
    var mask0 = -1
    var name: String? = null
    var id: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for name throws here, while a missing name throws only after the object
        // ends.
        0 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)

        1 -> {
          id = idAdapter.fromJson(reader)
          // Clears bit 1 to mark id as present, even when its value is JSON null, so its declared
          // default is not applied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality means id was present: {"name":"a","id":null} gives -1 and 0xfffffffd, which is
    // 0xfffffffd. {"name":"a"} leaves mask0 at -1, so the else branch runs.
    if (mask0 == 0xfffffffd.toInt()) {
      return KitchenDisplayModifier(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        id = id
      )
    } else {
      val localConstructor: Constructor<KitchenDisplayModifier> = this.constructorRef ?:
          KitchenDisplayModifier::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells this constructor which arguments to replace with their defaults; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: KitchenDisplayModifier?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
