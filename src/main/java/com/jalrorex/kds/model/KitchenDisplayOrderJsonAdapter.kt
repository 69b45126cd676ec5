/*
 * Converts KitchenDisplayOrder to and from JSON with Moshi, reading and writing twenty keys
 * through delegate adapters built once from the Moshi instance. fromJson walks the object once,
 * keeping each value in a local and clearing one bit in mask0 for every optional key it meets. The
 * five required keys fail at once on JSON null, and after the object ends if they are absent. When
 * every optional key was seen, the order is built directly. Otherwise a cached reflective
 * constructor receives mask0 so that absent parameters take their Kotlin defaults, and toJson
 * writes all twenty keys in one fixed order.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.time.LocalDateTime

class KitchenDisplayOrderJsonAdapter(
    moshi: Moshi
) : com.squareup.moshi.JsonAdapter<KitchenDisplayOrder>() {
  /**
   * Position in this list is the index selectName returns, so entries 0 to 19 must line up with
   * the when branches in fromJson and with the mask bits they clear; inserting or reordering a key
   * shifts every branch after it.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("id",
      "name",
      "time",
      "mode",
      "items",
      "pickupTime",
      "phoneNumber",
      "optInForSms",
      "deliveryAddress",
      "deliveryHandoff",
      "server",
      "terminal",
      "specialInstructions",
      "customerArrivedUrl",
      "vehicleModel",
      "costs",
      "deliveryService",
      "originSource",
      "checkNumber",
      "priority")

  /**
   * One instance serves both required string keys, id and name.
   */
  private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val longAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "time")

  private val modeAdapter:
      com.squareup.moshi.JsonAdapter<KitchenDisplayOrderMode>
      = moshi.adapter<KitchenDisplayOrderMode>(KitchenDisplayOrderMode::class.java,
      emptySet(), "mode")

  private val itemsAdapter:
      com.squareup.moshi.JsonAdapter<List<KitchenDisplayItem>>
      = moshi.adapter<List<KitchenDisplayItem>>(com.squareup.moshi.Types.newParameterizedType(List::class.java,
      KitchenDisplayItem::class.java), emptySet(), "items")

  private val pickupTimeAdapter:
      com.squareup.moshi.JsonAdapter<LocalDateTime>
      = moshi.adapter<LocalDateTime>(LocalDateTime::class.java,
      emptySet(), "pickupTime")

  /**
   * Shared by the ten optional string keys, from phoneNumber through checkNumber.
   */
  private val nullableStringAdapter:
      com.squareup.moshi.JsonAdapter<String?>
      = moshi.adapter<String?>(String::class.java, emptySet(), "phoneNumber")

  /**
   * Boxed Boolean type so JSON null can be read; shared by optInForSms, deliveryHandoff and
   * priority.
   */
  private val nullableBooleanAdapter:
      com.squareup.moshi.JsonAdapter<Boolean?>
      = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "optInForSms")

  /**
   * Element type is Any, so each cost entry comes back as whatever Moshi's generic decoding
   * produces for that JSON value.
   */
  private val costsAdapter:
      com.squareup.moshi.JsonAdapter<List<Any>?> = moshi.adapter<List<Any>?>(com.squareup.moshi.Types.newParameterizedType(List::class.java,
      Any::class.java), emptySet(), "costs")

  @Volatile
  private var constructorRef: Constructor<KitchenDisplayOrder>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("KitchenDisplayOrder").append(')') }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): KitchenDisplayOrder = reader.run {
    // All 32 bits start set; an optional key at option index n (5 to 19) clears bit n, and any bit
    // still set tells the defaults-aware constructor to use that parameter's default.
    var mask0 = -1

    var id: String? = null
    var name: String? = null
    var time: Long? = null
    var mode: KitchenDisplayOrderMode? = null
    var items: List<KitchenDisplayItem>? = null
    var pickupTime: LocalDateTime? = null
    var phoneNumber: String? = null
    var optInForSms: Boolean? = null
    var deliveryAddress: String? = null
    var deliveryHandoff: Boolean? = null
    var server: String? = null
    var terminal: String? = null
    var specialInstructions: String? = null
    var customerArrivedUrl: String? = null
    var vehicleModel: String? = null
    var costs: List<Any>? = null
    var deliveryService: String? = null
    var originSource: String? = null
    var checkNumber: String? = null
    var priority: Boolean? = null
    beginObject()
    // A repeated key is read again, and its later value replaces the earlier one.
    while (hasNext()) {
      when (selectName(options)) {
        // JSON null for a required key throws here; an absent required key is only caught after
        // endObject.
        0 -> id = stringAdapter.fromJson(this) ?: throw unexpectedNull("id",
            "id", this)
        1 -> name = stringAdapter.fromJson(this) ?: throw unexpectedNull("name",
            "name", this)
        2 -> time = longAdapter.fromJson(this) ?: throw unexpectedNull("time",
            "time", this)
        3 -> mode = modeAdapter.fromJson(this) ?: throw unexpectedNull("mode",
            "mode", this)
        4 -> items = itemsAdapter.fromJson(this) ?: throw unexpectedNull("items",
            "items", this)
        // An explicit JSON null still clears the bit, so the field becomes null rather than its
        // default; the same holds for every optional key below.
        5 -> {
          pickupTime = pickupTimeAdapter.fromJson(this)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          phoneNumber = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          optInForSms = nullableBooleanAdapter.fromJson(this)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          deliveryAddress = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          deliveryHandoff = nullableBooleanAdapter.fromJson(this)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          server = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          terminal = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          specialInstructions = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          customerArrivedUrl = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          vehicleModel = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          costs = costsAdapter.fromJson(this)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          deliveryService = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          originSource = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          checkNumber = nullableStringAdapter.fromJson(this)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          priority = nullableBooleanAdapter.fromJson(this)
          mask0 = mask0 and 0x00080000.inv()
        }
        -1 -> {
          // Unknown name, skip
          skipName()
          // Consumes the whole value, including nested objects or arrays, so the loop resumes at
          // the next key.
          skipValue()
        }
      }
    }
    endObject()
    // 0xfff0001f has bits 0–4 and 20–31 set and bits 5–19 clear, so it matches only a read that
    // saw all fifteen optional keys. For example, the required keys plus phoneNumber leave mask0
    // at 0xffffffbf, which differs, so the reflective path runs with only bit 6 clear.
    if (mask0 == 0xfff0001f.toInt()) {
      // Direct call: every optional value was supplied, and the one constructor parameter not
      // named here takes its default.
      @Suppress("UNCHECKED_CAST")   
      com.jalrorex.kds.model.KitchenDisplayOrder(
        id = id ?: throw missingProperty("id", "id", this),
        name = name ?: throw missingProperty("name", "name", this),
        time = time ?: throw missingProperty("time", "time", this),
        mode = mode ?: throw missingProperty("mode", "mode", this),
        items = items ?: throw missingProperty("items", "items", this),
        pickupTime = pickupTime,
        phoneNumber = phoneNumber,
        optInForSms = optInForSms,
        deliveryAddress = deliveryAddress,
        deliveryHandoff = deliveryHandoff,
        server = server,
        terminal = terminal,
        specialInstructions = specialInstructions,
        customerArrivedUrl = customerArrivedUrl,
        vehicleModel = vehicleModel,
        costs = costs,
        deliveryService = deliveryService,
        originSource = originSource,
        checkNumber = checkNumber,
        priority = priority,
      )
    } else {
      // The parameter list is the 21 declared parameters, then the Int mask and marker that
      // Kotlin's defaults-aware constructor takes; any change to the KitchenDisplayOrder
      // constructor makes this lookup throw NoSuchMethodException.
      val localConstructor = this@KitchenDisplayOrderJsonAdapter.constructorRef ?:
          com.jalrorex.kds.model.KitchenDisplayOrder::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Long::class.javaPrimitiveType, com.jalrorex.kds.model.KitchenDisplayOrderMode::class.java,
              List::class.java, LocalDateTime::class.java, String::class.java, Boolean::class.javaObjectType,
              String::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, List::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this@KitchenDisplayOrderJsonAdapter.constructorRef = it }

      // Arguments follow the signature order; bit 20 of mask0 is never cleared, so the null passed
      // for the destination is replaced by its default.
      @Suppress("UNCHECKED_CAST")   
      localConstructor.newInstance(
        id ?: throw missingProperty("id", "id", this),
        name ?: throw missingProperty("name", "name", this),
        time ?: throw missingProperty("time", "time", this),
        mode ?: throw missingProperty("mode", "mode", this),
        items ?: throw missingProperty("items", "items", this),
        pickupTime,
        phoneNumber,
        optInForSms,
        deliveryAddress,
        deliveryHandoff,
        server,
        terminal,
        specialInstructions,
        customerArrivedUrl,
        vehicleModel,
        costs,
        deliveryService,
        originSource,
        checkNumber,
        priority,
        // kitchen display destination is not part of the JSON
        null,
        Integer.valueOf(mask0),
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * A null order throws instead of producing JSON null; wrap the adapter with nullSafe() for
   * nullable positions.
   */
  override fun toJson(writer: com.squareup.moshi.JsonWriter, value: KitchenDisplayOrder?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      // Every key is written in the same order as options, optional ones included when null
      // (whether they appear then follows the writer's serializeNulls setting), and the
      // destination parameter is never written.
      beginObject()
      writer.name("id")
      stringAdapter.toJson(writer, value.id)
      writer.name("name")
      stringAdapter.toJson(writer, value.name)
      writer.name("time")
      longAdapter.toJson(writer, value.time)
      writer.name("mode")
      modeAdapter.toJson(writer, value.mode)
      writer.name("items")
      itemsAdapter.toJson(writer, value.items)
      writer.name("pickupTime")
      pickupTimeAdapter.toJson(writer, value.pickupTime)
      writer.name("phoneNumber")
      nullableStringAdapter.toJson(writer, value.phoneNumber)
      writer.name("optInForSms")
      nullableBooleanAdapter.toJson(writer, value.optInForSms)
      writer.name("deliveryAddress")
      nullableStringAdapter.toJson(writer, value.deliveryAddress)
      writer.name("deliveryHandoff")
      nullableBooleanAdapter.toJson(writer, value.deliveryHandoff)
      writer.name("server")
      nullableStringAdapter.toJson(writer, value.server)
      writer.name("terminal")
      nullableStringAdapter.toJson(writer, value.terminal)
      writer.name("specialInstructions")
      nullableStringAdapter.toJson(writer, value.specialInstructions)
      writer.name("customerArrivedUrl")
      nullableStringAdapter.toJson(writer, value.customerArrivedUrl)
      writer.name("vehicleModel")
      nullableStringAdapter.toJson(writer, value.vehicleModel)
      writer.name("costs")
      costsAdapter.toJson(writer, value.costs)
      writer.name("deliveryService")
      nullableStringAdapter.toJson(writer, value.deliveryService)
      writer.name("originSource")
      nullableStringAdapter.toJson(writer, value.originSource)
      writer.name("checkNumber")
      nullableStringAdapter.toJson(writer, value.checkNumber)
      writer.name("priority")
      nullableBooleanAdapter.toJson(writer, value.priority)
      endObject()
    }
  }
}
