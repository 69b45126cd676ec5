/*
 * Moshi adapter for ItemOptionSetDataModel that follows the item option adapter's pattern with a
 * third, boolean key. Keys are matched by their index in options, and unknown keys are skipped.
 * mask0 records which of name and can_select_multiple were present. When both were, the plain
 * constructor is used; otherwise the reflective defaults constructor, cached in constructorRef, is
 * used. toJson writes all three keys.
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
class ItemOptionSetDataModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<ItemOptionSetDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
      "can_select_multiple")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The Boolean is boxed so that a JSON null for the flag stays null instead of becoming false.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "canSelectMultiple")

  @Volatile
  private var constructorRef: Constructor<ItemOptionSetDataModel>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ItemOptionSetDataModel").append(')') }

  override fun fromJson(reader: JsonReader): ItemOptionSetDataModel {
    var id: Long? = null
    var name: String? = null
    var canSelectMultiple: Boolean? = null
    // Bit 1 tracks name and bit 2 tracks can_select_multiple. With both present, -1 and -3 and -5
    // gives -7.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null id throws here. A missing id throws only when the object is built.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          }
        1 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and -3
          }
        2 -> {
          canSelectMultiple = booleanAdapter.fromJson(reader)
          mask0 = mask0 and -5
          }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
          }
      }
    }
    reader.endObject()
    // For example, {"id":1,"name":"x"} leaves the mask at -3, not -7. The reflective path is then
    // taken and the flag gets its default of null.
    if (mask0 == -7) {
      return ItemOptionSetDataModel(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name,
          canSelectMultiple = canSelectMultiple
      )
    } else {
      // The parameter types must match the synthetic defaults constructor in order: long, String,
      // Boolean, the int mask, then the marker.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor: Constructor<ItemOptionSetDataModel> = constructorRef ?:
          ItemOptionSetDataModel::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // An absent id still throws here, before any instance is created.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name,
          canSelectMultiple,
          mask0,
          null
      )
    }
  }

  /**
   * The output key order is always id, name, can_select_multiple, whatever the order of the input.
   */
  override fun toJson(writer: JsonWriter, value_: ItemOptionSetDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("can_select_multiple")
    booleanAdapter.toJson(writer, value_.canSelectMultiple)
    writer.endObject()
  }
}
