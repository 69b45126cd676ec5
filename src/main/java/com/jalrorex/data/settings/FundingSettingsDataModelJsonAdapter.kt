/*
 * Converts FundingSettingsDataModel to and from a JSON object of nine keys: six nullable booleans
 * and three nullable strings. fromJson reads the object once, matches each key by its position in
 * options, stores the value and clears that position's bit in a mask. If all nine keys arrived, it
 * calls the plain constructor. Otherwise it calls the Kotlin defaults constructor, found by
 * reflection on first use and then cached, so missing keys take their declared defaults. toJson
 * writes the same nine keys. The options order, the mask bits and the constructor parameter order
 * must stay aligned.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FundingSettingsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FundingSettingsDataModel>() {

    /**
     * selectName returns a key's index in this list, and index i pairs with mask bit 1 shl i and
     * with constructor parameter i, so reordering one of these without the others mixes up the
     * fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "is_nf_qualified",
            "is_sf_qualified",
            "is_if_qualified",
            "is_nf",
            "is_sf",
            "is_if",
            "name",
            "last4",
            "expires",
        )

    /**
     * Requested for the boxed Boolean type so the flags can be null, and this one adapter is
     * shared by all six boolean keys; the last argument names a property only for error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "nextDayFundingQualified")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fundingCardName")

    /**
     * Holds the reflected defaults constructor after its first use; the field is volatile so other
     * threads see it, and a race only repeats the same lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<FundingSettingsDataModel>? = null

    override fun fromJson(reader: JsonReader): FundingSettingsDataModel {
        var nextDayFundingQualified: Boolean? = null
        var sameDayFundingQualified: Boolean? = null
        var instantFundingQualified: Boolean? = null
        var nextDayFundingEnabled: Boolean? = null
        var sameDayFundingEnabled: Boolean? = null
        var instantFundingEnabled: Boolean? = null
        var fundingCardName: String? = null
        var fundingCardNumberLast4: String? = null
        var fundingCardExpiryDate: String? = null
        // A cleared bit marks a property read from JSON; set bits fall back to constructor defaults.
        var maskBits = 0xFFFFFFFF.toInt()

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values; a repeated known
            // key overwrites the earlier value and clears the same bit again.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    nextDayFundingQualified = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x01.inv()
                }

                1 -> {
                    sameDayFundingQualified = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x02.inv()
                }

                2 -> {
                    instantFundingQualified = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x04.inv()
                }

                3 -> {
                    nextDayFundingEnabled = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x08.inv()
                }

                4 -> {
                    sameDayFundingEnabled = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x10.inv()
                }

                5 -> {
                    instantFundingEnabled = booleanAdapter.fromJson(reader)
                    maskBits = maskBits and 0x20.inv()
                }

                6 -> {
                    fundingCardName = stringAdapter.fromJson(reader)
                    maskBits = maskBits and 0x40.inv()
                }

                7 -> {
                    fundingCardNumberLast4 = stringAdapter.fromJson(reader)
                    maskBits = maskBits and 0x80.inv()
                }

                8 -> {
                    fundingCardExpiryDate = stringAdapter.fromJson(reader)
                    maskBits = maskBits and 0x100.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFE00 is the mask with bits 0 through 8 all cleared, which means every key was
        // present and no default is needed. For example, JSON with only name and last4 gives
        // 0xFFFFFFFF and not 0x40 and not 0x80 = 0xFFFFFF3F, which fails this test and takes the
        // reflective path.
        if (maskBits == 0xFFFFFE00.toInt()) {
            return FundingSettingsDataModel(
                nextDayFundingQualified,
                sameDayFundingQualified,
                instantFundingQualified,
                nextDayFundingEnabled,
                sameDayFundingEnabled,
                instantFundingEnabled,
                fundingCardName,
                fundingCardNumberLast4,
                fundingCardExpiryDate,
            )
        } else {
            // The parameters are the nine properties, an int mask and the marker type, which
            // together match the synthetic constructor Kotlin emits for classes with default
            // arguments.
            val localConstructor: Constructor<FundingSettingsDataModel> =
                this.cachedConstructor
                    ?: FundingSettingsDataModel::class.java.getDeclaredConstructor(
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.Boolean::class.javaObjectType,
                        java.lang.String::class.java,
                        java.lang.String::class.java,
                        java.lang.String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.cachedConstructor = it }

            // The trailing null fills the marker parameter, which exists only to tell the
            // synthetic constructor apart from the others.
            return localConstructor.newInstance(
                nextDayFundingQualified,
                sameDayFundingQualified,
                instantFundingQualified,
                nextDayFundingEnabled,
                sameDayFundingEnabled,
                instantFundingEnabled,
                fundingCardName,
                fundingCardNumberLast4,
                fundingCardExpiryDate,
                maskBits,
                null,
            )
        }
    }

    /**
     * Works on non-null values only: a null model throws instead of writing JSON null, so callers
     * that need null must use nullSafe(). Reading does not depend on the order of keys, because
     * fromJson matches names wherever they appear.
     */
    override fun toJson(writer: JsonWriter, value: FundingSettingsDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_nf_qualified")
        booleanAdapter.toJson(writer, value.nextDayFundingQualified)
        writer.name("is_sf_qualified")
        booleanAdapter.toJson(writer, value.sameDayFundingQualified)
        writer.name("is_if_qualified")
        booleanAdapter.toJson(writer, value.instantFundingQualified)
        writer.name("is_nf")
        booleanAdapter.toJson(writer, value.nextDayFundingEnabled)
        writer.name("is_sf")
        booleanAdapter.toJson(writer, value.sameDayFundingEnabled)
        writer.name("is_if")
        booleanAdapter.toJson(writer, value.instantFundingEnabled)
        writer.name("name")
        stringAdapter.toJson(writer, value.fundingCardName)
        writer.name("last4")
        stringAdapter.toJson(writer, value.fundingCardNumberLast4)
        writer.name("expires")
        stringAdapter.toJson(writer, value.fundingCardExpiryDate)
        writer.endObject()
    }

    /**
     * The capacity 46 equals the length of the result: 21 characters of prefix, 24 of class name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("FundingSettingsDataModel").append(')')
    }
}
