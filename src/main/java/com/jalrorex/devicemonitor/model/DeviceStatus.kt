/*
 * Builds a snapshot of device, app and card reader state from DeviceUtil, VersionUtil and
 * UniversalReaderFactory, and serializes it as a JSON string for the heartbeat. Both collaborators
 * default to Koin lookups, so a caller can pass its own instead. The nested enum holds the device
 * type names.
 */
package com.jalrorex.devicemonitor.model

import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.util.DeviceUtil
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * The heartbeat body: what this device is (type, model, OS, serial number, MAC address, app
 * version), its battery, and the card reader it drives. Read when the object is built.
 */
class DeviceStatus(
    deviceUtil: DeviceUtil = KoinJavaComponent.get<DeviceUtil>(DeviceUtil::class.java),
    readerFactory: UniversalReaderFactory = KoinJavaComponent.get<UniversalReaderFactory>(UniversalReaderFactory::class.java),
) {
    /**
     * Fields are read in declaration order, and nothing here catches, so a getter that throws
     * makes construction fail.
     */
    val deviceType: String = deviceUtil.getMonitorServiceDeviceType()
    val deviceModel: String = deviceUtil.getDeviceModel()
    val osVersion: String = deviceUtil.getOSVersion()
    val serialNumber: String = deviceUtil.getDeviceSerialNumber()
    val macAddress: String = deviceUtil.getMACAddress()
    val appVersion: String = VersionUtil.getAppVersion()
    val appBuildNumber: String = VersionUtil.appBuildNumber
    val batteryPercentage: Float = deviceUtil.getBatteryPercentage()
    val batteryCharging: Boolean = deviceUtil.isBatteryCharging()
    val readerBrand: String = readerFactory.readerBrand.name
    val readerConnected: Boolean = readerFactory.isReaderConnected
    val readerSerialNumber: String = readerFactory.readerSerialNumber
    val readerFirmwareVersion: String = readerFactory.getFirmwareVersion()

    /**
     * Writes each field under its snake_case key and returns compact JSON text; the fields are
     * vals, so the values are those read at construction.
     */
    fun toJson(): String = JSONObject()
        .put("device_type", deviceType)
        .put("device_model", deviceModel)
        .put("os_version", osVersion)
        .put("serial_number", serialNumber)
        .put("mac_address", macAddress)
        .put("app_version", appVersion)
        .put("app_build_number", appBuildNumber)
        .put("battery_percentage", batteryPercentage)
        .put("battery_charging", batteryCharging)
        .put("reader_brand", readerBrand)
        .put("reader_connected", readerConnected)
        .put("reader_serial_number", readerSerialNumber)
        .put("reader_firmware_version", readerFirmwareVersion)
        .toString()

    /**
     * The device type names the backend knows this app by.
     */
    enum class DeviceTypes(val deviceName: String) {
        // Each constant carries its backend text in deviceName, which differs from the constant
        // name: ANDROID_SDK gives "Android SDK".
        ANDROID("Android"),
        ANDROID_SDK("Android SDK"),
    }
}
