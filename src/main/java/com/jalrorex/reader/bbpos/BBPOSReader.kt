/*
 * Drives a Bluetooth card reader through one device-controller listener and turns its events into
 * reader status changes, card reads and PIN results for the rest of the app. Connecting follows a
 * fixed chain: connectBT, then initSession unless the firmware rejects sessions, then
 * getDeviceInfo, whose reply sets the reader sub brand and starts card checking. Most commands go
 * out on the IO dispatcher, while results come back in the anonymous listener, which updates
 * shared flags such as checkCardInProgress, sessionInitialized and notIccCount. Swipe results and
 * PIN results also reach suspending callers through two conflated channels.
 */
package com.jalrorex.reader.bbpos

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import androidx.annotation.VisibleForTesting
import androidx.collection.ArrayMap
import com.bbpos.bbdevice.BBDeviceController
import com.bbpos.bbdevice.BBDeviceController.AccountSelectionResult
import com.bbpos.bbdevice.BBDeviceController.AmountInputResult
import com.bbpos.bbdevice.BBDeviceController.AmountInputType
import com.bbpos.bbdevice.BBDeviceController.AudioAutoConfigError
import com.bbpos.bbdevice.BBDeviceController.BBDeviceControllerListener
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus
import com.bbpos.bbdevice.BBDeviceController.CheckCardResult
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatus
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone
import com.bbpos.bbdevice.BBDeviceController.DeviceResetReason
import com.bbpos.bbdevice.BBDeviceController.DisplayPromptResult
import com.bbpos.bbdevice.BBDeviceController.DisplayText
import com.bbpos.bbdevice.BBDeviceController.EmvOption
import com.bbpos.bbdevice.BBDeviceController.Error
import com.bbpos.bbdevice.BBDeviceController.FunctionKey
import com.bbpos.bbdevice.BBDeviceController.ManualPanEntryType
import com.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult
import com.bbpos.bbdevice.BBDeviceController.PhoneEntryResult
import com.bbpos.bbdevice.BBDeviceController.PinEntrySource
import com.bbpos.bbdevice.BBDeviceController.PowerSource
import com.bbpos.bbdevice.BBDeviceController.SessionError
import com.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus
import com.bbpos.bbdevice.BBDeviceController.TransactionResult
import com.bbpos.bbdevice.BBDeviceController.TransactionType
import com.bbpos.bbdevice.BBDeviceController.VASResult
import com.bbpos.bbdevice.CAPK
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Util
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.toPosEntryMode
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.bbpos.BBPOSPrinterAction
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.AbstractReader
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IBluetoothReaderScanListener
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateListener
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.utils.BluetoothDeviceHelper
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Hashtable
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import org.koin.java.KoinJavaComponent

/**
 * Most public commands act only once getIsReaderRecognized() is true, which depends on the
 * connect, session and device-info callbacks having run in order. The state flags are plain vars
 * with no locking, written from controller callbacks, IO coroutines and Timer threads alike.
 */
@SuppressLint("MissingPermission")
class BBPOSReader(
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    readerUtil: ReaderUtil,
    emvTLVParser: EmvTLVParser,
    soundManager: SoundManager,
    context: Context
) : AbstractReader(
    generalApi,
    deviceUtil,
    emvTLVParser,
    soundManager,
    ReaderBrand.BBPOS,
    ReaderBrand.CHIPPER2XBT,
    ReaderConnectionType.BLUETOOTH,
    ReaderStatus.SWIPER_DISCONNECTED,
    "1.00.03.44",
    "NAB v23") {

    /**
     * Counts consecutive NOT_ICC check-card results. At MAX_EMV_DIPS (3) the reader switches to
     * swipe only, and the next good swipe is marked not to use EMV. It is reset on cancel, on a
     * no-card timeout, on insert and on restart.
     */
    private var notIccCount = 0

    /**
     * Set when the reader reports a tapped card and read through
     * shouldPerformTwoStageContactlessRead(). It is cleared whenever card checking starts, is
     * cancelled or the reader is reset.
     */
    var nfcCardDetected = false
    /**
     * Set from the moment checkCard or startEmv is issued until a check-card result, transaction
     * result, error, low battery or successful cancel comes back. While it is set, startCheckCard
     * will not issue a second checkCard, and cancelCheckCard only sends a cancel while it is set.
     */
    private var checkCardInProgress = false

    /**
     * Guards against overlapping connectBT calls. It is set before connecting and cleared when the
     * session chain finishes, on Bluetooth disconnect, on several link errors, or when no paired
     * reader matches the saved address.
     */
    private var bluetoothConnecting = false

    private var deviceDetected = false

    /**
     * Cleared when a scan stops, times out or fails with
     * INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE; each of these reports completion to the scan
     * listener.
     */
    private var scanInProgress = false
    /**
     * Set while a getDeviceInfo request is outstanding. It blocks a second request and keeps
     * getIsReaderRecognized() false until processDeviceInfo, a DEVICE_BUSY or
     * COMM_LINK_UNINITIALIZED error, or a disconnect clears it.
     */
    private var deviceInfoInProgress = false
    /**
     * Set only for Bluetooth serial numbers starting with WP or WPP; together with isPinSupported
     * it makes isWisepadReader() true.
     */
    private var builtInKeypad = false
    /**
     * Starts true. A FIRMWARE_NOT_SUPPORTED session error turns it false so afterReaderConnected()
     * skips initSession, and clearReaderState() restores it for the next connection.
     */
    private var firmwareCompatible = true
    /**
     * Must be true before the reader counts as recognized or device info can be requested. It is
     * set by onSessionInitialized, or directly when the session step is skipped for incompatible
     * firmware.
     */
    private var sessionInitialized = false
    /**
     * Set when the reader shows REMOVE_CARD with a listener present. The next contact EMV card
     * built in onRequestOnlineProcess is then flagged quick EMV and the flag is cleared; otherwise
     * resetFlagsForEachTransaction() clears it.
     */
    private var quickEmvPending = false
    /**
     * Makes startEMV a no-op until resetFlagsForEachTransaction() clears it, either at the end of
     * a transaction or when the reader starts waiting for a card.
     */
    private var emvStarted = false
    /**
     * Set by the PIN_OK display prompt. A contact EMV card built afterwards in the same
     * transaction is marked debit even without an encrypted PIN block.
     */
    private var offlinePinVerified = false
    /**
     * True once a reader whose serial starts with WPP was seen. clearReaderState() then tells the
     * printer API the built-in printer is gone and drops printerAction.
     */
    private var builtInPrinterAdded = false
    /**
     * Set by restartReader() while its cancelCheckCard is pending. The cancel callback reads it to
     * start a fresh checkCard instead of reporting SWIPER_NOT_LISTENING.
     */
    private var restartingReader = false

    /**
     * Supplies receipt image data when the reader asks for print data, and receives the print
     * outcome. Those callbacks act only when it is a BBPOSPrinterAction.
     */
    private var printerAction : IPrinterAction? = null

    /**
     * Resolved from Koin at construction. Its io dispatcher runs the controller calls launched on
     * ApplicationScope, such as checkCard, connectBT, initSession and getDeviceInfo.
     */
    private val coroutineDispatchers : CoroutineDispatchers = KoinJavaComponent.get(
        CoroutineDispatchers::class.java)

    /** indicate whether reader has pin pad or not **/
    override var isPinSupported = false

    /**
     * Device info as returned by the reader, keyed by the controller's names. It is filled in
     * processDeviceInfo and cleared on disconnect or terminate. invokeGetDeviceInfo uses it as a
     * cache, and the battery properties read from it.
     */
    private val readerInfo = ArrayMap<String, String>()

    /**
     * Callback Listeners
     */
    private var readerCallbackListener: BBDeviceControllerListener? = null
    /**
     * Receives scan results and scan completion from the Bluetooth scan callbacks; every call on
     * it is null-safe.
     */
    private var bluetoothScanListener: IBluetoothReaderScanListener? = null

    /**
     * Built in init on the same controller; firmware update listeners are passed straight through
     * to it.
     */
    private var firmwareUpdateController : BBPOSSReaderUpdateController? = null

    /**
     * Handle reader bluetooth and PIN results on coroutines
     */
    var readerResultsChannel = Channel<IReader.EncryptionResults>(Channel.CONFLATED, BufferOverflow.SUSPEND, null)
    /**
     * Conflated like readerResultsChannel, so only the newest PIN result waits to be received and
     * trySend never fails. onReturnPinEntryResult feeds it, and PinBlockWaiter receives from it.
     */
    var pinBlockChannel = Channel<PinBlockResult>(Channel.CONFLATED, BufferOverflow.SUSPEND, null)

    /**
     * Kept for the saved Bluetooth address, audio auto-config settings, track-data checks and
     * contactless input checks.
     */
    private var readerUtil : ReaderUtil = readerUtil

    /**
     * Controller instance
     */
    @set:VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    var readerController: BBDeviceController

    /**
     * Last card presence reported by checkCard: NO_CARD, INSERTED_CARD or TAP_CARD_DETECTED.
     * restartReaderOnAmountChanged restarts a running check only when this is not NO_CARD.
     */
    var insertState = MutableStateFlow(CheckCardResult.NO_CARD)

    init {
        // The listener must exist before getInstance receives it; with the two lines swapped, the
        // controller would be handed null.
        initializeBBposListener()
        readerController = BBDeviceController.getInstance(context, geReaderCallbackListener())
        // This is the starting mode before device info arrives. processDeviceInfo may change
        // isNfcSupported, and startCheckCard recomputes the mode.
        checkCardMode =
            if (isNfcSupported) CheckCardMode.SWIPE_INSERT_TAP else CheckCardMode.SWIPE_OR_INSERT

        // Controller debug logging is switched on only for debuggable builds, through
        // DebugLogEnabler on the IO dispatcher.
        if(generalApi.isDebuggable){
            ApplicationScope.launch(coroutineDispatchers.io, block = DebugLogEnabler())
        }

        // Reapplies audio auto-config settings when ReaderUtil reports some are available;
        // onAudioAutoConfigCompleted stores them.
        if (readerUtil.isReaderAutoConfigAvailable) {
            NABLog.d(TAG, "setAutoConfig")
            readerController.setAudioAutoConfig(readerUtil.readerAutoConfigSettings)
        }

        firmwareUpdateController = BBPOSSReaderUpdateController(readerController, context)
    }

    /**
     * Reached from onBTConnected, onUsbConnected, onDeviceHere(true) and after a
     * FIRMWARE_NOT_SUPPORTED session error. It either opens a session or, when sessions are
     * unsupported, marks one as present so the device-info step can still run.
     */
    private fun afterReaderConnected() {
        NABLog.d(TAG, "afterReaderConnected")
        if (firmwareCompatible) {
            startReaderSession()
        } else {
            // Session not supported by this firmware, skip startReaderSession()
            NABLog.d(TAG, "avoiding startReaderSession")
            // Without this, getIsReaderRecognized() and invokeGetDeviceInfo() would stay false for
            // good on such firmware.
            sessionInitialized = true
            afterSessionInitialized()
        }
    }

    /**
     * Shared teardown for Bluetooth and USB disconnects. It clears cached info and session flags,
     * drops the ready and connected flags, then reports SWIPER_DISCONNECTED.
     */
    private fun afterReaderDisconnected() {
        NABLog.d(TAG, "afterReaderDisconnected")
        clearReaderState()
        isReaderConnected = false
        isReaderReady = false
        checkCardInProgress = false
        readerStatus =  ReaderStatus.SWIPER_DISCONNECTED
        readerListener?.onReaderStatusChanged(readerStatus)
    }

    /**
     * Only Bluetooth connections advance here: the link is marked connected, SWIPER_CONNECTED is
     * reported and device info is requested. Any other connection type stops at this step.
     */
    private fun afterSessionInitialized() {
        NABLog.d(TAG, "afterSessionInitialized")
        when(readerConnectionType) {
            ReaderConnectionType.BLUETOOTH -> {
                bluetoothConnecting = false
                isReaderConnected = true
                readerStatus = ReaderStatus.SWIPER_CONNECTED
                readerListener?.onReaderStatusChanged(readerStatus)
                invokeGetDeviceInfo()
            }
            else -> { }
        }
    }

    /**
     * Resets the dip counter and tap flag on every call. The cancel is sent only for a recognized
     * reader with a check running, and checkCardInProgress stays set until
     * onReturnCancelCheckCardResult reports success.
     */
    private fun cancelCheckCard(){
        notIccCount = 0

        nfcCardDetected = false
        if(getIsReaderRecognized() && checkCardInProgress){
            NABLog.d(TAG, "cancelCheckCard")
            ApplicationScope.launch(coroutineDispatchers.io) {
                readerController.cancelCheckCard()
            }
        }
    }

    /**
     * When the link is down, this only begins connecting. The connect attempt leaves
     * getIsReaderRecognized() false, so the branch below logs and returns. Card checking then
     * starts later, from processDeviceInfo via startReader().
     */
    private fun startCheckCard(swipeOnly: Boolean) {
        if (shouldConnectToBluetoothReader()) {
            connectToBluetoothReader()
        }
        nfcCardDetected = false
        if (getIsReaderRecognized() && !checkCardInProgress) {
            NABLog.d(TAG, "startReader - checkCard")
            // Falls back to swipe only when asked, as after three failed dips, or when the
            // processor lacks EMV capability. Otherwise NFC support decides whether tapping is
            // allowed.
            checkCardMode = if (isProcessorEmvCapability && !swipeOnly) {
                when (isNfcSupported) {
                    true -> CheckCardMode.SWIPE_INSERT_TAP
                    else -> CheckCardMode.SWIPE_OR_INSERT
                }
            } else {
                CheckCardMode.SWIPE
            }
            val checkCardModeValue = CheckCardMode.convertToBBDeviceControllerCheckCardMode(checkCardMode)
            // Twelve digits, two each for year, month, day, hour, minute and second, in the
            // device's default time zone.
            val currentTime = SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Calendar.getInstance().time)
            val startReaderParamMap = Hashtable<String, Any>()
            startReaderParamMap["terminalTime"] = currentTime
            // Timeouts are strings such as "30" and "60" and go to the controller unconverted.
            startReaderParamMap["checkCardTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startReaderParamMap["checkCardMode"] = checkCardModeValue
            startReaderParamMap["setAmountTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startReaderParamMap["selectApplicationTimeout"] = SIXTY_SECOND_TIMEOUT
            startReaderParamMap["finalConfirmTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startReaderParamMap["onlineProcessTimeout"] = ONLINE_PROCESS_TIMEOUT
            startReaderParamMap["pinEntryTimeout"] = SIXTY_SECOND_TIMEOUT
            startReaderParamMap["emvOption"] = EmvOption.START
            // While a card is already present, the parameters are built but checkCard is not sent,
            // and checkCardInProgress stays false.
            if (readerStatus != ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT) {
                NABLog.d(TAG, "checkCard with timeout 30 seconds")
                // Set before the launch so that a second call arriving before the coroutine runs
                // is refused.
                checkCardInProgress = true
                ApplicationScope.launch(coroutineDispatchers.io) {
                    readerController.checkCard(startReaderParamMap)
                }
            }
        } else {
            NABLog.d(TAG, "Reader is already listening")
        }
    }

    /**
     * Connects over the reader's current connection type; only Bluetooth is handled.
     */
    override fun connect(type: ReaderConnectionType) {
        NABLog.d(TAG, "connect $readerConnectionType")
        this.readerConnectionType = readerConnectionType
        when(readerConnectionType) {
            ReaderConnectionType.BLUETOOTH -> {
                connectToBluetoothReader()
            }
            else -> {
                throw UnsupportedOperationException("$TAG supports only Audio, USB & Bluetooth connection")
            }
        }
    }

    /**
     * Only a connected Bluetooth reader is touched. Card checking is cancelled first, and
     * disconnectBT follows TIMEOUT_DELAY_LONG (2000 ms) later on a Timer thread. The
     * onBTDisconnected callback then resets the state.
     */
    override fun disconnect() {
        NABLog.d(TAG, "disconnect $readerConnectionType")
        deviceDetected = false
        when(readerConnectionType) {
            ReaderConnectionType.BLUETOOTH -> {
                if(isReaderConnected) {
                    stopReader()
                    Timer().schedule( object: TimerTask() {
                        override fun run() {
                            NABLog.d(TAG, "disconnectBT")
                            readerController.disconnectBT()
                        }
                    }, TIMEOUT_DELAY_LONG)
                }
            }
            else -> { }
        }
    }

    @SuppressLint("MissingPermission")
    private fun connectToBluetoothReader() {
        val bluetoothDeviceMac =
            readerUtil.bluetoothReaderMacAddress
        if (!bluetoothDeviceMac.isNullOrBlank() && !bluetoothConnecting) {
            // Claimed before the lookup. The return inside let leaves it set until a connect
            // callback or error clears it, and a failed lookup releases it below.
            bluetoothConnecting = true
            NABLog.d(TAG, "connectToBluetoothReader $bluetoothDeviceMac")
            BluetoothDeviceHelper.getBondedDeviceWithAddress(bluetoothDeviceMac)
                ?.takeIf {
                    it.name.startsWith(prefix = BBPOS_BLUETOOTH_DEVICE_SEARCH_NAMES[0])
                }
                ?.let {
                    NABLog.d(TAG, "connect to bluetooth reader ${it.name}")
                    ApplicationScope.launch(coroutineDispatchers.io) {
                        readerController.connectBT(it)
                    }
                    return
                }

            bluetoothConnecting = false
            NABLog.d(TAG, "didn't find any paired bluetooth reader")
        } else {
            if (bluetoothConnecting) {
                NABLog.d(TAG, "Already trying to connect to bluetooth reader")
            } else {
                NABLog.d(TAG, "There is no saved bluetooth reader to connect")
            }

        }
    }

    /**
     * The answer arrives in onDeviceHere, which continues the connect chain when the device is
     * present.
     */
    override fun runIsDeviceHere() {
        NABLog.d(TAG, "isDeviceHere")
        readerController.isDeviceHere()
    }

    /**
     * True only after a TAP_CARD_DETECTED result in the current check; cleared again when checking
     * starts or is cancelled.
     */
    override fun shouldPerformTwoStageContactlessRead(): Boolean {
        return nfcCardDetected
    }

    override fun startSecondScreenReader() {
        startCheckCard(false)
    }

    override fun stopSecondScreenReader() {
        cancelCheckCard()
    }

    /**
     * Raw value from device info, or an empty string before device info is stored or after
     * disconnect.
     */
    override val batteryPercentage: String
        get() {
        return readerInfo["batteryPercentage"] ?: ""
        }

    /**
     * True only when device info holds exactly "1" for isCharging; a missing key reads as not
     * charging.
     */
    override val isBatteryCharging: Boolean
        get() {
            return "1" == readerInfo["isCharging"]
        }

    /**
     * Waits for one card result: stale results are dropped, listening starts, and the first result
     * within TIMEOUT_DELAY_MAX (20000 ms) is returned. Within this class, only the swipe branches
     * of onReturnCheckCardResult send to readerResultsChannel, so EMV reads reach the app through
     * the listener instead.
     */
    override suspend fun getEbtCardData(amount: String?, accountType: String?): IReader.EncryptionResults {
        // When the calling coroutine's job completes, for any reason, card checking is stopped.
        coroutineContext[Job]?.invokeOnCompletion { stopReader() }
        return withContext(coroutineDispatchers.io) {
            // Drop any stale result before listening for a new card
            readerResultsChannel.tryReceive().getOrNull()
            startReader()
            try {
                withTimeout(TIMEOUT_DELAY_MAX) {
                    readerResultsChannel.receive()
                }
            } catch (e: Exception) {
                // A timeout raises TimeoutCancellationException, which this catch turns into a
                // Fail result, as it does for any other exception.
                IReader.EncryptionResults.Fail(e)
            }
        }
    }

    /**
     * Answers the reader's onRequestSetAmount. The amount string is passed as given, with a fixed
     * currency code and the GOODS type name.
     */
    override fun setAmount(amount: String) {

        NABLog.d(TAG, "setAmount(amount)")
        val amountParams = Hashtable<String, Any>()
        amountParams["amount"] = amount
        amountParams["currencyCode"] = "840"
        amountParams["transactionType"] = TransactionType.GOODS.toString()
        readerController.setAmount(amountParams)
    }

    /**
     * Reacts to a changed amount. A positive amount starts listening when idle, or restarts the
     * running check when a card is present. Zero stops listening, and negative amounts do nothing.
     */
    override fun restartReaderOnAmountChanged() {
        when {
            transactionAmountCents > 0L -> {
                when {
                    !checkCardInProgress ->
                        startReader()
                    // Example: the amount changes from 1000 to 1500 cents while a card is
                    // inserted. checkCardInProgress is true and insertState is INSERTED_CARD, so
                    // restartReader() cancels, and the cancel callback starts checking again.
                    insertState.value != CheckCardResult.NO_CARD && !restartingReader -> {
                        NABLog.d(TAG, "restartReaderOnAmountChanged()")
                        ApplicationScope.launch(coroutineDispatchers.io) {
                            restartReader()
                        }
                    }
                }
            }
            transactionAmountCents == 0L ->
                stopReader()
        }
    }

    /**
     * Passes the PIN, which may be null, to the controller unchanged.
     */
    override fun sendPin(pin: String?) {
        NABLog.d(TAG, "sendPin")
        readerController.sendPinEntryResult(pin)
    }

    /**
     * Listening begins only in multi-payment view mode with a positive amount; in every other case
     * the call does nothing.
     */
    override fun startReader() {
        if(UniversalReaderFactory.getInstance().isMultiPaymentViewMode && transactionAmountCents > 0L) {
            startCheckCard(false)
        }
    }

    override fun cancelSelectApplication() {
        NABLog.d(TAG, "cancelSelectApplication")
        readerController.cancelSelectApplication()
    }

    /**
     * Stores the action used by the print callbacks; clearReaderState() drops it again for a
     * reader with a built-in printer.
     */
    fun setPrinterAction(action: IPrinterAction) {
        printerAction = action
    }

    /**
     * Starts an EMV transaction directly with the given amount. emvStarted makes repeated calls in
     * the same transaction do nothing until resetFlagsForEachTransaction() runs.
     */
    override fun startEMV(amount: String) {
        if(!emvStarted) {
            emvStarted = true
            NABLog.d(TAG, "startEmv $amount")
            checkCardMode = if (isNfcSupported) CheckCardMode.SWIPE_INSERT_TAP else CheckCardMode.SWIPE_OR_INSERT
            val currentTime = SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Calendar.getInstance().time)
            val startEmvParamMap = Hashtable<String, Any>()
            startEmvParamMap["terminalTime"] = currentTime
            startEmvParamMap["checkCardTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startEmvParamMap["setAmountTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startEmvParamMap["selectApplicationTimeout"] = SIXTY_SECOND_TIMEOUT
            startEmvParamMap["finalConfirmTimeout"] = STANDARD_CHECKCARD_TIMEOUT
            startEmvParamMap["onlineProcessTimeout"] = ONLINE_PROCESS_TIMEOUT
            startEmvParamMap["pinEntryTimeout"] = SIXTY_SECOND_TIMEOUT
            startEmvParamMap["emvOption"] = EmvOption.START
            // The controller receives INSERT_OR_TAP or SWIPE_OR_INSERT, while checkCardMode
            // records SWIPE_INSERT_TAP or SWIPE_OR_INSERT. onWaitingForCard later overwrites
            // checkCardMode with the mode the controller reports.
            startEmvParamMap["checkCardMode"] = when(isNfcSupported) {
                true -> BBDeviceController.CheckCardMode.INSERT_OR_TAP
                else -> BBDeviceController.CheckCardMode.SWIPE_OR_INSERT
            }
            startEmvParamMap["cashbackAmount"] = ""
            startEmvParamMap["amount"] = amount
            startEmvParamMap["currencyCode"] = "840"
            startEmvParamMap["transactionType"] = TransactionType.GOODS
            // Set before the launch, like startCheckCard, so a concurrent startCheckCard call does
            // not also issue checkCard.
            checkCardInProgress = true
            ApplicationScope.launch(coroutineDispatchers.io) {
                readerController.startEmv(startEmvParamMap)
            }
        }
    }

    /**
     * Tap-only variant of startEMV with the same parameters apart from the TAP mode. It has no
     * emvStarted guard and calls startEmv on the caller's thread rather than the IO dispatcher.
     */
    override fun startNFC(amount: String) {
        NABLog.d(TAG, "startNFC $amount")
        checkCardMode = CheckCardMode.TAP
        val currentTime = SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Calendar.getInstance().time)
        val startEmvParamMap = Hashtable<String, Any>()
        startEmvParamMap["terminalTime"] = currentTime
        startEmvParamMap["checkCardTimeout"] = STANDARD_CHECKCARD_TIMEOUT
        startEmvParamMap["setAmountTimeout"] = STANDARD_CHECKCARD_TIMEOUT
        startEmvParamMap["selectApplicationTimeout"] = SIXTY_SECOND_TIMEOUT
        startEmvParamMap["finalConfirmTimeout"] = STANDARD_CHECKCARD_TIMEOUT
        startEmvParamMap["onlineProcessTimeout"] = ONLINE_PROCESS_TIMEOUT
        startEmvParamMap["pinEntryTimeout"] = SIXTY_SECOND_TIMEOUT
        startEmvParamMap["emvOption"] = EmvOption.START
        startEmvParamMap["checkCardMode"] = BBDeviceController.CheckCardMode.TAP
        startEmvParamMap["cashbackAmount"] = ""
        startEmvParamMap["amount"] = amount
        startEmvParamMap["currencyCode"] = "840"
        startEmvParamMap["transactionType"] = TransactionType.GOODS
        checkCardInProgress = true
        readerController.startEmv(startEmvParamMap)
    }

    /**
     * Asks the reader to print the receipt at printIndex with REPRINT_TIMEOUT (10); the image data
     * is supplied later in onRequestPrintData.
     */
    fun startPrint(printIndex: Int) {
        NABLog.d(TAG, "startPrint $printIndex")
        readerController.startPrint(printIndex, REPRINT_TIMEOUT)
    }

    override fun bypassPinEntry() {
        NABLog.d(TAG, "bypassPinEntry")
        readerController.bypassPinEntry()
    }

    override fun cancelPinEntry() {
        NABLog.d(TAG, "cancelPinEntry")
        readerController.cancelPinEntry()
    }

    /**
     * Mirror of startReader(): cancellation is requested only in multi-payment view mode.
     */
    override fun stopReader() {
        if (UniversalReaderFactory.getInstance().isMultiPaymentViewMode) {
            cancelCheckCard()
        }
    }

    /**
     * Exposes the listener handed to the controller; it is null after terminate().
     */
    fun geReaderCallbackListener() = readerCallbackListener


    /**
     * Builds the single listener object. Its onlineProcessed and lastCreditCard fields carry
     * offline-transaction state from onRequestOnlineProcess and onReturnBatchData to
     * onReturnTransactionResult, and onWaitingForCard resets them.
     */
    private fun initializeBBposListener() {
        readerCallbackListener = object : BBDeviceControllerListener {
            private var onlineProcessed = false
            private var lastCreditCard: CreditCard? = null

            // Default settings are stored as null, so nothing is reapplied on the next start.
            // Afterwards, device presence is checked, which continues the connect chain.
            override fun onAudioAutoConfigCompleted(isDefaultSettings: Boolean, autoConfigSettings: String) {
                NABLog.d(TAG, "onAutoConfigCompleted")
                if (isDefaultSettings) {
                    readerUtil.setReaderAutoConfigSettings(null)
                } else {
                    readerUtil.setReaderAutoConfigSettings(autoConfigSettings)
                }
                runIsDeviceHere()
            }

            override fun onAudioAutoConfigError(error: AudioAutoConfigError) {
                NABLog.d(TAG, "onAutoConfigError - $error")
            }

            override fun onAudioAutoConfigProgressUpdate(percentage: Double) {
                NABLog.d(TAG, "onAutoConfigProgressUpdate $percentage")
            }

            override fun onAudioDevicePlugged() {
                NABLog.d(TAG, "onAudioDevicePlugged")
            }

            override fun onAudioDeviceUnplugged() {
                NABLog.d(TAG, "onAudioDeviceUnplugged")
            }

            // Opens a session next, or skips straight to device info on firmware without session
            // support.
            override fun onBTConnected(device: BluetoothDevice) {
                NABLog.d(TAG, "onBTConnected")
                afterReaderConnected()
            }

            override fun onBTDisconnected() {
                NABLog.d(TAG, "onBTDisconnected")
                afterReaderDisconnected()
                // Cleared after the teardown so that a new connect attempt is allowed.
                bluetoothConnecting = false
            }

            override fun onBTRequestPairing() {
                NABLog.d(TAG, "onBTRequestPairing")
            }

            @SuppressLint("MissingPermission")
            override fun onBTReturnScanResults(devices: MutableList<BluetoothDevice>) {
                NABLog.d(TAG, "onReturnScanResults bluetooth device found ${devices.size}")

                NABLog.d(TAG, "Discovered Devices:")
                devices.forEach {
                    NABLog.d(TAG, it.name + " " + it.address )
                }

                // The same device list, unfiltered, goes to the scan listener.
                bluetoothScanListener?.onDiscoveredDevicesFound(devices)
            }

            override fun onBTScanStopped() {
                NABLog.d(TAG, "onScanStopped")
                scanInProgress = false
                bluetoothScanListener?.onScanCompleted()
            }

            // Both scan endings clear scanInProgress and report completion the same way.
            override fun onBTScanTimeout() {
                NABLog.d(TAG, "onScanTimeout")
                scanInProgress = false
                bluetoothScanListener?.onScanCompleted()
            }

            override fun onBarcodeReaderConnected() {
                NABLog.d(TAG, "onBarcodeReaderConnected")
            }

            override fun onBarcodeReaderDisconnected() {
                NABLog.d(TAG, "onBarcodeReaderDisconnected")
            }

            // Low battery ends any card check and reports SWIPER_BATTERY_LOW without changing
            // readerStatus.
            override fun onBatteryLow(batteryStatus: BatteryStatus) {
                NABLog.d(TAG, "onBatteryLow - $batteryStatus")
                checkCardInProgress = false
                readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_BATTERY_LOW)
            }

            override fun onDeviceDisplayingPrompt() {
                NABLog.d(TAG, "onDeviceDisplayingPrompt")
            }

            // A present device continues the connection chain; otherwise SWIPER_DISCONNECTED is
            // stored and reported.
            override fun onDeviceHere(isHere: Boolean) {
                NABLog.d(TAG, "onDeviceHere - $isHere")
                deviceDetected = true
                if (isHere) {
                    NABLog.d(TAG, "Its a Bbpos Reader")
                    afterReaderConnected()
                } else {
                    NABLog.d(TAG, "Its Not a BBPOS Reader")
                    readerStatus = ReaderStatus.SWIPER_DISCONNECTED
                    readerListener?.onReaderStatusChanged(readerStatus)
                }
            }

            override fun onDeviceReset(isSuccess: Boolean, deviceResetReason: DeviceResetReason) {
                NABLog.d(TAG, "onDeviceReset $isSuccess")
            }

            override fun onEnterStandbyMode() {
                NABLog.d(TAG, "onEnterStandbyMode")
            }

            // Every error clears checkCardInProgress first, so a later startCheckCard can issue
            // checkCard again. The cases below release the connect and device-info guards or
            // report a status; unlisted errors do nothing more.
            override fun onError(error: Error, errorMessage: String) {
                NABLog.d(TAG, "onError $error message $errorMessage  status: $readerStatus")
                checkCardInProgress = false
                when (error) {
                    Error.DEVICE_BUSY -> {
                        bluetoothConnecting = false
                        deviceInfoInProgress = false
                    }
                    Error.FAIL_TO_START_BT -> {
                        bluetoothConnecting = false
                        readerListener?.onReaderStatusChanged(ReaderStatus.READER_FAILED_TO_OPEN_BLUETOOTH)
                    }
                    // Audio and communication failures mark the reader disconnected and schedule
                    // resetReader(), which tries listening again after 1000 ms.
                    Error.FAIL_TO_START_AUDIO -> {
                        readerStatus = ReaderStatus.SWIPER_DISCONNECTED
                        resetReader()
                    }
                    // The device-info guard is released too, so invokeGetDeviceInfo can try again
                    // once the link opens.
                    Error.COMM_LINK_UNINITIALIZED -> {
                        bluetoothConnecting = false
                        deviceInfoInProgress = false
                        readerListener?.onReaderStatusChanged(ReaderStatus.READER_CONNECTION_LINK_IS_NOT_OPENED_YET)
                    }
                    Error.BLUETOOTH_PERMISSION_DENIED -> {
                        bluetoothConnecting = false
                        readerListener?.onReaderStatusChanged(ReaderStatus.READER_BLUETOOTH_PERMISSION_DENIED)
                    }
                    Error.USB_DEVICE_PERMISSION_DENIED -> {
                        readerStatus = ReaderStatus.SWIPER_DISCONNECTED
                        readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_USB_DEVICE_PERMISSION_DENIED)
                    }
                    Error.COMM_ERROR -> {
                        bluetoothConnecting = false
                        readerStatus = ReaderStatus.SWIPER_DISCONNECTED
                        resetReader()
                    }
                    // A scan running at that moment is ended and reported complete, so the scan
                    // listener is not left waiting.
                    Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE -> {
                        bluetoothConnecting = false
                        if (scanInProgress) {
                            scanInProgress = false
                            bluetoothScanListener?.onScanCompleted()
                        }
                        if (readerConnectionType == ReaderConnectionType.BLUETOOTH) {
                            readerListener?.onReaderStatusChanged(ReaderStatus.READER_FAILED_TO_OPEN_BLUETOOTH)
                        }
                    }
                    // Reported only for readers with PIN support and a built-in keypad.
                    Error.CMD_NOT_AVAILABLE -> {
                        if (isPinSupported && this@BBPOSReader.hasBuiltInKeypadPad()) {
                            readerListener?.onReaderStatusChanged(ReaderStatus.READER_CMD_NOT_AVAILABLE)
                        }
                    }
                    // Treated as a session failure only while a firmware-compatible reader has not
                    // finished initSession.
                    Error.INPUT_INVALID -> {
                        if (firmwareCompatible && !sessionInitialized) {
                            readerListener?.onReaderStatusChanged(ReaderStatus.READER_SESSION_ESTABLISH_ERROR)
                        }
                    }
                    else -> { }
                }
            }

            // Releases the device-info guard and tells the listener no device was found.
            override fun onNoAudioDeviceDetected() {
                NABLog.d(TAG, "onNoAudioDeviceDetected")
                deviceInfoInProgress = false
                readerListener?.onNoDeviceDetected()
            }

            // Restarts listening unless the reader is already waiting for a card; startReader()
            // still applies its own mode and amount checks.
            override fun onPowerButtonPressed() {
                NABLog.d(TAG, "onPowerButtonPressed")
                if (readerListener != null && readerStatus != ReaderStatus.SWIPER_READY) {
                    startReader()
                }
            }

            override fun onPowerDown() {
                NABLog.d(TAG, "onPowerDown")
            }

            override fun onPrintDataCancelled() {
                NABLog.d(TAG, "onPrintDataCancelled")
            }

            override fun onPrintDataEnd() {
                NABLog.d(TAG, "onPrintDataEnd")
            }

            // Amount confirmation is always answered yes, as is final confirmation below.
            override fun onRequestAmountConfirm(hashtableData: Hashtable<String, String>) {
                NABLog.d(TAG, "onRequestFinalConfirm")
                sendAmountConfirmResult(true)
            }

            override fun onRequestClearDisplay() {
                NABLog.d(TAG, "onRequestClearDisplay")
            }

            override fun onRequestDisplayAsterisk(asterisk: String, count: Int) {
                NABLog.d(TAG, "onRequestDisplayAsterisk")
            }

            override fun onRequestDisplayLEDIndicator(contactlessStatus: ContactlessStatus) {
                NABLog.d(TAG, "onRequestDisplayLEDIndicator")
            }

            // Maps reader prompts to statuses or card-read results; prompts not listed here are
            // only logged.
            override fun onRequestDisplayText(displayText: DisplayText, displayTextLanguage: String) {
                NABLog.d(TAG, "onRequestDisplayText: $displayText")
                when (displayText) {
                    DisplayText.TIMEOUT, DisplayText.NOT_ACCEPTED, DisplayText.TRANSACTION_TERMINATED -> {
                        readerStatus = ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR
                        readerListener?.onReaderStatusChanged(readerStatus)
                    }
                    DisplayText.DECLINED -> {
                        readerStatus = ReaderStatus.SWIPER_DISPLAY_EMV_DECLINED
                        readerListener?.onReaderStatusChanged(readerStatus)
                    }
                    DisplayText.MULTIPLE_CARDS_DETECTED -> {
                        readerListener?.onCardRead(CardReadResult.MULTIPLE_CARDS_READ, null)
                    }
                    // The listener hears ENTERED with no data, and the flag later marks the EMV
                    // card as debit.
                    DisplayText.PIN_OK -> {
                        readerListener?.onReturnPinEntryResult(PinEntryResult.ENTERED, null)
                        offlinePinVerified = true
                    }
                    DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE -> {
                        readerListener?.onCardRead(CardReadResult.SEE_PHONE, null)
                    }
                    DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD -> {
                        readerListener?.onCardRead(CardReadResult.EMV_TRY_AGAIN, null)
                    }
                    // quickEmvPending is set only when a listener exists. The contact EMV card
                    // built afterwards in onRequestOnlineProcess is then flagged quick EMV.
                    DisplayText.REMOVE_CARD -> {
                        if (readerListener != null) {
                            readerStatus = ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
                            quickEmvPending = true
                        }
                        readerListener?.onReaderStatusChanged(readerStatus)
                    }
                    // TRY_AGAIN reuses the remove-card status.
                    DisplayText.TRY_AGAIN -> {
                        readerStatus = ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
                        readerListener?.onReaderStatusChanged(readerStatus)
                    }
                    else -> { }
                }
            }

            override fun onRequestFinalConfirm() {
                NABLog.d(TAG, "onRequestFinalConfirm")
                sendFinalConfirmResult(true)
            }

            override fun onRequestKeypadResponse() {
                NABLog.d(TAG, "onRequestKeypadResponse")
            }

            override fun onRequestManualPanEntry(manualPanEntryType: ManualPanEntryType) {
                NABLog.d(TAG, "onRequestManualPanEntry")
            }

            // Turns the online-request TLV into a CreditCard. Tag 9F39 picks the path: contact EMV
            // needs a masked PAN, and contactless needs valid encrypted track data. Any other
            // entry mode gives SWIPE_ERROR, and with no listener nothing is reported.
            override fun onRequestOnlineProcess(tlv: String) {
                NABLog.d(TAG, "onRequestOnlineProcess $tlv")
                val tlvPairArray = BBDeviceController.decodeTlv(tlv)
                NABLog.d(TAG, tlvPairArray.toString())
                // Marks this transaction as gone online, which turns off offline card handling in
                // onReturnBatchData and onReturnTransactionResult.
                onlineProcessed = true
                val cardHolderName = tlvPairArray["5F20"]
                val track2Ksn = tlvPairArray["track2EqKsn"]
                val encTrack2 = tlvPairArray["encTrack2Eq"]
                val expiryDate = tlvPairArray["5F24"]
                val maskedPAN = tlvPairArray["maskedPAN"]
                val aid = tlvPairArray["4F"]
                val applicationLabel = tlvPairArray["50"]
                val appCryptogram = tlvPairArray["9F26"]
                val encryptedPinBlock = tlvPairArray["99"]
                val pinKey = tlvPairArray["C1"]
                val pemTag = tlvPairArray["9F39"]
                val posEntryMode = pemTag.toPosEntryMode()
                val cvmResults = tlvPairArray["9F34"]
                // An encrypted PIN block together with its key means a PIN was taken on the
                // reader, so the listener hears ENTERED before the card is reported.
                if (!encryptedPinBlock.isNullOrBlank() && !pinKey.isNullOrBlank()) {
                    if (readerListener != null) {
                        readerListener?.onReturnPinEntryResult(PinEntryResult.ENTERED, null)
                    }
                }
                NABLog.d(TAG, "checkCardMode $checkCardMode")
                if (posEntryMode.isContactEmv() && readerListener != null) {
                    cardInputType = CardInputType.EMV
                    // Without a masked PAN, a contact EMV read is reported as SWIPE_ERROR.
                    if (maskedPAN != null) {
                        // pan, name, KSN, encrypted track, ICC data, expiry, AID, cryptogram
                        val creditCard = CreditCard(
                            maskedPAN,
                            cardHolderName,
                            track2Ksn,
                            encTrack2,
                            tlv,
                            expiryDate,
                            aid,
                            appCryptogram,
                            InputType.EMV,
                            readerSubBrand
                        )
                        if (!cvmResults.isNullOrBlank()) {
                            creditCard.setCVMResults(cvmResults)
                        }
                        if (isWisepadReader()) {
                             creditCard.setReaderBrand(ReaderBrand.WISEPAD)
                        }
                        if (quickEmvPending) {
                            NABLog.d(TAG, "QuickEmv")
                            creditCard.setIsQuickEmv(true)
                            quickEmvPending = false
                        }
                        // The PIN block and key together make the card debit; a verified offline
                        // PIN below does the same without a block.
                        if (!encryptedPinBlock.isNullOrBlank() && !pinKey.isNullOrBlank()) {
                            NABLog.d(TAG, "PinDebit")
                            creditCard.setEncryptedPinBlock(encryptedPinBlock)
                            creditCard.setPinKey(pinKey)
                            creditCard.setIsDebit(true)
                        }
                        if (offlinePinVerified) {
                            NABLog.d(TAG, "Offline Pin CVM")
                            creditCard.setIsDebit(true)
                        }
                        readerListener?.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
                    } else {
                        if (readerListener != null) {
                            readerListener?.onCardRead(CardReadResult.SWIPE_ERROR, null)
                        }
                    }
                } else if (posEntryMode.isContactlessEmv() && readerListener != null) {
                    cardInputType = CardInputType.NFC
                    // Contactless cards carry the online-message KSN and data where contact cards
                    // carry track 2 values.
                    val encryptedTracks = tlvPairArray["onlineMessageKsn"]
                    val encryptedData = tlvPairArray["encOnlineMessage"]
                    val isValidTrackData =
                        readerUtil.isValidTrackData(
                            encryptedData,
                            encryptedTracks,
                        )
                    // Invalid encrypted track data is reported as NFC_ERROR in the else branch.
                    if (isValidTrackData) {
                        var creditCard: CreditCard? = null
                        // readerUtil decides from the TLV and tag 9F39 whether this is contactless
                        // EMV, which also gets an expiry date, or contactless MSD, which does not.
                        if (readerUtil.isBBPOSContactlessEMVInput(contactlessInput = tlv, contactlessInput2 = pemTag)) {
                            NABLog.d(TAG, "ContactlessEMV $pemTag")
                            // name, KSN, encrypted track, ICC data, input type, brand, masked pan
                            creditCard = CreditCard(
                                cardHolderName,
                                encryptedTracks,
                                encryptedData,
                                tlv,
                                InputType.CONTACTLESS_EMV,
                                readerSubBrand,
                                maskedPAN,
                            )
                            // Only 4- or 6-character expiry values are parsed; other lengths leave
                            // the date unset.
                            if (expiryDate != null && (expiryDate.length == EXP_DATE_LENGTH || expiryDate.length == EXP_MAX_DATE_LENGTH)) {
                                var expDate: ZonedDateTime? = null

                                // Four characters are read month first: "1227" gives month 12,
                                // year 2000 + 27 = 2027.
                                if (expiryDate.length == EXP_DATE_LENGTH) {
                                    val expYear = 2000 + expiryDate.substring(EXP_DATE_YEAR_START_INDEX).toInt()
                                    val expMonth = expiryDate.substring(0, EXP_DATE_YEAR_START_INDEX).toInt()

                                    expDate = LocalDate.of(expYear, expMonth, 1).atStartOfDay(ZoneId.of("UTC"))
                                } else {
                                    // Six characters are read year first: "270131" gives year 2027
                                    // and month 01, and the last two digits are ignored.
                                    val expYear = 2000 + expiryDate.substring(0, EXP_DATE_YEAR_START_INDEX).toInt()
                                    val expMonth = expiryDate.substring(EXP_DATE_YEAR_START_INDEX, EXP_DATE_LENGTH).toInt()

                                    expDate = LocalDate.of(expYear, expMonth, 1).atStartOfDay(ZoneId.of("UTC"))
                                }

                                // Stored as midnight UTC on the first day of that month, formatted
                                // with ISO_OFFSET_DATE_TIME.
                                creditCard.setExpirationDate(expDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                            }
                        } else {
                            NABLog.d(TAG, "ContactlessMSD $pemTag")
                            creditCard = CreditCard(
                                cardHolderName,
                                encryptedTracks,
                                encryptedData,
                                tlv,
                                InputType.CONTACTLESS,
                                readerSubBrand,
                                maskedPAN,
                            )
                        }
                        if (isWisepadReader()) {
                             creditCard.setReaderBrand(ReaderBrand.WISEPAD)
                        }
                        // Without a masked PAN, the contactless read is reported as SWIPE_ERROR.
                        if (maskedPAN != null) {
                            // Kotlin binds && before ||. The card is treated as Mastercard when
                            // the PAN says so, or when no network was detected and the application
                            // label matches. Only then is the payment input channel taken from the
                            // ICC data.
                            if (CreditCard.detectCreditCardNetworkFromPAN(maskedPAN) == CreditCardNetwork.MASTERCARD ||
                                !creditCard.isCreditCardNetworkDetected && readerUtil.isMasterCardLabel(applicationLabel)) {
                                creditCard.setCreditCardNetwork(CreditCardNetwork.MASTERCARD)
                                creditCard.setPaymentInputChannel(
                                    LegacyKoinProvider.getReaderUtil()
                                        .getPaymentInputChannelFromICCData(iccData = tlv))
                            }
                            if (!cvmResults.isNullOrBlank()) {
                                creditCard.setCVMResults(cvmResults)
                            }
                            readerListener?.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
                        } else {
                            if (readerListener != null) {
                                readerListener?.onCardRead(CardReadResult.SWIPE_ERROR, null)
                            }
                        }
                    } else {
                        if (readerListener != null) {
                            readerListener?.onCardRead(CardReadResult.NFC_ERROR, null)
                        }
                    }
                } else {
                    if (readerListener != null) {
                        readerListener?.onCardRead(CardReadResult.SWIPE_ERROR, null)
                    }
                }
            }

            override fun onRequestOtherAmount(amountInputType: AmountInputType) {
                NABLog.d(TAG, "onRequestOtherAmount")
            }

            override fun onRequestPinEntry(pinEntrySource: PinEntrySource) {
                NABLog.d(TAG, "onRequestPinEntry $pinEntrySource")
                readerListener?.onRequestPinEntry()
            }

            // When the action is a BBPOSPrinterAction, its receipt image is sent on each request;
            // other action types get no reply.
            override fun onRequestPrintData(index: Int, isLast: Boolean) {
                NABLog.d(TAG, "onRequestPrintData $index $isLast")

                if (printerAction != null) {
                    if (printerAction is BBPOSPrinterAction) {
                        val receiptImageData = (printerAction as BBPOSPrinterAction).receiptImageData
                        if (receiptImageData != null) {
                            NABLog.d(TAG, "sendPrintData")
                        }
                        readerController.sendPrintData(receiptImageData)
                    }
                }
            }

            override fun onRequestProduceAudioTone(contactlessStatusTone: ContactlessStatusTone) {
                NABLog.d(TAG, "onRequestProduceAudioTone")
            }

            override fun onRequestSelectAccountType() {
                NABLog.d(TAG, "onRequestSelectAccountType ")
            }

            // The app list is forwarded to the listener; the choice is returned to the controller
            // through selectApplication().
            override fun onRequestSelectApplication(appList: ArrayList<String>) {
                NABLog.d(TAG, "onRequestSelectApplication $appList")
                readerListener?.onRequestSelectApplication(appList)
            }

            // Reads the amount from the listener and sends it with setAmount().
            override fun onRequestSetAmount() {
                NABLog.d(TAG, "onRequestSetAmount")
                val amount : String? = readerListener?.getTransactionAmountForReader()
                setAmount(amount!!)
            }

            override fun onRequestStartEmv() {
                NABLog.d(TAG, "onRequestStartEmv")
            }

            override fun onRequestTerminalTime() {
                NABLog.d(TAG, "onRequestTerminalTime")
            }

            override fun onRequestVirtuCryptPEDIResponse(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onRequestVirtuaCryptPEDResponse")
            }

            override fun onRequestVirtuCryptPEDKResponse(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onRequestVirtuCryptPEDKResponse")
            }

            override fun onReturnAccountSelectionResult(result: AccountSelectionResult, accountType: Int) {
                NABLog.d(TAG, "onReturnAccountSelectionResult")
            }

            override fun onReturnAmount(amountInputResult: AmountInputResult, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnAmount")
            }

            override fun onReturnAmountConfirmResult(isConfirmed: Boolean) {
                NABLog.d(TAG, "onReturnAmountConfirmResult $isConfirmed")
            }

            override fun onReturnApduResult(isSuccess: Boolean, data: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnApduResult")
            }

            override fun onReturnBarcode(barcode: String) {
                NABLog.d(TAG, "onReturnBarcode")
            }

            // In live mode, and only while the transaction has not gone online in an
            // offline-capable mode, the batch TLV is parsed into lastCreditCard for
            // onReturnTransactionResult.
            override fun onReturnBatchData(tlv: String) {
                NABLog.d(TAG, "onReturnBatchData $tlv")
                if (generalApi.isLiveMode) {
                    if (canUseOfflineTxn(checkCardMode, onlineProcessed)) {
                        val tlvData = emvTLVParser.parseTlvData(tlv)
                        lastCreditCard = CreditCard(tlv, tlvData, readerBrand)
                        if (isWisepadReader()) {
                             lastCreditCard?.setReaderBrand(readerSubBrand)
                        }
                    }
                }
            }

            override fun onReturnCAPKDetail(capk: CAPK) {
                NABLog.d(TAG, "onReturnCAPKDetail")
            }

            override fun onReturnCAPKList(capkList: MutableList<CAPK>) {
                NABLog.d(TAG, "onReturnCAPKList")
            }

            override fun onReturnCAPKLocation(location: String) {
                NABLog.d(TAG, "onReturnCAPKLocation")
            }

            // A successful cancel either finishes a restart, by resetting card state and calling
            // startCheckCard again, or reports SWIPER_NOT_LISTENING. A failed cancel reports
            // SWIPER_STILL_LISTENING and leaves checkCardInProgress set.
            override fun onReturnCancelCheckCardResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnCancelCheckCardResult $isSuccess")
                if(isSuccess) {
                    checkCardInProgress = false

                    if(restartingReader) {
                        readerStatus = ReaderStatus.SWIPER_CHECKCARD_TIMEOUT

                        notIccCount = 0
                        insertState.value = CheckCardResult.NO_CARD
                        restartingReader = false
                        startCheckCard(false)
                    } else {
                        readerStatus = ReaderStatus.SWIPER_NOT_LISTENING
                    }
                } else {
                    readerStatus = ReaderStatus.SWIPER_STILL_LISTENING
                }
                readerListener?.onReaderStatusChanged(readerStatus)
            }

            // Every result clears checkCardInProgress; each branch then reports a status or card
            // result and decides whether listening restarts.
            override fun onReturnCheckCardResult(checkCardResult: CheckCardResult, hashtable: Hashtable<String, String>?) {
                NABLog.d(TAG, "onReturnCheckCardResult - $checkCardResult")
                checkCardInProgress = false
                if (hashtable != null) {
                    NABLog.d(TAG, hashtable.toString())
                }
                when (checkCardResult) {
                    // On a timeout with no card, state is reset and listening restarts after
                    // TIMEOUT_DELAY_SHORT (1000 ms) through a Handler.
                    CheckCardResult.NO_CARD -> {
                        notIccCount = 0
                        insertState.value = CheckCardResult.NO_CARD
                        readerStatus = ReaderStatus.SWIPER_CHECKCARD_TIMEOUT
                        readerListener?.onReaderStatusChanged(readerStatus)
                        Handler().postDelayed({ startReader() }, TIMEOUT_DELAY_SHORT)
                    } CheckCardResult.NOT_ICC -> {
                        // Example with MAX_EMV_DIPS 3: the first and second failed dips give
                        // EMV_TRY_AGAIN, and the third gives NOT_ICC and restarts in swipe-only
                        // mode.
                        notIccCount += 1
                        readerStatus = ReaderStatus.SWIPER_READY
                        if (readerListener != null) {
                            if (notIccCount < MAX_EMV_DIPS) {
                                readerListener?.onCardRead(CardReadResult.EMV_TRY_AGAIN, null)
                            } else {
                                readerListener?.onCardRead(CardReadResult.NOT_ICC, null)
                                startCheckCard(true)
                            }
                        }
                    } CheckCardResult.MAG_HEAD_FAIL, CheckCardResult.BAD_SWIPE -> {
                        // Bad swipes go to both the listener and readerResultsChannel, and
                        // ReaderStartDelay then restarts listening after 1000 ms. All of this
                        // happens only when a listener is set.
                        if (readerListener != null) {
                            readerListener?.onCardRead(CardReadResult.SWIPE_ERROR, null)
                            readerResultsChannel.trySend(
                                IReader.EncryptionResults.Fail(
                                    Exception("bad swipe"), CardReadResult.SWIPE_ERROR
                                )
                            )
                            ApplicationScope.launch(block = ReaderStartDelay(this@BBPOSReader))
                        }
                    } CheckCardResult.INSERTED_CARD -> {
                        notIccCount = 0
                        insertState.value = CheckCardResult.INSERTED_CARD
                        readerStatus = ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT
                        readerListener?.onReaderStatusChanged(readerStatus)
                    } CheckCardResult.TAP_CARD_DETECTED -> {
                        // nfcCardDetected makes shouldPerformTwoStageContactlessRead() report true
                        // for this card.
                        insertState.value = CheckCardResult.TAP_CARD_DETECTED
                        nfcCardDetected = true
                        readerStatus = ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT
                        readerListener?.onReaderStatusChanged(readerStatus)
                    } CheckCardResult.MSR -> {
                        if (readerListener != null) {
                            if (hashtable != null && hashtable.isNotEmpty()) {
                                // Trims characters at or below a space from both ends, then
                                // uppercases: "  doe/john " becomes "DOE/JOHN".
                                var cardholderName: String? = hashtable["cardholderName"]
                                if (!cardholderName.isNullOrBlank()) {
                                    var startPos = 0
                                    var endPos = cardholderName.length - 1
                                    var firstChar = false

                                    while (startPos <= endPos) {
                                        val c: Char =
                                            cardholderName[if (!firstChar) startPos else endPos]

                                        if (!firstChar) {
                                            if (c > ' ') {
                                                firstChar = true
                                            } else {
                                                startPos++
                                            }
                                        } else {
                                            if (c > ' ') {
                                                break
                                            }
                                            endPos--
                                        }
                                    }
                                    cardholderName = cardholderName.subSequence(startPos, endPos + 1).toString().uppercase(Locale.ROOT)
                                }
                                val trackDataFromSwipe = hashtable["partialTrack"]
                                val sessionKey = hashtable["ksn"]
                                var panExpirationDate = hashtable["expiryDate"]
                                val formatId = hashtable["formatID"]
                                val maskedPAN = hashtable["maskedPAN"]
                                val encryptedTrackData = hashtable["encTrack2"]
                                val panServiceCode = hashtable["serviceCode"]
                                // Status returns to connected before validation, so it holds for
                                // both success and failure.
                                readerStatus = ReaderStatus.SWIPER_CONNECTED
                                // A card needs a masked PAN of at least MAX_PAN_LENGTH (4)
                                // characters and encrypted track data; otherwise SWIPE_READ_ERROR
                                // is sent to the listener and the channel.
                                if (!maskedPAN.isNullOrBlank()
                                    && maskedPAN.length >= MAX_PAN_LENGTH
                                    && !encryptedTrackData.isNullOrBlank())
                                {
                                    // Keeps only the last four characters: "************1234"
                                    // gives "1234".
                                    val cardNumber = maskedPAN.substring(maskedPAN.length - MAX_PAN_LENGTH)
                                    if (panExpirationDate != null && panExpirationDate.length == EXP_DATE_LENGTH) {
                                        // Swaps the two halves of a four-character date: "2712"
                                        // becomes "1227".
                                        panExpirationDate = panExpirationDate.substring(2) +
                                                panExpirationDate.substring(0, 2)
                                    }
                                    // pan, name, encrypted track, KSN, format id, expiry, partial
                                    // track, service code (the cryptogram slot), brand
                                    val creditCard = CreditCard(
                                        cardNumber,
                                        cardholderName,
                                        encryptedTrackData,
                                        sessionKey,
                                        formatId,
                                        panExpirationDate,
                                        trackDataFromSwipe,
                                        panServiceCode,
                                        readerSubBrand,
                                    )
                                    // Network detection needs more than the last four digits, so
                                    // it runs only on a longer masked PAN, with dashes removed.
                                    if (maskedPAN.length > MAX_PAN_LENGTH) {
                                        CreditCard.detectAndSetCreditCardNetwork(creditCard, maskedPAN.replace("-", ""))
                                    }
                                    if (readerListener != null) {
                                        // After three failed dips, the swiped card is marked not
                                        // to use EMV and the dip counter restarts.
                                        if (notIccCount >= MAX_EMV_DIPS) {
                                            creditCard.setShouldUseEMV(false)
                                            notIccCount = 0
                                        }
                                        readerListener?.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
                                        readerResultsChannel?.trySend(IReader.EncryptionResults.Success(creditCard))
                                    }
                                } else {
                                    val error = CardReadResult.SWIPE_READ_ERROR
                                    readerListener?.onCardRead(error, null)
                                    readerResultsChannel?.trySend(
                                        IReader.EncryptionResults.Fail(
                                            Exception("No Pan"),
                                            error
                                        )
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        // does nothing
                    }
                }
            }

            override fun onReturnControlLEDResult(isSuccess: Boolean, message: String) {
                NABLog.d(TAG, "onReturnControlLEDResult")
            }

            override fun onReturnDebugLog(hashtableData: Hashtable<String, Any>) {
                try {
                    NABLog.d(TAG, "onReturnDebugLog $hashtableData")
                } catch (e: Throwable) {
                    NABLog.e(TAG, "onReturnDebugLog", e)
                }
            }

            // Device info is handled by processDeviceInfo with the current connection type.
            override fun onReturnDeviceInfo(tlvData: Hashtable<String, String>) {
                processDeviceInfo(tlvData, readerConnectionType)
            }

            override fun onReturnDisableAccountSelectionResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnDisableAccountSelectionResult $isSuccess")
            }

            override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnDisableInputAmountResult $isSuccess")
            }

            override fun onReturnDisplayPromptResult(displayPromptResult: DisplayPromptResult) {
                NABLog.d(TAG, "onReturnDisplayPromptResult $displayPromptResult")
            }

            override fun onReturnEmvCardDataResult(isSuccess: Boolean, resultData: String) {
                NABLog.d(TAG, "onReturnEmvCardDataResult $resultData$isSuccess")
            }

            override fun onReturnEmvCardNumber(isSuccess: Boolean, cardNumber: String) {
                NABLog.d(TAG, "onReturnEmvCardNumber")
            }

            override fun onReturnEmvReport(emvReport: String) {
                NABLog.d(TAG, "onReturnEmvReport")
            }

            override fun onReturnEmvReportList(hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnEmvReportList")
            }

            override fun onReturnEnableAccountSelectionResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnEnableAccountSelectionResult $isSuccess")
            }

            override fun onReturnEnableInputAmountResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnEnableInputAmountResult $isSuccess")
            }

            override fun onReturnEncryptDataResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnEncryptDataResult")
            }

            override fun onReturnEncryptPinResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnEncryptPinResult")
            }

            override fun onReturnFunctionKey(functionKey: FunctionKey) {
                NABLog.d(TAG, "onReturnFunctionKey $functionKey")
            }

            override fun onReturnInjectSessionKeyResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnInjectSessionKeyResult")
            }

            override fun onReturnNfcDataExchangeResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnNfcDataExchangeResult")
            }

            override fun onReturnNfcDetectCardResult(nfcDetectCardResult: NfcDetectCardResult, hashtable: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnNfcDetectCardResult")
            }

            override fun onReturnPhoneNumber(phoneEntryResult: PhoneEntryResult, phoneNumber: String) {
                NABLog.d(TAG, "onReturnPhoneNumber")
            }

            // The converted result goes to the listener and, only when a listener is set, to
            // pinBlockChannel: the KSN and encrypted PIN block for ENTERED, nulls otherwise.
            override fun onReturnPinEntryResult(pinEntryResult: BBDeviceController.PinEntryResult, pinEntryData: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnPinEntryResult $pinEntryResult $pinEntryData")
                if (readerListener != null) {
                    val result = PinEntryResult.convertToPinEntryResult(pinEntryResult)
                    readerListener?.onReturnPinEntryResult(result, pinEntryData)
                    if (result != PinEntryResult.ENTERED) {
                        pinBlockChannel.trySend(PinBlockResult(null, null, result!!))
                    } else {
                        pinBlockChannel.trySend(
                            PinBlockResult(
                                pinEntryData["ksn"],
                                pinEntryData["epb"],
                                result!!
                            )
                        )
                    }
                }
            }

            override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnPowerOffIccResult")
            }

            override fun onReturnPowerOnIccResult(isSuccess: Boolean, response: String, data: String, length: Int) {
                NABLog.d(TAG, "onReturnPowerOnIccResult")
            }

            // Only a BBPOSPrinterAction is told whether printing succeeded.
            override fun onReturnPrintResult(printResult: BBDeviceController.PrintResult) {
                NABLog.d(TAG, "onReturnPrintResult $printResult")
                if (printerAction is BBPOSPrinterAction) {
                    (printerAction as BBPOSPrinterAction).setIsPrintingSuccessful(printResult == BBDeviceController.PrintResult.SUCCESS)
                }
            }

            override fun onReturnReadAIDResult(data: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnReadAIDResult $data")
            }

            override fun onReturnReadDisplaySettingsResult(isSuccess: Boolean, hashtableData: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnReadDisplaySettingsResult $isSuccess $hashtableData")
            }

            override fun onReturnReadDisplayStringResult(isSuccess: Boolean, hashtableData: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnReadDisplayStringResult $isSuccess $hashtableData")
            }

            override fun onReturnReadGprsSettingsResult(isSuccess: Boolean, data: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnReadGprsSettingsResult")
            }

            override fun onReturnReadTerminalSettingResult(data: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnReadTerminalSettingResult $data")
            }

            override fun onReturnReadWiFiSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnReadWiFiSettingsResult $isSuccess")
            }

            override fun onReturnRemoveCAPKResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnRemoveCAPKResult $isSuccess")
            }

            override fun onReturnReversalData(reversalData: String) {
                NABLog.d(TAG, "onReturnReversalData: $reversalData")
                readerListener?.onReversalData()
            }

            override fun onReturnSetPinPadButtonsResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnSetPinPadButtonsResult")
            }

            override fun onReturnSetPinPadOrientationResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnSetPinPadOrientationResult")
            }

            // Maps the controller result to a CardReadResult. TERMINATED and DECLINED carry
            // lastCreditCard when the offline conditions hold, and the per-transaction flags are
            // reset at the end in every case.
            override fun onReturnTransactionResult(transactionResult: TransactionResult) {
                NABLog.d(TAG, "onReturnTransactionResult - $transactionResult")
                checkCardInProgress = false
                if (readerListener != null) {
                    when (transactionResult) {
                        TransactionResult.APPROVED ->
                            readerListener?.onCardRead(CardReadResult.APPROVED, null)
                        TransactionResult.TERMINATED ->
                            if (isOfflineTxnMode(checkCardMode, onlineProcessed, lastCreditCard)) {
                                readerListener?.onCardRead(CardReadResult.TERMINATED, lastCreditCard)
                            } else {
                                readerListener?.onCardRead(CardReadResult.TERMINATED, null)
                            }
                        TransactionResult.DECLINED ->
                            if (isOfflineTxnMode(checkCardMode, onlineProcessed, lastCreditCard)){
                                readerListener?.onCardRead(CardReadResult.DECLINED, lastCreditCard)
                            } else {
                                readerListener?.onCardRead(CardReadResult.DECLINED, null)
                            }
                        TransactionResult.CANCELED_OR_TIMEOUT, TransactionResult.CANCELED ->
                            readerListener?.onCardRead(CardReadResult.CANCEL, null)
                        TransactionResult.CAPK_FAIL ->
                            readerListener?.onCardRead(CardReadResult.CAPK_FAIL, null)
                        TransactionResult.CARD_BLOCKED ->
                            readerListener?.onCardRead(CardReadResult.CARD_BLOCKED, null)
                        TransactionResult.CARD_NOT_SUPPORTED ->
                            readerListener?.onCardRead(CardReadResult.CARD_NOT_SUPPORTED, null)
                        TransactionResult.NOT_ICC ->
                            readerListener?.onCardRead(CardReadResult.NOT_ICC, null)
                        TransactionResult.ICC_CARD_REMOVED ->
                            readerListener?.onCardRead(CardReadResult.ICC_CARD_REMOVED, null)
                        TransactionResult.NO_EMV_APPS ->
                            readerListener?.onCardRead(CardReadResult.NO_EMV_APPS, null)
                        TransactionResult.INVALID_ICC_DATA ->
                            readerListener?.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
                        else ->
                            readerListener?.onCardRead(CardReadResult.UNKNOWN_ERROR, null)
                    }
                }
                // Runs even with no listener, returning the status to SWIPER_CONNECTED without
                // notifying anyone.
                resetFlagsForEachTransaction()
            }

            override fun onReturnUpdateAIDResult(hashtable: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnUpdateAIDResult")
            }

            override fun onReturnUpdateCAPKResult(isSuccess: Boolean) {
                NABLog.d(TAG, "onReturnUpdateCAPKResult")
            }

            override fun onReturnUpdateDisplaySettingsProgress(percentage: Double) {
                NABLog.d(TAG, "onReturnUpdateDisplaySettingsProgress")
            }

            override fun onReturnUpdateDisplaySettingsResult(isSuccess: Boolean, message: String) {
                NABLog.d(TAG, "onReturnUpdateDisplaySettingsResult")
            }

            override fun onReturnUpdateDisplayStringResult(isSuccess: Boolean, message: String) {
                NABLog.d(TAG, "onReturnUpdateDisplayStringResult $isSuccess $message")
            }

            override fun onReturnUpdateGprsSettingsResult(isSuccess: Boolean, hashtable: Hashtable<String, TerminalSettingStatus>) {
                NABLog.d(TAG, "onReturnUpdateGprsSettingsResult")
            }

            override fun onReturnUpdateTerminalSettingResult(terminalSettingStatus: TerminalSettingStatus) {
                NABLog.d(TAG, "onReturnUpdateTerminalSettingResult $terminalSettingStatus")
            }

            override fun onReturnUpdateTerminalSettingsResult(data: Hashtable<String, TerminalSettingStatus>) {
                NABLog.d(TAG, "onReturnUpdateTerminalSettingsResult ")
            }

            override fun onReturnUpdateWiFiSettingsResult(isSuccess: Boolean, data: Hashtable<String, TerminalSettingStatus>) {
                NABLog.d(TAG, "onReturnUpdateWiFiSettingsResult $isSuccess")
            }

            override fun onReturnVasResult(vasResult: VASResult, hashtable: Hashtable<String, Any>) {
                NABLog.d(TAG, "onReturnVasResult $vasResult")
            }

            override fun onReturnVirtuCryptPEDICommandResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnVirtuCryptPEDICommandResult")
            }

            override fun onReturnVirtuCryptPEDKCommandResult(isSuccess: Boolean, hashtable: Hashtable<String, String>) {
                NABLog.d(TAG, "onReturnVirtuCryptPEDKCommandResult")
            }

            override fun onSerialConnected() {
                NABLog.d(TAG, "onSerialConnected")
            }

            override fun onSerialDisconnected() {
                NABLog.d(TAG, "onSerialDisconnected")
            }

            // Unsupported firmware reruns afterReaderConnected(), which now skips the session; any
            // other session error reports READER_SESSION_ESTABLISH_ERROR.
            override fun onSessionError(sessionError: SessionError, errorMsg: String) {
                NABLog.d(TAG, "onSessionError $sessionError $errorMsg")
                when (sessionError) {
                    SessionError.FIRMWARE_NOT_SUPPORTED -> {
                        firmwareCompatible = false
                        afterReaderConnected()
                    } else -> {
                        sessionInitialized = false
                        readerListener?.onReaderStatusChanged(ReaderStatus.READER_SESSION_ESTABLISH_ERROR)
                    }
                }
            }

            override fun onSessionInitialized() {
                NABLog.d(TAG, "onSessionInitialized")
                sessionInitialized = true
                afterSessionInitialized()
            }

            override fun onUsbConnected() {
                NABLog.d(TAG, "onUsbConnected")
                afterReaderConnected()
            }

            override fun onUsbDisconnected() {
                NABLog.d(TAG, "onUsbDisconnected")
                afterReaderDisconnected()
            }

            // Marks the start of a card wait: per-transaction flags and offline state are reset,
            // the reader becomes ready, and checkCardMode follows the mode the controller is
            // actually using.
            override fun onWaitingForCard(mode: BBDeviceController.CheckCardMode) {
                NABLog.d(TAG, "onWaitingForCard - $mode")
                resetFlagsForEachTransaction()
                onlineProcessed = false
                lastCreditCard = null
                isReaderReady = true
                checkCardInProgress = true
                checkCardMode = CheckCardMode.convertToCheckCardMode(mode)
                readerStatus = ReaderStatus.SWIPER_READY
                readerListener?.onReaderStatusChanged(readerStatus)
            }

            override fun onWaitingReprintOrPrintNext() {
                NABLog.d(TAG, "onWaitingReprintOrPrintNext")
            }

            // Not implemented
            override fun onDeviceResetAlert(index: Int) {
            }

            override fun onHardwareFunctionalTestResult(first: Int, second: Int, result: String) {
            }

            override fun onPowerConnected(powerSource: PowerSource, batteryStatus: BatteryStatus) {
            }

            override fun onPowerDisconnected(powerSource: PowerSource) {
            }
        }
    }

    /**
     * Offline transaction data may be used when the check card mode supports it and no online processing was requested
     */
    private fun canUseOfflineTxn(mode: CheckCardMode?, processed: Boolean): Boolean {
        // Example: TAP with no online request gives true; SWIPE, or any mode after
        // onRequestOnlineProcess, gives false.
        return isOfflineSupportedCheckCardMode(mode) && !processed
    }

    /**
     * Both flags are set together only for Bluetooth serial numbers starting with WP or WPP.
     */
    private fun isWisepadReader(): Boolean {
        return  isPinSupported && builtInKeypad
    }

    /**
     * Resets connection-scoped state; firmwareCompatible returns to true so the next connection
     * tries a session again.
     */
    private fun clearReaderState() {
        deviceInfoInProgress = false
        sessionInitialized = false
        firmwareCompatible = true
        checkCardInProgress = false
        readerInfo.clear()

        if(builtInPrinterAdded){
            KoinJavaComponent.get<IPrinterApi>(IPrinterApi::class.java).setIsBuiltInPrinterAdded(false)
            builtInPrinterAdded = false
            printerAction = null
        }
    }

    private fun sendAmountConfirmResult(result: Boolean) {
        NABLog.d(TAG, "sendAmountConfirmResult $result")
        readerController.setAmountConfirmResult(result)
    }

    private fun sendFinalConfirmResult(result: Boolean) {
        NABLog.d(TAG, "sendFinalConfirmResult $result")
        readerController.sendFinalConfirmResult(result)
    }

    /**
     * Sends on the IO dispatcher, so the reply reaches the reader after this call returns.
     */
    private fun sendOnlineProcessData(result: String) {
        NABLog.d(TAG, "sendOnlineProcessResult $result")
        ApplicationScope.launch(coroutineDispatchers.io) {
            readerController.sendOnlineProcessResult(result)
        }
    }

    /**
     * Builds the reader's online response. Approved results pass a given TLV through; otherwise
     * tag 8A with two bytes of response code, plus any issuer data, is sent. Declines and
     * referrals default the code to "54", and connection or general errors send an empty string.
     */
    override fun sendOnlineProcessResult(
        tlv: String?,
        responseCode: TransactionResponse.ResponseCode?,
        authorizationCode: String?,
        issuerAuthenticationData: String?,
        authorizationResponseCode: String?
    ) {
        NABLog.d(TAG, "sendOnlineProcessResult tlv ${tlv}responseCode $responseCode authorizationCode $authorizationCode" +
                " authorizationResponseCode $authorizationResponseCode issuerAuthenticationData $issuerAuthenticationData")
        var issuerData = ""
        // Result is sent as TLV: tag 8A, length 02, hex of the authorization response code
        when (responseCode) {
            // AvsCheckFailed is answered the same way as Approved.
            TransactionResponse.ResponseCode.Approved, TransactionResponse.ResponseCode.AvsCheckFailed -> {
                if (!tlv.isNullOrBlank()) {
                    NABLog.d(TAG, "sendOnlineProcessResult tlv: $tlv")
                    sendOnlineProcessData(tlv)
                } else if (!authorizationCode.isNullOrBlank()) {
                    // An encoding failure leaves the hex code empty, so only 8A02 and the issuer
                    // data are sent.
                    val responseCodeHex = try {
                        (if (!authorizationResponseCode.isNullOrBlank()) Util.stringToHex(authorizationResponseCode)
                        else Util.stringToHex("00"))!!
                    } catch (e: UnsupportedEncodingException) {
                        NABLog.e(TAG, e)
                        ""
                    }
                    if (!issuerAuthenticationData.isNullOrBlank()) {
                        issuerData = issuerAuthenticationData
                    }
                    NABLog.d(TAG, "authorizationResponseCode: 8A02$responseCodeHex | issuerAuthenticationData: $issuerData")
                    sendOnlineProcessData("8A02$responseCodeHex$issuerData")
                } else {
                    // With neither a TLV nor an authorization code, a fixed response-code value
                    // follows 8A02, then any issuer data.
                    if (!issuerAuthenticationData.isNullOrBlank()) {
                        issuerData = issuerAuthenticationData
                    }
                    NABLog.d(TAG, "authorizationResponseCode: 8A023030  | issuerAuthenticationData: $issuerData")
                    sendOnlineProcessData("8A023030$issuerData")
                }
            }
            // Referral is answered exactly like Declined.
            TransactionResponse.ResponseCode.Referral -> {
                NABLog.d(TAG, "sendOnlineProcessResult REFERRAL")
                NABLog.d(TAG, "sendOnlineProcessResult DECLINED")
                val responseCodeHex = try {
                    (if (!authorizationResponseCode.isNullOrBlank()) Util.stringToHex(authorizationResponseCode)
                    else Util.stringToHex("54"))!!
                } catch (e: UnsupportedEncodingException) {
                    NABLog.e(TAG, e)
                    ""
                }
                if (!issuerAuthenticationData.isNullOrBlank()) {
                    issuerData = issuerAuthenticationData
                }
                NABLog.d(TAG, "authorizationResponseCode: 8A02$responseCodeHex | issuerAuthenticationData: $issuerData")
                sendOnlineProcessData("8A02$responseCodeHex$issuerData")
            }
            TransactionResponse.ResponseCode.Declined -> {
                NABLog.d(TAG, "sendOnlineProcessResult DECLINED")
                val responseCodeHex = try {
                    (if (!authorizationResponseCode.isNullOrBlank()) Util.stringToHex(authorizationResponseCode)
                    else Util.stringToHex("54"))!!
                } catch (e: UnsupportedEncodingException) {
                    NABLog.e(TAG, e)
                    ""
                }
                if (!issuerAuthenticationData.isNullOrBlank()) {
                    issuerData = issuerAuthenticationData
                }
                NABLog.d(TAG, "authorizationResponseCode: 8A02$responseCodeHex | issuerAuthenticationData: $issuerData")
                sendOnlineProcessData("8A02$responseCodeHex$issuerData")
            }
            // An empty result is sent for these codes, and in the else branch for any other or
            // null response code.
            TransactionResponse.ResponseCode.UnableToGoOnline,
            TransactionResponse.ResponseCode.UnableToConnect,
            TransactionResponse.ResponseCode.GeneralError -> {
                NABLog.d(TAG, "sendOnlineProcessResult $responseCode")
                NABLog.d(TAG, "sendOnlineProcessResult Default Empty String")
                sendOnlineProcessData("")
            }
            else -> {
                NABLog.d(TAG, "sendOnlineProcessResult Default Empty String")
                sendOnlineProcessData("")
            }
        }
    }

    /**
     * True only for a Bluetooth reader that is not yet marked connected.
     */
    private fun shouldConnectToBluetoothReader(): Boolean {
        val shouldConnect = readerConnectionType == ReaderConnectionType.BLUETOOTH && !isReaderConnected
        NABLog.d(TAG, "shouldConnectToBluetoothReader $shouldConnect")
        return shouldConnect
    }

    /**
     * The session reply arrives in onSessionInitialized or onSessionError.
     */
    private fun startReaderSession() {
        NABLog.d(TAG, "startReaderSession")
        ApplicationScope.launch(coroutineDispatchers.io) {
            readerController.initSession(VENDOR_TOKEN);
        }
    }

    /**
     * Clears the flags tied to one transaction; readerStatus is set without notifying the
     * listener.
     */
    private fun resetFlagsForEachTransaction() {
        quickEmvPending = false
        readerStatus = ReaderStatus.SWIPER_CONNECTED
        emvStarted = false
        offlinePinVerified = false
    }

    /**
     * Begins a restart by cancelling the current check. The work finishes in
     * onReturnCancelCheckCardResult, which sees restartingReader and starts checking again.
     * Repeated calls and unrecognized readers are ignored.
     */
    private suspend fun restartReader() {
        NABLog.d(TAG, "restartReader()")
        when {
            restartingReader -> {
                NABLog.d(TAG, "Already restarting reader")
                return
            }
            getIsReaderRecognized().not() -> {
                NABLog.d(TAG, "Reader not recognized, ignoring restart call")
                return
            }
        }
        restartingReader = true
        notIccCount = 0
        readerController.cancelCheckCard()
    }

    /**
     * Each collection starts a PinBlockWaiter. Closing the flow, whether by the waiter or by the
     * collector, cancels the waiter and asks the reader to cancel PIN entry.
     */
    override fun getPinBlock(pinRequest: PinRequest): Flow<IReader.PinBlockResults> =
        callbackFlow {
            var job = ApplicationScope.launch(
                block = PinBlockWaiter(
                    this@BBPOSReader,
                    pinRequest,
                    this@callbackFlow
                )
            )
            awaitClose {
                job.cancel()
                cancelPinEntry()
            }
        }

    /**
     * KSN, encrypted PIN block and outcome of one PIN entry, as sent on pinBlockChannel; both
     * strings are null unless the outcome is ENTERED.
     */
    data class PinBlockResult(
        val ksn: String?,
        val ebp: String?,
        val pinEntryResult: PinEntryResult
    )

    /**
     * Only Bluetooth readers can be recognized: connected, not mid-connect, not waiting on device
     * info and with a session. Any other connection type returns false.
     */
    private fun getIsReaderRecognized(): Boolean {
        var readerRecognized = false
        when(readerConnectionType) {
            ReaderConnectionType.BLUETOOTH -> {
                if(isReaderConnected && !bluetoothConnecting && !deviceInfoInProgress && sessionInitialized) {
                    readerRecognized = true
                }
            }
            else -> { }
        }
        NABLog.d(TAG, "getIsReaderRecognized $readerRecognized")
        return readerRecognized
    }

    /**
     * Stores the returned device info and derives PIN pad support, NFC support and the reader sub brand
     */
    @VisibleForTesting
    fun processDeviceInfo(tlvData: Hashtable<String, String>, readerConnectionType: ReaderConnectionType) {
        NABLog.d(TAG, "onReturnDeviceInfo $tlvData")
        // Clears the device-info guard and recomputes the PIN and keypad flags from scratch for
        // this reply.
        deviceInfoInProgress = false
        isReaderConnected = true
        isPinSupported = false
        builtInKeypad = false
        readerInfo.clear()
        readerInfo.putAll(tlvData)
        firmwareVersion = readerInfo["firmwareVersion"]
        configVersion = readerInfo["terminalSettingVersion"]
        serialNumber = readerInfo["serialNumber"]
        // NFC support changes only when the key is present and non-blank; any value other than
        // "false", ignoring case, counts as supported.
        val supportedNfc = tlvData["isSupportedNfc"]
        supportedNfc.takeIf {
            it.isNullOrBlank().not()
        }?.let {
            isNfcSupported = !it.equals("false", ignoreCase = true)
        }
        val readerSerialCode = tlvData["serialNumber"] ?: ""
        // WPP is checked before WP because every WPP serial also starts with WP.
        if (readerConnectionType == ReaderConnectionType.BLUETOOTH &&
            readerSerialCode.isNotBlank() &&
            readerSerialCode.startsWith("WPP")) {
            isPinSupported = true
            builtInKeypad = true
            readerSubBrand = ReaderBrand.WISEPAD2PLUS
            builtInPrinterAdded = true
        } else if (readerConnectionType == ReaderConnectionType.BLUETOOTH &&
            readerSerialCode.isNotBlank() &&
            readerSerialCode.startsWith("WP")) {
            isPinSupported = true
            builtInKeypad = true
            readerSubBrand = ReaderBrand.WISEPAD
        } else if (readerConnectionType == ReaderConnectionType.BLUETOOTH &&
            readerSerialCode.isNotBlank() &&
            readerSerialCode.startsWith("CHB")) {
            // Example: an NFC reader whose serial contains CHB2F maps to CHIPPER2XBT2F. Without
            // NFC, the same serial maps to CHIPPERBT, or to CHIPPERBT106 when it contains CHB106.
            readerSubBrand = if (isNfcSupported) {
                when {
                    readerSerialCode.contains("CHB29") -> {
                        ReaderBrand.CHIPPER2XBT29
                    }
                    readerSerialCode.contains("CHB2F") -> {
                        ReaderBrand.CHIPPER2XBT2F
                    }
                    readerSerialCode.contains("CHB2A") -> {
                        ReaderBrand.CHIPPER2XBT2A
                    }
                    else -> {
                        ReaderBrand.CHIPPER2XBT
                    }
                }
            } else {
                if(readerSerialCode.contains("CHB106"))
                    ReaderBrand.CHIPPERBT106
                else
                    ReaderBrand.CHIPPERBT
            }
            NABLog.d(TAG, readerSubBrand.toString())
        } else if (readerConnectionType == ReaderConnectionType.BLUETOOTH) {
            // Any other Bluetooth serial, including an empty one, falls back to CHIPPERBT or
            // CHIPPERBT106.
            readerSubBrand = if(readerSerialCode.contains("CHB106"))
                ReaderBrand.CHIPPERBT106
            else
                ReaderBrand.CHIPPERBT
        }

        readerListener?.onReaderInfoReturned(firmwareVersion, configVersion, readerInfo)
        // The reader is marked ready and listening starts, subject to startReader()'s own
        // conditions.
        readerStatus = ReaderStatus.SWIPER_READY
        startReader()
    }

    /**
     * Offline handling needs an offline-capable mode, no online request, and a card built from
     * batch data.
     */
    @VisibleForTesting fun isOfflineTxnMode(mode: CheckCardMode?, processed: Boolean, card: CreditCard?): Boolean {
        return canUseOfflineTxn(mode, processed) && card != null
    }

    override fun hasBuiltInKeypadPad(): Boolean {
        return builtInKeypad
    }

    /**
     * Replies from the cache when device info is already stored. Otherwise it requests the info
     * once, with deviceInfoInProgress blocking duplicates until the reply arrives.
     */
    override fun invokeGetDeviceInfo() {
        if(isReaderConnected && sessionInitialized) {
            if(!deviceInfoInProgress) {
                NABLog.d(TAG, "invokeGetDeviceInfo")
                if(readerInfo.isNotEmpty()){
                    if (readerListener != null) {
                        NABLog.d(TAG, "returning already stored reader info")
                        readerListener?.onReaderInfoReturned(
                            firmwareVersion, configVersion, readerInfo
                        )
                    }
                } else {
                    deviceInfoInProgress = true
                    NABLog.d(TAG, "calling getDeviceInfo")
                    ApplicationScope.launch(coroutineDispatchers.io) {
                        readerController.getDeviceInfo()
                    }
                }
            } else {
                NABLog.d(TAG, "already invokeGetDeviceInfo is called")
            }
        } else {
            NABLog.d(TAG, "invokeGetDeviceInfo - reader is not ready")
        }
    }

    @VisibleForTesting
    fun isOfflineSupportedCheckCardMode(mode: CheckCardMode?): Boolean {
        // Null and SWIPE alone are the only modes rejected.
        return mode != null &&
                (mode == CheckCardMode.SWIPE_INSERT_TAP || mode == CheckCardMode.SWIPE_OR_INSERT ||
                        mode == CheckCardMode.INSERT || mode == CheckCardMode.SWIPE_OR_TAP ||
                        mode == CheckCardMode.TAP)
    }

    /**
     * Runs after TIMEOUT_DELAY_SHORT (1000 ms) on a Timer thread: it clears the check state and
     * calls startReader(). Exceptions are logged, not thrown.
     */
    override fun resetReader() {
        NABLog.d(TAG, "resetReader")
        Timer().schedule( object: TimerTask() {
            override fun run() {
                try {
                    checkCardInProgress = false
                    notIccCount = 0
                    nfcCardDetected = false
                    readerStatus = ReaderStatus.SWIPER_CONNECTED
                    startReader()
                } catch (e: Exception) {
                    NABLog.e(TAG, "reset", e)
                }
            }
        }, TIMEOUT_DELAY_SHORT)
    }

    /**
     * Only integer selections are sent to the controller; other selection types are logged and
     * reported.
     */
    override fun selectApplication(emvApplicationSelection: EmvApplicationSelection) {
        NABLog.d(TAG, "selectApplication")
        when (emvApplicationSelection) {
            is EmvApplicationSelection.WithInt ->
                readerController.selectApplication(emvApplicationSelection.selection)
            else -> {
                NABLog.e(
                    tag = TAG,
                    message = "Invalid type sent to reader: $emvApplicationSelection",
                    report = true
                )
            }
        }
    }

    /**
     * Clears state, releases the controller and drops the listener; any exception is logged.
     */
    override fun terminate() {
        NABLog.d(TAG, "terminate()")
        try {
            bluetoothConnecting = false
            scanInProgress = false
            deviceDetected = false
            readerStatus = ReaderStatus.SWIPER_DISCONNECTED
            clearReaderState()
            readerController.releaseBBDeviceController()
            readerCallbackListener = null
        }catch (e : Exception){
            NABLog.d(TAG, "terminate error $e")
        }
    }

    override fun setReaderFirmwareUpdateListener(listener: IReaderFirmwareUpdateListener?) {
        firmwareUpdateController?.setReaderUpdateListener(listener)
    }

    @SuppressLint("MissingPermission")
    fun connect(bluetoothDevice: BluetoothDevice) {
        if(bluetoothDevice.name.startsWith(prefix = BBPOS_BLUETOOTH_DEVICE_SEARCH_NAMES[0])) {
            NABLog.d(TAG, "direct connect to bluetooth reader ${bluetoothDevice.name} $bluetoothConnecting")
            if(!bluetoothConnecting) {
                bluetoothConnecting = true
                ApplicationScope.launch(coroutineDispatchers.io) {
                    readerController.connectBT(bluetoothDevice)
                }
            }
        } else {
            NABLog.d(TAG, "direct connect not proper reader type ${bluetoothDevice.name} $bluetoothConnecting")
        }
    }

    override val isFirmwareUpdateSupported: Boolean
        get() = true

    /**
     * Asks the reader for a PIN for the card; the result comes back through
     * onReturnPinEntryResult, which hands it to getPinBlock's waiter.
     */
    override fun startPinEntry(pinRequest: PinRequest) {
        // PIN_INPUT_TIMEOUT ("60") applies; the masked PAN is added only when the request carries
        // a card that has one.
        NABLog.d(TAG, "startPinEntry")
        val pinEntryParams = Hashtable<String, Any>()
        pinEntryParams["pinEntryTimeout"] = PIN_INPUT_TIMEOUT
        pinRequest.card?.maskedPan?.let { pinEntryParams["pan"] = it }
        readerController.startPinEntry(pinEntryParams)
    }

    /**
     * Timeouts placed in controller parameter maps are strings; the Long delays are milliseconds
     * for Timer, Handler and coroutine waits.
     */
    companion object {
        val TAG: String = BBPOSReader::class.java.simpleName
        const val REPRINT_TIMEOUT = 10
        const val VENDOR_TOKEN = "<VENDOR_TOKEN>"
        const val SIXTY_SECOND_TIMEOUT = "60"
        const val STANDARD_CHECKCARD_TIMEOUT = "30"
        const val PIN_INPUT_TIMEOUT = "60"
        const val ONLINE_PROCESS_TIMEOUT = "180"

        const val MAX_EMV_DIPS = 3
        /**
         * The number of trailing PAN characters kept from a swipe, not a limit on PAN length.
         */
        const val MAX_PAN_LENGTH = 4
        const val EXP_DATE_LENGTH = 4

        /**
         * Splits the two-digit year and month in both expiry formats.
         */
        const val EXP_DATE_YEAR_START_INDEX = 2
        const val EXP_MAX_DATE_LENGTH = 6
        const val TIMEOUT_DELAY_LONG = 2000L
        const val TIMEOUT_DELAY_MAX = 20000L
        const val TIMEOUT_DELAY_SHORT = 1000L

        /**
         * The connect checks use only the first prefix.
         */
        val BBPOS_BLUETOOTH_DEVICE_SEARCH_NAMES : Array<String> = arrayOf("CHB", "WP")
    }
}

/**
 * Coroutine body that turns on the controller's static debug logging; init launches it only for
 * debuggable builds.
 */
private class DebugLogEnabler : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(coroutineScope: CoroutineScope) {
		BBDeviceController.setDebugLogEnabled(true)
	}
}

/**
 * Coroutine body that suspends until the next result arrives on the reader's result channel and
 * returns it.
 */
private class ReaderResultsReceiver(
	private val reader: BBPOSReader
) : suspend (CoroutineScope) -> IReader.EncryptionResults {

	override suspend fun invoke(coroutineScope: CoroutineScope): IReader.EncryptionResults {
		return reader.readerResultsChannel.receive()
	}
}

// Drops any stale PIN block, starts PIN entry and forwards the outcome to the producer.
private class PinBlockWaiter(
	private val reader: BBPOSReader,
	private val q: PinRequest,
	private val scope: ProducerScope<IReader.PinBlockResults>
) : suspend (CoroutineScope) -> Unit {

	/**
	 * A request without a card yields Fail(null, NO_PIN) whatever the reader returned. Otherwise
	 * ENTERED copies ksn into pinKey and ebp into encryptedPinBlock and marks the card as asked
	 * for a PIN. The producer is closed in every case, which runs getPinBlock's awaitClose.
	 */
	override suspend fun invoke(coroutineScope: CoroutineScope) {
		reader.pinBlockChannel.tryReceive()
		reader.startPinEntry(q)

		// Suspends until onReturnPinEntryResult sends. Nothing here times out, so the wait ends
		// only with a result or when getPinBlock's flow is closed.
		val pinBlock = reader.pinBlockChannel.receive()
		val card = q.card
		if (card == null) {
			scope.trySend(IReader.PinBlockResults.Fail(null, PinEntryResult.NO_PIN))
		} else {
			val pinBlockResult = if ( pinBlock.pinEntryResult == PinEntryResult.ENTERED) {
				card.pinKey = pinBlock.ksn
				card.encryptedPinBlock = pinBlock.ebp
				card.setIsAskedForPin(true)
				IReader.PinBlockResults.Success(card)
			} else {
				IReader.PinBlockResults.Fail(q.card, pinBlock.pinEntryResult)
			}
			scope.trySend(pinBlockResult)
		}
		scope.close()
	}
}

/**
 * Coroutine body that waits TIMEOUT_DELAY_SHORT (1000 ms) and then calls startReader(); a bad
 * swipe launches it.
 */
private class ReaderStartDelay(
	private val reader: BBPOSReader
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(coroutineScope: CoroutineScope) {
		delay(BBPOSReader.TIMEOUT_DELAY_SHORT)
		reader.startReader()
	}
}
