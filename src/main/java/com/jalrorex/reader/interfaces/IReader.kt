/*
 * Declares what each card reader must provide: connection and lifecycle control, EMV, NFC and
 * swipe reads, PIN entry, online result delivery and a set of capability flags. Many members have
 * default bodies that delegate to IReaderDefaults and pass the reader itself, so an implementation
 * overrides only what differs. Several capability flags default to false, and several hooks
 * default to empty bodies. PIN entry and EBT encryption report back through the sealed
 * PinBlockResults and EncryptionResults types, while reader state is exposed as a Flow of
 * ReaderState.
 */
package com.jalrorex.reader.interfaces

import android.os.RemoteException
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.model.ReaderState
import kotlinx.coroutines.flow.Flow

interface IReader {
    val readerStateFlow: Flow<ReaderState>
        get() = IReaderDefaults.eventFlow(this)
    val transactionAmountCents: Long
        get() = IReaderDefaults.getTransactionAmount(this)
    val batteryPercentage: String
    val isBatteryCharging: Boolean
    val readerFirmwareUpdateController: IReaderFirmwareUpdateController?
        get() = IReaderDefaults.getFirmwareUpdateController(this)
    val isSwipeNfcEmvSimultaneously: Boolean
        get() = false
    var isProcessorEmvCapability: Boolean
    val readerBrand: ReaderBrand
    val readerConnectionType: ReaderConnectionType?
    var isReaderConnected: Boolean
    var isReaderReady: Boolean
    val isEmvSupported: Boolean
    var isNfcSupported: Boolean
    val isFirmwareUpdateSupported: Boolean
    val isMagSwipeSupported: Boolean
    val isPinCVMChangeSupported: Boolean
    var isPinCVMSupported: Boolean
    val isPinSupported: Boolean
    val isManualPinEntryStartSupported: Boolean
        get() = false
    val supportsWaitForRemoval: Boolean
    val isSecondScreenSupported: Boolean
        get() = false
    val isRemoveCardSoundSupported: Boolean
    /**
     * The unchecked cast is erased at runtime, so only the Map type is checked here, not its key
     * and value types.
     */
    @Suppress("UNCHECKED_CAST")
    val deviceInfo: Map<String, String>
        get() = IReaderDefaults.emptyMap(this) as Map<String, String>
    var readerStatus: ReaderStatus
    var readerSubBrand: ReaderBrand
    var readerListener: IReaderListener?
    var cardInputType: CardInputType?
    var checkCardMode: CheckCardMode?
    var firmwareVersion: String?
    var configVersion: String?
    var serialNumber: String?

    /**
     * Connect to API calls
     *
     * @param readerConnectionType desired connection method
     */
    fun connect(readerConnectionType: ReaderConnectionType)

    /**
     * Initialize any required components
     *
     */
    fun startReader()

    fun stopReader()

    /**
     * Only disconnect has a default body; connect takes the desired ReaderConnectionType and must
     * be implemented.
     */
    fun disconnect() = IReaderDefaults.disconnect(this)

    /**
     * Start EMV flow to collect NFC and EMV payment info
     *
     * @param transactionAmount Amount entered by the merchant
     */
    fun startEMV(transactionAmount: String)

    /**
     * Start NFC detection for wallet tap flow.
     */
    fun startNFC(transactionAmount: String)

    /**
     * Start pin entry flow.
     *
     * @param pinRequest pin data for the entry
     */
    fun startPinEntry(pinRequest: PinRequest) = IReaderDefaults.startPinEntry(this, pinRequest)

    /**
     * Results come as a Flow of PinBlockResults rather than one value, and the default flow is
     * built by IReaderDefaults.
     */
    fun getPinBlock(pinRequest: PinRequest): Flow<PinBlockResults> = IReaderDefaults.pinEntryFlow(this, pinRequest)

    /**
     * Suspends the calling coroutine; the default waits through IReaderDefaults.awaitCompletion.
     */
    suspend fun waitForCardRemoval() = IReaderDefaults.awaitCompletion(this)

    fun sendPin(pin: String?)

    fun sendOnlineProcessResult(
            resultCode: String?,
            hostResponseCode: TransactionResponse.ResponseCode?,
            eciFlag: String?,
            authCode: String?,
            message: String?,
    )

    fun cancelSelectApplication()

    fun selectApplication(emvApplicationSelection: EmvApplicationSelection)

    /**
     * Kotlin does not enforce checked exceptions, so this annotation only makes RemoteException a
     * checked exception that Java callers must handle.
     */
    @Throws(RemoteException::class)
    fun cancelPinEntry()

    fun bypassPinEntry()

    fun hasBuiltInKeypadPad(): Boolean

    fun setAmount(transactionAmount: String)
    fun makeRemoveCardSound()

    /**
     * Safe to call anytime the amount changes.
     */
    fun restartReaderOnAmountChanged() {}
    /**
     * Like restartReaderOnAmountChanged, these hooks have empty default bodies, so calling them on
     * a reader that does not override them does nothing.
     */
    fun invokeGetDeviceInfo() {}

    fun runIsDeviceHere() {}

    fun setReaderFirmwareUpdateListener(listener: IReaderFirmwareUpdateListener?) =
        IReaderDefaults.setFirmwareUpdateListener(this, listener)

    fun shouldPerformTwoStageContactlessRead(): Boolean = false

    /**
     * Terminate any activity in progress on connected EMV reader
     */
    fun terminate()

    fun resetReader()
    /**
     * Start and stop of the second screen do nothing by default, in line with
     * isSecondScreenSupported defaulting to false.
     */
    fun startSecondScreenReader() {}
    fun stopSecondScreenReader() {}

    /**
     * May return null; both EBT strings are passed unchanged, with this reader, to
     * IReaderDefaults.encrypt.
     */
    suspend fun getEbtCardData(electronicBenefitTransferCardData: String?, electronicBenefitTransferPinData: String?): EncryptionResults? =
        IReaderDefaults.encrypt(this, electronicBenefitTransferCardData, electronicBenefitTransferPinData)

    /**
     * Success always carries a card; Fail may lack a card but always carries a PinEntryResult;
     * PinKeyEntered carries only pinAsterisk, which may be null.
     */
    sealed class PinBlockResults {
        data class Success(val creditCard: CreditCard) : PinBlockResults()
        data class Fail(val creditCard: CreditCard?, val pinEntryResult: PinEntryResult) : PinBlockResults()
        data class PinKeyEntered(val pinAsterisk: String?) : PinBlockResults()
    }

    sealed class EncryptionResults {
        data class Success(val creditCard: CreditCard) : EncryptionResults()
        /**
         * If the caller gives no read result, readResult falls back to UNKNOWN_ERROR, so every
         * failure still has one.
         */
        data class Fail(val throwable: Throwable, val readResult: CardReadResult = CardReadResult.UNKNOWN_ERROR) : EncryptionResults()
    }

    companion object {
        private val TAG: String = IReader::class.java.simpleName
    }
}
