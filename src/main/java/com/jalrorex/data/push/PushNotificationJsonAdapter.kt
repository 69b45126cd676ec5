/*
 * Maps PushNotification to and from a flat JSON object whose eight keys match its property names.
 * Three Moshi adapters, for nullable String, Boolean and Long, are fetched once at construction
 * and shared across calls; the String one serves six fields. Reading fills locals by matched
 * index, skips unknown keys and builds the object only at the end, so no key is required.
 */
package com.jalrorex.data.push

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class PushNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<PushNotification>() {
  /**
   * Order matters: selectName returns a key's position in this list, and the branches in fromJson
   * rely on these exact indices, so "tokenization" must stay at 6 and "receiptId" at 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pushId", "userId", "accountId",
      "invoice", "amount", "type", "tokenization", "receiptId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pushId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "tokenization")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "receiptId")

  override fun toJson(writer: JsonWriter, value: PushNotification?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key name is passed to the writer on every call, in options order, and null values go
    // through the nullable adapters.
    writer.beginObject()
    writer.name("pushId")
    nullableStringAdapter.toJson(writer, value.pushId)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value.userId)
    writer.name("accountId")
    nullableStringAdapter.toJson(writer, value.accountId)
    writer.name("invoice")
    nullableStringAdapter.toJson(writer, value.invoice)
    writer.name("amount")
    nullableStringAdapter.toJson(writer, value.amount)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("tokenization")
    nullableBooleanAdapter.toJson(writer, value.tokenization)
    writer.name("receiptId")
    nullableLongAdapter.toJson(writer, value.receiptId)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): PushNotification {
    // Each local starts null, so a key that is absent or holds JSON null yields null in the result
    // with no error, and a repeated key keeps its last value.
    var pushId: String? = null
    var userId: String? = null
    var accountId: String? = null
    var invoice: String? = null
    var amount: String? = null
    var type: String? = null
    var tokenization: Boolean? = null
    var receiptId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> pushId = nullableStringAdapter.fromJson(reader)
      1 -> userId = nullableStringAdapter.fromJson(reader)
      2 -> accountId = nullableStringAdapter.fromJson(reader)
      3 -> invoice = nullableStringAdapter.fromJson(reader)
      4 -> amount = nullableStringAdapter.fromJson(reader)
      5 -> type = nullableStringAdapter.fromJson(reader)
      6 -> tokenization = nullableBooleanAdapter.fromJson(reader)
      7 -> receiptId = nullableLongAdapter.fromJson(reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    return PushNotification(
        pushId = pushId,
        userId = userId,
        accountId = accountId,
        invoice = invoice,
        amount = amount,
        type = type,
        tokenization = tokenization,
        receiptId = receiptId
    )
  }

  /**
   * Capacity 38 is the exact length: 21 prefix characters, 16 for the type name and one closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PushNotification").append(')')
  }
}
