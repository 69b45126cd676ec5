/*
 * Converts ResetPasswordResponse to and from JSON. fromJson walks the object once, reads known
 * keys through per-type delegate adapters and records in a bitmask which fields appeared. It
 * builds the value through the plain constructor when all four appeared, or else through the
 * cached default-arguments constructor. toJson writes all four keys in a fixed order.
 */
package com.jalrorex.data.network.interceptors

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResetPasswordResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordResponse>() {
    /**
     * Key order sets the indexes 0 to 3 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("password_reset_needed",
            "reason",
            "code",
            "message")

    /**
     * Non-nullable, so an explicit JSON null for password_reset_needed throws in fromJson instead
     * of defaulting.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "resetNeeded")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "reason")

    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads may still each
     * look it up once.
     */
    @Volatile
    private var constructorRef: Constructor<ResetPasswordResponse>? = null

    override fun toString(): String {
        return StringBuilder(43)
            .append("GeneratedJsonAdapter(").append("ResetPasswordResponse").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): ResetPasswordResponse {
        var resetNeeded: Boolean = false
        var reason: String? = null
        var code: Int? = null
        var message: String? = null
        // Bits 0 to 3 stand for the four fields in options order and start set. Each key read
        // clears its bit, so a bit still set means the field takes its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped. A repeated key is read again, and the later
            // value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    resetNeeded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resetNeeded",
                            "password_reset_needed", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    reason = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    code = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    message = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // With all four keys read, mask0 is 0xfffffff0 and the plain constructor is used. If only
        // code was read, mask0 is 0xfffffffb, and bits 0, 1 and 3 make resetNeeded, reason and
        // message take their defaults.
        return if (mask0 == 0xfffffff0.toInt()) {
            ResetPasswordResponse(
                    resetNeeded = resetNeeded,
                    reason = reason,
                    code = code,
                    message = message
            )
        } else {
            val localConstructor: Constructor<ResetPasswordResponse> = this.constructorRef ?:
ResetPasswordResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java,
                    Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                    resetNeeded,
                    reason,
                    code,
                    message,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResetPasswordResponse?) {
        if (value_ == null) {
            // A null value throws rather than writing JSON null; wrapping with nullSafe handles
            // null first.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("password_reset_needed")
        booleanAdapter.toJson(writer, value_.resetNeeded)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
