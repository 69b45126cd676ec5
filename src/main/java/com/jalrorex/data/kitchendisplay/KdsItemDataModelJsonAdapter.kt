/*
 * Converts KdsItemDataModel to and from a JSON object with seven known keys. fromJson reads keys
 * in any order into nullable locals and skips unknown ones. It then builds the model, and every
 * field must be present and non-null. toJson writes all seven keys in a fixed order.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KdsItemDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<KdsItemDataModel>() {
  /**
   * Positions in this list are the indices matched in fromJson, so this order and the when cases
   * must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "mea_pk",
      "mobile_device_id", "kds_id", "name", "ip_address", "categories")

  /**
   * One String adapter serves id, mobile_device_id, kds_id, name and ip_address.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  /**
   * Adapter for the primitive long in mea_pk. The reader's nextLong also accepts a numeric string,
   * and it fails on a fraction or on a value outside Long range.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
      emptySet(), "merchantPkId")

  private val categoriesAdapter: JsonAdapter<List<KdsCategoryDataModel>> =
      moshi.adapter<List<KdsCategoryDataModel>>(Types.newParameterizedType(List::class.java,
      KdsCategoryDataModel::class.java), emptySet(), "categories")

  /**
   * Capacity 38 is the length of GeneratedJsonAdapter(KdsItemDataModel): 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("KdsItemDataModel").append(')')
  }

  override fun fromJson(reader: JsonReader): KdsItemDataModel {
    // Each local stays null until its key is read, which is how missing keys are detected once the
    // object ends.
    var id: String? = null
    var merchantPkId: Long? = null
    var mobileId: String? = null
    var kdsId: String? = null
    var name: String? = null
    var ipAddress: String? = null
    var categories: List<KdsCategoryDataModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any known key throws at once, and a repeated key overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> merchantPkId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("merchantPkId",
            "mea_pk", reader)
        2 -> mobileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobileId",
            "mobile_device_id", reader)
        3 -> kdsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kdsId", "kds_id",
            reader)
        4 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        5 -> ipAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ipAddress",
            "ip_address", reader)
        6 -> categories = categoriesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "categories", "categories", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // After endObject, a local that is still null means its key never appeared. The first such
    // field, in constructor order, throws and names both the property and the JSON key.
    return KdsItemDataModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        merchantPkId = merchantPkId ?: throw Util.missingProperty("merchantPkId", "mea_pk", reader),
        mobileId = mobileId ?: throw Util.missingProperty("mobileId", "mobile_device_id", reader),
        kdsId = kdsId ?: throw Util.missingProperty("kdsId", "kds_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        ipAddress = ipAddress ?: throw Util.missingProperty("ipAddress", "ip_address", reader),
        categories = categories ?: throw Util.missingProperty("categories", "categories", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: KdsItemDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in constructor order, not in the order they arrived when read.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("mea_pk")
    longAdapter.toJson(writer, value.merchantPkId)
    writer.name("mobile_device_id")
    stringAdapter.toJson(writer, value.mobileId)
    writer.name("kds_id")
    stringAdapter.toJson(writer, value.kdsId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("ip_address")
    stringAdapter.toJson(writer, value.ipAddress)
    writer.name("categories")
    categoriesAdapter.toJson(writer, value.categories)
    writer.endObject()
  }
}
