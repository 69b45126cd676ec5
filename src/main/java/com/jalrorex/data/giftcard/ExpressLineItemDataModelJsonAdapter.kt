/*
 * Reads and writes ExpressLineItemDataModel as a JSON object with snake_case keys. fromJson
 * collects each key into a local variable. It uses a bitmask to record which properties with
 * constructor defaults were actually present. If all of them were seen, it calls the primary
 * constructor directly; otherwise it calls the cached synthetic defaults constructor with that
 * mask. toJson writes all sixteen keys in a fixed order. Typed adapters are resolved once here and
 * shared by every property of the same type.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.data.common.inventory.PriceDataModel
import com.jalrorex.data.network.adapters.TaxPercent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ExpressLineItemDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<ExpressLineItemDataModel>() {

    /**
     * The index in this list is the value selectName returns below, so the order must match the
     * when branches. "total_amt" feeds totalAmount and "total_amount" feeds totalAmountRedundant.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_taxable", "name", "is_favorite", "is_trackable", "allow_outof_stock",
        "merchant_account_id", "is_active", "is_one_time_use", "total_amt",
        "sub_total_amount", "tax_amount", "service_fee_amount", "tax_rate",
        "express_options", "prices", "total_amount"
    )
    /**
     * One primitive Boolean adapter serves all six boolean properties; the last argument only
     * labels the property in Moshi's error messages.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "taxable")
    private val nameAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    /**
     * Kept apart from nameAdapter because merchant_account_id may be null while name may not.
     */
    private val merchantAccountIdAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "merchantAccountId")
    /**
     * Shared by the five plain amount properties; a JSON null stays null.
     */
    private val bigDecimalAdapter = moshi.adapter<BigDecimal?>(BigDecimal::class.java, emptySet(), "totalAmount")
    /**
     * Resolved with the TaxPercent qualifier, so tax_rate goes through whatever adapter is
     * registered for that annotation instead of the plain BigDecimal one.
     */
    private val taxRateAdapter = moshi.adapter<BigDecimal?>(BigDecimal::class.java, setOf(TaxPercent()), "taxRate")
    private val expressOptionsAdapter = moshi.adapter<List<ExpressOptionDataModel>?>(
        Types.newParameterizedType(List::class.java, ExpressOptionDataModel::class.java),
        emptySet(), "expressOptions"
    )
    private val pricesAdapter = moshi.adapter<List<PriceDataModel>>(
        Types.newParameterizedType(List::class.java, PriceDataModel::class.java),
        emptySet(), "prices"
    )

    // Cached synthetic constructor that applies the model's default values for unset properties
    @Volatile
    private var constructorRef: Constructor<ExpressLineItemDataModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ExpressLineItemDataModel)"

    /**
     * Unknown keys are skipped, and a repeated key overwrites the earlier value. A missing name,
     * is_one_time_use or prices, or an explicit null for any non-nullable property, throws
     * JsonDataException.
     */
    override fun fromJson(reader: JsonReader): ExpressLineItemDataModel {
        reader.beginObject()
        // The defaulted booleans start as false, not null, so they are never null when handed to
        // either constructor; whether the key was present is tracked only in mask0.
        var taxable: Boolean? = false
        var name: String? = null
        var favorite: Boolean? = false
        var trackable: Boolean? = false
        var allowOutOfStock: Boolean? = false
        var merchantAccountId: String? = null
        var active: Boolean? = false
        // Starts as null, unlike the other booleans, because it has no default and its absence
        // must be detected.
        var oneTimeUse: Boolean? = null
        var totalAmount: BigDecimal? = null
        var subtotalAmount: BigDecimal? = null
        var taxAmount: BigDecimal? = null
        var serviceFeeAmount: BigDecimal? = null
        var taxRate: BigDecimal? = null
        var expressOptions: List<ExpressOptionDataModel>? = null
        var prices: List<PriceDataModel>? = null
        var totalAmountRedundant: BigDecimal? = null
        // Starts with every bit set. Each defaulted property that is present clears the bit at its
        // constructor parameter index (bit 0 taxable, bit 2 favorite, up to bit 15
        // totalAmountRedundant). A bit still set tells the synthetic constructor to use that
        // property's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // 0xfffffffe clears bit 0; later branches clear bits 2–4, 6, 8–13 and 15 the same
                // way, while name, merchant_account_id, is_one_time_use and prices clear none.
                0 -> { taxable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxable", "is_taxable", reader); mask0 = mask0 and 0xfffffffe.toInt() }
                1 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> { favorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favorite", "is_favorite", reader); mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> { trackable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackable", "is_trackable", reader); mask0 = mask0 and 0xfffffff7.toInt() }
                4 -> { allowOutOfStock = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allowOutOfStock", "allow_outof_stock", reader); mask0 = mask0 and 0xffffffef.toInt() }
                5 -> merchantAccountId = merchantAccountIdAdapter.fromJson(reader)
                6 -> { active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "is_active", reader); mask0 = mask0 and 0xffffffbf.toInt() }
                7 -> oneTimeUse = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("oneTimeUse", "is_one_time_use", reader)
                8 -> { totalAmount = bigDecimalAdapter.fromJson(reader); mask0 = mask0 and 0xfffffeff.toInt() }
                9 -> { subtotalAmount = bigDecimalAdapter.fromJson(reader); mask0 = mask0 and 0xfffffdff.toInt() }
                10 -> { taxAmount = bigDecimalAdapter.fromJson(reader); mask0 = mask0 and 0xfffffbff.toInt() }
                11 -> { serviceFeeAmount = bigDecimalAdapter.fromJson(reader); mask0 = mask0 and 0xfffff7ff.toInt() }
                12 -> { taxRate = taxRateAdapter.fromJson(reader); mask0 = mask0 and 0xffffefff.toInt() }
                13 -> { expressOptions = expressOptionsAdapter.fromJson(reader); mask0 = mask0 and 0xffffdfff.toInt() }
                14 -> prices = pricesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prices", "prices", reader)
                15 -> { totalAmountRedundant = bigDecimalAdapter.fromJson(reader); mask0 = mask0 and 0xffff7fff.toInt() }
            }
        }
        reader.endObject()
        // In the low sixteen bits, 0xffff40a2 keeps only bits 1, 5, 7 and 14 set, the four that
        // are never cleared. Equality therefore means all twelve defaulted keys were read.
        // Example: a payload with all sixteen keys ends at exactly this value and takes the direct
        // constructor. If only tax_rate is missing, bit 12 stays set and the code falls through.
        if (mask0 == 0xffff40a2.toInt()) {
            return ExpressLineItemDataModel(
                taxable = taxable!!, name = name ?: throw Util.missingProperty("name", "name", reader),
                favorite = favorite!!, trackable = trackable!!,
                allowOutOfStock = allowOutOfStock!!, merchantAccountId = merchantAccountId, active = active!!,
                oneTimeUse = oneTimeUse ?: throw Util.missingProperty("oneTimeUse", "is_one_time_use", reader),
                totalAmount = totalAmount, subtotalAmount = subtotalAmount,
                taxAmount = taxAmount, serviceFeeAmount = serviceFeeAmount, taxRate = taxRate,
                expressOptions = expressOptions,
                prices = prices ?: throw Util.missingProperty("prices", "prices", reader),
                totalAmountRedundant = totalAmountRedundant
            )
        }
        // The synthetic constructor takes the sixteen properties, then the Int mask, then a marker
        // parameter. It is looked up by reflection on first use and stored in constructorRef.
        val localConstructor: Constructor<ExpressLineItemDataModel> = this.constructorRef
            ?: ExpressLineItemDataModel::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, BigDecimal::class.java,
                BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java,
                List::class.java, List::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For each property whose bit is still set, the model's declared default replaces the
        // false or null passed here. Example: without is_favorite, bit 2 stays set and favorite
        // gets its default. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            taxable,
            name ?: throw Util.missingProperty("name", "name", reader),
            favorite,
            trackable,
            allowOutOfStock,
            merchantAccountId,
            active,
            oneTimeUse ?: throw Util.missingProperty("oneTimeUse", "is_one_time_use", reader),
            totalAmount, subtotalAmount, taxAmount,
            serviceFeeAmount, taxRate, expressOptions,
            prices ?: throw Util.missingProperty("prices", "prices", reader),
            totalAmountRedundant,
            mask0,
            null
        )
    }

    /**
     * Writes every key on each call. Whether a null-valued key actually appears in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ExpressLineItemDataModel?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("is_taxable"); booleanAdapter.toJson(writer, value.taxable)
        writer.name("name"); nameAdapter.toJson(writer, value.name)
        writer.name("is_favorite"); booleanAdapter.toJson(writer, value.favorite)
        writer.name("is_trackable"); booleanAdapter.toJson(writer, value.trackable)
        writer.name("allow_outof_stock"); booleanAdapter.toJson(writer, value.allowOutOfStock)
        writer.name("merchant_account_id"); merchantAccountIdAdapter.toJson(writer, value.merchantAccountId)
        writer.name("is_active"); booleanAdapter.toJson(writer, value.active)
        writer.name("is_one_time_use"); booleanAdapter.toJson(writer, value.oneTimeUse)
        // Mirrors the read mapping: totalAmount goes to total_amt and totalAmountRedundant goes to
        // total_amount.
        writer.name("total_amt"); bigDecimalAdapter.toJson(writer, value.totalAmount)
        writer.name("sub_total_amount"); bigDecimalAdapter.toJson(writer, value.subtotalAmount)
        writer.name("tax_amount"); bigDecimalAdapter.toJson(writer, value.taxAmount)
        writer.name("service_fee_amount"); bigDecimalAdapter.toJson(writer, value.serviceFeeAmount)
        writer.name("tax_rate"); taxRateAdapter.toJson(writer, value.taxRate)
        writer.name("express_options"); expressOptionsAdapter.toJson(writer, value.expressOptions)
        writer.name("prices"); pricesAdapter.toJson(writer, value.prices)
        writer.name("total_amount"); bigDecimalAdapter.toJson(writer, value.totalAmountRedundant)
        writer.endObject()
    }
}
