/*
 * Converts TransactionSettings to and from a JSON object with six snake_case keys, using one
 * Boolean adapter for every value. fromJson clears one mask bit for each key it reads. If all six
 * keys were read it calls the primary constructor; otherwise it reflectively calls Kotlin's
 * synthetic defaults constructor with that mask, so absent keys get the data class defaults. That
 * constructor is looked up when first needed and cached, and toJson writes all six keys every
 * time.
 */
package com.jalrorex.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TransactionSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionSettings>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches 0 to 5 and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("combine_tips_signature_enabled",
            "is_signature_required", "is_tip_enabled", "paper_signature_enabled", "receipt_always_print",
            "receipt_options_enabled")

    /**
     * All six properties are Boolean, so one adapter serves every field for both reading and
     * writing.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
            "isCombineTipsSignatureEnabled")

    /**
     * Volatile, so a constructor stored by one thread is seen by others; concurrent first calls
     * may each look it up, but they store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TransactionSettings>? = null

    override fun fromJson(reader: JsonReader): TransactionSettings {
        // These false values are placeholders. When a key is absent its mask bit stays set, and
        // the defaults constructor ignores the value passed and uses the declared default, such as
        // true for isSignatureRequired.
        var isCombineTipsSignatureEnabled: Boolean? = false
        var isSignatureRequired: Boolean? = false
        var isTipsEnabled: Boolean? = false
        var isPaperSignatureEnabled: Boolean? = false
        var isReceiptAlwaysPrint: Boolean? = false
        var isReceiptOptionsEnabled: Boolean? = false
        // -1 has every bit set; reading option n clears bit n (1 shl n), so any low bit still set
        // marks a key that never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
                0 -> {
                    // A null result fails with an error naming both the property and the JSON key,
                    // instead of storing null.
                    isCombineTipsSignatureEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCombineTipsSignatureEnabled", "combine_tips_signature_enabled", reader)
                    mask0 = mask0 and 0x0001.inv()
                }
                1 -> {
                    isSignatureRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSignatureRequired", "is_signature_required", reader)
                    mask0 = mask0 and 0x0002.inv()
                }
                2 -> {
                    isTipsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTipsEnabled", "is_tip_enabled", reader)
                    mask0 = mask0 and 0x0004.inv()
                }
                3 -> {
                    isPaperSignatureEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPaperSignatureEnabled", "paper_signature_enabled", reader)
                    mask0 = mask0 and 0x0008.inv()
                }
                4 -> {
                    isReceiptAlwaysPrint = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReceiptAlwaysPrint", "receipt_always_print", reader)
                    mask0 = mask0 and 0x0010.inv()
                }
                5 -> {
                    isReceiptOptionsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReceiptOptionsEnabled", "receipt_options_enabled", reader)
                    mask0 = mask0 and 0x0020.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with its low six bits cleared, which happens only when all six keys
        // were read. Example: with only is_tip_enabled present the mask is 0xfffffffb, so
        // isTipsEnabled comes from the JSON, isSignatureRequired and isReceiptOptionsEnabled are
        // true, and the other three are false.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TransactionSettings(
                    isCombineTipsSignatureEnabled = isCombineTipsSignatureEnabled!!,
                    isSignatureRequired = isSignatureRequired!!,
                    isTipsEnabled = isTipsEnabled!!,
                    isPaperSignatureEnabled = isPaperSignatureEnabled!!,
                    isReceiptAlwaysPrint = isReceiptAlwaysPrint!!,
                    isReceiptOptionsEnabled = isReceiptOptionsEnabled!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    TransactionSettings::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The arguments follow the synthetic signature: the six values, then the mask, then
            // null for the marker parameter.
            return localConstructor.newInstance(
                    isCombineTipsSignatureEnabled,
                    isSignatureRequired,
                    isTipsEnabled,
                    isPaperSignatureEnabled,
                    isReceiptAlwaysPrint,
                    isReceiptOptionsEnabled,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes every property, defaults included, so reading the output back takes the direct
     * constructor path.
     */
    override fun toJson(writer: JsonWriter, value: TransactionSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("combine_tips_signature_enabled")
        booleanAdapter.toJson(writer, value.isCombineTipsSignatureEnabled)
        writer.name("is_signature_required")
        booleanAdapter.toJson(writer, value.isSignatureRequired)
        writer.name("is_tip_enabled")
        booleanAdapter.toJson(writer, value.isTipsEnabled)
        writer.name("paper_signature_enabled")
        booleanAdapter.toJson(writer, value.isPaperSignatureEnabled)
        writer.name("receipt_always_print")
        booleanAdapter.toJson(writer, value.isReceiptAlwaysPrint)
        writer.name("receipt_options_enabled")
        booleanAdapter.toJson(writer, value.isReceiptOptionsEnabled)
        writer.endObject()
    }

    /**
     * 41 is only the initial capacity of the string builder.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("TransactionSettings")
        append(')')
    }
}
