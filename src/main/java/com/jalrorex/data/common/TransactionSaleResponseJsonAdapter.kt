/*
 * Reads and writes TransactionSaleResponse as a JSON object with nine snake_case keys, using one
 * delegate adapter per value type obtained from Moshi; a single String adapter serves
 * invoice_number, unique_id and datetime. fromJson walks the object once, stores each recognized
 * value in a local, skips unknown keys, and records in a bit mask which defaulted fields were
 * seen. When every defaulted field appeared it calls the constructor directly. Otherwise it calls
 * a cached, reflectively found defaults constructor with the mask. toJson emits all nine keys in
 * the order of the options list.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.EntityDataModelV2
import com.jalrorex.data.giftcard.GiftCardResponseDataModel
import com.jalrorex.data.giftcard.TransactionResponseDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class TransactionSaleResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionSaleResponse>() {
    /**
     * selectName returns a name's position in this list, so reordering the names would send values
     * to the wrong when branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customer",
        "transaction_response",
        "gift_card_response",
        "entity",
        "invoice_number",
        "unique_id",
        "datetime",
        "id",
        "change_amount")

    private val customerAdapter: JsonAdapter<CustomerDataModel> =
        moshi.adapter(CustomerDataModel::class.java, emptySet(), "customer")

    private val transactionResponseAdapter: JsonAdapter<TransactionResponseDataModel> =
        moshi.adapter(TransactionResponseDataModel::class.java, emptySet(), "transactionResponse")

    /**
     * Built from a parameterized List type so that each array element is decoded as a
     * GiftCardResponseDataModel.
     */
    private val giftCardResponsesAdapter: JsonAdapter<List<GiftCardResponseDataModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            GiftCardResponseDataModel::class.java), emptySet(), "giftCardResponses")

    private val entityAdapter: JsonAdapter<EntityDataModelV2> =
        moshi.adapter(EntityDataModelV2::class.java, emptySet(), "entity")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "invoiceNumber")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "id")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "changeAmount")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("TransactionSaleResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): TransactionSaleResponse {
        var customer: CustomerDataModel? = null
        var transactionResponse: TransactionResponseDataModel? = null
        var giftCardResponses: List<GiftCardResponseDataModel>? = null
        var entity: EntityDataModelV2? = null
        var invoiceNumber: String? = null
        var uniqueId: String? = null
        var datetime: String? = null
        var id: Long? = null
        var changeAmount: BigDecimal? = null
        // Bit n stands for constructor parameter n, and reading a key clears its bit, even when
        // the value is JSON null. Bit 1 (transaction_response) is never cleared because that
        // parameter has no default.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    customer = customerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // No mask update here: an absent transaction_response just leaves this null,
                    // and the constructor accepts null as an ordinary argument.
                    transactionResponse = transactionResponseAdapter.fromJson(reader)
                }

                2 -> {
                    giftCardResponses = giftCardResponsesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    entity = entityAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    invoiceNumber = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    uniqueId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    datetime = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    id = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    changeAmount = bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe02 has every low bit clear except bit 1, with the unused high bits still set.
        // That happens only when all eight defaulted keys were present. Example: a body with just
        // transaction_response and id gives mask0 0xffffff7f, so the reflective path runs and the
        // other seven fields take their defaults.
        if (mask0 == 0xfffffe02.toInt()) {
            return TransactionSaleResponse(
                customer = customer,
                transactionResponse = transactionResponse,
                giftCardResponses = giftCardResponses,
                entity = entity,
                invoiceNumber = invoiceNumber,
                uniqueId = uniqueId,
                datetime = datetime,
                id = id,
                changeAmount = changeAmount,
            )
        } else {
            // The parameter types mirror the nine properties, followed by the mask Int and the
            // marker; List is the erased type of giftCardResponses. The lookup result is stored in
            // constructorRef and reused by later calls.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TransactionSaleResponse> =
                this.constructorRef ?: TransactionSaleResponse::class.java.getDeclaredConstructor(
                CustomerDataModel::class.java, TransactionResponseDataModel::class.java,
                    List::class.java, EntityDataModelV2::class.java, String::class.java,
                String::class.java, String::class.java, Long::class.javaObjectType,
                    BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
            }
            // The trailing null fills the marker slot. Every default in TransactionSaleResponse is
            // null, so absent fields end up null on either path.
            return localConstructor.newInstance(customer, transactionResponse, giftCardResponses,
                    entity, invoiceNumber, uniqueId, datetime, id, changeAmount, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: TransactionSaleResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, so the output field order is
        // fixed whatever order the input had.
        writer.beginObject()
        writer.name("customer")
        customerAdapter.toJson(writer, value.customer)
        writer.name("transaction_response")
        transactionResponseAdapter.toJson(writer, value.transactionResponse)
        writer.name("gift_card_response")
        giftCardResponsesAdapter.toJson(writer, value.giftCardResponses)
        writer.name("entity")
        entityAdapter.toJson(writer, value.entity)
        writer.name("invoice_number")
        stringAdapter.toJson(writer, value.invoiceNumber)
        writer.name("unique_id")
        stringAdapter.toJson(writer, value.uniqueId)
        writer.name("datetime")
        stringAdapter.toJson(writer, value.datetime)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("change_amount")
        bigDecimalAdapter.toJson(writer, value.changeAmount)
        writer.endObject()
    }

    /**
     * Volatile so that a constructor found on one thread is visible to others; a race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TransactionSaleResponse>? = null

}
