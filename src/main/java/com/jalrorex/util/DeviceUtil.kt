/*
 * Answers questions about the device the app runs on, for three provider interfaces at once.
 * Capability checks compare Build.MANUFACTURER, BRAND, MODEL, DISPLAY and DEVICE against fixed
 * strings, then combine those tests into family and feature groups. Reader-related answers come
 * from a fresh UniversalReaderFactory obtained from readerFactory on every call. The device id
 * comes from a fallback chain held in a lazy value, so the first getDeviceID call fixes it for the
 * life of the instance. Battery queries read the battery broadcast on each call, and getAppSource
 * rebuilds its string from version, model and OS data every time.
 */
package com.jalrorex.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.interfaces.DeviceIdProvider
import com.jalrorex.devicemonitor.model.DeviceStatus
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.core.UniversalReaderFactory

class DeviceUtil(
    private val context: Context,
    private val permissionProvider: PermissionProvider,
    private val readerFactory: () -> UniversalReaderFactory
) : AppSourceProvider,
    DeviceCapabilitiesProvider,
    DeviceIdProvider {

    // Device id is resolved once and cached
    private val deviceIdLazy = lazy { findDeviceId() }

    // region AppSourceProvider
    private fun buildAppSource(): String {
        // Any exception while the parts are gathered returns the constant mockAppSource instead of
        // propagating, so callers always get a non-empty string.
        return try {
            val isSdk = if (VersionUtil.isSdk) "-Sdk" else ""
            val model = getDeviceModel()
            // An empty model or release adds nothing rather than a dangling dash; e.g.
            // abbreviation "X", non-SDK, version 1.2, model M1, release 10 and build 55 give
            // "X-Android|1.2-M1-10|55".
            val deviceModel = if (model.isNotEmpty()) "-$model" else ""
            val release = getOSVersion()
            val osVersion = if (release.isNotEmpty()) "-$release" else ""
            val buildNumber = VersionUtil.appBuildNumber
            val source = buildString {
                append(VersionUtil.appBrand.abbreviation)
                append("-Android")
                append(isSdk)
                append("|")
                append(VersionUtil.getAppVersion())
                append(deviceModel)
                append(osVersion)
                append("|")
                append(buildNumber)
            }
            source
        } catch (e: Exception) {
            NABLog.d(logTag, "CATCH RETURNING Mock AppSource $mockAppSource")
            mockAppSource
        }
    }

    /**
     * Nothing is cached here, so each call re-reads the model, the reader state and the version
     * data.
     */
    override fun getAppSource(): String = buildAppSource()
// endregion

    // region DeviceCapabilitiesProvider
    fun getSystemWithDeviceModelName(): String = "Android(${getDeviceModel()})"

    @SuppressLint("HardwareIds")
    fun getMACAddress(): String {
        // Stays empty when the Wi-Fi service has no connection info, reports a null MAC, or the
        // lookup throws.
        var macAddress = ""
        try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo? = wifiManager.connectionInfo
            if (wifiInfo != null) {
                macAddress = wifiInfo.macAddress ?: ""
            }
        } catch (e: Exception) {
            NABLog.e(logTag, "getMACAddress failed", e)
        }
        return macAddress;
    }

    /**
     * A non-empty MAC is returned as read; otherwise a fixed placeholder string is returned, so
     * the result is never empty.
     */
    override fun getDeviceMACAddressOrDummyMAC(): String {
        if (getMACAddress().isNotEmpty()) {
            return getMACAddress()
        }
        return "01:23:45:67:89:ab"
    }

    fun getBatteryPercentage (): Float {
        try {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // The receiver is null, so the call is used only for the intent it returns; a null
            // intent skips straight to the default.
            val batteryIntent = context.registerSafeReceiver(receiver = null, filter = intentFilter)
            batteryIntent?.also {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Level is divided by scale and turned into a percentage, e.g. level 45 with scale
                // 50 gives 90.0.
                return (level.toFloat() / scale) * 100.0f
            }
        } catch (e: Exception) {
            NABLog.e(logTag, "Unable to get battery percentage", e)
        }
        // A null intent or a thrown exception yields 80, which is above LOW_BATTERY_PERCENT, so
        // isLowBattery reports false in those cases.
        return DEFAULT_BATTERY_PERCENT
    }

    /**
     * Only values strictly below 30 count as low; exactly 30.0 does not.
     */
    fun isLowBattery() = getBatteryPercentage() < LOW_BATTERY_PERCENT

    fun isBatteryCharging(): Boolean {
        try {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryIntent = context.registerSafeReceiver(receiver = null, filter = intentFilter)
            batteryIntent?.also {
                val status = it.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery also counts as charging; a missing status extra reads as -1 and
                // gives false.
                return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            }
        } catch (e: Exception) {
            NABLog.e(logTag, "Unable to determine if battery charging", e)
        }
        return false
    }

    fun isBatteryLevelNeedToCheck() = isPaxTerminal()

    fun isBuiltInReaderDevice() = isSmartTerminal()

    fun isBuildInKeypadSupportedDevice() = isPaxA80Terminal()

    fun isFrictionlessCapableDevice() = isPaxTerminal() || isSunmiTerminal()

    /**
     * Only the devices matched by isPaxA920ProTerminal or isPaxA77Terminal map a hardware scanner
     * to KEYCODE_F8; null tells callers there is no such key.
     */
    fun getHardwareBarcodeScannerKeyCode(): Int? {
        return if (isPaxA920ProTerminal() || isPaxA77Terminal()) {
            KeyEvent.KEYCODE_F8
        } else {
            null
        }
    }

    fun isOTAUpdateSupportedDevice() = isSmartTerminal()

    override fun isPaxESeriesTerminal() = isPaxE500Terminal() || isPaxE600Terminal() || isPaxE600MTerminal() || isPaxE700Terminal()

    override fun isPaxASeriesTerminal() = isPaxA60Terminal() || isPaxA77Terminal() ||  isPaxA80Terminal() || isPaxA920Terminal() || isPaxA920ProTerminal()

    /**
     * The E-series set without the E600M variant.
     */
    fun isQ20SupportedTerminal() = isPaxESeriesTerminal() && !isPaxE600MTerminal()

    /**
     * On most devices the isTablet resource flag alone decides, but the two E600 variants are
     * never treated as tablets, whatever the flag says.
     */
    fun isTablet(): Boolean = !isPaxE600Terminal() && !isPaxE600MTerminal() && context.resources.getBoolean(R.bool.isTablet)

    fun isTabletPortrait(): Boolean {
        // Masks screenLayout down to its size bits; the result is true only for large or xlarge
        // screens on E600 or E600M.
        val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return (Configuration.SCREENLAYOUT_SIZE_XLARGE == screenSize || Configuration.SCREENLAYOUT_SIZE_LARGE == screenSize) && (isPaxE600Terminal() || isPaxE600MTerminal())
    }

    /**
     * A60 and A80 match on MANUFACTURER while A77 matches on BRAND; each also needs an exact
     * MODEL.
     */
    override fun isPaxA60Terminal(): Boolean = Build.MANUFACTURER == "PAX" && Build.MODEL == "A60"

    override fun isPaxA77Terminal(): Boolean = Build.BRAND == "PAX" && Build.MODEL == "A77"

    override fun isPaxA80Terminal(): Boolean = Build.MANUFACTURER == "PAX" && Build.MODEL == "A80"

    /**
     * A substring match on MODEL, so any model name containing that text matches.
     */
    override fun isPaxA920ProTerminal(): Boolean = Build.MODEL.contains("A920Pro")

    /**
     * A DISPLAY containing "A920" matches even on a Pro unit, so this and isPaxA920ProTerminal can
     * both be true; only the MODEL path excludes "Pro".
     */
    override fun isPaxA920Terminal(): Boolean = (Build.DISPLAY.contains("A920")
            || (Build.MODEL.contains("A920") && !Build.MODEL.contains("Pro"))
            )

    override fun isPaxE500Terminal() = (Build.DISPLAY.contains("E500") || Build.MODEL.contains("E500"))

    /**
     * Checked on its own because "E600M" also contains "E600".
     */
    override fun isPaxE600MTerminal() = (Build.DISPLAY.contains("E600M") || Build.MODEL.contains("E600M"))

    /**
     * Excludes E600M explicitly so that the two E600 checks are mutually exclusive.
     */
    override fun isPaxE600Terminal(): Boolean = (Build.DISPLAY.contains("E600") || Build.MODEL.contains("E600")) && !isPaxE600MTerminal()

    override fun isPaxE700Terminal() = (Build.DISPLAY.contains("E700") || Build.MODEL.contains("E700"))

    /**
     * The union of all nine model checks; isPaxWithBuiltInPrinter below is the same set minus A60
     * and A77.
     */
    override fun isPaxTerminal() = isPaxA920Terminal() || isPaxA920ProTerminal() || isPaxA60Terminal() || isPaxA77Terminal() || isPaxA80Terminal() || isPaxE500Terminal() || isPaxE600Terminal() || isPaxE600MTerminal() || isPaxE700Terminal()

    override fun isPaxWithBuiltInPrinter() = isPaxA920Terminal() || isPaxA920ProTerminal() || isPaxA80Terminal() || isPaxE500Terminal() || isPaxE600Terminal() || isPaxE600MTerminal() || isPaxE700Terminal()

    /**
     * readerFactory is invoked on each call, so the answer follows the reader state at that
     * moment.
     */
    override fun isPinSupportedReader() = readerFactory.invoke().isPinSupported

    override fun isPinSupportedReaderAndPinCVMOn() = readerFactory.invoke().isPinSupportedReaderAndPinCVMOn

    /**
     * The same four E-series checks as isSecondScreenSupportedDevice.
     */
    fun isPaxPOSLinkTerminal(): Boolean = isPaxE500Terminal() || isPaxE600Terminal() || isPaxE600MTerminal() || isPaxE700Terminal()

    override fun isSecondScreenSupportedDevice(): Boolean = isPaxE500Terminal() || isPaxE600Terminal() || isPaxE600MTerminal() || isPaxE700Terminal()

    /**
     * The plain negation of the second-screen check, so the two never agree.
     */
    fun isSingleScreenSupportedDevice(): Boolean = !isSecondScreenSupportedDevice()

    /**
     * Covers all nine PAX checks plus four Sunmi device checks; isSunmiT3Tablet is not included.
     */
    override fun isSmartTerminal() = isPaxA920Terminal() || isPaxA920ProTerminal() || isPaxA60Terminal() || isPaxA77Terminal() || isPaxA80Terminal() || isPaxE500Terminal() || isPaxE600Terminal()
            || isPaxE600MTerminal() || isPaxE700Terminal() || isSunmiP2Terminal() || isSunmiP2LiteTerminal() || isSunmiP3Terminal() || isSunmiPaypad3()

    override fun isSunmiP2LiteTerminal() = isSunmiTerminal() && Build.DEVICE == "P2_LITE_SE"

    override fun isSunmiP2Terminal() = isSunmiTerminal() && Build.DEVICE == "P2"

    override fun isSunmiP3Terminal() = isSunmiTerminal() && (Build.DEVICE == "P3" || Build.DEVICE == "P3H")

    override fun isSunmiPaypad3() = isSunmiTerminal() && Build.DEVICE == "PAYPAD3"

    override fun isSunmiT3Tablet() = isSunmiTerminal() && (Build.DEVICE == "T3_PRO" || Build.DEVICE == "T3")

    /**
     * A case-insensitive substring match on MANUFACTURER; every Sunmi device check above also
     * requires it and then matches Build.DEVICE exactly.
     */
    override fun isSunmiTerminal() = Build.MANUFACTURER.contains("Sunmi", ignoreCase = true)

    override fun isSunmiWithBuiltInPrinter() = isSunmiP2Terminal()
// endregion

    // region DeviceIdProvider
    @SuppressLint("MissingPermission")
    private fun findDeviceId(): String {
        // The first non-empty source wins, tried in order: telephony id, secure Android id, MAC
        // other than MOCK_MAC, then Build.SERIAL. If all are empty, the empty string is returned
        // and cached by deviceIdLazy.
        var id = getTelephonyId()

        if (id.isEmpty()) {
            id = getSecureAndroidId()
        }
        if (id.isEmpty()) {
            id = getNonMockMacAddress()
        }

        if (id.isEmpty()) {
            id = getBuildSerial()
        }
        return id;
    }

    @SuppressLint("HardwareIds")
    private fun getBuildSerial(): String {
        var buildSerial = ""
        try {
            // A null serial leaves the result empty; an exception is logged and also returns
            // empty.
            Build.SERIAL?.also { serial ->
                NABLog.d(logTag, "getBuildSerial $serial")
                buildSerial = serial
            }
        } catch (e: Exception) {
            NABLog.e(logTag, "getBuildSerial error", e)
        }
        return buildSerial;
    }

    private fun getLazyDeviceId(): String {
        // The first access runs findDeviceId; later calls reuse that value, including an empty
        // one.
        return deviceIdLazy.value
    }

    private fun getNonMockMacAddress (): String {
        var nonMockMACAddress = ""
        val mac = getMACAddress()
        // MOCK_MAC is excluded case-insensitively, so that fixed value never becomes the device id
        // and the chain moves on to Build.SERIAL.
        if (mac.isNotEmpty() && !mac.equals(MOCK_MAC, ignoreCase = true)) {
            NABLog.d(logTag, "getMACAddressNonMock $mac")
            nonMockMACAddress = mac
        }
        return nonMockMACAddress;
    }

    @SuppressLint("HardwareIds")
    private fun getSecureAndroidId(): String {
        NABLog.d(logTag, "getSecureAndroidId")
        var resolvedAndroidId: String?

        try {
            resolvedAndroidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // The value is logged only when it is non-empty.
            resolvedAndroidId?.apply {
                NABLog.d(logTag, "getSecureAndroidId ${if (isNotEmpty()) resolvedAndroidId else ""}")
            }
            // A null lookup result becomes EMPTY, so callers see a non-null string.
            resolvedAndroidId = resolvedAndroidId ?: EMPTY
        } catch (e: Exception) {
            NABLog.e(logTag, "getSecureAndroidId error", e)
            resolvedAndroidId = EMPTY
        }
        return resolvedAndroidId;
    }

    @SuppressLint("MissingPermission")
    private fun getTelephonyId(): String {
        NABLog.d(logTag, "getTelephonyId")

        var telephonyId = EMPTY

        try {
            val telephoneManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val phoneCheckPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)

            // The int from checkSelfPermission is judged by permissionProvider; even when it is
            // granted, deviceId is read only below API 26, so on newer releases this returns
            // EMPTY.
            if (permissionProvider.isPermissionGranted(phoneCheckPermission)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val deviceId = telephoneManager.deviceId
                    deviceId?.also { id ->
                        NABLog.d(logTag, "getTelephonyId $id")
                        telephonyId = id
                    }
                }
            }
        } catch (e: Exception) {
            // A SecurityException is swallowed without logging while other exceptions are logged;
            // both leave EMPTY as the result.
            if (e !is SecurityException) {
                NABLog.e(logTag, "getTelephonyId error", e)
            }
        }

        return telephonyId;
    }

    override fun getDeviceID() = getLazyDeviceId()
// endregion

    // region Val
    fun getDeviceModel(): String {
        if (Build.MODEL.isNullOrBlank()) {
            return EMPTY
        }
        // Trims characters at or below space, then removes every dash and space; e.g. " Model X-1
        // " becomes "ModelX1".
        val deviceModel = Build.MODEL
            ?.trim { it <= ' ' }
            ?.run { if (contains("-")) {replace("-","")} else { this } }
            ?.run { if (contains(" ")) {replace(" ","")} else { this } }
            ?: EMPTY

        // The external-pinpad check comes first, so a fixed suffix is appended on any device that
        // uses one; otherwise the PAYPAD3 device reports a fixed name instead of its model.
        return when {
            readerFactory.invoke().usingExternalPinpad() -> "${deviceModel}_SP30"
            isSunmiPaypad3() -> "PAYPAD3"
            else -> deviceModel
        }.apply {
            NABLog.d(logTag, "Found device model $this")
        }
    }

    /**
     * Trims the release string; a null release becomes EMPTY.
     */
    override fun getOSVersion() = Build.VERSION.RELEASE?.trim { it <= ' ' } ?: EMPTY

    fun getMonitorServiceDeviceType(): String {
        return if (VersionUtil.isSdk) {
            DeviceStatus.DeviceTypes.ANDROID_SDK.deviceName
        } else {
            DeviceStatus.DeviceTypes.ANDROID.deviceName
        }
    }

    fun getDeviceSerialNumber(): String {
        // On devices matched by isPaxTerminal the serial comes from the reader; elsewhere it is
        // the cached device id.
        return if (isPaxTerminal()) {
            readerFactory.invoke().readerSerialNumber
        } else {
            getDeviceID()
        }
    }
// endregion

    companion object {
        const val DEVICE_NAME = "deviceName"
        const val DEVICE_ID = "deviceId"
        private const val EMPTY = ""
        private const val MOCK_MAC = "02:00:00:00:00:00"
        /**
         * Returned when the battery level cannot be read.
         */
        private const val DEFAULT_BATTERY_PERCENT = 80.0f
        private const val LOW_BATTERY_PERCENT = 30.0f
        private val logTag = DeviceUtil::class.java.simpleName

        // Fallback app source used when the real one cannot be built
        private const val mockAppSource = "PA-Android|6.3.3"

    }
}
