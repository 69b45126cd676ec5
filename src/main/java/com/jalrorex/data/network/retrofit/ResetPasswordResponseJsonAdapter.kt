/*
 * Converts ResetPasswordResponse to and from JSON while respecting the default value of data.
 * fromJson records in a bitmask whether the data key was read. If it was, the plain constructor
 * runs. Otherwise a reflective constructor that takes the mask is looked up once, cached and
 * called, so Kotlin supplies the default.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResetPasswordResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    private val booleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, kotlin.collections.emptySet(), "data")

    /**
     * Cached reflective constructor. Volatile makes a stored value visible to other threads, and a
     * race only repeats the lookup.
     */
    @Volatile

    private var constructor:

            Constructor<ResetPasswordResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("ResetPasswordResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ResetPasswordResponse {
        reader.beginObject()
        var data: Boolean? = null
        // All bits set means no field was read, and clearing bit 0 marks data as present.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"data": true} or {"data": null}, bit 0 is cleared, mask0 equals 0xfffffffe and the
        // plain constructor runs. With {}, mask0 stays -1 and the reflective path is taken.
        return if (mask0 == 0xfffffffe.toInt()) {
            ResetPasswordResponse(
                    data = data
            )
        } else {
            // Field missing: use the synthetic constructor so the default value applies.
            var localConstructor: Constructor<ResetPasswordResponse>? = constructor
            if (localConstructor == null) {
                localConstructor = ResetPasswordResponse::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructor = localConstructor
            }
            // mask0 tells the synthetic constructor which arguments to replace with defaults, and
            // the trailing null fills its marker parameter.
            localConstructor.newInstance(
                    data,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ResetPasswordResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        booleanAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
