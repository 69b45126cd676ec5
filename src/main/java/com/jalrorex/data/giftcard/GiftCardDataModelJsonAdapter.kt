/*
 * Converts GiftCardDataModel to and from a JSON object with eight snake_case keys. fromJson reads
 * the keys in any order into locals and records in an int mask which optional keys appeared. If
 * every optional key appeared, it calls the plain constructor. Otherwise it calls, through
 * reflection, the Kotlin default-arguments constructor, so absent keys take the class's declared
 * defaults. toJson writes all eight keys in one fixed order, and the reflected constructor is
 * cached in a field shared across calls.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftCardDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardDataModel>() {
    /**
     * Order matters: selectName returns an index into this list, and both the when branches in
     * fromJson and each mask bit (1 shl index) depend on it; account_id feeds keyedCardNumber.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("input_type", "account_id", "credit_card_network", "name_on_card", "pin_clear", "swiper_serial_number", "magnetic_stripe_data", "device")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "inputType")

    /**
     * One adapter serves all seven nullable properties; a JSON null yields a Kotlin null rather
     * than an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "keyedCardNumber")

    @Volatile
    private var constructorRef: Constructor<GiftCardDataModel>? = null

    override fun fromJson(reader: JsonReader): GiftCardDataModel {
        // Each optional property read from JSON clears its bit; set bits select the constructor defaults.
        var mask0 = -1
        var inputType: String? = null
        var keyedCardNumber: String? = null
        var creditCardNetwork: String? = null
        var nameOnCard: String? = null
        var pinClear: String? = null
        var swiperSerialNumber: String? = null
        var magStripeData: String? = null
        var device: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields never
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // input_type is required: a JSON null fails here, an absent key fails at
                // construction, and its bit (0x1) is never cleared.
                0 -> {
                    inputType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inputType", "input_type", reader)
                }
                1 -> {
                    keyedCardNumber = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so null replaces the class
                    // default; a repeated key overwrites the earlier value.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    creditCardNetwork = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    nameOnCard = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    pinClear = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    swiperSerialNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    magStripeData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    device = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()

        // -255 is -1 with bits 0x2 through 0x80 cleared (-1 - 254), meaning all seven optional
        // keys were seen, so no default is needed and reflection is skipped.
        if (mask0 == -255) {
            return GiftCardDataModel(
                inputType = inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
                keyedCardNumber = keyedCardNumber,
                creditCardNetwork = creditCardNetwork,
                nameOnCard = nameOnCard,
                pinClear = pinClear,
                swiperSerialNumber = swiperSerialNumber,
                magStripeData = magStripeData,
                device = device
            )
        }

        // Example: only input_type and account_id gives mask -3, leaving 0x4 to 0x80 set, and this
        // constructor (eight values, the mask, a marker) fills those six from defaults.
        val localConstructor: Constructor<GiftCardDataModel> = this.constructorRef
            ?: GiftCardDataModel::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
            keyedCardNumber,
            creditCardNetwork,
            nameOnCard,
            pinClear,
            swiperSerialNumber,
            magStripeData,
            device,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: GiftCardDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when null; whether null pairs reach the output depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("input_type")
        stringAdapter.toJson(writer, value.inputType)
        writer.name("account_id")
        nullableStringAdapter.toJson(writer, value.keyedCardNumber)
        writer.name("credit_card_network")
        nullableStringAdapter.toJson(writer, value.creditCardNetwork)
        writer.name("name_on_card")
        nullableStringAdapter.toJson(writer, value.nameOnCard)
        writer.name("pin_clear")
        nullableStringAdapter.toJson(writer, value.pinClear)
        writer.name("swiper_serial_number")
        nullableStringAdapter.toJson(writer, value.swiperSerialNumber)
        writer.name("magnetic_stripe_data")
        nullableStringAdapter.toJson(writer, value.magStripeData)
        writer.name("device")
        nullableStringAdapter.toJson(writer, value.device)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GiftCardDataModel)"
}
