/*
 * Provides the shared base for built-in PAX readers on top of AbstractReader, fixing the brand to
 * PAX and the connection type to BUILT_IN. At construction it starts the PosLink Init call on
 * ApplicationScope without waiting for it. Its result fills paxReaderInfo, which the
 * firmwareVersion and serialNumber getters then read. Until that coroutine finishes, those getters
 * return fallbacks. The two key slot getters choose an index from the Vault flags and the
 * debuggable flag each time they are read, so they follow any change to those flags.
 */
package com.jalrorex.reader.pax.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.Vault
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.PaxReaderInfo
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.reader.core.AbstractReader
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.CommSetting
import com.pax.poslink.fullIntegration.Init
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

abstract class PaxCoreReader(
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    emvTLVParser: EmvTLVParser,
    soundManager: SoundManager,
    readerSubBrand: ReaderBrand,
    readerStatus: ReaderStatus
) :
    AbstractReader(
        generalApi,
        deviceUtil,
        emvTLVParser,
        soundManager,
        ReaderBrand.PAX,
        readerSubBrand,
        ReaderConnectionType.BUILT_IN,
        readerStatus,
        "",
        "",
    ) {

    /**
     * Only the serialNumber setter writes this field; nothing in this class reads it.
     */
    private var storedSerialNumber: String? = null

    private var storedFirmwareVersion: String? = null
    /**
     * Starts as true and changes only through the isNfcSupported setter.
     */
    private var nfcSupported: Boolean = true

    /**
     * Stays null until the Init coroutine started in init completes, and it is set even when the
     * returned serial number is blank.
     */
    protected var paxReaderInfo: PaxReaderInfo? = null

    // Development key slots are only used on debuggable builds against the dev environment.
    protected val dataEncKeySlotIndex: String
        get() {
            // The production-key check comes first, so it overrides the debuggable dev case below.
            // A debuggable build against dev still gets PROD_DATA_ENC_KEY_SLOT_INDEX when
            // useProductionKey is true.
            if (Vault.useProductionKey()) {
                return PROD_DATA_ENC_KEY_SLOT_INDEX
            }
            if (generalApi.isDebuggable && Vault.isDev()) {
                NABLog.d(LOG_TAG, "useDevKey")
                return DEV_DATA_ENC_KEY_SLOT_INDEX
            }
            return PROD_DATA_ENC_KEY_SLOT_INDEX
        }

    protected val pinEncKeySlotIndex: String
        get() {
            // Uses the same order as dataEncKeySlotIndex, but the production result here is
            // PIN_ENC_KEY_SLOT_INDEX.
            if (Vault.useProductionKey()) {
                return PIN_ENC_KEY_SLOT_INDEX
            }
            if (generalApi.isDebuggable && Vault.isDev()) {
                NABLog.d(LOG_TAG, "useDevKey")
                return DEV_PIN_ENC_KEY_SLOT_INDEX
            }
            return PIN_ENC_KEY_SLOT_INDEX
        }

    override val supportsWaitForRemoval: Boolean = true

    /**
     * When paxReaderInfo is still null, the string template turns each missing part into the text
     * null. The result is then the literal "null null" and never a Kotlin null.
     */
    override var firmwareVersion: String?
        // Built only from the init response; a value set is stored but never read here.
        get() = "${paxReaderInfo?.appName} ${paxReaderInfo?.appVersion}"
        set(firmwareVersion) {
            this.storedFirmwareVersion = firmwareVersion
        }

    /**
     * The elvis falls back only on null. If Init returned an empty serial number, the getter
     * returns "" rather than Build.SERIAL.
     */
    override var serialNumber: String?
        // Returns whatever is in paxReaderInfo before Build.SERIAL; a value set is not used by
        // this getter.
        @SuppressLint("HardwareIds")
        get() = paxReaderInfo?.serialNumber ?: Build.SERIAL
        set(serialNumber) {
            this.storedSerialNumber = serialNumber
        }

    override var isNfcSupported: Boolean
        get() {
            return nfcSupported
        }
        set(value) {
            nfcSupported = value
        }

    override val isRemoveCardSoundSupported: Boolean = true

    init {
        // Init.init runs in a coroutine, so the constructor returns before paxReaderInfo is set.
        // Its Context and CommSetting come from Koin, not from the constructor arguments.
        ApplicationScope.launch {
            Init.init(
                KoinJavaComponent.get<Context>(Context::class.java),
                KoinJavaComponent.get<CommSetting>(CommSetting::class.java)
            ).let { initResponse ->
                if (initResponse.sn.isNullOrBlank()) {
                    // A missing or blank serial number is reported with the full init response as
                    // extra data. Execution then goes on, so a PaxReaderInfo is still stored with
                    // that value.
                    NABLog.e(
                        LOG_TAG,
                        "PAX Reader Serial Number is invalid. serialNumber=${initResponse.sn}",
                        InvalidPaxReaderSerialNumberException(),
                        true,
                        hashMapOf(
                            "serialNumber" to initResponse.sn,
                            "osVersion" to initResponse.osVersion,
                            "appVersion" to initResponse.appVersion,
                            "appName" to initResponse.appName,
                            "responseResultCode" to initResponse.resultCode,
                            "responseResultText" to initResponse.resultTxt,
                            "processTransResultCode" to (initResponse.processTransResult?.Code?.name
                                ?: "null"),
                            "processTransResultResponses" to (initResponse.processTransResult?.Responses?.joinToString { it.toString() }
                                ?: "null"),
                        )
                    )
                }
                // This replaces any earlier value. Each construction runs Init once and writes the
                // field once.
                paxReaderInfo = PaxReaderInfo(
                    serialNumber = initResponse.sn,
                    osVersion = initResponse.osVersion,
                    appVersion = initResponse.appVersion,
                    appName = initResponse.appName
                )
                NABLog.d(LOG_TAG, "PaxReaderInfo=$paxReaderInfo")
            }
        }
    }

    /**
     * This exception is never thrown here; it is passed to NABLog.e only to tag the blank serial
     * number report.
     */
    class InvalidPaxReaderSerialNumberException : IllegalArgumentException()

    companion object {
        private val LOG_TAG = PaxCoreReader::class.java.simpleName
        private const val DEV_DATA_ENC_KEY_SLOT_INDEX = "2"
        private const val PROD_DATA_ENC_KEY_SLOT_INDEX = "3"
        private const val PIN_ENC_KEY_SLOT_INDEX = "1"
        private const val DEV_PIN_ENC_KEY_SLOT_INDEX = "2"
        const val CARD_REMOVE_BEEP_COUNT = 3
        const val ENCRYPTION_FLAG = "1"
        const val BEEP_TIME_100 = 100
    }

}
