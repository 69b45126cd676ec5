/*
 * Converts GiftCardLoadRequest to and from a ten-key JSON object. fromJson collects the values in
 * any order and clears one mask bit for each defaulted property it sees. input_type, amount and
 * account_id have no bits, because those parameters have no defaults. When all seven defaulted
 * keys are present, it uses the plain constructor. Otherwise it uses the cached default-arguments
 * constructor found by reflection, which keeps defaults such as action "reload". toJson always
 * writes all ten keys in declaration order.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class GiftCardLoadRequestJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardLoadRequest>() {
    /**
     * Each index returned by selectName here is also the constructor parameter position, so the
     * branch numbers and bits such as 0x200 for device (index 9) depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("input_type", "action", "amount", "account_id", "pin_clear", "longitude", "latitude", "swiper_serial_number", "magnetic_stripe_data", "device")

    /**
     * One adapter serves both non-null String properties, inputType and action.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "inputType")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "amount")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "cardNumber")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "longitude")

    @Volatile
    private var constructorRef: Constructor<GiftCardLoadRequest>? = null

    override fun fromJson(reader: JsonReader): GiftCardLoadRequest {
        // Each defaulted property read from JSON clears its bit; set bits select the constructor defaults.
        var mask0 = -1
        var inputType: String? = null
        var action: String? = null
        var amount: BigDecimal? = null
        var cardNumber: String? = null
        var pinClear: String? = null
        var longitude: BigDecimal? = null
        var latitude: BigDecimal? = null
        var swiperSerialNumber: String? = null
        var magStripeData: String? = null
        var device: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    inputType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inputType", "input_type", reader)
                }
                // action may be absent, but a JSON null for it is an error, because its property
                // is non-null.
                1 -> {
                    action = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("action", "action", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // amount is required: a JSON null fails here, and a missing key fails when the
                    // object is built.
                    amount = bigDecimalAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("amount", "amount", reader)
                }
                // cardNumber has no default, so it takes no mask bit and stays null when
                // account_id is absent.
                3 -> cardNumber = nullableStringAdapter.fromJson(reader)
                4 -> {
                    pinClear = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    longitude = nullableBigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    latitude = nullableBigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    swiperSerialNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    magStripeData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    device = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
            }
        }
        reader.endObject()

        // -1011 is -1 minus 1010, the sum of 0x2 and 0x10 through 0x200, so every defaulted key
        // was read.
        if (mask0 == -1011) {
            return GiftCardLoadRequest(
                inputType = inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
                action = action as String,
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                cardNumber = cardNumber,
                pinClear = pinClear,
                longitude = longitude,
                latitude = latitude,
                swiperSerialNumber = swiperSerialNumber,
                magStripeData = magStripeData,
                device = device
            )
        }

        // Example: a body with only input_type, amount and account_id keeps mask -1, so this
        // constructor ignores the null action and uses "reload", with null for the other six.
        val localConstructor: Constructor<GiftCardLoadRequest> = this.constructorRef
            ?: GiftCardLoadRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, BigDecimal::class.java, String::class.java,
                String::class.java, BigDecimal::class.java, BigDecimal::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
            action,
            amount ?: throw Util.missingProperty("amount", "amount", reader),
            cardNumber,
            pinClear,
            longitude,
            latitude,
            swiperSerialNumber,
            magStripeData,
            device,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: GiftCardLoadRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // action is written even when it holds its default, and nulls follow the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("input_type")
        stringAdapter.toJson(writer, value.inputType)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("amount")
        bigDecimalAdapter.toJson(writer, value.amount)
        writer.name("account_id")
        nullableStringAdapter.toJson(writer, value.cardNumber)
        writer.name("pin_clear")
        nullableStringAdapter.toJson(writer, value.pinClear)
        writer.name("longitude")
        nullableBigDecimalAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        nullableBigDecimalAdapter.toJson(writer, value.latitude)
        writer.name("swiper_serial_number")
        nullableStringAdapter.toJson(writer, value.swiperSerialNumber)
        writer.name("magnetic_stripe_data")
        nullableStringAdapter.toJson(writer, value.magStripeData)
        writer.name("device")
        nullableStringAdapter.toJson(writer, value.device)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GiftCardLoadRequest)"
}
