/*
 * Answers which card reader hardware is active, pulls values out of EMV ICC data, and stores
 * reader settings in SharedPreferences. The brand checks first take the stored reader type,
 * falling back to a default derived from the terminal build through DeviceUtil. They then compare
 * it with the brand or sub-brand reported by UniversalReaderFactory's current reader. The ICC
 * helpers all decode through parseICCDataAndGetMap and then slice the resulting hex strings two
 * characters per byte. Nothing is cached: every getter reads preferences, AppRunningModeScope or
 * the factory again, so results follow changes made elsewhere right away.
 */
package com.jalrorex.reader.utils

import android.bluetooth.BluetoothDevice
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.collection.ArrayMap
import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.Util
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.ICCDataParser
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.device.toReaderBrand
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.util.DeviceUtil

/**
 * Keeps no mutable state of its own; the two injected dependencies are the only inputs besides
 * static singletons, which makes the class cheap to share.
 */
class ReaderUtil(
    private val deviceUtil: DeviceUtil,
    private val sharedPreferences: SharedPreferences
) : ICCDataParser {

    /**
     * Both sides must agree. The configured brand (the stored type if one is set, otherwise the
     * build default) and the brand of the reader the factory currently holds must both be BBPOS.
     */
    fun isBbposReader(): Boolean {
        val nfcReaderBrand = preDefaultReaderBrandBasedOnBuild
        val readerBrand =
            if (this.isReaderTypeSet()) liveOrTestDriveReaderType else nfcReaderBrand
        return (readerBrand == ReaderBrand.BBPOS
                && connectedReaderBrand == ReaderBrand.BBPOS)
    }

    fun isBbposOrNfcSupportedReader(): Boolean {
        // The BBPOS check runs first, so the factory's NFC check is reached only when that check
        // fails.
        return this.isBbposReader() || UniversalReaderFactory.getInstance().isNfcCapable()
    }

    fun isNfcSupported(): Boolean {
        return UniversalReaderFactory.getInstance().isNfcCapable()
    }

    fun getTLVTagValueFromICCData(iccData: String, tag: String): String {
        // A tag that is missing, or ICC data that is empty or fails to decode, gives an empty
        // string. Callers cannot tell these cases apart. Each call decodes the whole ICC string
        // again.
        return parseICCDataAndGetMap(iccData)[tag] ?: ""
    }

    fun getPaymentInputChannelFromICCData(iccData: String): Int {
        // Reads the value of tag 9F6E once and reuses it for both the availability check and the
        // byte extraction.
        val tlvTagValueFromICCData: String = getTLVTagValueFromICCData(iccData, "9F6E")
        // If the check fails, including when the value has fewer than three bytes, the result is
        // -1 without looking at bytes 4 and 5.
        return if (isPaymentInputChannelAvailable(tlvTagValueFromICCData)) {
            val chipInputSourceValueAsString: String =
                this.getByteValueAsStringFromHexByIndex(tlvTagValueFromICCData, 4)
            val contactlessInputSourceValueAsString: String =
                this.getByteValueAsStringFromHexByIndex(tlvTagValueFromICCData, 5)
            val ascIIOfChipInputSource: String = Util.hexToASCII(chipInputSourceValueAsString)
            val ascIIOfContactlessInputSource: String =
                Util.hexToASCII(contactlessInputSourceValueAsString)
            // The two converted strings are joined in the order chip then contactless and parsed
            // as a decimal integer. Anything that is not numeric, including an empty result, gives
            // -1.
            val paymentInputChannel: String = ascIIOfChipInputSource + ascIIOfContactlessInputSource
            paymentInputChannel.toIntOrNull() ?: -1
        } else {
            -1
        }
    }

    @VisibleForTesting
    fun getLeftNibbleFromHexByIndex(
        hex: String,
        byteIndex: Int
    ): Int {
        // Returns an empty string when the byte lies past the end, so the length check below is
        // what routes short input to -1.
        var byteAsHexString: String = this.getByteValueAsStringFromHexByIndex(
            hex,
            byteIndex
        )

        return if (byteAsHexString.length == 2) {
            byteAsHexString = "" + byteAsHexString[0]

            // Parses the high character as hex, so "A5" gives 10. The character must be a hex
            // digit for toInt(16) to succeed.
            byteAsHexString.toInt(16)
        } else {
            -1
        }
    }

    @VisibleForTesting
    fun getRightNibbleFromHexByIndex(
        hex: String,
        byteIndex: Int
    ): Int {
        var byteAsHexString = getByteValueAsStringFromHexByIndex(hex, byteIndex)

        return if (byteAsHexString.length == 2) {
            byteAsHexString = "" + byteAsHexString[1]
            // Uses the low character, so "A5" gives 5. Out of range or negative indexes give -1,
            // as in the left-nibble version.
            byteAsHexString.toInt(16)
        } else {
            -1
        }
    }

    @VisibleForTesting
    fun getByteValueAsStringFromHexByIndex(
        hex: String,
        byteIndex: Int
    ): String {
        // Each byte takes two hex characters
        return if (byteIndex >= 0
            && hex.length >= byteIndex * 2 + 2
        ) {
            // Example: for "9F6E04", index 1 needs length at least 4 and yields "6E", while index
            // 3 needs length at least 8 and yields "". A negative index also yields "".
            hex.substring(
                byteIndex * 2,
                byteIndex * 2 + 2
            )
        } else {
            ""
        }
    }

    fun isBBPOSContactlessEMVInput(
        contactlessInput: String?,
        contactlessInput2: String?
    ): Boolean {
        // Both inputs must be non-null and non-empty. After that, only the second one decides the
        // result.
        return if (!contactlessInput.isNotNullAndNotEmpty() || !contactlessInput2.isNotNullAndNotEmpty()) {
            false
        } else {
            contactlessInput2 == "07"
        }
    }

    fun isBBPOSContactlessMSDInput(contactlessInput: String?): Boolean {
        // A null or empty input is false; otherwise only an exact, case-sensitive match of "91"
        // counts.
        return if (!contactlessInput.isNotNullAndNotEmpty()) {
            false
        } else {
            contactlessInput == "91"
        }
    }

    fun isPaxContactlessEMVInput(inputPath: String): Boolean {
        // The exact complement of the MSD check, so any string outside the MSD list, including an
        // empty one, counts as EMV.
        return !isPaxContactlessMSDInput(inputPath)
    }

    fun isPaxContactlessMSDInput(inputPath: String): Boolean {
        return when (inputPath) {
            "10", "20", "30", "40", "50", "24", "25" -> {
                true
            }

            else -> {
                false
            }
        }
    }

    @VisibleForTesting
    fun isPaymentInputChannelAvailable(paymentInputChannelTLVValue: String): Boolean {
        // Takes the high nibble of the third byte. For example, "00003F..." gives 3, which is in
        // range. A value shorter than six hex characters gives -1, and hex digits 8 to F fall
        // outside 0..7; both return false.
        val inputChannel: Int = this.getLeftNibbleFromHexByIndex(paymentInputChannelTLVValue, 2)
        return inputChannel in 0..7
    }

    fun isMasterCardLabel(label: String?): Boolean {
        if (label == null) return false
        // All four matches ignore case and look for substrings, so a label such as "Debit
        // Mastercard" matches through "master". Null and empty labels are false.
        return if (label.isNotEmpty()) label.contains(
            "ppc",
            true
        ) || label.contains("p p c", true) || label.contains(
            "master",
            true
        ) || label.contains("paypass", true) else false
    }

    /**
     * Any single model property being true is enough; the series properties simply OR the model
     * properties together.
     */
    val isPaxReader: Boolean
        get() = this.isPaxASeriesReader || this.isPaxESeriesReader

    val isPaxASeriesReader: Boolean
        get() = this.isPaxA920Reader || this.isPaxA60Reader || this.isPaxA77Reader || this.isPaxA80Reader

    val isPaxESeriesReader: Boolean
        get() = this.isPaxE500Reader || this.isPaxE600Reader || this.isPaxE600MReader || this.isPaxE700Reader

    fun isSecondScreenSupportedReader(): Boolean {
        // Covers the same four models as isPaxESeriesReader.
        return (this.isPaxE500Reader || this.isPaxE600Reader || this.isPaxE600MReader) || this.isPaxE700Reader
    }

    val isPaxA920Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            // A configured generic PAX brand with a generic PAX sub-brand also satisfies
            // isPaxA60Reader. Such a reader therefore counts as both A920 and A60.
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX)
                    || (readerBrand == ReaderBrand.PAX_A920
                    && connectedReaderSubBrand == ReaderBrand.PAX_A920)
        }

    val isPaxA60Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX)
                    || (readerBrand == ReaderBrand.PAX_A60
                    && connectedReaderSubBrand == ReaderBrand.PAX_A60)
        }

    val isPaxA77Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            // Unlike the A920 and A60 checks, a generic PAX sub-brand does not match here; the
            // connected sub-brand must be the A77 itself.
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_A77)
        }

    val isPaxA80Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            // The PAX_A80_SP30 sub-brand counts as A80 whatever the configured brand is. Plain
            // PAX_A80 still needs a configured PAX brand.
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_A80)
                    || (connectedReaderSubBrand == ReaderBrand.PAX_A80_SP30)
        }

    val isPaxE500Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_E500)
        }

    val isPaxE600Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_E600)
        }

    val isPaxE600MReader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_E600M)
        }

    val isPaxE700Reader: Boolean
        get() {
            val defaultReaderBrand = preDefaultReaderBrandBasedOnBuild
            val readerBrand =
                if (this.isReaderTypeSet()) liveOrTestDriveReaderType else defaultReaderBrand
            return (readerBrand == ReaderBrand.PAX
                    && connectedReaderSubBrand == ReaderBrand.PAX_E700)
        }

    fun isSunmiReader(): Boolean {
        // Decided only by the terminal build, not by the stored reader type or the connected
        // reader.
        return this.deviceUtil.isSunmiTerminal
    }

    fun setBluetoothReaderMacAddress(bluetoothReaderMacAddress: String) {
        NABLog.d(
            TAG,
            "setBluetoothReaderMacAddress $bluetoothReaderMacAddress"
        )
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so reads straight after this call see the new address.
        this.sharedPreferences.edit()
            .putString("bluetoothReaderMacAddress", bluetoothReaderMacAddress)
            .apply()
    }

    val bluetoothReaderMacAddress: String?
        get() = this.sharedPreferences.getString("bluetoothReaderMacAddress", "")

    val isBluetoothReaderSaved: Boolean
        get() {
            val bluetoothReaderMacAddress: String? = this.bluetoothReaderMacAddress
            return bluetoothReaderMacAddress != null && bluetoothReaderMacAddress.isNotEmpty()
        }

    val isBluetoothReaderSavedAndPaired: Boolean
        get() {
            if (this.isBluetoothReaderSaved) {
                val bbposDevices =
                    BluetoothDeviceHelper.getBBPOSDevices(BluetoothDeviceHelper.pairedBluetoothDevice)
                // Only devices that BluetoothDeviceHelper treats as BBPOS among the paired devices
                // are checked. The address must match the stored string exactly, including letter
                // case. The stored address is read again from preferences on each loop iteration.
                for (device: BluetoothDevice in bbposDevices) {
                    if (device.address == this.bluetoothReaderMacAddress) {
                        return true
                    }
                }
            }
            return false
        }

    fun setReaderAutoConfigSettings(readerAutoConfigSettings: String?) {
        NABLog.d(TAG, "setReaderAutoConfigSettings $readerAutoConfigSettings")
        // A null value goes straight to putString, and the getter below maps it back to its empty
        // default, so isReaderAutoConfigAvailable becomes false.
        this.sharedPreferences.edit()
            .putString("readerAutoConfigSettings", readerAutoConfigSettings)
            .apply()
    }

    val readerAutoConfigSettings: String?
        get() = this.sharedPreferences.getString("readerAutoConfigSettings", "")

    val isReaderAutoConfigAvailable: Boolean
        get() {
            val readerAutoConfigSettings: String? = this.readerAutoConfigSettings
            return readerAutoConfigSettings != null && readerAutoConfigSettings.isNotEmpty()
        }

    fun isFirmwareUpdated(): Boolean {
        // Defaults to false until setFirmwareUpdated stores a value. The same holds for the reader
        // setup prompt flag.
        return this.sharedPreferences.getBoolean("firmwareUpdate", false)
    }

    fun setFirmwareUpdated(firmwareUpdated: Boolean) {
        this.sharedPreferences.edit()
            .putBoolean("firmwareUpdate", firmwareUpdated)
            .apply()
    }

    fun getIsReaderSetupPromptShown(): Boolean {
        return this.sharedPreferences.getBoolean("readerSetup", false)
    }

    fun setIsReaderSetupPromptShown(isReaderSetupPromptShown: Boolean) {
        this.sharedPreferences.edit()
            .putBoolean("readerSetup", isReaderSetupPromptShown)
            .apply()
    }

    val preDefaultReaderBrandBasedOnBuild: ReaderBrand
        get() = when {
            deviceUtil.isPaxTerminal -> ReaderBrand.PAX
            deviceUtil.isSunmiTerminal && !deviceUtil.isSunmiT3Tablet -> ReaderBrand.SUNMI
            else -> ReaderBrand.BBPOS
        }

    val preDefaultReaderConnectionBasedOnBuild: ReaderConnectionType
        get() = when {
            // Any Sunmi terminal, including the T3 tablet, counts as built-in here, even though
            // the brand default above gives that tablet BBPOS.
            deviceUtil.isPaxTerminal || deviceUtil.isSunmiTerminal -> ReaderConnectionType.BUILT_IN
            deviceUtil.isSmartTerminal -> ReaderConnectionType.NOT_SET
            else -> ReaderConnectionType.BLUETOOTH
        }

    val readerConnectionType: ReaderConnectionType
        get() = ReaderConnectionType.fromConnectionName(
            this.sharedPreferences.getString("readerConnectionType", "")
        )

    val connectedReaderBrand: ReaderBrand
        get() = UniversalReaderFactory.getInstance().readerBrand

    val connectedReaderSubBrand: ReaderBrand
        get() = UniversalReaderFactory.getInstance().readerSubBrand

    fun setLiveOrTestDriveReaderType(
        readerBrand: ReaderBrand,
        readerConnectionType: ReaderConnectionType,
        readerIp: String
    ) {
        // The running mode at call time decides which of the two key sets is written. Values
        // stored in one mode are not visible from the other.
        val isTestDriveMode = AppRunningModeScope.isTestDrive()
        NABLog.d(TAG, "setLiveOrTestDriveReaderType $readerBrand $readerConnectionType $readerIp")
        // The live brand key is spelled "readerype", and getReaderType reads the same spelling.
        // The two must stay identical or the stored brand is lost.
        val readerTypeKey = if (isTestDriveMode) "testDriveReaderType" else "readerype"
        val readerConnectionTypeKey = if (isTestDriveMode) "testDriveReaderConnectionType" else "readerConnectionType"
        val readerIPKey = if (isTestDriveMode) "testDriveReaderIP" else "readerIP"
        // The brand is stored with toString and read back with toReaderBrand, and the connection
        // type with toString and fromConnectionName. Each pair must round-trip the same text.
        this.sharedPreferences.edit()
            .putString(readerTypeKey, readerBrand.toString())
            .putString(readerConnectionTypeKey, readerConnectionType.toString())
            .putString(readerIPKey, readerIp)
            .apply()
    }

    fun isReaderTypeSet(): Boolean {
        return ReaderBrand.NOT_SET != this.liveOrTestDriveReaderType
    }

    val liveOrTestDriveReaderType: ReaderBrand
        get() = if (AppRunningModeScope.isTestDrive()) getTestDriveReaderType() else getReaderType()

    fun isReaderConnectionTypeSet(): Boolean {
        return ReaderConnectionType.NOT_SET != this.getLiveOrTestDriveReaderConnectionType()
    }

    fun getLiveOrTestDriveReaderConnectionType(): ReaderConnectionType {
        return if (AppRunningModeScope.isTestDrive()) getTestDriveReaderConnectionType() else readerConnectionType
    }

    fun getReaderType(): ReaderBrand {
        return this.sharedPreferences.getString("readerype", "").toReaderBrand()
    }

    fun getTestDriveReaderType(): ReaderBrand {
        return this.sharedPreferences.getString("testDriveReaderType", "").toReaderBrand()
    }

    fun getTestDriveReaderConnectionType(): ReaderConnectionType {
        return ReaderConnectionType.fromConnectionName(
            this.sharedPreferences.getString("testDriveReaderConnectionType", "")
        )
    }

    override fun parseICCDataAndGetMap(iccDataTemp: String?): Map<String, String> {
        // Starts as an empty map, so null input, empty input and decode exceptions all return an
        // empty map rather than null.
        var keyValueMap: Map<String, String> = ArrayMap()
        try {
            if (iccDataTemp != null && iccDataTemp.isNotEmpty()) {
                val hashMap = BBDeviceController.decodeTlv(iccDataTemp)
                keyValueMap = hashMap
            }
        } catch (e: Exception) {
            // A malformed TLV string is only logged, and callers see it as having no tags.
            NABLog.e(ReaderUtil.TAG, "parseICCData $e")
        }
        return keyValueMap
    }

    val isLongFormatAmountSupported: Boolean
        get() = this.deviceUtil.isPaxTerminal

    fun isValidTrackData(maskedTrackOne: String?, maskedTrackTwo: String?): Boolean {
        // True if either masked track holds any text; the content itself is not inspected.
        return maskedTrackOne.isNotNullAndNotEmpty() || maskedTrackTwo.isNotNullAndNotEmpty()
    }

    fun isOfflinePINCVMPerformed(fieldString: String?): Boolean {
        // Input must be exactly six characters; any other length is false. The second character,
        // the low nibble of the first byte, is read as the method code. For example, "410302"
        // gives 1 and returns true, while "1E0300" gives 14 and returns false.
        if (fieldString != null && fieldString.isNotEmpty() && fieldString.length == 6) {
            var byte: String = "" + fieldString[1]

            var cvm: Int
            try {
                cvm = byte.toInt(16)
            } catch (e: Exception) {
                NABLog.e(ReaderUtil.TAG, e)
                // A character that is not a hex digit is logged and treated as no offline PIN.
                return false
            }

            // Digits 1 and 3 are plaintext offline PIN, with 3 adding signature; 4 and 5 are
            // enciphered offline PIN, with 5 adding signature. These return true; 0 and every
            // other digit return false.
            if (cvm == 1 || cvm == 3) {
                return true
            } else if (cvm == 4 || cvm == 5) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Log tag taken from the simple class name, used by every log call in the class.
         */
        private val TAG: String = ReaderUtil::class.java.simpleName
        /**
         * These values equal the literal keys written out in the accessors above. If one is
         * renamed without the other, the stored data splits across two keys.
         */
        private const val BLUETOOTH_READER_MAC_KEY = "bluetoothReaderMacAddress"

        private const val READER_SETUP_KEY = "readerSetup"

        private const val READER_AUTO_CONFIG_KEY = "readerAutoConfigSettings"

        private const val FIRMWARE_UPDATE_KEY = "firmwareUpdate"
    }
}
