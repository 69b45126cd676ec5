/*
 * Converts PaymentMethodsDataModel to and from JSON objects whose eight keys each hold a
 * PaymentMethodDataModel. Reading matches each key against a fixed name list and decodes known
 * values with one shared element adapter. It skips unknown keys and records the keys it saw in a
 * bit mask. When all eight keys appear, the public constructor is used; otherwise a reflective
 * constructor that fills in defaults is looked up once and cached. Writing emits all eight keys in
 * the same fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for PaymentMethodsDataModel
 */
class PaymentMethodsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentMethodsDataModel>() {

    /**
     * Position in this list is the index selectName returns, and each index also picks the mask
     * bit cleared in fromJson, so reordering names means changing both the when branches and the
     * bit values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "cash", "chipRead", "contactless", "giftCard", "keyed", "swiped", "appleTapToPay", "ach",
    )

    /**
     * One adapter serves all eight properties because they share a type; it is obtained once here
     * rather than on each call.
     */
    private val paymentMethodAdapter: JsonAdapter<PaymentMethodDataModel?> =
        moshi.adapter(PaymentMethodDataModel::class.java, emptySet(), "cash")

    /**
     * Filled by the first fromJson call that lacks a key; volatile makes the cached constructor
     * visible across threads, and a race only repeats an equivalent lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PaymentMethodsDataModel>? = null

    /**
     * Capacity 45 is the exact length of the result: 21 characters for the prefix, 23 for the
     * class name and 1 for the bracket.
     */
    override fun toString(): String =
        StringBuilder(45).append("GeneratedJsonAdapter(").append("PaymentMethodsDataModel").append(')').toString()

    /**
     * A key present with a JSON null still counts as present, and a key seen twice keeps its last
     * value.
     */
    override fun fromJson(reader: JsonReader): PaymentMethodsDataModel {
        var cash: PaymentMethodDataModel? = null
        var chipRead: PaymentMethodDataModel? = null
        var contactless: PaymentMethodDataModel? = null
        var giftCard: PaymentMethodDataModel? = null
        var keyed: PaymentMethodDataModel? = null
        var swiped: PaymentMethodDataModel? = null
        var appleTapToPay: PaymentMethodDataModel? = null
        var ach: PaymentMethodDataModel? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            // Returns -1 for a name not in options without consuming it, which is why the unknown
            // branch skips the name before its value.
            when (reader.selectName(options)) {
                0 -> {
                    cash = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    chipRead = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    contactless = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    giftCard = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    keyed = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    swiped = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    appleTapToPay = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    ach = paymentMethodAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Clearing all eight low bits leaves 0xFFFFFF00, which is -256 as an Int; for example,
        // omitting "cash" leaves bit 0 set, so mask is -255 and the default path below runs.
        if (mask == -256) {
            return PaymentMethodsDataModel(
                cash = cash,
                chipRead = chipRead,
                contactless = contactless,
                giftCard = giftCard,
                keyed = keyed,
                swiped = swiped,
                appleTapToPay = appleTapToPay,
                ach = ach,
            )
        }

        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor = this.constructorRef
            ?: PaymentMethodsDataModel::class.java.getDeclaredConstructor(
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                PaymentMethodDataModel::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The synthetic constructor treats each bit still set in mask as "use the declared
        // default" for that parameter, so a missing key becomes null; the trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(
            cash,
            chipRead,
            contactless,
            giftCard,
            keyed,
            swiped,
            appleTapToPay,
            ach,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: PaymentMethodsDataModel?) {
        // A null top-level value is rejected rather than written; callers that need nulls wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // A null property is still passed to paymentMethodAdapter rather than skipped here.
        writer.name("cash")
        paymentMethodAdapter.toJson(writer, value.cash)

        writer.name("chipRead")
        paymentMethodAdapter.toJson(writer, value.chipRead)

        writer.name("contactless")
        paymentMethodAdapter.toJson(writer, value.contactless)

        writer.name("giftCard")
        paymentMethodAdapter.toJson(writer, value.giftCard)

        writer.name("keyed")
        paymentMethodAdapter.toJson(writer, value.keyed)

        writer.name("swiped")
        paymentMethodAdapter.toJson(writer, value.swiped)

        writer.name("appleTapToPay")
        paymentMethodAdapter.toJson(writer, value.appleTapToPay)

        writer.name("ach")
        paymentMethodAdapter.toJson(writer, value.ach)

        writer.endObject()
    }
}
