/*
 * Reads and writes SalesTransactionReceiptDataModel as a JSON object with six snake_case keys.
 * fromJson walks the object once and matches each key by its index in options. A bit mask records
 * which defaulted properties were read, and fromJson then builds the model either directly or
 * through the Kotlin default-argument constructor, which it finds by reflection and caches in
 * constructorRef. toJson writes all six keys in one fixed order. A single BigDecimal adapter
 * serves all five amounts, and a String adapter serves the invoice number.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class SalesTransactionReceiptDataModelJsonAdapter(moshi: Moshi) : 
    JsonAdapter<SalesTransactionReceiptDataModel>() {
    /**
     * The key order fixes the indices that selectName returns, so any reordering here must be
     * matched in the when branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("service_fee_amount", "sub_total_amount", "tax_amount", "total_amount", "total_discount_amount", "invoice_number")

    private val serviceFeeAmountAdapter: JsonAdapter<BigDecimal> = moshi.adapter<BigDecimal>(BigDecimal::class.java, emptySet(), "serviceFeeAmount")

    private val invoiceNumberAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "invoiceNumber")

    /**
     * This is set the first time the default-argument constructor is needed and is reused after
     * that; Volatile makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SalesTransactionReceiptDataModel>? = null

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("SalesTransactionReceiptDataModel").append(')')
    }

    override fun fromJson(reader: JsonReader): SalesTransactionReceiptDataModel {
        var serviceFeeAmount: BigDecimal? = null
        var subTotalAmount: BigDecimal? = null
        var taxAmount: BigDecimal? = null
        var totalAmount: BigDecimal? = null
        var totalDiscountAmount: BigDecimal? = null
    
        var invoiceNumber: String? = null

        // All bits start set, and each defaulted property clears its own bit when read: 0x01 for
        // service fee, 0x04 for tax, 0x10 for discount and 0x20 for invoice number. Subtotal and
        // total have no bit because they have no default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> {
                // An explicit JSON null for a non-null amount throws here rather than falling back
                // to the default; only invoice_number accepts null.
                serviceFeeAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceFeeAmount", "service_fee_amount", reader)
                mask0 = mask0 and 0x00000001.inv()
            }

            1 -> subTotalAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subTotalAmount", "sub_total_amount", reader)

            2 -> {
                taxAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxAmount", "tax_amount", reader)
                mask0 = mask0 and 0x00000004.inv()
            }
            3 -> totalAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalAmount", "total_amount", reader)
            4 -> {
                totalDiscountAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalDiscountAmount", "total_discount_amount", reader)
                mask0 = mask0 and 0x00000010.inv()
            }
            
            5 -> {
                invoiceNumber = invoiceNumberAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000020.inv()
            }
            
            -1 -> {
              // Unknown keys are skipped together with their values, so extra fields in the
              // payload do not fail parsing.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()

        // The two values are equal only when all four defaulted keys were read (0xffffffff with
        // 0x35 cleared is 0xffffffca), so the primary constructor can take every value and the !!
        // cannot fail. A missing subtotal or total still throws.
        if (mask0 == 0xffffffca.toInt()) {
            return SalesTransactionReceiptDataModel(
                serviceFeeAmount = serviceFeeAmount!!,
                subTotalAmount = subTotalAmount ?: throw Util.missingProperty("subTotalAmount", "sub_total_amount", reader),
                taxAmount = taxAmount!!,
                totalAmount = totalAmount ?: throw Util.missingProperty("totalAmount", "total_amount", reader),
                totalDiscountAmount = totalDiscountAmount!!,
                invoiceNumber = invoiceNumber
            )
        } else {
            // As an example, when tax_amount is absent, bit 0x04 stays set and mask0 is
            // 0xffffffce. The synthetic constructor receives the mask, and each set bit selects
            // the declared default, here ZERO for tax, so the null passed in that slot is ignored.
            val localConstructor: Constructor<SalesTransactionReceiptDataModel> = this.constructorRef ?: SalesTransactionReceiptDataModel::class.java.getDeclaredConstructor(
                BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
              this.constructorRef = it
              it
            }
            return localConstructor.newInstance(
                serviceFeeAmount,
                subTotalAmount ?: throw Util.missingProperty("subTotalAmount", "sub_total_amount", reader),
                taxAmount,
                totalAmount ?: throw Util.missingProperty("totalAmount", "total_amount", reader),
                totalDiscountAmount,
                invoiceNumber,
                mask0,
                null,
            )
        }
    }

    /**
     * A null model throws here, so writing a null value needs the adapter to be wrapped with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, model: SalesTransactionReceiptDataModel?) {
        if (model == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("service_fee_amount")
        serviceFeeAmountAdapter.toJson(writer, model.serviceFeeAmount)
        writer.name("sub_total_amount")
        serviceFeeAmountAdapter.toJson(writer, model.subTotalAmount)
        writer.name("tax_amount")
        serviceFeeAmountAdapter.toJson(writer, model.taxAmount)
        writer.name("total_amount")
        serviceFeeAmountAdapter.toJson(writer, model.totalAmount)
        writer.name("total_discount_amount")
        serviceFeeAmountAdapter.toJson(writer, model.totalDiscountAmount)
        writer.name("invoice_number")
        invoiceNumberAdapter.toJson(writer, model.invoiceNumber)
        writer.endObject()
    }
}
