/*
 * Converts TransactionInfo objects to and from JSON with Moshi, mapping JSON keys such as
 * "transaction_id", "type" and "settled_date" onto properties with other names. The constructor
 * resolves one delegate adapter per property type from the Moshi instance, and both directions
 * reuse these adapters. fromJson collects values into locals and records in a bitmask which
 * constructor parameters appeared. It then builds the object with a direct constructor call, or
 * with a reflectively found defaults constructor cached in constructorRef when any parameter is
 * missing. Two properties outside the constructor are assigned afterwards, and toJson writes every
 * key in the same order as the read options.
 */
package com.jalrorex.api

import com.jalrorex.api.model.DBOfflineTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date
import kotlin.collections.emptySet

/**
 * Holds no per-call state apart from the lazily cached constructor, so one instance can serve many
 * reads and writes.
 */
class TransactionInfoJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TransactionInfo>() {

    /**
     * The position of each key is the index that selectName returns, and the branches in fromJson
     * depend on it. Inserting or reordering a key here shifts every later branch onto the wrong
     * property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("saleDate", "transaction_id",
            "receiptId", "type", "network", "amount", "tip_amount", "serviceFee", "isComplete",
            "customerName", "isReversal", "invoiceNumber", "lastFour", "batchNumber",
            "batchCloseTime", "tipAllowed", "isInvoice", "is_ach_batch_open", "settled_date",
            "offlineTransaction", "isRelatedToVoidedTrans")

    /**
     * The third argument only labels the lookup for Moshi's error messages. It does not affect
     * which JSON key is read.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
            emptySet(), "saleDate")

    /**
     * One non-null Long adapter serves nabPk, receiptId and batchNumber.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "nabPk")

    private val nullableTransactionTypeAdapter: JsonAdapter<TransactionType?> =
            moshi.adapter(TransactionType::class.java, emptySet(), "saleType")

    private val nullableCreditCardNetworkAdapter: JsonAdapter<CreditCardNetwork?> =
            moshi.adapter(CreditCardNetwork::class.java, emptySet(), "saleNetwork")

    private val nullableMoneyAdapter: JsonAdapter<Money?> = moshi.adapter(Money::class.java,
            emptySet(), "saleAmount")

    /**
     * This non-null variant shares its Money type with nullableMoneyAdapter; the only difference
     * is that a JSON null reaching fromJson for tip_amount or serviceFee triggers unexpectedNull.
     */
    private val moneyAdapter: JsonAdapter<Money> = moshi.adapter(Money::class.java, emptySet(),
            "tipAmount")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isComplete")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "customerName")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "batchCloseTime")

    /**
     * javaObjectType asks for the boxed Boolean adapter, so a JSON null can be returned as null
     * rather than failing as the primitive form would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isAchBatchOpen")

    private val nullableDBOfflineTransactionAdapter: JsonAdapter<DBOfflineTransaction?> =
            moshi.adapter(DBOfflineTransaction::class.java, emptySet(), "offlineTransaction")

    /**
     * Filled on the first read that lacks a constructor parameter, then reused. It is volatile so
     * other threads see the stored constructor; threads racing on the first miss may each look it
     * up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<TransactionInfo>? = null

    /**
     * The capacity of 37 equals the length of the finished text: 21 characters for the prefix and
     * parenthesis, 15 for the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("TransactionInfo").append(')')
    }

    /**
     * Reads one JSON object in a single pass. Every key updates a local and, for constructor
     * parameters, clears that parameter's bit. The object is then built from those locals, and the
     * offline and voided flags are applied to it last.
     */
    override fun fromJson(reader: JsonReader): TransactionInfo {
        var saleDate: Date? = null
        // Primitive-backed locals start at 0L or false rather than null. This lets the reflective
        // path unbox them when the key is absent; the constructor ignores these placeholders
        // because the bit still marks the parameter for its default.
        var nabPk: Long? = 0L
        var receiptId: Long? = 0L
        var saleType: TransactionType? = null
        var saleNetwork: CreditCardNetwork? = null
        var saleAmount: Money? = null
        var tipAmount: Money? = null
        var serviceFee: Money? = null
        var isComplete: Boolean? = false
        var customerName: String? = null
        var isReversal: Boolean? = false
        var invoiceNumber: String? = null
        var lastFour: String? = null
        var batchNumber: Long? = 0L
        var batchCloseTime: String? = null
        var tipAllowed: Boolean? = false
        var isInvoice: Boolean? = false
        var isAchBatchOpen: Boolean? = null
        var achSettledDate: String? = null
        var offlineTransaction: DBOfflineTransaction? = null
        var isRelatedToVoidedTrans: Boolean? = null
        // Each constructor parameter read clears its bit; untouched bits select defaults.
        var mask0 = -1
        // Tracks only offlineTransaction, which is not a constructor parameter, so its presence
        // cannot be recorded in mask0.
        var mask1 = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are dropped together with their values, so
                    // unknown fields never fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here still clears the bit, so null is passed to the constructor
                    // instead of the property's default.
                    saleDate = nullableDateAdapter.fromJson(reader)

                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // An explicit JSON null for a key read with a non-null adapter throws
                    // unexpectedNull. The error names both the property and its JSON key.
                    nabPk = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nabPk",
                            "transaction_id", reader)

                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    receiptId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptId",
                            "receiptId", reader)

                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    saleType = nullableTransactionTypeAdapter.fromJson(reader)

                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    saleNetwork = nullableCreditCardNetworkAdapter.fromJson(reader)

                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    saleAmount = nullableMoneyAdapter.fromJson(reader)

                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    tipAmount = moneyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAmount",
                            "tip_amount", reader)

                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    serviceFee = moneyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceFee",
                            "serviceFee", reader)

                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    isComplete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isComplete",
                            "isComplete", reader)

                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    customerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customerName",
                            "customerName", reader)

                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    isReversal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReversal",
                            "isReversal", reader)

                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    invoiceNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invoiceNumber",
                            "invoiceNumber", reader)

                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    lastFour = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastFour",
                            "lastFour", reader)

                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    batchNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batchNumber",
                            "batchNumber", reader)

                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    batchCloseTime = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    tipAllowed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAllowed",
                            "tipAllowed", reader)

                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    isInvoice = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInvoice",
                            "isInvoice", reader)

                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    isAchBatchOpen = nullableBooleanAdapter.fromJson(reader)

                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    achSettledDate = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    offlineTransaction = nullableDBOfflineTransactionAdapter.fromJson(reader)
                    // Assignment to offlineTransaction happens after construction and only if this
                    // key appeared, so an absent key leaves whatever the constructor set.
                    mask1 = 1 shl 0
                }
                20 -> {
                    // This property has no bit in either mask; whether it is applied is decided
                    // after construction by checking the value for null.
                    isRelatedToVoidedTrans = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isRelatedToVoidedTrans",
                                    "isRelatedToVoidedTrans", reader)
                }
                else -> Unit
            }
        }
        // This consumes the closing brace, leaving the reader positioned after the object for any
        // enclosing adapter.
        reader.endObject()
        // The 19 constructor parameters use bits 0 to 18, and clearing all of them from -1 leaves
        // 0xfff80000. If receiptId is missing, bit 2 stays set and mask0 becomes 0xfff80004, which
        // sends the read to the defaults constructor.
        val result = if (mask0 == 0xfff80000.toInt()) {
            // On this path every parameter was read, and each non-null one passed its null check.
            // The `!!` and casts therefore cannot fail here.
            TransactionInfo(
                    saleDate = saleDate,
                    nabPk = nabPk!!,
                    receiptId = receiptId!!,
                    saleType = saleType,
                    saleNetwork = saleNetwork,
                    saleAmount = saleAmount,
                    tipAmount = tipAmount as Money,
                    serviceFee = serviceFee as Money,
                    isComplete = isComplete!!,
                    customerName = customerName as String,
                    isReversal = isReversal!!,
                    invoiceNumber = invoiceNumber as String,
                    lastFour = lastFour as String,
                    batchNumber = batchNumber!!,
                    batchCloseTime = batchCloseTime,
                    tipAllowed = tipAllowed!!,
                    isInvoice = isInvoice!!,
                    isAchBatchOpen = isAchBatchOpen,
                    achSettledDate = achSettledDate
            )
        } else {
            // The parameter list is the 19 property types in declaration order, followed by the
            // Int mask and the marker class, which is the shape Kotlin gives to a constructor with
            // default arguments. A change to TransactionInfo's constructor must be mirrored here,
            // or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<TransactionInfo> = this.constructorRef
                    ?: TransactionInfo::class.java.getDeclaredConstructor(
                            Date::class.java,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            TransactionType::class.java,
                            CreditCardNetwork::class.java,
                            Money::class.java,
                            Money::class.java,
                            Money::class.java,
                            java.lang.Boolean.TYPE,
                            String::class.java,
                            java.lang.Boolean.TYPE,
                            String::class.java,
                            String::class.java,
                            java.lang.Long.TYPE,
                            String::class.java,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // Arguments must follow the order of the types above. Boxed Long and Boolean values
            // are unboxed by newInstance, and each set bit in mask0 makes the constructor replace
            // that argument with its default.
            localConstructor.newInstance(
                    /* saleDate = */ saleDate,
                    /* nabPk = */ nabPk,
                    /* receiptId = */ receiptId,
                    /* saleType = */ saleType,
                    /* saleNetwork = */ saleNetwork,
                    /* saleAmount = */ saleAmount,
                    /* tipAmount = */ tipAmount,
                    /* serviceFee = */ serviceFee,
                    /* isComplete = */ isComplete,
                    /* customerName = */ customerName,
                    /* isReversal = */ isReversal,
                    /* invoiceNumber = */ invoiceNumber,
                    /* lastFour = */ lastFour,
                    /* batchNumber = */ batchNumber,
                    /* batchCloseTime = */ batchCloseTime,
                    /* tipAllowed = */ tipAllowed,
                    /* isInvoice = */ isInvoice,
                    /* isAchBatchOpen = */ isAchBatchOpen,
                    /* achSettledDate = */ achSettledDate,
                    /* mask0 = */ mask0,
                    /* DefaultConstructorMarker = */ null
            )
        }
        // A non-zero mask1 means the key was present, even if its value was null. In that case the
        // object's default is overwritten with the value read.
        if (mask1 != 0) {
            result.offlineTransaction = offlineTransaction
        }
        // A missing key leaves the local null, which keeps the value the object already holds.
        result.isRelatedToVoidedTrans = isRelatedToVoidedTrans ?: result.isRelatedToVoidedTrans
        return result
    }

    /**
     * Writes all 21 keys in the same order as options, each through the same adapter used for
     * reading. Whether null values appear in the output depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value: TransactionInfo?) {
        if (value == null) {
            // Null values are rejected outright. Callers that need to write null wrap this adapter
            // with nullSafe(), which handles null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written under their JSON spellings, not the property names, so output produced
        // here reads back through options without any key being skipped.
        writer.name("saleDate")
        nullableDateAdapter.toJson(writer, value.saleDate)
        writer.name("transaction_id")
        longAdapter.toJson(writer, value.nabPk)
        writer.name("receiptId")
        longAdapter.toJson(writer, value.receiptId)
        writer.name("type")
        nullableTransactionTypeAdapter.toJson(writer, value.saleType)
        writer.name("network")
        nullableCreditCardNetworkAdapter.toJson(writer, value.saleNetwork)
        writer.name("amount")
        nullableMoneyAdapter.toJson(writer, value.saleAmount)
        writer.name("tip_amount")
        moneyAdapter.toJson(writer, value.tipAmount)
        writer.name("serviceFee")
        moneyAdapter.toJson(writer, value.serviceFee)
        writer.name("isComplete")
        booleanAdapter.toJson(writer, value.isComplete)
        writer.name("customerName")
        stringAdapter.toJson(writer, value.customerName)
        writer.name("isReversal")
        booleanAdapter.toJson(writer, value.isReversal)
        writer.name("invoiceNumber")
        stringAdapter.toJson(writer, value.invoiceNumber)
        writer.name("lastFour")
        stringAdapter.toJson(writer, value.lastFour)
        writer.name("batchNumber")
        longAdapter.toJson(writer, value.batchNumber)
        writer.name("batchCloseTime")
        nullableStringAdapter.toJson(writer, value.batchCloseTime)
        writer.name("tipAllowed")
        booleanAdapter.toJson(writer, value.tipAllowed)
        writer.name("isInvoice")
        booleanAdapter.toJson(writer, value.isInvoice)
        writer.name("is_ach_batch_open")
        nullableBooleanAdapter.toJson(writer, value.isAchBatchOpen)
        writer.name("settled_date")
        nullableStringAdapter.toJson(writer, value.achSettledDate)
        writer.name("offlineTransaction")
        nullableDBOfflineTransactionAdapter.toJson(writer, value.offlineTransaction)
        writer.name("isRelatedToVoidedTrans")
        booleanAdapter.toJson(writer, value.isRelatedToVoidedTrans)
        writer.endObject()
    }
}
