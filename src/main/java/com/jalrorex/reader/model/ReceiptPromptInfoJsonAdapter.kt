/*
 * Converts ReceiptPromptInfo to and from JSON with Moshi. fromJson reads keys by their position in
 * options, keeps each value in a local, and records in constructorMask which defaulted parameters
 * appeared. When all of them appeared it calls the primary constructor; otherwise it calls
 * Kotlin's synthetic defaults constructor through a reflected Constructor cached in
 * constructorRef. toJson writes all twelve properties back in one fixed order, using the three
 * adapters resolved once from the Moshi instance.
 */
package com.jalrorex.reader.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [ReceiptPromptInfo].
 */
class ReceiptPromptInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReceiptPromptInfo>() {

    /**
     * selectName returns the position in this list, so the order must match the when branches in
     * fromJson and the bit positions cleared in constructorMask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "title", "sendReceipt", "noReceipt", "smsNumber",
        "emailAddress", "canPrint", "smsTitle", "emailTitle",
        "smsEmpty", "emailEmpty", "printTitle"
    )

    /**
     * One instance serves every non-null String property, not just type; callers turn a null
     * result into Util.unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    /**
     * Used for the four nullable properties, whose results are stored as read, so a JSON null
     * stays null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "smsNumber")
    /**
     * Looked up for the primitive boolean type to match canPrint's Boolean parameter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "canPrint")

    /**
     * Filled by the first fromJson that needs defaults and reused afterwards; concurrent first
     * calls may each do the lookup, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<ReceiptPromptInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ReceiptPromptInfo)"

    override fun fromJson(reader: JsonReader): ReceiptPromptInfo {
        // Starts with every bit set; bit i stands for constructor parameter i, and a set bit tells
        // the synthetic constructor to use that parameter's default, so reading a defaulted field
        // clears its bit.
        var constructorMask = -1
        var type: String? = null
        var title: String? = null
        var sendReceipt: String? = null
        var noReceipt: String? = null
        var smsNumber: String? = null
        var emailAddress: String? = null
        // Placeholder only: if canPrint is absent, bit 6 stays set and the constructor substitutes
        // its declared default instead of this false.
        var canPrint = false
        var smsTitle: String? = null
        var emailTitle: String? = null
        var smsEmpty: String? = null
        var emailEmpty: String? = null
        var printTitle: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName(); reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // 0xFFFFFFFE is every bit except bit 0, so the and clears the bit for type,
                    // parameter 0; the later masks clear bits 4 to 11 the same way.
                    constructorMask = constructorMask and 0xFFFFFFFE.toInt()
                }
                // title, sendReceipt and noReceipt have no defaults and clear no bit, so bits 1 to
                // 3 stay set.
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> sendReceipt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sendReceipt", "sendReceipt", reader)
                3 -> noReceipt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("noReceipt", "noReceipt", reader)
                4 -> {
                    smsNumber = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    emailAddress = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    canPrint = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("canPrint", "canPrint", reader)
                    constructorMask = constructorMask and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    smsTitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("smsTitle", "smsTitle", reader)
                    constructorMask = constructorMask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    emailTitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("emailTitle", "emailTitle", reader)
                    constructorMask = constructorMask and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    smsEmpty = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    emailEmpty = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    printTitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("printTitle", "printTitle", reader)
                    constructorMask = constructorMask and 0xFFFFF7FF.toInt()
                }
            }
        }
        // Missing required properties are only detected after this, so an absent title is reported
        // once the whole object has been consumed.
        reader.endObject()

        // 0xFFFFF00E has bits 0 and 4 to 11 clear and only bits 1 to 3 and 12 upward set, which is
        // the mask when JSON carries every defaulted key; each !! below holds because a cleared
        // bit means that field was read and passed its null check.
        if (constructorMask == 0xFFFFF00E.toInt()) {
            // All fields with defaults were explicitly provided
            return ReceiptPromptInfo(
                type = type!!,
                title = title ?: throw Util.missingProperty("title", "title", reader),
                sendReceipt = sendReceipt ?: throw Util.missingProperty("sendReceipt", "sendReceipt", reader),
                noReceipt = noReceipt ?: throw Util.missingProperty("noReceipt", "noReceipt", reader),
                smsNumber = smsNumber,
                emailAddress = emailAddress,
                canPrint = canPrint,
                smsTitle = smsTitle!!,
                emailTitle = emailTitle!!,
                smsEmpty = smsEmpty,
                emailEmpty = emailEmpty,
                printTitle = printTitle!!
            )
        }

        // At least one field used its Kotlin default -> use reflection constructor
        val ctor = constructorRef ?: ReceiptPromptInfo::class.java
            .getDeclaredConstructor(
                String::class.java,   // type
                String::class.java,   // title
                String::class.java,   // sendReceipt
                String::class.java,   // noReceipt
                String::class.java,   // smsNumber
                String::class.java,   // emailAddress
                Boolean::class.javaPrimitiveType, // canPrint
                String::class.java,   // smsTitle
                String::class.java,   // emailTitle
                String::class.java,   // smsEmpty
                String::class.java,   // emailEmpty
                String::class.java,   // printTitle
                Int::class.javaPrimitiveType,     // constructorMask
                Util.DEFAULT_CONSTRUCTOR_MARKER   // DefaultConstructorMarker
            ).also { constructorRef = it }

        // For JSON carrying only title, sendReceipt and noReceipt the mask is still -1, so type,
        // canPrint and the other defaulted parameters take their declared defaults; adding only
        // smsNumber gives 0xFFFFFFEF, so just parameter 4 uses the read value. The trailing null
        // fills the DefaultConstructorMarker slot.
        return ctor.newInstance(
            type,
            title ?: throw Util.missingProperty("title", "title", reader),
            sendReceipt ?: throw Util.missingProperty("sendReceipt", "sendReceipt", reader),
            noReceipt ?: throw Util.missingProperty("noReceipt", "noReceipt", reader),
            smsNumber,
            emailAddress,
            canPrint,
            smsTitle,
            emailTitle,
            smsEmpty,
            emailEmpty,
            printTitle,
            constructorMask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ReceiptPromptInfo?) {
        // This adapter accepts only non-null values; wrapping it with nullSafe() handles null
        // instead.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every property is written whether or not it holds its default, in the same order as
        // options.
        writer.name("type"); stringAdapter.toJson(writer, value.type)
        writer.name("title"); stringAdapter.toJson(writer, value.title)
        writer.name("sendReceipt"); stringAdapter.toJson(writer, value.sendReceipt)
        writer.name("noReceipt"); stringAdapter.toJson(writer, value.noReceipt)
        // Whether a null here is written out or dropped with its name follows the writer's
        // serializeNulls setting.
        writer.name("smsNumber"); nullableStringAdapter.toJson(writer, value.smsNumber)
        writer.name("emailAddress"); nullableStringAdapter.toJson(writer, value.emailAddress)
        writer.name("canPrint"); booleanAdapter.toJson(writer, value.canPrint)
        writer.name("smsTitle"); stringAdapter.toJson(writer, value.smsTitle)
        writer.name("emailTitle"); stringAdapter.toJson(writer, value.emailTitle)
        writer.name("smsEmpty"); nullableStringAdapter.toJson(writer, value.smsEmpty)
        writer.name("emailEmpty"); nullableStringAdapter.toJson(writer, value.emailEmpty)
        writer.name("printTitle"); stringAdapter.toJson(writer, value.printTitle)
        writer.endObject()
    }
}
