/*
 * Converts DeviceStatusDataModel to and from a JSON object whose keys are mostly snake_case,
 * passing each property to a Moshi adapter for its type. fromJson matches keys against the options
 * table by index and collects the values in locals. It rejects a JSON null for non-null properties
 * and a missing key for required ones, then builds the model. When any of the three device lists
 * is absent, it calls the Kotlin defaults constructor through reflection and caches that
 * constructor in constructorRef for later calls. toJson writes the same 23 keys in the same order.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "DEPRECATION")
class DeviceStatusDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceStatusDataModel>() {
  /**
   * The position of each key here is the index selectName returns, so branches 0 through 22 in
   * fromJson depend on this exact order; inserting a key shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lastHeartbeat",
      "serial_number", "device_model", "os_version", "app_version", "version_code",
      "build_number", "firmware_version", "bugsnag_userid", "device_type", "latitude", "longitude",
      "battery_percentage", "battery_charging", "app_foreground", "network_connected",
      "bluetooth_enabled", "connection_type", "mac_address", "camera_available", "readers",
      "printers", "scanners")

  /**
   * One String adapter serves every string property; the trailing name argument is just the label
   * passed to Moshi, and the adapter is reused for all the other string keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "lastHeartbeat")

  /**
   * Requested with the boxed Double type so latitude and longitude can hold null both ways;
   * fromJson accepts a JSON null for them without error.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")

  /**
   * Built from Boolean::class.java, the primitive boolean type, and used for the four non-null
   * flags; cameraAvailable needs the boxed adapter below instead.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "deviceBatteryCharging")

  /**
   * Boxed Boolean so cameraAvailable can be read and written as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "cameraAvailable")

  /**
   * The list adapters are requested with MutableList as the raw type, matching the MutableList
   * parameters of the defaults constructor looked up in fromJson.
   */
  private val readersAdapter: JsonAdapter<List<CardReaderStatusDataModel>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, CardReaderStatusDataModel::class.java), emptySet(), "readers")

  private val printersAdapter: JsonAdapter<List<PrinterStatusDataModel>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, PrinterStatusDataModel::class.java), emptySet(), "printers")

  private val scannersAdapter: JsonAdapter<List<BarcodeScannerStatusDataModel>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, BarcodeScannerStatusDataModel::class.java), emptySet(), "scanners")

  @Volatile
  private var constructorRef: Constructor<DeviceStatusDataModel>? = null

  /**
   * The capacity 43 is the exact length of the result: 21 characters for the prefix, 21 for the
   * class name and one for the closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DeviceStatusDataModel").append(')')
     }

  /**
   * Every property is first held in a nullable local so that an absent key can be told apart from
   * a value. Null values are rejected as each value is read, and missing keys are rejected after
   * the object is closed.
   */
  override fun fromJson(reader: JsonReader): DeviceStatusDataModel {
    var lastHeartbeat: String? = null
    var deviceSerialNumber: String? = null
    var deviceModel: String? = null
    var osVersion: String? = null
    var appVersion: String? = null
    var appVersionCode: String? = null
    var appBuildNumber: String? = null
    var firmwareVersion: String? = null
    var logTrackerId: String? = null
    var deviceType: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var deviceBatteryPercentage: String? = null
    var deviceBatteryCharging: Boolean? = null
    var appInForeground: Boolean? = null
    var isNetworkConnected: Boolean? = null
    var bluetoothEnabled: Boolean? = null
    var connectionType: String? = null
    var macAddress: String? = null
    var cameraAvailable: Boolean? = null
    var readers: List<CardReaderStatusDataModel>? = null
    var printers: List<PrinterStatusDataModel>? = null
    var scanners: List<BarcodeScannerStatusDataModel>? = null
    // Each bit cleared marks a parameter with a default value that was present in the JSON.
    var mask0 = -1
    // beginObject throws if the next token is not an object, so a JSON array or a bare null fails
    // before any property is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // An unknown key yields -1; a repeated key runs its branch again, and the later value
      // replaces the earlier one.
      when (reader.selectName(options)) {
        // A JSON null for a non-null property fails here through unexpectedNull, which names both
        // the Kotlin property and the JSON key.
        0 -> lastHeartbeat = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lastHeartbeat", "lastHeartbeat", reader)
        1 -> deviceSerialNumber = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceSerialNumber", "serial_number", reader)
        2 -> deviceModel = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceModel", "device_model", reader)
        3 -> osVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("osVersion", "os_version", reader)
        4 -> appVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appVersion", "app_version", reader)
        5 -> appVersionCode = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appVersionCode", "version_code", reader)
        6 -> appBuildNumber = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appBuildNumber", "build_number", reader)
        7 -> firmwareVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("firmwareVersion", "firmware_version", reader)
        8 -> logTrackerId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("logTrackerId", "bugsnag_userid", reader)
        9 -> deviceType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceType", "device_type", reader)
        // No null check here: a JSON null and a missing key both leave latitude null, and the
        // constructor receives it unchanged.
        10 -> latitude = doubleAdapter.fromJson(reader)
        11 -> longitude = doubleAdapter.fromJson(reader)
        12 -> deviceBatteryPercentage = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceBatteryPercentage", "battery_percentage", reader)
        13 -> deviceBatteryCharging = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceBatteryCharging", "battery_charging", reader)
        14 -> appInForeground = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appInForeground", "app_foreground", reader)
        15 -> isNetworkConnected = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isNetworkConnected", "network_connected", reader)
        16 -> bluetoothEnabled = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("bluetoothEnabled", "bluetooth_enabled", reader)
        17 -> connectionType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("connectionType", "connection_type", reader)
        18 -> macAddress = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("macAddress", "mac_address", reader)
        // Nullable and not tracked in the mask, so a missing camera_available key and an explicit
        // null give the same result.
        19 -> cameraAvailable = nullableBooleanAdapter.fromJson(reader)
        20 -> {
          readers = readersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("readers", "readers", reader)
          // Bit 20 stands for readers, the 21st constructor parameter; clearing it tells the
          // defaults constructor that a real value was given. Starting from -1, reading only
          // readers leaves 0xffefffff.
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          printers = printersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("printers", "printers", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          scanners = scannersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("scanners", "scanners", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes a nested object or array, which keeps the reader aligned on
          // the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xff8fffff is -1 with bits 20, 21 and 22 cleared, so this test passes only when readers,
    // printers and scanners were all read. For example, if printers is absent, mask0 ends as
    // 0xffafffff, the test fails, and the reflective branch lets the class default fill printers.
    if (mask0 == 0xff8fffff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DeviceStatusDataModel(
          lastHeartbeat = lastHeartbeat ?: throw Util.missingProperty("lastHeartbeat",
              "lastHeartbeat", reader),
          deviceSerialNumber = deviceSerialNumber ?: throw Util.missingProperty("deviceSerialNumber",
              "serial_number", reader),
          deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel", "device_model",
              reader),
          osVersion = osVersion ?: throw Util.missingProperty("osVersion", "os_version", reader),
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appVersionCode = appVersionCode ?: throw Util.missingProperty("appVersionCode",
              "version_code", reader),
          appBuildNumber = appBuildNumber ?: throw Util.missingProperty("appBuildNumber",
              "build_number", reader),
          firmwareVersion = firmwareVersion ?: throw Util.missingProperty("firmwareVersion",
              "firmware_version", reader),
          logTrackerId = logTrackerId ?: throw Util.missingProperty("logTrackerId", "bugsnag_userid",
              reader),
          deviceType = deviceType ?: throw Util.missingProperty("deviceType", "device_type", reader),
          latitude = latitude,
          longitude = longitude,
          deviceBatteryPercentage = deviceBatteryPercentage ?:
              throw Util.missingProperty("deviceBatteryPercentage", "battery_percentage", reader),
          deviceBatteryCharging = deviceBatteryCharging ?:
              throw Util.missingProperty("deviceBatteryCharging", "battery_charging", reader),
          appInForeground = appInForeground ?: throw Util.missingProperty("appInForeground",
              "app_foreground", reader),
          isNetworkConnected = isNetworkConnected ?: throw Util.missingProperty("isNetworkConnected",
              "network_connected", reader),
          bluetoothEnabled = bluetoothEnabled ?: throw Util.missingProperty("bluetoothEnabled",
              "bluetooth_enabled", reader),
          connectionType = connectionType ?: throw Util.missingProperty("connectionType",
              "connection_type", reader),
          macAddress = macAddress ?: throw Util.missingProperty("macAddress", "mac_address", reader),
          cameraAvailable = cameraAvailable,
          readers = readers as MutableList<CardReaderStatusDataModel>,
          printers = printers as MutableList<PrinterStatusDataModel>,
          scanners = scanners as MutableList<BarcodeScannerStatusDataModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<DeviceStatusDataModel> = this.constructorRef ?:
          DeviceStatusDataModel::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
          String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, Boolean::class.javaObjectType, MutableList::class.java,
          MutableList::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0, whose set bits among 20 to 22
      // tell Kotlin which lists to replace with defaults, then a null marker. The missing-property
      // checks still throw for each required key that is not a list.
      return localConstructor.newInstance(
          lastHeartbeat ?: throw Util.missingProperty("lastHeartbeat", "lastHeartbeat", reader),
          deviceSerialNumber ?: throw Util.missingProperty("deviceSerialNumber", "serial_number",
              reader),
          deviceModel ?: throw Util.missingProperty("deviceModel", "device_model", reader),
          osVersion ?: throw Util.missingProperty("osVersion", "os_version", reader),
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appVersionCode ?: throw Util.missingProperty("appVersionCode", "version_code", reader),
          appBuildNumber ?: throw Util.missingProperty("appBuildNumber", "build_number", reader),
          firmwareVersion ?: throw Util.missingProperty("firmwareVersion", "firmware_version",
              reader),
          logTrackerId ?: throw Util.missingProperty("logTrackerId", "bugsnag_userid", reader),
          deviceType ?: throw Util.missingProperty("deviceType", "device_type", reader),
          latitude,
          longitude,
          deviceBatteryPercentage ?: throw Util.missingProperty("deviceBatteryPercentage",
              "battery_percentage", reader),
          deviceBatteryCharging ?: throw Util.missingProperty("deviceBatteryCharging",
              "battery_charging", reader),
          appInForeground ?: throw Util.missingProperty("appInForeground", "app_foreground",
              reader),
          isNetworkConnected ?: throw Util.missingProperty("isNetworkConnected",
              "network_connected", reader),
          bluetoothEnabled ?: throw Util.missingProperty("bluetoothEnabled", "bluetooth_enabled",
              reader),
          connectionType ?: throw Util.missingProperty("connectionType", "connection_type",
              reader),
          macAddress ?: throw Util.missingProperty("macAddress", "mac_address", reader),
          cameraAvailable,
          readers,
          printers,
          scanners,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every key from the options table in the same order, so output read back by fromJson
   * includes all three lists and takes the direct-constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: DeviceStatusDataModel?) {
    // A null model cannot be written by this adapter; callers who want null output must wrap it
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lastHeartbeat")
    stringAdapter.toJson(writer, value_.lastHeartbeat)
    writer.name("serial_number")
    stringAdapter.toJson(writer, value_.deviceSerialNumber)
    writer.name("device_model")
    stringAdapter.toJson(writer, value_.deviceModel)
    writer.name("os_version")
    stringAdapter.toJson(writer, value_.osVersion)
    writer.name("app_version")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("version_code")
    stringAdapter.toJson(writer, value_.appVersionCode)
    writer.name("build_number")
    stringAdapter.toJson(writer, value_.appBuildNumber)
    writer.name("firmware_version")
    stringAdapter.toJson(writer, value_.firmwareVersion)
    writer.name("bugsnag_userid")
    stringAdapter.toJson(writer, value_.logTrackerId)
    writer.name("device_type")
    stringAdapter.toJson(writer, value_.deviceType)
    writer.name("latitude")
    // Null coordinates go through the boxed adapter; whether the key then appears with a null
    // value depends on the writer's serializeNulls setting.
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("battery_percentage")
    stringAdapter.toJson(writer, value_.deviceBatteryPercentage)
    writer.name("battery_charging")
    booleanAdapter.toJson(writer, value_.deviceBatteryCharging)
    writer.name("app_foreground")
    booleanAdapter.toJson(writer, value_.appInForeground)
    writer.name("network_connected")
    booleanAdapter.toJson(writer, value_.isNetworkConnected)
    writer.name("bluetooth_enabled")
    booleanAdapter.toJson(writer, value_.bluetoothEnabled)
    writer.name("connection_type")
    stringAdapter.toJson(writer, value_.connectionType)
    writer.name("mac_address")
    stringAdapter.toJson(writer, value_.macAddress)
    writer.name("camera_available")
    // Handles null the same way as the coordinates: an absent cameraAvailable is either written as
    // null or dropped by the writer.
    nullableBooleanAdapter.toJson(writer, value_.cameraAvailable)
    writer.name("readers")
    readersAdapter.toJson(writer, value_.readers)
    writer.name("printers")
    printersAdapter.toJson(writer, value_.printers)
    writer.name("scanners")
    scannersAdapter.toJson(writer, value_.scanners)
    writer.endObject()
  }
}
