/*
 * Converts TransactionDataDataModel to and from a JSON object with snake_case keys, using one
 * Moshi adapter per value type, each looked up once when the adapter is built. fromJson reads keys
 * in any order into local variables and records in an Int mask which defaultable properties
 * appeared. When all of them appeared it calls the public constructor; otherwise it calls a
 * defaults constructor, found by reflection, that receives the mask. That constructor is resolved
 * on first need and kept in a volatile field shared by later calls. toJson writes all 22 keys in
 * one fixed order.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.data.common.TaxInfoDataModel
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * Moshi is used only during construction to obtain the nested adapters; no reference to it is kept
 * afterwards.
 */
class TransactionDataDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TransactionDataDataModel>() {
    /**
     * Each name's position in this list is the value selectName returns and the branch number in
     * fromJson, so reordering the list without renumbering those branches would store values in
     * the wrong properties. Positions here are not mask bit positions: swiper_serial_number is
     * index 3 but clears bit 5.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "app_name",
            "app_version",
            "transaction_source",
            "swiper_serial_number",
            "reader_serial_number",
            "amount",
            "amt",
            "tip_amount",
            "is_external_notification",
            "is_velocity_epx",
            "push_id",
            "is_repayment",
            "instant_fund",
            "longitude",
            "latitude",
            "zip_code",
            "street_numeral",
            "tax_info",
            "create_open_ticket",
            "is_qsr",
            "auto_capture",
            "is_preauth",
        )

    /**
     * The string and optional string adapters come from the same String lookup; the split only
     * marks Kotlin nullability where each is used. Moshi uses the trailing name argument only in
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appName")

    private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "swiperSerialNumber")

    /**
     * The decimal and coordinate adapters are the same BigDecimal lookup. Amounts go through the
     * non-null one, and longitude and latitude through the nullable one.
     */
    private val decimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "amount")

    /**
     * Looked up with the primitive boolean type for the four non-null flags. The nullable flags
     * use the boxed type through nullableBooleanAdapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "externalNotification")

    private val coordinateAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java, emptySet(), "longitude")

    private val taxInfoAdapter: JsonAdapter<TaxInfoDataModel?> = moshi.adapter(TaxInfoDataModel::class.java, emptySet(), "taxInfo")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "createOpenTicket")

    /**
     * Written once on first use of the slow path in fromJson. Two threads racing here may both do
     * the lookup, and each stores an equivalent Constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<TransactionDataDataModel>? = null

    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("TransactionDataDataModel").append(')')
        }

    /**
     * Throws if a required key is missing, or if a non-null property is given as JSON null.
     * Unknown keys are skipped, and duplicate keys keep the last value read.
     */
    override fun fromJson(reader: JsonReader): TransactionDataDataModel {
        reader.beginObject()

        var appName: String? = null
        var appVersion: String? = null
        var transactionSource: String? = null
        var swiperSerialNumber: String? = null
        var readerSerialNumber: String? = null
        var amount: BigDecimal? = null
        var amt: BigDecimal? = null
        var tipAmount: BigDecimal? = null
        // These flags start as false rather than null because the reflective newInstance call
        // unboxes them into primitive boolean parameters, and null there would throw. When the key
        // is absent, its mask bit stays set and the constructor's default replaces this false.
        var externalNotification: Boolean? = false
        var velocityEpx: Boolean? = false
        var pushId: String? = null
        var repayment: Boolean? = false
        var instantFunding: Boolean? = false
        var longitude: BigDecimal? = null
        var latitude: BigDecimal? = null
        var zipCode: String? = null
        var streetNumber: String? = null
        var taxInfo: TaxInfoDataModel? = null
        var createOpenTicket: Boolean? = null
        var isQsr: Boolean? = null
        var autoCapture: Boolean? = null
        var preAuth: Boolean? = null
        // All bits start set, meaning every defaultable property takes its default. Reading a key
        // clears the bit at that property's constructor parameter position.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required keys leave the mask untouched. A missing one stays null and is reported
                // by missingProperty after the loop.
                0 ->
                    appName =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName", "app_name", reader)
                1 ->
                    appVersion =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
                2 ->
                    transactionSource =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transactionSource", "transaction_source", reader)
                // Bit 5 (0x20) is this property's constructor parameter position, counting
                // TransactionType as 0 and Money as 1. Every later branch follows the same scheme,
                // so, for example, tip_amount at parameter 9 clears 0x200.
                3 -> {
                    swiperSerialNumber = optionalStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                4 -> {
                    readerSerialNumber = optionalStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                5 ->
                    amount =
                        decimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                6 ->
                    amt =
                        decimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amt", "amt", reader)
                // For tip_amount, an explicit JSON null throws, while a missing key is allowed and
                // falls back to the constructor default through its still-set bit 9.
                7 -> {
                    tipAmount = decimalAdapter.fromJson(reader)
                    if (tipAmount == null) {
                        throw Util.unexpectedNull("tipAmount", "tip_amount", reader)
                    }
                    mask = mask and 0x200.inv()
                }
                // The four primitive flags follow the same rule as tip_amount: JSON null throws,
                // and absence leaves the default.
                8 -> {
                    externalNotification = booleanAdapter.fromJson(reader)
                    if (externalNotification == null) {
                        throw Util.unexpectedNull("externalNotification", "is_external_notification", reader)
                    }
                    mask = mask and 0x400.inv()
                }
                9 -> {
                    velocityEpx = booleanAdapter.fromJson(reader)
                    if (velocityEpx == null) {
                        throw Util.unexpectedNull("velocityEpx", "is_velocity_epx", reader)
                    }
                    mask = mask and 0x800.inv()
                }
                10 -> {
                    pushId = optionalStringAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }
                11 -> {
                    repayment = booleanAdapter.fromJson(reader)
                    if (repayment == null) {
                        throw Util.unexpectedNull("repayment", "is_repayment", reader)
                    }
                    mask = mask and 0x2000.inv()
                }
                12 -> {
                    instantFunding = booleanAdapter.fromJson(reader)
                    if (instantFunding == null) {
                        throw Util.unexpectedNull("instantFunding", "instant_fund", reader)
                    }
                    mask = mask and 0x4000.inv()
                }
                // Coordinates accept JSON null, which is stored as null and still clears the bit.
                // So an explicit null overrides any default, while a missing key does not.
                13 -> {
                    longitude = coordinateAdapter.fromJson(reader)
                    mask = mask and 0x8000.inv()
                }
                14 -> {
                    latitude = coordinateAdapter.fromJson(reader)
                    mask = mask and 0x10000.inv()
                }
                15 -> {
                    zipCode = optionalStringAdapter.fromJson(reader)
                    mask = mask and 0x20000.inv()
                }
                16 -> {
                    streetNumber = optionalStringAdapter.fromJson(reader)
                    mask = mask and 0x40000.inv()
                }
                17 -> {
                    taxInfo = taxInfoAdapter.fromJson(reader)
                    mask = mask and 0x80000.inv()
                }
                // Nullable flags behave like the coordinates: a present null clears bit 20, and
                // the default is used only when the key is absent.
                18 -> {
                    createOpenTicket = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x100000.inv()
                }
                19 -> {
                    isQsr = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x200000.inv()
                }
                20 -> {
                    autoCapture = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x400000.inv()
                }
                21 -> {
                    preAuth = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x800000.inv()
                }
                -1 -> {
                    // selectName returned -1 without consuming the name, so both the name and its
                    // value must be skipped to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject is called before building the result, so a malformed object fails here before
        // any constructor runs.
        reader.endObject()
        // 0xFF00019F has bits 0–4, 7, 8 and 24–31 set. This equality holds only when all 17
        // defaultable JSON fields (bits 5, 6 and 9–23) were present. In that case every argument
        // is known and the public constructor is called directly. Bits 0 and 1 are never cleared
        // because TransactionType and Money are never read from JSON.
        if (mask == 0xFF00019F.toInt()) {
            // Here every defaultable value is known, so the direct call needs no reflection. The
            // !! uses cannot fail because each of those keys was read and its null was rejected
            // inside the loop.
            return TransactionDataDataModel(
                appName = appName ?: throw Util.missingProperty("appName", "app_name", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
                transactionSource = transactionSource ?: throw Util.missingProperty("transactionSource", "transaction_source", reader),
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                amt = amt ?: throw Util.missingProperty("amt", "amt", reader),
                externalNotification = externalNotification!!,
                velocityEpx = velocityEpx!!,
                repayment = repayment!!,
                instantFunding = instantFunding!!,
                swiperSerialNumber = swiperSerialNumber,
                readerSerialNumber = readerSerialNumber,
                tipAmount = tipAmount!!,
                pushId = pushId,
                longitude = longitude,
                latitude = latitude,
                zipCode = zipCode,
                streetNumber = streetNumber,
                taxInfo = taxInfo,
                createOpenTicket = createOpenTicket,
                isQsr = isQsr,
                autoCapture = autoCapture,
                preAuth = preAuth,
            )
        }
        // The parameter list mirrors the synthetic defaults constructor: 24 properties in
        // declaration order, then the Int mask and the marker. Adding, removing or reordering a
        // property in TransactionDataDataModel requires this list, the mask bits and the argument
        // list below to change together. Otherwise getDeclaredConstructor throws
        // NoSuchMethodException.
        val localConstructor: Constructor<TransactionDataDataModel> =
            this.cachedConstructor
                ?: TransactionDataDataModel::class.java.getDeclaredConstructor(
                    TransactionType::class.java,
                    Money::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    String::class.java,
                    String::class.java,
                    TaxInfoDataModel::class.java,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    this.cachedConstructor = it
                }

        // Example: JSON holding only the five required keys plus tip_amount leaves mask as -1 with
        // bit 9 cleared, 0xFFFFFDFF. That fails the equality test, and this call passes tipAmount
        // as read, while every other defaultable property takes its default. The two leading nulls
        // have set bits 0 and 1, so the defaults constructor fills TransactionType and Money
        // itself. The trailing null fills the marker slot.
        val result =
            localConstructor.newInstance(
                null,
                null,
                appName ?: throw Util.missingProperty("appName", "app_name", reader),
                appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
                transactionSource ?: throw Util.missingProperty("transactionSource", "transaction_source", reader),
                swiperSerialNumber,
                readerSerialNumber,
                amount ?: throw Util.missingProperty("amount", "amount", reader),
                amt ?: throw Util.missingProperty("amt", "amt", reader),
                tipAmount,
                externalNotification,
                velocityEpx,
                pushId,
                repayment,
                instantFunding,
                longitude,
                latitude,
                zipCode,
                streetNumber,
                taxInfo,
                createOpenTicket,
                isQsr,
                autoCapture,
                preAuth,
                mask,
                null,
            )
        return result
    }

    /**
     * The 22 keys are written in the same order as the options list. Non-null properties go
     * through the non-null adapters, and nullable ones go through the optional, coordinate, tax
     * info and boxed Boolean adapters.
     */
    override fun toJson(
        writer: JsonWriter,
        value: TransactionDataDataModel?,
    ) {
        // A null model is rejected here; callers that need to write null must wrap this adapter
        // with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // TransactionType and Money values are never written, so a read after a write rebuilds
        // them from the constructor defaults.
        writer.beginObject()
        writer.name("app_name")
        stringAdapter.toJson(writer, value.appName)
        writer.name("app_version")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("transaction_source")
        stringAdapter.toJson(writer, value.transactionSource)
        writer.name("swiper_serial_number")
        optionalStringAdapter.toJson(writer, value.swiperSerialNumber)
        writer.name("reader_serial_number")
        optionalStringAdapter.toJson(writer, value.readerSerialNumber)
        writer.name("amount")
        decimalAdapter.toJson(writer, value.amount)
        writer.name("amt")
        decimalAdapter.toJson(writer, value.amt)
        writer.name("tip_amount")
        decimalAdapter.toJson(writer, value.tipAmount)
        writer.name("is_external_notification")
        booleanAdapter.toJson(writer, value.externalNotification)
        writer.name("is_velocity_epx")
        booleanAdapter.toJson(writer, value.velocityEpx)
        writer.name("push_id")
        optionalStringAdapter.toJson(writer, value.pushId)
        writer.name("is_repayment")
        booleanAdapter.toJson(writer, value.repayment)
        writer.name("instant_fund")
        booleanAdapter.toJson(writer, value.instantFunding)
        writer.name("longitude")
        coordinateAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        coordinateAdapter.toJson(writer, value.latitude)
        writer.name("zip_code")
        optionalStringAdapter.toJson(writer, value.zipCode)
        writer.name("street_numeral")
        optionalStringAdapter.toJson(writer, value.streetNumber)
        writer.name("tax_info")
        taxInfoAdapter.toJson(writer, value.taxInfo)
        writer.name("create_open_ticket")
        nullableBooleanAdapter.toJson(writer, value.createOpenTicket)
        writer.name("is_qsr")
        nullableBooleanAdapter.toJson(writer, value.isQsr)
        writer.name("auto_capture")
        nullableBooleanAdapter.toJson(writer, value.autoCapture)
        writer.name("is_preauth")
        nullableBooleanAdapter.toJson(writer, value.preAuth)
        writer.endObject()
    }
}
