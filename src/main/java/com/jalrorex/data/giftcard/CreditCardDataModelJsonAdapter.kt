/*
 * Reads and writes CreditCardDataModel as a JSON object, matching keys by their position in a
 * fixed options list. fromJson collects values into locals and records in a bit mask which
 * optional keys appeared. If all eleven optional keys appeared, it calls the primary constructor
 * directly. Otherwise it calls Kotlin's default-argument constructor through reflection, so absent
 * keys get their declared defaults. toJson writes the twelve keys in a fixed order, and the
 * reflective constructor lookup is cached between calls.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreditCardDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreditCardDataModel>() {
    /**
     * The index of each name must match the branch numbers in fromJson: 0 is input_type and 11 is
     * address. Reordering a name here without changing the branches puts values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("input_type",
        "number",
        "expiration_date",
        "credit_card_network",
        "name_on_card",
        "magnetic_stripe_data",
        "icc_data",
        "security_code",
        "device",
        "swiper_serial_number",
        "zip_code",
        "address")

    /**
     * Non-null adapter. If input_type holds JSON null, fromJson throws unexpectedNull instead of
     * returning null. The last argument only labels the adapter in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "inputType")

    /**
     * One nullable adapter is shared by all eleven optional fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "keyedCardNumber")

    /**
     * Volatile, so a constructor looked up on one thread is visible to the others. Threads that
     * race may each look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<CreditCardDataModel>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("CreditCardDataModel").append(')') }

    override fun fromJson(reader: JsonReader): CreditCardDataModel {
        var inputType: String? = null
        var keyedCardNumber: String? = null
        var expirationDate: String? = null
        var creditCardNetwork: String? = null
        var nameOnCard: String? = null
        var magStripeData: String? = null
        var iccData: String? = null
        var cvv: String? = null
        var device: String? = null
        var swiperSerialNumber: String? = null
        var zipCode: String? = null
        var streetNumber: String? = null
        // Starts as -1, with every bit set. Bit i (i from 1 to 11) is cleared when the key at
        // options index i is read, even if its value is JSON null. Bit 0 is never cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 for a key not in the list.
            when (reader.selectName(options)) {
                0 -> {
                    // input_type
                    inputType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inputType",
                        "input_type", reader)
                }
                1 -> {
                    // number
                    keyedCardNumber = nullableStringAdapter.fromJson(reader)
                    // For example, 2.inv() clears bit 1 only, so after reading "number" the mask
                    // goes from -1 to -3.
                    mask = mask and 2.inv()
                }
                2 -> {
                    // expiration_date
                    expirationDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    // credit_card_network
                    creditCardNetwork = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    // name_on_card
                    nameOnCard = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    // magnetic_stripe_data
                    magStripeData = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    // icc_data
                    iccData = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    // security_code
                    cvv = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    // device
                    device = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    // swiper_serial_number
                    swiperSerialNumber = nullableStringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    // zip_code
                    zipCode = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    // address
                    streetNumber = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Unknown keys and their values, nested objects included, are consumed so
                    // parsing can carry on.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4095 is -1 with bits 1 to 11 cleared: -1 - (2 + 4 + ... + 2048) = -1 - 4094. It means
        // every optional key was present, so no defaults are needed and no reflection is used.
        if (mask == -4095) {
            return CreditCardDataModel(
                inputType = inputType ?: throw Util.missingProperty("inputType", "input_type",
                    reader),
                keyedCardNumber = keyedCardNumber,
                expirationDate = expirationDate,
                creditCardNetwork = creditCardNetwork,
                nameOnCard = nameOnCard,
                magStripeData = magStripeData,
                iccData = iccData,
                cvv = cvv,
                device = device,
                swiperSerialNumber = swiperSerialNumber,
                zipCode = zipCode,
                streetNumber = streetNumber
            )
        } else {
            // Kotlin's default-argument constructor takes the twelve strings, then an int mask,
            // then a marker. A bit still set in the mask tells it to use that parameter's default.
            // Bit 0 stays set, but inputType has no default, so that bit has no effect.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CreditCardDataModel> = this.constructorRef ?:
            CreditCardDataModel::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // input_type must still have been seen; otherwise missingProperty is thrown. The final
            // null fills the marker parameter. As with the direct call, the class then drops
            // expirationDate when chip or swipe data is present.
            return localConstructor.newInstance(
                inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
                keyedCardNumber,
                expirationDate,
                creditCardNetwork,
                nameOnCard,
                magStripeData,
                iccData,
                cvv,
                device,
                swiperSerialNumber,
                zipCode,
                streetNumber,
                mask,
                null,
                )
        }
    }

    /**
     * A null value throws; wrap the adapter in nullSafe() to allow it. Every key is named each
     * time, and whether a null field appears in the output depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value: CreditCardDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("input_type")
        stringAdapter.toJson(writer, value.inputType)
        writer.name("number")
        nullableStringAdapter.toJson(writer, value.keyedCardNumber)
        writer.name("expiration_date")
        // This writes the computed property, so it is null whenever iccData or magStripeData is
        // set, whatever date was passed in.
        nullableStringAdapter.toJson(writer, value.expirationDate)
        writer.name("credit_card_network")
        nullableStringAdapter.toJson(writer, value.creditCardNetwork)
        writer.name("name_on_card")
        nullableStringAdapter.toJson(writer, value.nameOnCard)
        writer.name("magnetic_stripe_data")
        nullableStringAdapter.toJson(writer, value.magStripeData)
        writer.name("icc_data")
        nullableStringAdapter.toJson(writer, value.iccData)
        writer.name("security_code")
        nullableStringAdapter.toJson(writer, value.cvv)
        writer.name("device")
        nullableStringAdapter.toJson(writer, value.device)
        writer.name("swiper_serial_number")
        nullableStringAdapter.toJson(writer, value.swiperSerialNumber)
        writer.name("zip_code")
        nullableStringAdapter.toJson(writer, value.zipCode)
        writer.name("address")
        nullableStringAdapter.toJson(writer, value.streetNumber)
        writer.endObject()
    }
}
