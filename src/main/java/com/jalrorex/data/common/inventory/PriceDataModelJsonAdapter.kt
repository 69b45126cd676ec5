/*
 * Reads and writes PriceDataModel as a JSON object through Moshi. fromJson stores each recognised
 * key in a local and clears that key's bit in mask0. It then uses the ordinary constructor when
 * all eight keys were seen. Otherwise it uses a reflective defaults constructor, passing mask0 so
 * that absent keys take their defaults. That constructor is looked up on first need and kept in
 * cachedConstructor. toJson emits all eight keys in the same order as options.
 */
package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class PriceDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<PriceDataModel>() {
    /**
     * A key's position in this list is the index selectName returns and the mask0 bit it clears:
     * index n clears bit n, so low_stock_alert_amount at index 7 clears 0x80.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "price", "barcode",
        "sales_item_id", "quantity", "stock_enabled",
        "low_stock_alert_amount"
    )

    /**
     * This adapter serves both id and sales_item_id; stringAdapter likewise serves name and
     * barcode, and quantityAdapter serves quantity and low_stock_alert_amount.
     */
    private val idAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val priceAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "price")

    private val quantityAdapter: JsonAdapter<ItemQuantity?> =
        moshi.adapter(ItemQuantity::class.java, emptySet(), "quantity")

    private val stockEnabledAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "stockEnabled")

    /**
     * Volatile so one thread's lookup is visible to other threads; first calls that run at the
     * same time may each look it up, which only repeats work.
     */
    @Volatile
    private var cachedConstructor: Constructor<PriceDataModel>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PriceDataModel").append(')')
    }

    @Suppress("DEPRECATION")
    public override fun fromJson(reader: JsonReader): PriceDataModel {
        var id: Long? = null
        var name: String? = null
        var price: BigDecimal? = null
        var barcode: String? = null
        var salesItemId: Long? = null
        var quantity: ItemQuantity? = null
        var stockEnabled: Boolean? = null
        var lowStockAlertAmount: ItemQuantity? = null
        // Bits 0 to 7 each stay set while their key is unseen, and a set bit later means that
        // field takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = idAdapter.fromJson(reader)
                    // A key that is present with a JSON null still clears its bit, so null is
                    // passed explicitly; here that equals the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    price = priceAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    barcode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    salesItemId = idAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    quantity = quantityAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    stockEnabled = stockEnabledAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    lowStockAlertAmount = quantityAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 are all cleared. Example: {"id":1,"name":"x"} clears bits 0
        // and 1, giving 0xfffffffc, so the reflective branch runs and the other six fields take
        // their null defaults.
        if (mask0 == 0xffffff00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PriceDataModel(
                id = id,
                name = name,
                price = price,
                barcode = barcode,
                salesItemId = salesItemId,
                quantity = quantity,
                stockEnabled = stockEnabled,
                lowStockAlertAmount = lowStockAlertAmount
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PriceDataModel> =
                this.cachedConstructor ?: PriceDataModel::class.java.getDeclaredConstructor(
                    Long::class.javaObjectType, String::class.java,
                    BigDecimal::class.java, String::class.java, Long::class.javaObjectType,
                    ItemQuantity::class.java, Boolean::class.javaObjectType,
                    ItemQuantity::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.cachedConstructor = it }
            // The arguments follow the parameter types given to getDeclaredConstructor: the eight
            // fields, then mask0, then a null marker.
            return localConstructor.newInstance(
                id, name, price, barcode, salesItemId, quantity,
                stockEnabled, lowStockAlertAmount, mask0, /* DefaultConstructorMarker */ null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: PriceDataModel?) {
        // A null model is refused; to write null, callers wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written even for null fields; whether a null key appears in the output depends
        // on the writer's serializeNulls setting.
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("price")
        priceAdapter.toJson(writer, value_.price)
        writer.name("barcode")
        stringAdapter.toJson(writer, value_.barcode)
        writer.name("sales_item_id")
        idAdapter.toJson(writer, value_.salesItemId)
        writer.name("quantity")
        quantityAdapter.toJson(writer, value_.quantity)
        writer.name("stock_enabled")
        stockEnabledAdapter.toJson(writer, value_.stockEnabled)
        writer.name("low_stock_alert_amount")
        quantityAdapter.toJson(writer, value_.lowStockAlertAmount)
        writer.endObject()
    }
}
