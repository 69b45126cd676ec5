/*
 * Reads and writes BalanceResponse as JSON through Moshi, with one string adapter for all five
 * keys. fromJson clears one mask bit for each key it reads. It then builds the object directly
 * when all five keys were present, or otherwise through a cached defaults constructor that fills
 * in the absent ones. toJson writes the five keys in the same order as options.
 */
package com.jalrorex.data.ebt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BalanceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BalanceResponse>() {
    /**
     * Indices 0 to 4 of these names match the when cases in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("request_id", "brand",
            "available_balance", "food_balance", "cash_balance")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "requestId")

    @Volatile
    private var cachedConstructor: Constructor<BalanceResponse>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(BalanceResponse)"
    }

    override fun fromJson(reader: JsonReader): BalanceResponse {
        // Bit values 1, 2, 4, 8 and 16 stand for request_id, brand, available_balance,
        // food_balance and cash_balance; a bit left set tells the defaults constructor to use that
        // property's default.
        var mask0 = -1
        var requestId: String? = null
        var brand: String? = null
        var availableBalance: String? = null
        var foodBalance: String? = null
        var cashBalance: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null throws here instead of falling back to the
                    // default; only a key that is absent gets the default.
                    requestId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("requestId", "request_id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand", "brand", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    availableBalance = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("availableBalance", "available_balance",
                    reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    foodBalance = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("foodBalance",
                        "food_balance", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    cashBalance = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cashBalance",
                        "cash_balance", reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with its five low bits cleared is -32, so every key was read and each !! below holds.
        if (mask0 == -32) {
            return BalanceResponse(requestId = requestId!!,
                brand = brand!!,
                availableBalance = availableBalance!!,
                foodBalance = foodBalance!!,
                cashBalance = cashBalance!!)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor
            // Looked up once and then cached; the parameters are the five strings, the Int mask
            // and the marker type.
            val constructor: Constructor<BalanceResponse> = localConstructor ?:
                    BalanceResponse::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java,
                    String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.cachedConstructor = it }
            // Absent fields go in as null and the constructor puts in their defaults. For example,
            // a response with only request_id and brand leaves mask0 at -4, so the three balances
            // become "0.0".
            return constructor.newInstance(requestId, brand, availableBalance, foodBalance,
                    cashBalance, mask0, null)
        }
    }

    /**
     * Every property is non-null, so all five keys are always written with string values.
     */
    override fun toJson(writer: JsonWriter, value: BalanceResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("request_id")
        stringAdapter.toJson(writer, value.requestId)
        writer.name("brand")
        stringAdapter.toJson(writer, value.brand)
        writer.name("available_balance")
        stringAdapter.toJson(writer, value.availableBalance)
        writer.name("food_balance")
        stringAdapter.toJson(writer, value.foodBalance)
        writer.name("cash_balance")
        stringAdapter.toJson(writer, value.cashBalance)
        writer.endObject()
    }
}
