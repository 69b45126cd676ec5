/*
 * Converts CustomerDataModel to and from a JSON object with five keys, every one of which may be
 * absent or null without error. Reading stores each value in a local and marks with a bitmask
 * whether email_addresses appeared. The plain constructor is used when it did; otherwise the
 * defaults constructor is fetched once by reflection and cached. Writing emits all five keys in a
 * fixed order.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CustomerDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomerDataModel>() {

    /**
     * Index order here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "pa_customer_id", "first_name", "last_name", "email_addresses")

    /**
     * The boxed Long type lets this adapter return null, and it serves both id and pa_customer_id.
     */
    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    /**
     * Shared by first_name and last_name.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")

    private val emailAddressesAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "emailAddresses")

    /**
     * Filled the first time email_addresses is missing and reused after that.
     */
    @Volatile
    private var cachedConstructor: Constructor<CustomerDataModel>? = null

    /**
     * 39 is the exact length: 21 for the prefix, 17 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CustomerDataModel").append(')')
    }

    override fun fromJson(reader: JsonReader): CustomerDataModel {
        var id: Long? = null
        var payAnywhereId: Long? = null
        var firstName: String? = null
        var lastName: String? = null
        var emailAddresses: List<String>? = null
        // Bit 4 stands for emailAddresses, the fifth parameter and the only one with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, and because no branch checks for
                // null, a JSON null is stored as is.
                0 -> id = longAdapter.fromJson(reader)
                1 -> payAnywhereId = longAdapter.fromJson(reader)
                2 -> firstName = stringAdapter.fromJson(reader)
                3 -> lastName = stringAdapter.fromJson(reader)
                4 -> {
                    emailAddresses = emailAddressesAdapter.fromJson(reader)
                    // Clearing bit 4 gives 0xffffffef.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // If email_addresses is absent, mask0 stays -1, so the set bit 4 makes the defaults
        // constructor substitute its default.
        if (mask0 == 0xffffffef.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return CustomerDataModel(id, payAnywhereId, firstName, lastName, emailAddresses)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor ?:
            CustomerDataModel::class.java.getDeclaredConstructor(
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.cachedConstructor = it }
            // Absent keys other than email_addresses reach the constructor as null.
            return localConstructor.newInstance(
                id,
                payAnywhereId,
                firstName,
                lastName,
                emailAddresses,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CustomerDataModel?) {
        // Writing a null model requires a nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("pa_customer_id")
        longAdapter.toJson(writer, value.payAnywhereId)
        writer.name("first_name")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("email_addresses")
        emailAddressesAdapter.toJson(writer, value.emailAddresses)
        writer.endObject()
    }
}
