/*
 * Converts AddTipRequest objects to and from JSON objects with snake_case keys, using adapters
 * obtained once per instance from the given Moshi. fromJson reads each known key into a local,
 * skips unknown keys, and records in a bitmask which of the four parameters that have defaults
 * (type, username, latitude, longitude) were seen. When all four appeared it calls the constructor
 * directly. Otherwise it looks up the defaulting constructor by reflection and passes the mask, so
 * the absent ones take their declared defaults. toJson writes all nine keys in a fixed order.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class AddTipRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddTipRequest>() {
    /**
     * The position of each key here is the index selectName returns in fromJson, so the list and
     * the when branches must stay in step, or values land in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "transaction_id", "amount", "username", "app_name", "app_version",
            "transaction_source", "latitude", "longitude")

    /**
     * One adapter serves type, app_name, app_version and transaction_source.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "type")

    /**
     * Built for the primitive long type, which matches the long slot of the reflective constructor
     * signature in fromJson.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
            emptySet(), "transactionId")

    private val tipAmountAdapter: JsonAdapter<BigDecimal>
            = moshi.adapter<BigDecimal>(BigDecimal::class.java,
            emptySet(), "tipAmount")

    /**
     * Kept apart from stringAdapter because username may be null; coordinateAdapter below likewise
     * allows null and is shared by latitude and longitude.
     */
    private val usernameAdapter: JsonAdapter<String?>
            = moshi.adapter<String?>(String::class.java, emptySet(), "username")

    private val coordinateAdapter: JsonAdapter<BigDecimal?>
            = moshi.adapter<BigDecimal?>(BigDecimal::class.java, emptySet(), "latitude")

    @Volatile
    private var constructorRef: Constructor<AddTipRequest>? = null
    /**
     * Capacity 35 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 13 for
     * "AddTipRequest" and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(35)
                .append("GeneratedJsonAdapter(").append("AddTipRequest").append(')')
                .toString()
    }

    override fun fromJson(reader: JsonReader): AddTipRequest {
        var type: String? = null
        var transactionId: Long? = null
        var tipAmount: BigDecimal? = null
        var username: String? = null
        var appName: String? = null
        var appVersion: String? = null
        var transactionSource: String? = null
        var latitude: BigDecimal? = null
        var longitude: BigDecimal? = null
        // Starts with every bit set, and a bit is cleared when its defaulted parameter is read,
        // with the parameter position as bit index: type 0 (0x1), username 3 (0x8), latitude 7
        // (0x80), longitude 8 (0x100).
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options are skipped together with their values rather than
                    // rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A type key holding JSON null throws here; only a missing type key lets the
                    // default apply.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> transactionId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transactionId", "transaction_id", reader)
                2 -> tipAmount = tipAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmount", "amount", reader)
                3 -> {
                    // An explicit JSON null still clears the bit, so the constructor receives null
                    // rather than the declared default; latitude and longitude behave the same.
                    username = usernameAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName", "app_name", reader)
                5 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
                6 -> transactionSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transactionSource", "transaction_source", reader)
                7 -> {
                    latitude = coordinateAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    longitude = coordinateAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
            }
        }
        reader.endObject()
        // All defaulted properties (type, username, latitude, longitude) were present
        if (mask == -394) {
            // -394 is -1 with 0x1+0x8+0x80+0x100 = 393 cleared, so this branch runs only when all
            // four keys were read; the cast of type cannot fail because a null type already threw.
            @Suppress("UNCHECKED_CAST")
            return AddTipRequest(
                type = type as String,
                transactionId = transactionId ?: throw Util.missingProperty("transactionId", "transaction_id", reader),
                tipAmount = tipAmount ?: throw Util.missingProperty("tipAmount", "amount", reader),
                username = username,
                appName = appName ?: throw Util.missingProperty("appName", "app_name", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
                transactionSource = transactionSource ?: throw Util.missingProperty("transactionSource", "transaction_source", reader),
                latitude = latitude,
                longitude = longitude
            )
        } else {
            // Reads the volatile field once into a local and works on that copy for the rest of
            // the call.
            var constructorRef = constructorRef
            if (constructorRef == null) {
                // The signature is the nine declared parameter types, then an Int mask and the
                // marker type, matching the two extra arguments passed to newInstance.
                constructorRef = AddTipRequest::class.java.getDeclaredConstructor(
                        String::class.java, Long::class.javaPrimitiveType,
                        BigDecimal::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, BigDecimal::class.java,
                        BigDecimal::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // Required fields still throw missingProperty when absent. Example: with username and
            // longitude missing, mask = -1 - (0x1 + 0x80) = -130, which leaves bits 3 and 8 set,
            // so those two take their defaults. The trailing null fills the marker slot.
            return constructorRef.newInstance(
                    type,
                    transactionId ?: throw Util.missingProperty("transactionId", "transaction_id", reader),
                    tipAmount ?: throw Util.missingProperty("tipAmount", "amount", reader),
                    username,
                    appName ?: throw Util.missingProperty("appName", "app_name", reader),
                    appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
                    transactionSource ?: throw Util.missingProperty("transactionSource", "transaction_source", reader),
                    latitude,
                    longitude,
                    mask,
                    null)
        }
    }

    /**
     * A null value is rejected instead of written; as the message says, callers that need null go
     * through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AddTipRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("transaction_id")
        longAdapter.toJson(writer, value_.transactionId)
        writer.name("amount")
        tipAmountAdapter.toJson(writer, value_.tipAmount)
        writer.name("username")
        // Username, latitude and longitude may be null and are handed to their nullable adapters
        // unchanged.
        usernameAdapter.toJson(writer, value_.username)
        writer.name("app_name")
        stringAdapter.toJson(writer, value_.appName)
        writer.name("app_version")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("transaction_source")
        stringAdapter.toJson(writer, value_.transactionSource)
        writer.name("latitude")
        coordinateAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        coordinateAdapter.toJson(writer, value_.longitude)
        writer.endObject()
    }
}
