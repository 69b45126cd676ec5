/*
 * Moshi adapter that reads ItemOptionDataModel from the "id" and "name" keys and skips any other
 * key. It writes both keys back out. While reading, fromJson records in a bit mask whether the
 * defaulted name parameter was present. If it was, the plain constructor is called. Otherwise the
 * reflective defaults constructor, cached in constructorRef, is called.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
    "DEPRECATION",
    "ArrayInDataClass",
    "EnumEntryName",
    "RedundantVisibilityModifier",
    "UnusedImport"
)
class ItemOptionDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<ItemOptionDataModel>() {
  /**
   * The index order here drives the branches in fromJson: 0 is id and 1 is name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<ItemOptionDataModel>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ItemOptionDataModel").append(')') }

  override fun fromJson(reader: JsonReader): ItemOptionDataModel {
    var id: Long? = null
    var name: String? = null
    // All bits set means every defaulted parameter is still missing. Clearing bit 1 marks name as
    // supplied, so -1 and -3 gives -3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for id fails at once. An absent id is only caught after the
          // loop.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          }
        1 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and -3
          }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
          }
      }
    }
    reader.endObject()
    // A value of -3 means name was read, so no default is needed and the normal constructor is
    // called directly.
    if (mask0 == -3) {
      return ItemOptionDataModel(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name
      )
    } else {
      // The reflective lookup runs only while constructorRef is unset. After that, the stored
      // constructor is reused.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor: Constructor<ItemOptionDataModel> = constructorRef ?:
          ItemOptionDataModel::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
      // The mask tells the defaults constructor which parameters to fill with their defaults, and
      // the trailing null fills the marker slot. For example, {"id":5} leaves the mask at -1, so
      // name takes its default of null.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemOptionDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
