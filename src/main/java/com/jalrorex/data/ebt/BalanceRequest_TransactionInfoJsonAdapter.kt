/*
 * Reads and writes BalanceRequest.TransactionInfo as a JSON object with snake_case keys through
 * Moshi. fromJson walks the object key by key, matches each name to an index in options, and keeps
 * each value in a local. A bit mask records which of amount, is_external_notification and app_name
 * appeared. After the object closes, the mask decides between the plain constructor and a defaults
 * constructor that is found by reflection and cached. toJson writes all eight keys in a fixed
 * order through the same shared adapters.
 */
package com.jalrorex.data.ebt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BalanceRequest_TransactionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BalanceRequest.TransactionInfo>() {
    /**
     * The order of these names fixes the indices that selectName returns, so the cases 0 to 7 in
     * fromJson must stay in this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device", "amount",
            "is_external_notification", "app_name", "app_version", "transmission_type",
            "transaction_source", "swiper_serial_number")

    /**
     * Shared by every non-null string field; callers reject a JSON null read through it with
     * unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "device")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
            emptySet(), "is_external_notification")

    /**
     * Used only for transmission_type, where case 5 stores whatever it returns, null included.
     */
    private val transmissionTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "transmission_type")

    @Volatile
    private var cachedConstructor: Constructor<BalanceRequest.TransactionInfo>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(BalanceRequest.TransactionInfo)"
    }

    override fun fromJson(reader: JsonReader): BalanceRequest.TransactionInfo {
        // All bits start set and a bit is cleared when its key is read: 2 for amount, 4 for
        // is_external_notification, 8 for app_name. Bits still set tell the defaults constructor
        // which parameters to fill.
        var mask0 = -1
        var device: String? = null
        var amount: String? = null
        var isExternalNotification: Boolean = false
        var appName: String? = null
        var appVersion: String? = null
        var transmissionType: String? = null
        var transactionSource: String? = null
        var swiperSerialNumber: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of a matching name in options, or -1 for an unknown one.
            when (reader.selectName(options)) {
                0 -> device = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device",
                    "device", reader
                )
                1 -> {
                    amount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                        "amount", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    isExternalNotification = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("is_external_notification",
                    "is_external_notification", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app_name",
                        "app_name", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> appVersion = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("app_version", "app_version",
                    reader)
                // No null check here, so a JSON null for transmission_type stays null.
                5 -> transmissionType = transmissionTypeAdapter.fromJson(reader)
                6 -> transactionSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transaction_source", "transaction_source", reader)
                7 -> swiperSerialNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("swiper_serial_number", "swiper_serial_number", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 2, 4 and 8 cleared is -15, so this branch runs only when amount,
        // is_external_notification and app_name were all read, which makes the !! on amount and
        // appName hold.
        if (mask0 == -15) {
            return BalanceRequest.TransactionInfo(device = device ?:
                    throw Util.missingProperty("device", "device", reader),
                app_name = appName!!,
                app_version = appVersion ?: throw Util.missingProperty("app_version", "app_version", reader),
                transaction_source = transactionSource ?: throw Util.missingProperty("transaction_source", "transaction_source", reader),
                swiper_serial_number = swiperSerialNumber ?: throw Util.missingProperty("swiper_serial_number", "swiper_serial_number", reader),
                amount = amount!!,
                is_external_notification = isExternalNotification,
                transmission_type = transmissionType)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor
            // The signature lists the eight properties in constructor order, then the Int mask and
            // the marker type, matching the Kotlin defaults constructor.
            val constructor: Constructor<BalanceRequest.TransactionInfo> = localConstructor ?:
                    BalanceRequest.TransactionInfo::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.cachedConstructor = it }
            // Absent defaulted keys go in as null or false, and their set bits make the
            // constructor use the declared defaults. For example, JSON that lacks only amount
            // leaves mask0 at -13, so bit 2 is still set and amount takes its default. The
            // required keys throw missingProperty when absent.
            return constructor.newInstance(device ?: throw Util.missingProperty("device", "device",
                    reader), amount,
                    isExternalNotification, appName, appVersion ?:
                            throw Util.missingProperty("app_version", "app_version", reader),
                    transmissionType, transactionSource ?: throw Util.missingProperty("transaction_source", "transaction_source", reader),
                    swiperSerialNumber ?: throw Util.missingProperty("swiper_serial_number", "swiper_serial_number", reader),
                    mask0, null)
        }
    }

    /**
     * Keys are written in the same order as options, each through the adapter that reads it, so
     * fromJson can read the output back.
     */
    override fun toJson(writer: JsonWriter, value: BalanceRequest.TransactionInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device")
        stringAdapter.toJson(writer, value.device)
        writer.name("amount")
        stringAdapter.toJson(writer, value.amount)
        writer.name("is_external_notification")
        booleanAdapter.toJson(writer, value.is_external_notification)
        writer.name("app_name")
        stringAdapter.toJson(writer, value.app_name)
        writer.name("app_version")
        stringAdapter.toJson(writer, value.app_version)
        writer.name("transmission_type")
        transmissionTypeAdapter.toJson(writer, value.transmission_type)
        writer.name("transaction_source")
        stringAdapter.toJson(writer, value.transaction_source)
        writer.name("swiper_serial_number")
        stringAdapter.toJson(writer, value.swiper_serial_number)
        writer.endObject()
    }
}
