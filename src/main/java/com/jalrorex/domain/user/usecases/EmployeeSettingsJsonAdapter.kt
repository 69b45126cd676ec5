/*
 * Reads and writes EmployeeSettings as JSON in the style of a Moshi generated adapter. fromJson
 * scans the object once, matches keys against the three known names, skips unknown keys and
 * rejects explicit nulls. It records which properties it saw in a bitmask. When all three are
 * present it calls the primary constructor; otherwise it calls the defaults constructor, found by
 * reflection and cached, so Kotlin defaults fill the gaps. toJson writes all three fields every
 * time.
 */
package com.jalrorex.domain.user.usecases

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmployeeSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<EmployeeSettings>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("has_frictionless_pin", "first_name", "last_name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf(), "hasFrictionlessPin")
    /**
     * This one string adapter serves both firstName and lastName.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "firstName")

    /**
     * It is volatile so that a constructor looked up on one thread is seen by other threads;
     * concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EmployeeSettings>? = null

    override fun fromJson(reader: JsonReader): EmployeeSettings {
        var hasFrictionlessPin: Boolean = false
        var firstName: String? = null
        var lastName: String? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            // Index -1 marks an unrecognised key, and skipping both its name and its value keeps
            // the reader aligned on the next key.
            if (index == -1) {
                reader.skipName()
                reader.skipValue()
                continue
            }
            when (index) {
                0 -> {
                    hasFrictionlessPin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasFrictionlessPin", "has_frictionless_pin", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "first_name", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "last_name", reader)
                    mask = mask and 4.inv()
                }
            }
        }
        reader.endObject()

        // -8 is -1 with its low three bits cleared, so every field was read. If only first_name is
        // present, the mask is -1 and not 2, which gives -3; bits 0 and 2 stay set, so the
        // defaults path runs.
        return if (mask == -8) {
            EmployeeSettings(hasFrictionlessPin, firstName as String, lastName as String)
        } else {
            val ctor = constructorRef ?: EmployeeSettings::class.java.getDeclaredConstructor(
                Boolean::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

            // Set bits in the mask tell the constructor to use the defaults for those arguments in
            // place of the null or false placeholders. The trailing null fills the marker
            // parameter.
            ctor.newInstance(
                hasFrictionlessPin,
                firstName,
                lastName,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EmployeeSettings?) {
        // A null value is rejected here; writing nullable values requires wrapping the adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("has_frictionless_pin")
        booleanAdapter.toJson(writer, value.hasFrictionlessPin)

        writer.name("first_name")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value.lastName)
        writer.endObject()
    }

    override fun toString() = StringBuilder(38)
        .append("GeneratedJsonAdapter(")
        .append("EmployeeSettings")
        .append(')')
        .toString()
}
