/*
 * Converts EmployeeSettings to and from a JSON object with the keys has_frictionless_pin,
 * first_name and last_name. Reading matches each key against the prepared options, hands values to
 * the Boolean and String adapters taken from Moshi, and records in a bit mask which keys appeared.
 * When all three keys are present, the public constructor is called directly. Otherwise a
 * reflected constructor that takes the mask fills in the Kotlin defaults, and that constructor is
 * cached across calls. Writing always emits all three keys in one fixed order.
 */
package com.jalrorex.domain.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi] generated class for serializing and deserializing [EmployeeSettings].
 */
class EmployeeSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<EmployeeSettings>() {

    /**
     * The order of these names sets the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "has_frictionless_pin", "first_name", "last_name"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "hasFrictionlessPin"
    )

    /**
     * This single String adapter serves both first_name and last_name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "firstName"
    )

    /**
     * Volatile so a constructor found by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<EmployeeSettings>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("EmployeeSettings")
        append(')')
    }

    override fun fromJson(reader: JsonReader): EmployeeSettings {
        var hasFrictionlessPin = false
        var fName: String? = null
        var lName: String? = null

        // Each bit cleared marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null is rejected with an error rather than replaced by the default
                    // false.
                    hasFrictionlessPin = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "hasFrictionlessPin",
                                "has_frictionless_pin",
                                reader
                            )
                    // Clears bit 0; the masks in the next two branches clear bits 1 and 2.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    fName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("firstName", "first_name", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    lName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("lastName", "last_name", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF8 is -1 with its low three bits cleared, so every key was seen and fName and
        // lName are non-null. For example, JSON holding only first_name leaves mask0 at 0xFFFFFFFD
        // and takes the else branch.
        return if (mask0 == 0xFFFFFFF8.toInt()) {
            EmployeeSettings(hasFrictionlessPin, fName!!, lName!!)
        } else {
            // Some properties are missing: use the synthetic constructor that applies the defaults.
            val localConstructor: Constructor<EmployeeSettings> = cachedConstructor ?: run {
                val objs: Array<Class<*>?> = arrayOf(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                EmployeeSettings::class.java.getDeclaredConstructor(*objs).also { cachedConstructor = it }
            }
            // Bits still set in mask0 mark the arguments to replace with defaults, so the false
            // and nulls passed for absent keys are never used.
            localConstructor.newInstance(hasFrictionlessPin, fName, lName, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, settings: EmployeeSettings?) {
        if (settings == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("has_frictionless_pin")
        booleanAdapter.toJson(writer, settings.hasFrictionlessPin)
        writer.name("first_name")
        stringAdapter.toJson(writer, settings.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, settings.lastName)
        writer.endObject()
    }
}
