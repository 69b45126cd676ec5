/*
 * Moshi adapter that converts Notice objects to and from JSON objects with keys message_en,
 * message_es and type. fromJson reads each key through one non-null String adapter and records in
 * a bit mask which properties arrived. When all arrived it calls the primary constructor,
 * otherwise it calls Kotlin's defaults-aware constructor, which it looks up by reflection and
 * caches. toJson writes all three keys.
 */
package com.jalrorex.api.notice.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoticeJsonAdapter(moshi: Moshi): JsonAdapter<Notice>() {
    /**
     * selectName returns 0, 1 or 2 for these keys in this order, and -1 for any other key.
     */
    private val options = JsonReader.Options.of("message_en", "message_es", "type")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "messageEnglish")
    /**
     * Filled on the first object that lacks a key, then reused by later calls.
     */
    @Volatile
    private var constructorRef: Constructor<Notice>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(")
        append("Notice")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Notice {
        var messageEnglish: String? = null
        var messageSpanish: String? = null
        var type: String? = null
        // Each cleared bit marks a property read from JSON; unset ones take their defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    messageEnglish = stringAdapter.fromJson(reader)
                    if (messageEnglish != null) {
                        // Clears bit 0, value 1; bits 1 and 2 track message_es and type the same
                        // way.
                        mask = mask and 1.inv()
                    } else {
                        // An explicit JSON null is rejected rather than replaced by the default.
                        throw Util.unexpectedNull("messageEnglish", "message_en", reader)
                    }
                }
                1 -> {
                    messageSpanish = stringAdapter.fromJson(reader)
                    if (messageSpanish != null) {
                        mask = mask and 2.inv()
                    } else {
                        throw Util.unexpectedNull("messageSpanish", "message_es", reader)
                    }
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type != null) {
                        mask = mask and 4.inv()
                    } else {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with its three low bits cleared is -8, so this holds only when all three keys were
        // read.
        if (mask == -8) {
            return Notice(
                messageEnglish = messageEnglish!!,
                messageSpanish = messageSpanish!!,
                type = type!!
            )
        } else {
            val localConstructor = constructorRef
            val constructorToUse =
                localConstructor ?: (Notice::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            // Example: only type present leaves mask -5, with bits 0 and 1 set, so both messages
            // take their empty-string defaults.
            return constructorToUse.newInstance(
                messageEnglish,
                messageSpanish,
                type,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Notice?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys match those fromJson reads, so written output reads back to an equal Notice.
        writer.beginObject()
        writer.name("message_en")
        stringAdapter.toJson(writer, value_.messageEnglish)
        writer.name("message_es")
        stringAdapter.toJson(writer, value_.messageSpanish)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
