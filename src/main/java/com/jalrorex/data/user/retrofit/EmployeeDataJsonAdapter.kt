/*
 * Reads and writes EmployeeData as a JSON object through Moshi. fromJson walks the object's keys
 * once, maps each key by its index in options into a local holder, and builds the data class only
 * after endObject. toJson writes all fifteen keys in one fixed order. The four delegate adapters
 * are fetched from the Moshi instance once, at construction, and serve both directions. The index
 * numbers in fromJson must follow the order of the names in options.
 */
package com.jalrorex.data.user.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmployeeDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmployeeData>() {

    /**
     * selectName returns a name's position in this list, so the when branches 0 to 14 depend on
     * this exact order; inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "pid",
        "email_address",
        "is_locked",
        "first_name",
        "last_name",
        "role",
        "last_login",
        "last_login_ip",
        "last_login_latitude",
        "last_login_longitude",
        "last_login_source",
        "phone_number",
        "added_by",
        "added_date"
    )

    /**
     * One adapter per value type: longAdapter serves both id and pid, and stringAdapter serves the
     * five required strings.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email_address")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_locked")
    /**
     * Same String type as stringAdapter, but its null results are stored as they are for the eight
     * optional fields, while stringAdapter's null results are turned into errors below.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "last_login")

    override fun fromJson(reader: JsonReader): EmployeeData {
        reader.beginObject()

        // Every holder starts null, so a null after the loop means the key never appeared. A
        // repeated key simply overwrites the earlier value.
        var id: Long? = null
        var pid: Long? = null
        var emailAddress: String? = null
        var isLocked: Boolean? = null
        var firstName: String? = null
        var lastName: String? = null
        var role: String? = null
        var lastLogin: String? = null
        var lastLoginIp: String? = null
        var lastLoginLatitude: String? = null
        var lastLoginLongitude: String? = null
        var lastLoginSource: String? = null
        var phoneNumber: String? = null
        var addedBy: String? = null
        var addedDate: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails at once with unexpectedNull. An
                // absent key only fails later with missingProperty, so the two cases give
                // different errors.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> pid = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid", reader)
                2 -> emailAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email_address", "email_address", reader)
                3 -> isLocked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_locked", "is_locked", reader)
                4 -> firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("first_name", "first_name", reader)
                5 -> lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last_name", "last_name", reader)
                6 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
                // Optional keys accept null, and an absent key and an explicit null both leave the
                // field null.
                7 -> lastLogin = nullableStringAdapter.fromJson(reader)
                8 -> lastLoginIp = nullableStringAdapter.fromJson(reader)
                9 -> lastLoginLatitude = nullableStringAdapter.fromJson(reader)
                10 -> lastLoginLongitude = nullableStringAdapter.fromJson(reader)
                11 -> lastLoginSource = nullableStringAdapter.fromJson(reader)
                12 -> phoneNumber = nullableStringAdapter.fromJson(reader)
                13 -> addedBy = nullableStringAdapter.fromJson(reader)
                14 -> addedDate = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Any key not in options gives -1, and its name and whole value are skipped;
                    // for example an extra "department" key is ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Required values are checked only after the whole object is consumed. The first missing
        // one in argument order is the one reported; for example, an object without "role" throws
        // missingProperty for role.
        return EmployeeData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            pid = pid ?: throw Util.missingProperty("pid", "pid", reader),
            email_address = emailAddress ?: throw Util.missingProperty("email_address", "email_address", reader),
            is_locked = isLocked ?: throw Util.missingProperty("is_locked", "is_locked", reader),
            first_name = firstName ?: throw Util.missingProperty("first_name", "first_name", reader),
            last_name = lastName ?: throw Util.missingProperty("last_name", "last_name", reader),
            role = role ?: throw Util.missingProperty("role", "role", reader),
            last_login = lastLogin,
            last_login_ip = lastLoginIp,
            last_login_latitude = lastLoginLatitude,
            last_login_longitude = lastLoginLongitude,
            last_login_source = lastLoginSource,
            phone_number = phoneNumber,
            added_by = addedBy,
            added_date = addedDate
        )
    }

    override fun toJson(writer: JsonWriter, value: EmployeeData?) {
        // A null value is rejected; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()

        // Key names and order match options, so the output reads back through fromJson into an
        // equal EmployeeData.
        writer.name("id"); longAdapter.toJson(writer, value.id)
        writer.name("pid"); longAdapter.toJson(writer, value.pid)
        writer.name("email_address"); stringAdapter.toJson(writer, value.email_address)
        writer.name("is_locked"); booleanAdapter.toJson(writer, value.is_locked)
        writer.name("first_name"); stringAdapter.toJson(writer, value.first_name)
        writer.name("last_name"); stringAdapter.toJson(writer, value.last_name)
        writer.name("role"); stringAdapter.toJson(writer, value.role)
        writer.name("last_login"); nullableStringAdapter.toJson(writer, value.last_login)
        writer.name("last_login_ip"); nullableStringAdapter.toJson(writer, value.last_login_ip)
        writer.name("last_login_latitude"); nullableStringAdapter.toJson(writer, value.last_login_latitude)
        writer.name("last_login_longitude"); nullableStringAdapter.toJson(writer, value.last_login_longitude)
        writer.name("last_login_source"); nullableStringAdapter.toJson(writer, value.last_login_source)
        writer.name("phone_number"); nullableStringAdapter.toJson(writer, value.phone_number)
        writer.name("added_by"); nullableStringAdapter.toJson(writer, value.added_by)
        writer.name("added_date"); nullableStringAdapter.toJson(writer, value.added_date)

        writer.endObject()
    }

    /**
     * The capacity 34 is the exact length: 21 characters for "GeneratedJsonAdapter(", 12 for
     * "EmployeeData" and 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("EmployeeData").append(')')
    }
}
