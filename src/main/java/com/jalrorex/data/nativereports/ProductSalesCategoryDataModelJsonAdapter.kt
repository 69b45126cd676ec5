/*
 * Converts ProductSalesCategoryDataModel to and from JSON, using per-type field adapters that are
 * looked up once at construction. Reading walks the object's keys, decodes each known key with its
 * adapter, skips unknown keys and clears one mask bit per key seen. A complete object goes through
 * the public constructor. A partial one goes through a cached reflective constructor that
 * substitutes defaults. Writing emits the five keys in a fixed order, using total_with_modifier
 * for totalWithModifier.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * Moshi JSON adapter for ProductSalesCategoryDataModel
 */
class ProductSalesCategoryDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductSalesCategoryDataModel>() {

    /**
     * The index of each name is its branch number in fromJson and the bit position it clears: name
     * is bit 0 (1) and transactions is bit 4 (0x10).
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name", "sold", "total", "total_with_modifier", "transactions",
    )

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * javaObjectType requests a boxed Double, which matches the nullable sold property rather than
     * a primitive double.
     */
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "sold")
    /**
     * Shared by total and total_with_modifier, since both are BigDecimal.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "total")
    /**
     * The element type is given through a parameterized List type, so each transaction is decoded
     * as ProductSalesTransactionDataModel.
     */
    private val transactionListAdapter: JsonAdapter<List<ProductSalesTransactionDataModel>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ProductSalesTransactionDataModel::class.java),
        emptySet(),
        "transactions",
    )

    @Volatile
    private var constructorRef: Constructor<ProductSalesCategoryDataModel>? = null

    /**
     * 51 is the exact length of the result: 21 characters for the prefix, 29 for the class name
     * and 1 for the bracket.
     */
    override fun toString(): String =
        StringBuilder(51).append("GeneratedJsonAdapter(").append("ProductSalesCategoryDataModel").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): ProductSalesCategoryDataModel {
        var name: String? = null
        var sold: Double? = null
        var total: BigDecimal? = null
        var totalWithModifier: BigDecimal? = null
        var transactions: List<ProductSalesTransactionDataModel>? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            // Key order in the JSON does not matter; a repeated key overwrites the earlier value
            // and clears the same bit again.
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    sold = doubleAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    total = bigDecimalAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    totalWithModifier = bigDecimalAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    transactions = transactionListAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Five cleared low bits give 0xFFFFFFE0, which is -32; for example, if only name and total
        // appear, mask is -1 and not 1 and not 4, which is -6, so the default path runs.
        if (mask == -32) {
            return ProductSalesCategoryDataModel(
                name = name,
                sold = sold,
                total = total,
                totalWithModifier = totalWithModifier,
                transactions = transactions,
            )
        }

        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor = this.constructorRef
            ?: ProductSalesCategoryDataModel::class.java.getDeclaredConstructor(
                String::class.java,
                Double::class.javaObjectType,
                BigDecimal::class.java,
                BigDecimal::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Bits still set in mask (1, 3 and 4 in the example above) make the constructor use the
        // declared null defaults for sold, totalWithModifier and transactions; the raw List
        // matches the erased parameter type.
        return localConstructor.newInstance(
            name,
            sold,
            total,
            totalWithModifier,
            transactions,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductSalesCategoryDataModel?) {
        // Null input is rejected; wrap this adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("sold")
        doubleAdapter.toJson(writer, value.sold)

        writer.name("total")
        bigDecimalAdapter.toJson(writer, value.total)

        // The JSON key differs from the Kotlin property name here and matches the options list, so
        // written output reads back into totalWithModifier.
        writer.name("total_with_modifier")
        bigDecimalAdapter.toJson(writer, value.totalWithModifier)

        writer.name("transactions")
        transactionListAdapter.toJson(writer, value.transactions)

        writer.endObject()
    }
}
