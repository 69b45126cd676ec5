/*
 * Converts ShareReceiptRequest to and from JSON by hand with Moshi. Reading collects each known
 * name into a nullable local and ignores unknown names, then builds the object once the object
 * closes. A required value that is explicitly null fails during the read; one that never appears
 * fails at construction. Writing emits the five names in a fixed order, each through its own typed
 * adapter.
 */
package com.jalrorex.api.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ShareReceiptRequest. The id and type are required; the lists and the opt-in
 * flag may be absent or null.
 */
class ShareReceiptRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ShareReceiptRequest>() {
    /**
     * selectName returns the position of a matched name here, 0 to 4, or -1 for any other. The
     * when branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "transaction_id", "transaction_type", "email_addresses", "phone_numbers", "loyalty_sms_opt_in"
    )

    /**
     * Primitive long adapter; the value is boxed into a nullable local only so that a missing id
     * can be detected.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "transactionId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "transactionType")

    /**
     * One adapter serves both the email and the phone lists, since both are nullable lists of
     * strings.
     */
    private val listAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "emailList")

    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "optInLoyaltySms")

    override fun toString(): String = "GeneratedJsonAdapter(ShareReceiptRequest)"

    override fun fromJson(reader: JsonReader): ShareReceiptRequest {
        var transactionId: Long? = null
        var transactionType: String? = null
        var emailList: List<String>? = null
        var phoneNumbersList: List<String>? = null
        var optInLoyaltySms: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for the id fails here with unexpectedNull; a missing key
                // is caught only later, at construction.
                0 -> transactionId = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionId", "transaction_id", reader)
                1 -> transactionType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionType", "transaction_type", reader)
                // Optional values may be null or absent; either way the local stays null and so
                // does the field.
                2 -> emailList = listAdapter.fromJson(reader)
                3 -> phoneNumbersList = listAdapter.fromJson(reader)
                4 -> optInLoyaltySms = booleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names and their whole values, nested ones included, are skipped so
                    // extra server fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // missingProperty names both the Kotlin property and the JSON key when the id or type
        // never appeared in the object.
        return ShareReceiptRequest(
            transactionId = transactionId
                ?: throw Util.missingProperty("transactionId", "transaction_id", reader),
            transactionType = transactionType
                ?: throw Util.missingProperty("transactionType", "transaction_type", reader),
            emailList = emailList,
            phoneNumbersList = phoneNumbersList,
            optInLoyaltySms = optInLoyaltySms,
        )
    }

    override fun toJson(writer: JsonWriter, value: ShareReceiptRequest?) {
        // A null request is rejected instead of being written as a JSON null; nullSafe() wrapping
        // handles that case.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written even when its value is null; whether a null value shows up in the
        // output is left to the writer's null setting.
        writer.name("transaction_id")
        longAdapter.toJson(writer, value.transactionId)
        writer.name("transaction_type")
        stringAdapter.toJson(writer, value.transactionType)
        writer.name("email_addresses")
        listAdapter.toJson(writer, value.emailList)
        writer.name("phone_numbers")
        listAdapter.toJson(writer, value.phoneNumbersList)
        writer.name("loyalty_sms_opt_in")
        booleanAdapter.toJson(writer, value.optInLoyaltySms)
        writer.endObject()
    }
}
