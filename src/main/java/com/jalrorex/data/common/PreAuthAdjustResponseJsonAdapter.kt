/*
 * Reads and writes PreAuthAdjustResponse through per-field Moshi adapters created once in the
 * constructor. fromJson gathers the five keys in any order into local variables and skips unknown
 * keys. It checks the two required ones only after the object ends. toJson writes the keys back in
 * option order.
 */
package com.jalrorex.data.common

import com.jalrorex.domain.common.EntityData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

/**
 * A JSON Adapter for [PreAuthAdjustResponse].
 */
class PreAuthAdjustResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreAuthAdjustResponse>() {
  /**
   * Key names match the Kotlin property names without renaming, and their index order drives the
   * when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "responseCode",
    "entity",
    "customer",
    "invoices",
    "amount"
  )

  private val responseCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "responseCode")
  private val entityAdapter: JsonAdapter<EntityData> = moshi.adapter(EntityData::class.java, emptySet(), "entity")
  private val customerAdapter: JsonAdapter<CustomerDataModel> =
    moshi.adapter(CustomerDataModel::class.java, emptySet(), "customer")
  /**
   * Requested with a parameterized List<String> type so Moshi keeps the String element type when
   * resolving the adapter.
   */
  private val invoicesAdapter = moshi.adapter<List<String>>(
    Types.newParameterizedType(List::class.java, String::class.java),
    emptySet(), "invoices"
  )
  private val amountAdapter: JsonAdapter<BigDecimal> =
    moshi.adapter(BigDecimal::class.java, emptySet(), "amount")

  /**
   * 43 equals the result length: 21 + 21 + 1 characters.
   */
  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("PreAuthAdjustResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): PreAuthAdjustResponse {
    var responseCode: String? = null
    var entity: EntityData? = null
    var customer: CustomerDataModel? = null
    var invoices: List<String>? = null
    var amount: BigDecimal? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // responseCode and amount fail fast on an explicit null, and fail again in the constructor
        // call if the key is absent.
        0 -> responseCode = responseCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "responseCode",
          "responseCode",
          reader
        )

        // entity, customer and invoices accept a JSON null and stay null when their key is
        // missing.
        1 -> entity = entityAdapter.fromJson(reader)
        2 -> customer = customerAdapter.fromJson(reader)
        3 -> invoices = invoicesAdapter.fromJson(reader)
        4 -> amount = amountAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "amount",
          "amount",
          reader
        )

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Missing-property errors are raised only here, after endObject, so a duplicated key simply
    // keeps its last value.
    return PreAuthAdjustResponse(
      responseCode = responseCode
        ?: throw Util.missingProperty("responseCode", "responseCode", reader),
      entity = entity,
      customer = customer,
      invoices = invoices,
      amount = amount ?: throw Util.missingProperty("amount", "amount", reader)
    )
  }

  override fun toJson(
    writer: JsonWriter,
    response: PreAuthAdjustResponse?
  ) {
    // A null model is refused with an exception instead of being written as JSON null.
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("responseCode")
    responseCodeAdapter.toJson(writer, response.responseCode)
    writer.name("entity")
    entityAdapter.toJson(writer, response.entity)
    writer.name("customer")
    customerAdapter.toJson(writer, response.customer)
    writer.name("invoices")
    invoicesAdapter.toJson(writer, response.invoices)
    writer.name("amount")
    amountAdapter.toJson(writer, response.amount)
    writer.endObject()
  }
}
