/*
 * Converts TransactionInfoResponseDataModel to and from a JSON object with fourteen snake_case
 * keys, handing each value to a Moshi adapter obtained once in the constructor. Reading walks the
 * object key by key and matches names against a fixed option table whose index order lines up with
 * the bit flags of a presence mask. When every key was seen, the model's primary constructor is
 * called directly. Otherwise a reflective constructor that also takes the mask is looked up once,
 * cached and used, so absent keys get the model's defaults. Writing emits the keys in the same
 * order as the option table.
 */
package com.jalrorex.data.transaction

import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class TransactionInfoResponseDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TransactionInfoResponseDataModel>() {
  /**
   * Index order here is the contract for fromJson: selectName returns the position, and option n
   * clears bit 1 shl n in the mask, so reordering this list without renumbering the when branches
   * and mask bits would assign values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("transaction_id", "type",
      "network", "last4", "is_reversal", "customer_first_name", "customer_last_name", "amount",
      "is_complete", "datetime", "id", "invoice_number", "tip_allowed", "is_invoice")

  /**
   * One Long adapter serves both transaction_id and id, and the Boolean adapter below serves all
   * four flags; the last argument only names the property in error messages.
   */
  private val nabPkAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "nabPk")

  private val saleTypeAdapter: JsonAdapter<TransactionType> =
      moshi.adapter(TransactionType::class.java, emptySet(), "saleType")

  /**
   * Both String adapters behave alike, so the adapter chosen does not decide nullability; the
   * throw after each read does, which lets network and the customer names be null while last4 and
   * invoice_number may not.
   */
  private val saleNetworkAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "saleNetwork")

  private val lastFourAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "lastFour")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
      emptySet(), "isReversal")

  private val saleAmountAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "saleAmount")

  private val saleDateAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(ZonedDateTime::class.java,
      emptySet(), "saleDate")

  /**
   * Reused across calls; volatile so a constructor stored by one thread is visible to others, and
   * a race only repeats the lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<TransactionInfoResponseDataModel>? = null

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("TransactionInfoResponseDataModel").append(')')
  }

  /**
   * An explicit JSON null for a required key fails with unexpectedNull, naming both the property
   * and the JSON key, but an absent key is no error here: its bit stays set and the model's
   * default applies.
   */
  public override fun fromJson(reader: JsonReader): TransactionInfoResponseDataModel {
    // The 0L and false starting values only fill primitive slots in the reflective call; while the
    // matching bit is still set, the constructor does not use them.
    var nabPk: Long? = 0L
    var saleType: TransactionType? = null
    var saleNetwork: String? = null
    var lastFour: String? = null
    var reversal: Boolean? = false
    var customerFirstName: String? = null
    var customerLastName: String? = null
    var saleAmount: BigDecimal? = null
    var complete: Boolean? = false
    var saleDate: ZonedDateTime? = null
    var receiptId: Long? = 0L
    var invoiceNumber: String? = null
    var tipAllowed: Boolean? = false
    var isInvoice: Boolean? = false
    // All bits start set and each recognised key clears its own bit, so a set bit means that key
    // never appeared.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A repeated key is just read again, so the last value wins; its bit is already clear.
          nabPk = nabPkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nabPk", "transaction_id", reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          saleType = saleTypeAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          saleNetwork = saleNetworkAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          lastFour = lastFourAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastFour", "last4", reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          reversal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReversal", "is_reversal", reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          customerFirstName = saleNetworkAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          customerLastName = saleNetworkAdapter.fromJson(reader)
          mask = mask and 0x40.inv()
        }
        7 -> {
          saleAmount = saleAmountAdapter.fromJson(reader)
          mask = mask and 0x80.inv()
        }
        8 -> {
          complete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isComplete", "is_complete", reader)
          mask = mask and 0x100.inv()
        }
        9 -> {
          saleDate = saleDateAdapter.fromJson(reader)
          mask = mask and 0x200.inv()
        }
        10 -> {
          receiptId = nabPkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptId", "id", reader)
          mask = mask and 0x400.inv()
        }
        11 -> {
          invoiceNumber = lastFourAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invoiceNumber", "invoice_number", reader)
          mask = mask and 0x800.inv()
        }
        12 -> {
          tipAllowed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipAllowed", "tip_allowed", reader)
          mask = mask and 0x1000.inv()
        }
        13 -> {
          isInvoice = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInvoice", "is_invoice", reader)
          mask = mask and 0x2000.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Fourteen keys clear bits 0 through 13, so with all of them present the mask is -1 with its
    // low 14 bits cleared, 0xFFFFC000, which is -16384 as an Int. A body without datetime leaves
    // 0x200 set, giving -15872, and takes the else path.
    if (mask == -16384) {
      return TransactionInfoResponseDataModel(
          nabPk = nabPk!!,
          saleType = saleType,
          saleNetwork = saleNetwork,
          lastFour = lastFour!!,
          isReversal = reversal!!,
          customerFirstName = customerFirstName,
          customerLastName = customerLastName,
          saleAmount = saleAmount,
          isComplete = complete!!,
          saleDate = saleDate,
          receiptId = receiptId!!,
          invoiceNumber = invoiceNumber!!,
          tipAllowed = tipAllowed!!,
          isInvoice = isInvoice!!,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.cachedConstructor
      if (localConstructor == null) {
        // Signature of the model's Kotlin default-arguments constructor: the fourteen properties
        // in declaration order, then an Int mask and the DEFAULT_CONSTRUCTOR_MARKER type. Any
        // change to the model's properties must be mirrored here, or getDeclaredConstructor throws
        // NoSuchMethodException.
        val constructorSignature = arrayOf<Class<*>>(
            Long::class.javaPrimitiveType!!,
            TransactionType::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType!!,
            String::class.java,
            String::class.java,
            BigDecimal::class.java,
            Boolean::class.javaPrimitiveType!!,
            ZonedDateTime::class.java,
            Long::class.javaPrimitiveType!!,
            String::class.java,
            Boolean::class.javaPrimitiveType!!,
            Boolean::class.javaPrimitiveType!!,
            Int::class.javaPrimitiveType!!,
            Util.DEFAULT_CONSTRUCTOR_MARKER!!)
        localConstructor = TransactionInfoResponseDataModel::class.java.getDeclaredConstructor(*constructorSignature)
        this.cachedConstructor = localConstructor
      }
      // The Int mask tells the constructor which arguments to replace with defaults, and the
      // trailing null fills the marker parameter; with datetime absent, bit 0x200 is set, so
      // saleDate comes from the model rather than from the null passed here.
      return localConstructor.newInstance(
          /* nabPk = */nabPk,
          /* saleType = */saleType,
          /* saleNetwork = */saleNetwork,
          /* lastFour = */lastFour,
          /* isReversal = */reversal,
          /* customerFirstName = */customerFirstName,
          /* customerLastName = */customerLastName,
          /* saleAmount = */saleAmount,
          /* isComplete = */complete,
          /* saleDate = */saleDate,
          /* receiptId = */receiptId,
          /* invoiceNumber = */invoiceNumber,
          /* tipAllowed = */tipAllowed,
          /* isInvoice = */isInvoice,
          /* mask0 = */mask,
          /* mask1 = */null,
      )
    }
  }

  /**
   * Writes the properties under the same key names, in the same order that fromJson reads them; a
   * null model is refused rather than written as a JSON null.
   */
  public override fun toJson(writer: JsonWriter, value: TransactionInfoResponseDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("transaction_id")
    nabPkAdapter.toJson(writer, value.nabPk)
    writer.name("type")
    saleTypeAdapter.toJson(writer, value.saleType)
    writer.name("network")
    saleNetworkAdapter.toJson(writer, value.saleNetwork)
    writer.name("last4")
    lastFourAdapter.toJson(writer, value.lastFour)
    writer.name("is_reversal")
    booleanAdapter.toJson(writer, value.isReversal)
    writer.name("customer_first_name")
    saleNetworkAdapter.toJson(writer, value.customerFirstName)
    writer.name("customer_last_name")
    saleNetworkAdapter.toJson(writer, value.customerLastName)
    writer.name("amount")
    saleAmountAdapter.toJson(writer, value.saleAmount)
    writer.name("is_complete")
    booleanAdapter.toJson(writer, value.isComplete)
    writer.name("datetime")
    saleDateAdapter.toJson(writer, value.saleDate)
    writer.name("id")
    nabPkAdapter.toJson(writer, value.receiptId)
    writer.name("invoice_number")
    lastFourAdapter.toJson(writer, value.invoiceNumber)
    writer.name("tip_allowed")
    booleanAdapter.toJson(writer, value.tipAllowed)
    writer.name("is_invoice")
    booleanAdapter.toJson(writer, value.isInvoice)
    writer.endObject()
  }
}
