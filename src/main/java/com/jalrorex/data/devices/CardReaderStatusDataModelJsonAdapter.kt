/*
 * Converts CardReaderStatusDataModel to and from a JSON object whose snake_case keys are listed in
 * options. fromJson reads the object once, matches each key to its position in options and stores
 * the value in a local. Only after endObject does it check the required fields and build the
 * model. toJson writes every field back under the same keys in the same order. A bit mask records
 * whether q20_os_version appeared, and it picks between the plain constructor and a reflective
 * defaults constructor that is looked up once and kept in cachedConstructor.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CardReaderStatusDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CardReaderStatusDataModel>() {
  /**
   * Each name's position here is the number selectName returns, so the when branches in fromJson
   * must follow this order, and a new key needs a branch with its new index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reader_brand",
      "reader_connection_type", "reader_status", "reader_magswipe_enabled",
      "reader_emv_enabled", "reader_nfc_enabled", "reader_pin_debit_enabled",
      "reader_firmware", "reader_config", "reader_battery_percentage",
      "reader_battery_charging", "reader_serial_number", "q20_os_version")

  /**
   * Reads fields that must not be null; a JSON null read through it makes fromJson throw
   * unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "brand")

  /**
   * Shared by the six optional string fields, so a JSON null or an absent key both leave the field
   * null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "connectionType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "magStripeSupported")

  /**
   * Set by the first fromJson that needs the defaults constructor and reused after that; it is
   * volatile so other threads see the stored reference, though two threads arriving together may
   * each do the lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<CardReaderStatusDataModel>? = null

  /**
   * Returns GeneratedJsonAdapter(CardReaderStatusDataModel); 47 is only the builder's starting
   * capacity.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CardReaderStatusDataModel").append(')') }

  override fun fromJson(reader: JsonReader): CardReaderStatusDataModel {
    // Each local stays null until its key is read, so for a required field, null after the loop
    // means the key was absent.
    var brand: String? = null
    var connectionType: String? = null
    var status: String? = null
    var magswipe: Boolean? = null
    var emv: Boolean? = null
    var nfc: Boolean? = null
    var pinDebit: Boolean? = null
    var firmware: String? = null
    var config: String? = null
    var batteryPercentage: String? = null
    var batteryCharging: Boolean? = null
    var serialNumber: String? = null
    var osVersion: String? = null
    // All bits set means every defaulted parameter is still unset; bit 12 stands for q20OsVersion,
    // the parameter at index 12.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is dropped together with its value, so the loop moves on to the next
          // name.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key that is present with a null value fails here with unexpectedNull, while an
          // absent key fails only after the loop with missingProperty.
          brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
              "reader_brand", reader)
        }
        1 -> {
          connectionType = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
              "reader_status", reader)
        }
        3 -> {
          magswipe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("magStripeSupported",
              "reader_magswipe_enabled", reader)
        }
        4 -> {
          emv = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emvSupported",
              "reader_emv_enabled", reader)
        }
        5 -> {
          nfc = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nfcSupported",
              "reader_nfc_enabled", reader)
        }
        6 -> {
          pinDebit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pinDebitSupported",
              "reader_pin_debit_enabled", reader)
        }
        7 -> {
          firmware = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          config = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          batteryPercentage = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          batteryCharging = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batteryCharging",
              "reader_battery_charging", reader)
        }
        11 -> {
          serialNumber = nullableStringAdapter.fromJson(reader)
        }
        12 -> {
          // An explicit JSON null still clears the bit, so a null in the input overrides the
          // default instead of falling back to it.
          osVersion = nullableStringAdapter.fromJson(reader)
          // Mark the defaulted q20OsVersion parameter as present
          mask = mask and 0xffffefff.toInt()
        }
        else -> { }
      }
    }
    reader.endObject()
    // For example, with q20_os_version present the mask is 0xffffefff and the constructor is
    // called directly; without it the mask stays -1 and the reflective path lets the model supply
    // its own q20OsVersion default.
    return if (mask == 0xffffefff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      CardReaderStatusDataModel(
          brand = brand ?: throw Util.missingProperty("brand", "reader_brand", reader),
          connectionType = connectionType,
          status = status ?: throw Util.missingProperty("status", "reader_status", reader),
          magStripeSupported = magswipe ?: throw Util.missingProperty("magStripeSupported", "reader_magswipe_enabled", reader),
          emvSupported = emv ?: throw Util.missingProperty("emvSupported", "reader_emv_enabled", reader),
          nfcSupported = nfc ?: throw Util.missingProperty("nfcSupported", "reader_nfc_enabled", reader),
          pinDebitSupported = pinDebit ?: throw Util.missingProperty("pinDebitSupported", "reader_pin_debit_enabled", reader),
          firmwareVersion = firmware,
          configVersion = config,
          batteryPercentage = batteryPercentage,
          batteryCharging = batteryCharging ?: throw Util.missingProperty("batteryCharging", "reader_battery_charging", reader),
          serialNumber = serialNumber,
          q20OsVersion = osVersion
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CardReaderStatusDataModel> = this.cachedConstructor
          ?: CardReaderStatusDataModel::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
              String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { cachedConstructor = it }
      // The trailing mask tells the defaults constructor which parameters to replace with defaults
      // (set bits), and the marker argument is always null. The types passed to
      // getDeclaredConstructor must match the model's constructor exactly, or the lookup throws
      // NoSuchMethodException.
      localConstructor.newInstance(
          brand ?: throw Util.missingProperty("brand", "reader_brand", reader),
          connectionType,
          status ?: throw Util.missingProperty("status", "reader_status", reader),
          magswipe ?: throw Util.missingProperty("magStripeSupported", "reader_magswipe_enabled", reader),
          emv ?: throw Util.missingProperty("emvSupported", "reader_emv_enabled", reader),
          nfc ?: throw Util.missingProperty("nfcSupported", "reader_nfc_enabled", reader),
          pinDebit ?: throw Util.missingProperty("pinDebitSupported", "reader_pin_debit_enabled", reader),
          firmware,
          config,
          batteryPercentage,
          batteryCharging ?: throw Util.missingProperty("batteryCharging", "reader_battery_charging", reader),
          serialNumber,
          osVersion,
          mask,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Writes all thirteen keys in options order, so output from this method can be read back by
   * fromJson; optional fields go through nullableStringAdapter even when null.
   */
  override fun toJson(writer: JsonWriter, value: CardReaderStatusDataModel?) {
    if (value == null) {
      // A null model is rejected here, so callers that need nullable output must wrap this adapter
      // with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reader_brand")
    stringAdapter.toJson(writer, value.brand)
    writer.name("reader_connection_type")
    nullableStringAdapter.toJson(writer, value.connectionType)
    writer.name("reader_status")
    stringAdapter.toJson(writer, value.status)
    writer.name("reader_magswipe_enabled")
    booleanAdapter.toJson(writer, value.magStripeSupported)
    writer.name("reader_emv_enabled")
    booleanAdapter.toJson(writer, value.emvSupported)
    writer.name("reader_nfc_enabled")
    booleanAdapter.toJson(writer, value.nfcSupported)
    writer.name("reader_pin_debit_enabled")
    booleanAdapter.toJson(writer, value.pinDebitSupported)
    writer.name("reader_firmware")
    nullableStringAdapter.toJson(writer, value.firmwareVersion)
    writer.name("reader_config")
    nullableStringAdapter.toJson(writer, value.configVersion)
    writer.name("reader_battery_percentage")
    nullableStringAdapter.toJson(writer, value.batteryPercentage)
    writer.name("reader_battery_charging")
    booleanAdapter.toJson(writer, value.batteryCharging)
    writer.name("reader_serial_number")
    nullableStringAdapter.toJson(writer, value.serialNumber)
    writer.name("q20_os_version")
    nullableStringAdapter.toJson(writer, value.q20OsVersion)
    writer.endObject()
  }
}
