/*
 * Holds the shared state and default behaviour for card readers: brand, connection, status and
 * version values come in through the constructor, and the remaining flags start at fixed defaults.
 * Battery values are read from DeviceUtil on every access. The remove-card sound goes through an
 * optional SoundManager, and EMV support follows the processor capability flag. Subclasses supply
 * the rest of IReader.
 */
package com.jalrorex.reader.core

import com.jalrorex.api.GeneralApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import kotlin.jvm.JvmField

abstract class AbstractReader(
    @JvmField val generalApi: GeneralApi,
    private val deviceUtil: DeviceUtil,
    @JvmField val emvTLVParser: EmvTLVParser,
    private val soundManager: SoundManager?,
    override val readerBrand: ReaderBrand,
    override var readerSubBrand: ReaderBrand,
    override var readerConnectionType: ReaderConnectionType,
    override var readerStatus: ReaderStatus,
    override var firmwareVersion: String?,
    override var configVersion: String?,
) : IReader {
    override var cardInputType: CardInputType? = CardInputType.NOT_SET
    override var isProcessorEmvCapability: Boolean = true
    override var checkCardMode: CheckCardMode? = CheckCardMode.NOT_SET

    /**
     * Both the getter and the setter log through NABLog, so every read of this flag also writes a
     * log line.
     */
    override var isNfcSupported: Boolean = false
        get() {
            NABLog.d("isNfcSupported $field")
            return field
        }

        set(value) {
            field = value
            NABLog.d("setting nfcSupported $value")
        }

    /**
     * Only writes are logged here, and the value is logged before it is stored.
     */
    override var isPinCVMSupported = false
        set(value) {
            NABLog.d("setPinCVMSupported $value")
            field = value
        }

    override var readerListener: IReaderListener? = null

    override var serialNumber: String? = null

    override val isMagSwipeSupported = true

    override val isPinCVMChangeSupported = false

    /**
     * Not cached: each read queries DeviceUtil again and converts the number to a string.
     */
    override val batteryPercentage: String
        get() = deviceUtil.getBatteryPercentage().toString()

    override var isReaderConnected = false

    override var isReaderReady = false

    override val isBatteryCharging: Boolean
        get() = deviceUtil.isBatteryCharging()

    override val supportsWaitForRemoval = false

    /**
     * Does nothing when no SoundManager was given.
     */
    override fun makeRemoveCardSound() {
        soundManager?.makeRemoveCardSound()
    }

    /**
     * Follows the mutable isProcessorEmvCapability, so setting that flag to false turns EMV
     * support off.
     */
    override val isEmvSupported: Boolean
        get() = isProcessorEmvCapability

    /**
     * Reports false when there is no SoundManager.
     */
    override val isRemoveCardSoundSupported: Boolean
        get() = soundManager?.isRemoveCardSoundSupported ?: false

    companion object {
        const val PINTIMEOUT = 60000
        /**
         * The PIN digit limits are kept as strings, and PIN_DIGIT_SEQUENCE lists every even length
         * from MIN_PIN_DIGIT to MAX_PIN_DIGIT.
         */
        const val MIN_PIN_DIGIT = "4"
        const val MAX_PIN_DIGIT = "12"
        const val PIN_DIGIT_SEQUENCE = "4,6,8,10,12"
        const val DEFAULT_PIN_CVM = false
    }
}
