/*
 * Converts DeltaSyncSalesItemDataModel to and from a JSON object with snake_case keys using Moshi.
 * fromJson matches each key by its index in options, reads it with a per-type delegate adapter,
 * and records in a bitmask which properties other than id were present. After the object closes,
 * that mask picks either the plain constructor or a cached reflective constructor that fills in
 * defaults. toJson writes all seventeen keys in a fixed order. The only state kept between calls
 * is the cached constructor.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DeltaSyncSalesItemDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeltaSyncSalesItemDataModel>() {
  /**
   * Indices in this list are the branch numbers in fromJson's when, so reordering or inserting a
   * name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("created_date", "option_set_ids",
      "id", "name", "description", "price", "receipt_message", "is_taxable", "is_trackable",
      "allow_outof_stock", "is_favorite", "is_active", "categories", "image_id", "tags", "is_gc",
      "is_fractional")

  /**
   * One nullable String delegate serves created_date, name, description, price and
   * receipt_message; the last argument only labels the property in error messages.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "createdDate")

  private val optionSetIdsAdapter: JsonAdapter<List<Long>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "optionSetIds")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * Nullable Boolean delegate shared by the six optional flags: is_taxable, is_trackable,
   * allow_outof_stock, is_favorite, is_active and is_gc.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "taxable")

  private val categoriesAdapter: JsonAdapter<List<CategoryDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryDataModel::class.java),
      emptySet(), "categories")

  private val imageIdAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "imageId")

  private val tagsAdapter: JsonAdapter<List<TagDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TagDataModel::class.java),
      emptySet(), "tags")

  /**
   * Non-null Boolean delegate used only for is_fractional, so a JSON null there is rejected rather
   * than stored.
   */
  private val usesFractionalQuantityAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "usesFractionalQuantity")

  /**
   * Filled on the first use of the default-filling path; concurrent first calls may each look it
   * up, and each stores an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<DeltaSyncSalesItemDataModel>? = null

  /**
   * Capacity 49 is the exact length: 21 for the prefix, 27 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("DeltaSyncSalesItemDataModel").append(')')
    }

  override fun fromJson(reader: JsonReader): DeltaSyncSalesItemDataModel {
    var createdDate: String? = null
    var optionSetIds: List<Long>? = null
    var id: Long? = null
    var name: String? = null
    var description: String? = null
    var price: String? = null
    var receiptMessage: String? = null
    var taxable: Boolean? = null
    var trackable: Boolean? = null
    var allowOutOfStock: Boolean? = null
    var favorite: Boolean? = null
    var active: Boolean? = null
    var categories: List<CategoryDataModel>? = null
    var imageId: Long? = null
    var tags: List<TagDataModel>? = null
    var isGC: Boolean? = null
    // Starts as false only to satisfy the type; when is_fractional is absent its mask bit stays
    // set and the constructor's own default is used instead.
    var usesFractionalQuantity: Boolean? = false
    // Starts with every bit set; reading the property at option index i clears bit i, so a bit
    // still set means that property was absent and should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          createdDate = stringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          optionSetIds = optionSetIdsAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        // id has no default, so it never touches the mask; a JSON null fails here and an absent
        // key fails when the object is built.
        2 -> {
          id = idAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        3 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          description = stringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          price = stringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          receiptMessage = stringAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          taxable = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          trackable = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          allowOutOfStock = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          favorite = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          active = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 2048.inv()
        }
        12 -> {
          categories = categoriesAdapter.fromJson(reader)
          mask0 = mask0 and 4096.inv()
        }
        13 -> {
          imageId = imageIdAdapter.fromJson(reader)
          mask0 = mask0 and 8192.inv()
        }
        14 -> {
          tags = tagsAdapter.fromJson(reader)
          mask0 = mask0 and 16384.inv()
        }
        15 -> {
          isGC = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 32768.inv()
        }
        16 -> {
          usesFractionalQuantity = usesFractionalQuantityAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("usesFractionalQuantity", "is_fractional", reader)
          mask0 = mask0 and 65536.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe0004 has bits 0 to 16 clear except bit 2, the id slot, so equality means all sixteen
    // other properties were present and no default is needed. For example, a payload with only id
    // and name leaves the mask at 0xfffffff7, so the reflective path runs.
    if (mask0 == 0xfffe0004.toInt()) {
      return DeltaSyncSalesItemDataModel(
        createdDate = createdDate,
        optionSetIds = optionSetIds,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name,
        description = description,
        price = price,
        receiptMessage = receiptMessage,
        taxable = taxable,
        trackable = trackable,
        allowOutOfStock = allowOutOfStock,
        favorite = favorite,
        active = active,
        categories = categories,
        imageId = imageId,
        tags = tags,
        isGC = isGC,
        usesFractionalQuantity = usesFractionalQuantity!!,
      )
    } else {
      // Looks up the synthetic constructor Kotlin emits for default arguments: the seventeen
      // property types, then an Int mask and the marker type. Caching it means the reflective
      // lookup runs once.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: DeltaSyncSalesItemDataModel::class.java.getDeclaredConstructor(String::class.java, List::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, List::class.java, Long::class.javaObjectType, List::class.java, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The constructor substitutes the declared default for every parameter whose bit is still
      // set in mask0; the trailing null fills the marker slot.
      return localConstructor.newInstance(
        createdDate,
        optionSetIds,
        id ?: throw Util.missingProperty("id", "id", reader),
        name,
        description,
        price,
        receiptMessage,
        taxable,
        trackable,
        allowOutOfStock,
        favorite,
        active,
        categories,
        imageId,
        tags,
        isGC,
        usesFractionalQuantity,
        mask0,
        null,
      )
    }
  }

  /**
   * Every key is written in options order, including null-valued ones; whether null entries
   * actually appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: DeltaSyncSalesItemDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("created_date")
    stringAdapter.toJson(writer, value_.createdDate)
    writer.name("option_set_ids")
    optionSetIdsAdapter.toJson(writer, value_.optionSetIds)
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("price")
    stringAdapter.toJson(writer, value_.price)
    writer.name("receipt_message")
    stringAdapter.toJson(writer, value_.receiptMessage)
    writer.name("is_taxable")
    booleanAdapter.toJson(writer, value_.taxable)
    writer.name("is_trackable")
    booleanAdapter.toJson(writer, value_.trackable)
    writer.name("allow_outof_stock")
    booleanAdapter.toJson(writer, value_.allowOutOfStock)
    writer.name("is_favorite")
    booleanAdapter.toJson(writer, value_.favorite)
    writer.name("is_active")
    booleanAdapter.toJson(writer, value_.active)
    writer.name("categories")
    categoriesAdapter.toJson(writer, value_.categories)
    writer.name("image_id")
    imageIdAdapter.toJson(writer, value_.imageId)
    writer.name("tags")
    tagsAdapter.toJson(writer, value_.tags)
    writer.name("is_gc")
    booleanAdapter.toJson(writer, value_.isGC)
    writer.name("is_fractional")
    usesFractionalQuantityAdapter.toJson(writer, value_.usesFractionalQuantity)
    writer.endObject()
  }
}
