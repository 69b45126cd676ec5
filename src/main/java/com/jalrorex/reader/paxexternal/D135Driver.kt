/*
 * Drives a Bluetooth card reader through the EasyLink SDK and exposes it through the app's
 * CardReaderDriver and IReader contracts. A successful connectDevice registers the SDK's
 * report-status and disconnect listeners, and those callbacks turn reader events into readerStatus
 * changes that reach readerListener. Start and stop requests go into a debounced command channel
 * that is consumed on one command thread. That thread starts or stops a live-listening coroutine,
 * which prepares the transaction, runs it and builds a CreditCard in processCardRead. Firmware
 * updates queue matching asset files in pendingUpdateFiles and download them one at a time,
 * alternating between processNextFirmwareUpdate and startFileUpdate.
 */
package com.jalrorex.reader.paxexternal

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.EmvTag
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.CardReaderCode
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.CardReaderDeviceVersion
import com.jalrorex.reader.CardReaderDriver
import com.jalrorex.reader.CardReaderResponse
import com.jalrorex.reader.CardReaderStatusListener
import com.jalrorex.reader.CardReaderUpdateFirmwareListener
import com.jalrorex.reader.UpdateFile
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.utils.ReaderUtil
import com.pax.gl.commhelper.impl.GLCommDebug
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.device.DeviceInfo
import com.tortebex.easylink.listener.FileDownloadListener
import com.tortebex.easylink.listener.IDeviceStateChangeListener
import com.tortebex.easylink.listener.IReportStatusListener
import com.tortebex.easylink.model.AppSelectResponse
import com.tortebex.easylink.model.CommonResponse
import com.tortebex.easylink.model.DataModel
import com.tortebex.easylink.model.TLVDataObject
import com.tortebex.easylink.model.report.BaseReportedData
import com.tortebex.easylink.model.report.BaseRunCmdModel
import com.tortebex.easylink.util.tlv.TLVUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Keeps all per-reader state in plain fields: the connection info, the live-listening job and its
 * stop signal, the posted amount and the firmware queue. These fields are written from the command
 * thread, the reader thread, the IO scope and SDK callback threads, so any new field read across
 * those threads needs the same care.
 */
@SuppressLint("MissingPermission")
class D135Driver(
    val context: Context,
    easyLink: EasyLinkSdkManager
) : CardReaderDriver, IReader {

    /**
     * Every reader call goes through this one manager. isReaderConnected and getConnectedDevice
     * read its connection flag afresh on each call rather than caching it.
     */
    private val easyLinkSdk = easyLink

    /**
     * Resolved from Koin on first use. ioScope and the other lazy scopes therefore need
     * CoroutineDispatchers registered in Koin before they are first touched.
     */
    private val dispatchers: CoroutineDispatchers by lazy {
        KoinJavaComponent.get<CoroutineDispatchers>(CoroutineDispatchers::class.java)
    }

    /**
     * Notified of failed connects and of disconnects. addDeviceStatusListener skips duplicates, so
     * each listener hears an event once.
     */
    internal val deviceStatusListeners = ArrayList<CardReaderStatusListener>()
    /**
     * Set by toReaderStatus when a dip card is reported present, and cleared by status 10 for EMV
     * and by stopLiveListening. While it is true, startLiveListening returns without starting a
     * session, so a card left in the slot blocks a restart.
     */
    private var emvCardPresent = AtomicBoolean(false)
    override val isEmvSupported: Boolean = true
    override var isProcessorEmvCapability: Boolean = true
    override val isMagSwipeSupported: Boolean = true
    override var isNfcSupported: Boolean = true
    override var readerListener: IReaderListener? = null
    override val isPinSupported: Boolean = false
    override var isPinCVMSupported: Boolean = false
    override val isPinCVMChangeSupported: Boolean = false
    override val isFirmwareUpdateSupported: Boolean = true
    override val supportsWaitForRemoval: Boolean = false
    override val isRemoveCardSoundSupported: Boolean = false
    /**
     * Non-null only while stopLiveListening waits for the session to end. The session loop
     * completes it at its next check, a cancelled startTransaction completes it, and
     * stopLiveListening's own timer completes it after CARD_DATA_DELAY_MS.
     */
    internal var stopSignal: CompletableDeferred<Unit>? = null
    /**
     * Non-null while a live-listening session runs. invokeOnCompletion sets it back to null, and
     * startLiveListening ignores new starts until that has happened.
     */
    internal var liveListeningJob: Job? = null
    /**
     * Holds the timeout coroutine that stopLiveListening launches, so the timeout can be cancelled
     * once the session has signalled.
     */
    private var transactionJob: Job? = null
    /**
     * Written only by the StartReader command. The session passes it to prepareTransaction, and
     * processCardRead can also fall back to it when comparing the EMV amount.
     */
    private var transactionAmount: String? = null
    private var connecting = false
    /**
     * Filled by deviceInfo(). Until that runs, firmwareVersion, configVersion and serialNumber all
     * read null.
     */
    private var btDeviceInfo: BTDeviceInfo? = null
    /**
     * Reset to false at the start of every update. It is polled by
     * FileDownloadProgressListener.cancelDownload during a download and checked by
     * processNextFirmwareUpdate before each file.
     */
    private var cancelFirmwareUpdate = false
    /**
     * While true, connectDevice refuses to connect, deviceInfo returns null and
     * startTransactionInternal returns 6004 without calling the SDK.
     */
    internal var firmwareUpdating = false
    /**
     * Set only after a successful connectDevice(CardReaderDevice) and cleared on disconnect.
     * isReaderReady is true only while it is set, and canFixKsn keys its attempt counts by its
     * deviceName.
     */
    private var connectedDeviceInfo: DeviceInfo? = null
    /**
     * Captured by startFileUpdate for files whose update needs a reconnect.
     */
    internal var firmwareDevice: CardReaderDevice? = null
    /**
     * The file now downloading. Its displayName labels the progress reports.
     */
    internal var currentUpdateFile: UpdateFile? = null
    internal var firmwareUpdateListener: CardReaderUpdateFirmwareListener? = null
    private val firmwareApi: ReaderFirmwareApi = KoinJavaComponent.get<ReaderFirmwareApi>(ReaderFirmwareApi::class.java)
    internal val readerUtil: ReaderUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java)
    /**
     * Bridges the SDK's blocking onSelectApp callback to the app's selectApplication and
     * cancelSelectApplication calls. Whichever of those runs first completes it and sets it back
     * to null.
     */
    internal var appSelectDeferred: CompletableDeferred<AppSelectResponse>? = null
    /**
     * FIFO queue of files still to install. processNextFirmwareUpdate always takes index 0.
     */
    private val pendingUpdateFiles = ArrayList<UpdateFile>()
    /**
     * This getter and the next two ignore their backing fields and read btDeviceInfo, so assigning
     * these properties has no visible effect.
     */
    override var firmwareVersion: String? = null
        get() = btDeviceInfo?.appVersion
    override var configVersion: String? = null
        get() = btDeviceInfo?.classVersion
    override var serialNumber: String? = null
        get() = btDeviceInfo?.serialNumber
    override var checkCardMode: CheckCardMode? = null
    /**
     * Asks the reader for its card type on every read. Error and Unknown give null.
     */
    override var cardInputType: CardInputType? = null
        get() = when (readCardType()) {
            TransactionType.EMV -> CardInputType.EMV
            TransactionType.Contactless -> CardInputType.NFC
            TransactionType.Swipe -> CardInputType.SWIPED
            else -> null
        }
    /**
     * Counts search-mode 16 reports. A StopReader command with resetFailedChipReads true sets it
     * back to 0.
     */
    private var failedChipReads = 0
    /**
     * Maps a device name to the number of KSN fix attempts made for it. See canFixKsn.
     */
    private val failedConnectCounts = mutableMapOf<String, Int>()
    private var transactionInProgress = AtomicBoolean(false)
    /**
     * The initializer runs once, but the getter always reads the SDK's live flag instead.
     */
    override var isReaderConnected: Boolean = easyLink.isConnected
        get() = easyLinkSdk.isConnected
    /**
     * True only while connectedDeviceInfo is set. A connection made through
     * connectDevice(BluetoothDevice) therefore leaves it false.
     */
    override var isReaderReady: Boolean = false
        get() = connectedDeviceInfo != null
    override val readerConnectionType: ReaderConnectionType = ReaderConnectionType.BLUETOOTH
    override val readerBrand: ReaderBrand = ReaderBrand.PAX
    override var readerSubBrand: ReaderBrand = ReaderBrand.PAX_D135
    /**
     * Only real changes are stored, logged and forwarded, so setting the same status twice
     * notifies readerListener once.
     */
    override var readerStatus: ReaderStatus = ReaderStatus.SWIPER_NOT_LISTENING
        set(value) {
            if (value != field) {
                field = value
                NABLog.d(TAG, "readerStatus Updated: $value")
                readerListener?.onReaderStatusChanged(field)
            }
        }

    /**
     * Runs connect scans, post-connect setup, KSN fix notifications, online results and firmware
     * steps off the main thread.
     */
    private val ioScope by lazy {
        CoroutineScope(dispatchers.io)
    }

    /**
     * One thread runs all live-listening sessions, so their SDK calls never overlap each other.
     */
    private val commandDispatcher by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, "D135 Reader Thread") }.asCoroutineDispatcher()
    }

    /**
     * A separate single thread consumes the command channel. A stopLiveListening running here
     * blocks later commands until it returns.
     */
    private val commandScope by lazy {
        CoroutineScope(Executors.newSingleThreadExecutor { r -> Thread(r, "Command Thread") }.asCoroutineDispatcher())
    }

    /**
     * Logs uncaught exceptions from sessions and firmware coroutines, and errors that reach the
     * command flow's catch stage.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        NABLog.e(TAG, "Exception in D135 Driver", exception, false)
    }

    /**
     * Unbounded, so trySend from any thread always enqueues and commands keep their order.
     */
    private val commandChannel = Channel<D135Command>(Channel.UNLIMITED)

    /**
     * catch sits upstream of onEach, so it handles only errors from the channel and debounce
     * stages.
     */
    @OptIn(FlowPreview::class)
    private val commandJob = commandChannel.receiveAsFlow()
        .debounce {
            // A StartReader is dropped if any command follows within 100 ms, while other commands
            // have a zero timeout and pass at once. Example: StartReader at 0 ms and StopReader at
            // 50 ms results in only the stop running, and two StartReaders 30 ms apart run only
            // the second.
            if (it is D135Command.StartReader) DEBOUNCE_START_MS else DEBOUNCE_DEFAULT_MS
        }
        .catch { exception -> exceptionHandler.handleException(commandScope.coroutineContext, exception) }
        .onEach { command ->
            NABLog.d(TAG, "Received Command: $command")
            // Commands run one at a time on the command thread, so a start never overlaps a stop
            // in progress.
            when (command) {
                is D135Command.StartReader -> {
                    NABLog.d(TAG, "StartReaderCommand[${command.amount}]")
                    // Stored before startLiveListening so the new session reads this amount.
                    transactionAmount = command.amount
                    startLiveListening()
                }

                is D135Command.StopReader -> {
                    NABLog.d(TAG, "StopReaderCommand(resetFailedChipReads=${command.resetFailedChipReads})")
                    // The chip-retry path in onReportSearchMode sends false here, so the failure
                    // count survives its own restart.
                    if (command.resetFailedChipReads) failedChipReads = 0
                    stopLiveListening()
                }

                D135Command.None -> Unit
            }
        }.launchIn(commandScope)

    /**
     * Silences SDK debug output and communication-layer logging when the driver is created.
     */
    init {
        easyLink.setDebugMode(false)
        GLCommDebug.setDebugLevel(GLCommDebug.EDebugLevel.DEBUG_LEVEL_NONE)
    }

    /**
     * Runs when the SDK reports a disconnect. The device must be built before connectedDeviceInfo
     * is cleared, because with the SDK already disconnected getConnectedDevice falls back to that
     * field. Clearing it first would leave the status listeners without the event.
     */
    private val disconnectListener = IDeviceStateChangeListener {
        NABLog.d(TAG, "We got a disconnect event")
        val device = getConnectedDevice()
        device?.let { dev ->
            deviceStatusListeners.forEach { listener ->
                listener.onReaderDisconnected(dev)
            }
        }
        readerStatus = ReaderStatus.SWIPER_DISCONNECTED
        connectedDeviceInfo = null
        stopLiveListening()
    }

    /**
     * Registered with the SDK on each successful connect. Its callbacks run on SDK threads and
     * translate report codes into readerStatus values.
     */
    private val reportStatusListener = object : IReportStatusListener {
        // PIN entry is not supported (isPinSupported is false), so an empty response is returned.
        override fun onEnterPin(transType: String?, left: Int, pan: String?): CommonResponse {
            NABLog.d(TAG, "onEnterPin $transType $left $pan")
            return CommonResponse()
        }

        // Maps the reported card type to a TransactionType and the status code to a readerStatus.
        override fun onReadCard(transceiveData: String?, type: Int, status: Int) {
            NABLog.d(
                TAG,
                "On Card Read status of $transceiveData $type ${cardTypeToString(type)} $status"
            )
            // Card type codes reported by EasyLink: 0 dip, 1 tap, 2 swipe
            val transType = when (type) {
                // Any type other than 0, 1 or 2 gives Unknown, which toReaderStatus treats as a
                // non-swipe read.
                0 -> {
                    TransactionType.EMV
                }

                1 -> {
                    TransactionType.Contactless
                }

                2 -> {
                    TransactionType.Swipe
                }

                else -> TransactionType.Unknown
            }
            readerStatus = toReaderStatus(status, transType)
            // Overrides the status that was just set. Example: type 1 with status 5 and text
            // containing the please-see-phone string first sets SWIPER_TAP_READ_FAILED and then
            // READER_TAP_PLEASE_SEE_PHONE, so the listener hears both changes.
            if (status == 5 && transceiveData?.contains(
                    context.getString(R.string.d135_please_see_phone)
                ) == true
            ) {
                readerStatus = ReaderStatus.READER_TAP_PLEASE_SEE_PHONE
            }
        }

        // Only search modes 2 and 16 are acted on. All other modes are only logged.
        override fun onReportSearchMode(transceiveData: String?, searchMode: Int) {
            NABLog.d(TAG, "Report status of $transceiveData $searchMode ${cardTypeToString(searchMode)}")
            when (searchMode) {
                2 -> {
                    readerStatus = ReaderStatus.TRY_INSERT_CARD
                }

                16 -> {
                    // Worked run with MAX_FAILED_CHIP_READS = 3: the first and second reports set
                    // an error status and restart the reader, keeping the count. The third report
                    // makes the count 3, sends NOT_ICC and returns without a restart.
                    failedChipReads += 1
                    NABLog.d(TAG, "failedChipReads=$failedChipReads")
                    if (failedChipReads >= MAX_FAILED_CHIP_READS) {
                        readerListener?.onCardRead(CardReadResult.NOT_ICC, null)
                        return
                    }
                    readerStatus = ReaderStatus.READER_STATUS_ERROR
                    // Sends false so this restart does not reset failedChipReads. The stop has no
                    // debounce, while the following start waits 100 ms.
                    requestStopReader(false)
                    startReader()
                }
            }
        }

        // No command data is sent back to the reader; the list is always empty.
        override fun onRunCmd(
            baseReportedDataArrayList: ArrayList<out BaseReportedData>?,
            type: Int
        ): ArrayList<BaseRunCmdModel> {
            NABLog.d(TAG, "onRunCmd $type")
            return ArrayList<BaseRunCmdModel>()
        }

        @Throws(InterruptedException::class)
        override fun onSelectApp(
            transType: String?,
            left: Int,
            appLabelList: List<String>?,
            emvAppList: List<String>?
        ): AppSelectResponse {
            // Asks the app only when more than one application label is offered and a
            // readerListener is set. Otherwise the empty AppSelectResponse goes straight back to
            // the SDK.
            NABLog.d(TAG, "onSelectApp (long)")
            var result = AppSelectResponse()
            if ((appLabelList?.size ?: 0) > 1) {
                appSelectDeferred = CompletableDeferred()
                // The deferred must exist before onRequestSelectApplication is called, because the
                // app may answer through selectApplication on another thread right away.
                if (appSelectDeferred != null && readerListener != null) {
                    readerListener?.onRequestSelectApplication(appLabelList)
                    // This blocks the SDK callback thread until selectApplication or
                    // cancelSelectApplication completes the deferred.
                    result = runBlocking(dispatchers.compute) { appSelectDeferred?.await() ?: result }
                }
            }
            return result
        }

        @Deprecated("to match PAX library")
        override fun onSelectApp(
            transType: String?,
            timeLeft: Int,
            appLabelList: List<Any?>?
        ): AppSelectResponse {
            // This overload always returns an empty response and never asks the app.
            NABLog.d(TAG, "onSelectApp (short)")
            return AppSelectResponse()
        }

        override fun onSetParamToPinPad(
            pan: String?,
            inTlvList: ArrayList<TLVDataObject>?,
            outTlvList: ArrayList<TLVDataObject>?,
            processLeft: Int
        ): ArrayList<TLVDataObject> {
            // No parameters are passed to a PIN pad; the list is always empty.
            NABLog.d(TAG, "onSetParamToPinPad")
            return ArrayList<TLVDataObject>()
        }

        // Maps EasyLink report status codes to reader statuses
        fun toReaderStatus(
            reportConstant: Int,
            transType: TransactionType,
        ): ReaderStatus {
            // The mapping below depends on the current readerStatus for some codes, so the same
            // code can give different results. Example: code 4 during a swipe gives
            // SWIPER_CONNECTED, while code 4 during a dip keeps the current status. Codes not
            // listed, such as 7, give SWIPER_NOT_LISTENING.
            NABLog.d(TAG,"ReportConstant: $reportConstant")
            return when (reportConstant) {
                2 -> {
                    ReaderStatus.SWIPER_READY
                }

                // Codes 3 and 9 keep the current status for swipes. For dip and tap they set
                // SWIPER_STATUS_EMV_CARD_PRESENT, but emvCardPresent becomes true only for EMV.
                // Example: code 3 with Contactless stores false.
                3, 9 -> {
                    when (transType) {
                        TransactionType.Swipe, TransactionType.FallbackSwipe -> readerStatus
                        else -> {
                            emvCardPresent.set(transType == TransactionType.EMV)
                            ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT
                        }
                    }
                }

                // Only swipe reads move back to SWIPER_CONNECTED on code 4. Other card types keep
                // the current status.
                4 -> {
                    when (transType) {
                        TransactionType.Swipe, TransactionType.FallbackSwipe -> ReaderStatus.SWIPER_CONNECTED
                        else -> readerStatus
                    }
                }

                5 -> {
                    ReaderStatus.SWIPER_TAP_READ_FAILED
                }

                6 -> {
                    ReaderStatus.TRY_INSERT_CARD
                }

                8 -> {
                    ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD
                }

                // Clears the card-present flag only for dip reads, which lets startLiveListening
                // run again.
                10 -> {
                    if(transType == TransactionType.EMV){
                        emvCardPresent.set(false)
                    }
                    ReaderStatus.SWIPER_CONNECTED
                }

                else -> {ReaderStatus.SWIPER_NOT_LISTENING
                }

            }
        }
    }

    /**
     * Fixed offsets, codes and limits used by the driver. The response codes the methods compare
     * against are written inline, not here.
     */
    companion object {
        internal val TAG = D135Driver::class.java.simpleName
        /**
         * Substring bounds into the yyyyMMddHHmmss text built in prepareTransaction: 2 to 8 gives
         * yyMMdd and 8 to 14 gives HHmmss.
         */
        private const val DATE_START = 2
        private const val DATE_END = 8
        private const val TIME_START = 8
        private const val TIME_END = 14
        /**
         * Values written to the card-entry-mode tag by setCardEntryModeTag, chosen from
         * checkCardMode.
         */
        private const val CARD_ENTRY_MODE_TAP: Byte = 4
        private const val CARD_ENTRY_MODE_SWIPE: Byte = 1
        private const val CARD_ENTRY_MODE_ALL: Byte = 7
        private const val LISTENER_ENABLED: Byte = 1
        /**
         * Size of the amount buffer in prepareTransaction. The BCD amount is right-aligned in it.
         */
        private const val AMOUNT_BYTE_LENGTH = 6
        /**
         * Percentages returned by batteryLevelToPercent for each BatteryLevel ordinal. Any
         * unmatched level gives BATTERY_PCT_NONE.
         */
        private const val BATTERY_PCT_EXT_CHARGED = 100f
        private const val BATTERY_PCT_EXT_CHARGING = 40f
        private const val BATTERY_PCT_LEVEL4 = 80f
        private const val BATTERY_PCT_LEVEL3 = 60f
        private const val BATTERY_PCT_LEVEL2 = 40f
        private const val BATTERY_PCT_LEVEL1 = 20f
        private const val BATTERY_PCT_TOO_LOW = 10f
        private const val BATTERY_PCT_NONE = 0f
        private const val MILLIS_PER_SECOND = 1000L
        /**
         * Character index in the CVM string that processCardRead checks for '1' when no CVM
         * results tag is present.
         */
        private const val CVM_SIGNATURE_INDEX = 11
        /**
         * Length byte placed between tag and value by setTagByteValue and setTerminalBlock, since
         * each value they write is one byte.
         */
        private const val TAG_VALUE_LENGTH: Byte = 1
        private const val FALLBACK_ALLOWED: Byte = 1
        private const val PROMPT_FALLBACK: Byte = 1
        /**
         * Written to the online-result tag by completeOfflineDecline.
         */
        private const val ONLINE_RESULT_DECLINED: Byte = 2
        /**
         * Codes matched by pathToCardNetworkName. Code 13 has no constant and falls through to
         * "Unknown".
         */
        private const val NETWORK_CODE_1 = 1
        private const val NETWORK_CODE_2 = 2
        private const val NETWORK_CODE_3 = 3
        private const val NETWORK_CODE_4 = 4
        private const val NETWORK_CODE_5 = 5
        private const val NETWORK_CODE_6 = 6
        private const val NETWORK_CODE_7 = 7
        private const val NETWORK_CODE_8 = 8
        private const val NETWORK_CODE_9 = 9
        private const val NETWORK_CODE_10 = 10
        private const val NETWORK_CODE_11 = 11
        private const val NETWORK_CODE_12 = 12
        private const val NETWORK_CODE_14 = 14
        private const val NETWORK_CODE_15 = 15
        private const val NETWORK_CODE_16 = 16
        private const val NETWORK_CODE_17 = 17
        private const val NETWORK_CODE_18 = 18
        /**
         * Longest time stopLiveListening waits for the session to acknowledge a stop.
         */
        private const val CARD_DATA_DELAY_MS = 5000L
        /**
         * Passed to the SDK connect call. CONNECT_DELAY_MS, twice this value, goes into the
         * operating-system update entry in deviceInfo.
         */
        private const val CONNECT_TIMEOUT_MS = 5000
        private const val CONNECT_DELAY_MS = CONNECT_TIMEOUT_MS * 2L
        /**
         * Passed with the application entry in deviceInfo's update list.
         */
        private const val FIRMWARE_SIZE_LIMIT = 75000L
        /**
         * Number of attempts retry makes before giving up.
         */
        private const val RETRY_COUNT = 3
        /**
         * The substring offsets in deviceInfo match these prefix lengths: 11, 10, 5 and 4
         * characters.
         */
        private const val CLSS_PARAM_PREFIX = "clss_param="
        private const val EMV_PARAM_PREFIX = "emv_param="
        private const val CLSS_PREFIX = "clss_"
        private const val EMV_PREFIX = "emv_"
        /**
         * Asset folder that holds firmware files; findAssetByExtension lists it and
         * startFileUpdate copies from it.
         */
        private const val ASSET_DIR = "d135"
        /**
         * Wait before attemptKsnFix notifies, after it has read the KSN back.
         */
        private const val DELAY_MS: Long = 500L
        /**
         * With this limit canFixKsn returns true twice per device name.
         */
        private const val MAX_KSN_FIX_ATTEMPTS = 1
        private const val DEBOUNCE_START_MS = 100L
        private const val DEBOUNCE_DEFAULT_MS = 0L
        /**
         * A chip-read failure count reaching this sends NOT_ICC instead of restarting the reader.
         */
        private const val MAX_FAILED_CHIP_READS = 3
        /**
         * Header bytes stripped from the front of the raw EMV block in getEmvCardInfo when the
         * block is longer than this.
         */
        private const val EMV_HEADER_LENGTH = 8
        private const val MASKED_PAN_SIZE: Byte = 0
        /**
         * Header bytes skipped at the front of the masked-PAN data in populateCardInfo.
         */
        private const val PAN_MASK_HEADER_LENGTH = 5
        private const val PAN_MASK_MIN_LENGTH = 4
        private const val LAST_FOUR_LENGTH = 4
        /**
         * Number of trailing KSN characters kept in CardInfo.ksn.
         */
        private const val KSN_TAIL_LEN = 20
        /**
         * Characters removed from the front of track 2 before it goes into a CreditCard.
         */
        private const val TRACK2_PREFIX_LENGTH = 10
    }

    /**
     * This method and the two after it only log, since the reader takes no PIN.
     */
    override fun sendPin(pin: String?) {
        NABLog.d(TAG, "sendPin - does nothing")
    }

    override fun bypassPinEntry() {
        NABLog.d(TAG, "bypassPinEntry - does nothing")
    }

    override fun cancelPinEntry() {
        NABLog.d(TAG, "cancelPinEntry - does nothing")
    }

    /**
     * Completes a pending onSelectApp with a one-entry list holding the chosen index or label,
     * then clears the deferred. If no selection is pending, the call only clears the field. The
     * log line always prints appIndex, even when a label was chosen.
     */
    override fun selectApplication(emvApplicationSelection: EmvApplicationSelection) {
        NABLog.d(TAG, "setApplication")
        appSelectDeferred?.let { selection ->
            val result = AppSelectResponse()
            result.appList = listOf(
                AppSelectResponse.AppList().apply {
                    when (emvApplicationSelection) {
                        is EmvApplicationSelection.WithInt -> appIndex = emvApplicationSelection.selection
                        is EmvApplicationSelection.WithString -> appLabel = emvApplicationSelection.selection
                    }
                }
            )
            result.status = "SUCCESS"
            NABLog.d(TAG, "setApplication:${result.appList[0].appIndex}")
            selection.complete(result)
        }
        appSelectDeferred = null
    }

    override fun cancelSelectApplication() {
        // Unblocks the SDK thread waiting in onSelectApp.
        NABLog.d(TAG, "cancelSelectApplication")
        // The waiting onSelectApp gets the empty response, with no application chosen.
        appSelectDeferred?.complete(AppSelectResponse())
        appSelectDeferred = null
    }

    override fun setAmount(amount: String) {
        // The amount reaches the reader only through startReader, which reads
        // transactionAmountCents.
        NABLog.d(TAG, "setAmount - does nothing")
    }

    /**
     * Queries the reader on every read. A failed read gives -1, which maps to 0f, so the string is
     * "0.0"; a Level4 reading gives "80.0".
     */
    override val batteryPercentage: String
        get() {
            val batteryLevel = getTagIntValue(TerminalInfo.BatteryLevel.tag).second
            return batteryLevelToPercent(batteryLevel).toString()
        }

    /**
     * True for the two external-power levels. A failed read gives -1, which matches neither, so
     * the result is false.
     */
    override val isBatteryCharging: Boolean
        get() {
            val batteryLevel = getTagIntValue(TerminalInfo.BatteryLevel.tag)
            return (batteryLevel.second == BatteryLevel.ExtCharged.ordinal) ||
                    (batteryLevel.second == BatteryLevel.ExtCharging.ordinal)
        }

    /**
     * The stop and start both go through the command channel, so the stop runs first and the start
     * follows after its 100 ms debounce.
     */
    override fun resetReader() {
        requestStopReader()
        checkCardMode = CheckCardMode.SWIPE_INSERT_TAP
        startReader()
    }

    /**
     * Counts attempts per connected device name. Worked run: the first call stores 0 and returns
     * true, the second stores 1 and returns true because 1 ≤ 1, and the third stores 2 and returns
     * false. Without a connected device it always returns false.
     */
    override fun canFixKsn(): Boolean {
        connectedDeviceInfo?.let {
            val count = failedConnectCounts[it.deviceName]
            if (count == null) {
                failedConnectCounts[it.deviceName] = 0
                return true
            }
            val attempts = count + 1
            failedConnectCounts[it.deviceName] = attempts
            if (attempts <= MAX_KSN_FIX_ATTEMPTS) {
                return true
            }
        }
        return false
    }

    /**
     * Writes the production enable-encryption tag and reads the KSN straight away. KsnFixNotifier
     * is called on the main thread only after DELAY_MS, with the KSN read before the wait.
     */
    override fun attemptKsnFix() {
        val data = ByteArrayOutputStream()
        val setResult = easyLinkSdk.setData(
            DataModel.DataType.CONFIGURATION_DATA,
            TerminalInfo.EnableEncryptionProd.tag,
            data
        )
        val ksn = readKsn()
        ioScope.launch {
            delay(DELAY_MS)
            withContext(dispatchers.main) {
                KsnFixNotifier(ksn, this@D135Driver)()
            }
        }
        NABLog.d(TAG, "Enable Encryption -> ${setResult}, new KSN -> $ksn")
    }

    /**
     * Posts a stop and then a start. The start picks up whatever transactionAmountCents holds when
     * startReader runs.
     */
    override fun restartReaderOnAmountChanged() {
        stopReader()
        startReader()
    }

    override fun addDeviceStatusListener(listener: CardReaderStatusListener) {
        if (!deviceStatusListeners.contains(listener)) {
            deviceStatusListeners.add(listener)
        }
    }

    /**
     * Removing a listener that was never added is a no-op.
     */
    override fun removeDeviceStatusListener(listener: CardReaderStatusListener) {
        deviceStatusListeners.remove(listener)
    }

    override fun addReaderListener(listener: IReaderListener?) {
        readerListener = listener
    }

    /**
     * Clears the single listener whatever argument is passed, even a listener other than the
     * current one.
     */
    override fun removeReaderListener(listener: IReaderListener) {
        readerListener = null
    }

    override fun isExternal(): Boolean {
        return true
    }

    override fun connect(type: ReaderConnectionType) {
        // The connecting flag stops a second Bluetooth scan while one is running. Every path that
        // finishes the scan clears it: no device found here, or a connect result or a failed
        // connect in connectDevice.
        if (!easyLinkSdk.isConnected && !connecting) {
            connecting = true
            // Looks only at already-bonded devices and takes the first whose name starts with
            // "D135"; no discovery is started.
            ioScope.launch {
                val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                val device = manager?.adapter?.bondedDevices?.firstOrNull { canHandleDevice(it) }
                if (device != null) {
                    connectDevice(blueToothDeviceToCardReaderDevice(device))
                } else {
                    connecting = false
                }
            }
        }
    }

    // CardReaderDriver methods
    override fun canHandleDevice(device: BluetoothDevice): Boolean {
        val name = device.name
        return canHandleDevice(name)
    }

    /**
     * A null name never matches.
     */
    override fun canHandleDevice(name: String?): Boolean {
        return name?.startsWith("D135") ?: false
    }

    /**
     * Returns a response built from the SDK code, with refusals for a busy firmware update or a
     * non-D135 name. Only a DeviceInfo driverObject can be connected; anything else leaves 6003
     * and ends in UnknownDevice below.
     */
    override fun connectDevice(cardReaderDevice: CardReaderDevice): CardReaderResponse {
        var result = 6003
        if (firmwareUpdating) {
            NABLog.e(TAG, "Unable to connect to device as we are busy")
            val refId = 6004
            return toCardReaderResponse(refId, CardReaderCode.Communication)
        }
        if (!canHandleDevice(cardReaderDevice.name)) {
            NABLog.e(TAG, "Trying to connect to a non-D135 Device")
            return CardReaderResponse(CardReaderCode.Communication, -1, "Not Implemented")
        }
        if (!canHandleDevice(cardReaderDevice.name)) {
            NABLog.e(TAG, "Not a D135 device, skipping")
            return toCardReaderResponse(6003, CardReaderCode.Communication)
        }
        NABLog.d(TAG, "Connecting to device ${cardReaderDevice.address} with deviceInfo ${connectedDeviceInfo != null}")
        try {
            val deviceInfo = cardReaderDevice.driverObject as? DeviceInfo
            if (deviceInfo != null) {
                // The SDK reports 1001 on a good connect. It is rewritten to 0 because
                // isSuccessCode accepts only 0.
                result = easyLinkSdk.connect(deviceInfo, CONNECT_TIMEOUT_MS)
                if (result == 1001) {
                    result = 0
                }
                connecting = false
                // On success the listeners are registered, device info is read and announced on
                // the main thread, and the initial terminal values are written. These run
                // concurrently: the info read is launched on ioScope, while setTerminalBlock runs
                // on this thread.
                if (result.isSuccessCode) {
                    connectedDeviceInfo = deviceInfo
                    easyLinkSdk.registerReportStatusListener(reportStatusListener)
                    easyLinkSdk.registerDisconnectStateListener(disconnectListener)
                    getConnectedDevice()?.let { device -> ioScope.launch {
                            resetConnectionState()
                            NABLog.d(TAG, "No need to set encryption. Settings are correct")
                            deviceInfo(device)?.let {
                                withContext(dispatchers.main) {
                                    ReaderConnectedNotifier(this@D135Driver, device, it)()
                                }
                            }
                        }
                    }
                    // Writes three one-byte configuration values in one setData call, laid out as
                    // tag, length 1 and value for each. A failure is only logged and does not
                    // change the connect result.
                    val setResult = setTerminalBlock(
                        DataModel.DataType.CONFIGURATION_DATA,
                        TerminalInfo.MaskedPanSize.tag to MASKED_PAN_SIZE,
                        TerminalInfo.FallbackAllowed.tag to FALLBACK_ALLOWED,
                        TerminalInfo.PromptFallback.tag to PROMPT_FALLBACK,
                    )
                    if (setResult.isSuccessCode) {
                        NABLog.d(TAG, "Set initial terminal values as a block")
                    } else {
                        NABLog.e(TAG, "Set initial terminal values failed $setResult")
                    }
                } else {
                    // A failed connect sets an error status and tells every status listener the
                    // SDK code and its message.
                    readerStatus = ReaderStatus.READER_STATUS_ERROR
                    deviceStatusListeners.forEach { listener ->
                        listener.onReaderConnectionFailed(
                            CardReaderResponse(
                                CardReaderCode.Communication,
                                result,
                                describeResponseCode(result)
                            )
                        )
                    }
                }
            } else {
                result = 6003
            }
        } catch(e: Exception) {
            // An exception leaves result at 6003, so the caller gets a Communication failure
            // response below.
            NABLog.e(TAG, "Connection failed in D135 driver", e)
            connecting = false
        }

        // Checked after the try block, so a wrong driverObject always ends in UnknownDevice,
        // whatever result says.
        if (cardReaderDevice.driverObject !is DeviceInfo) {
            NABLog.e(TAG, "Connecting to device failed ${cardReaderDevice.address} because we don't know it")
            return CardReaderResponse(CardReaderCode.UnknownDevice)
        }
        NABLog.d(TAG, "Connecting to device ${cardReaderDevice.address} result $result")
        return toCardReaderResponse(result, CardReaderCode.Communication)
    }

    @SuppressLint("MissingPermission")
    fun connectDevice(btDevice: BluetoothDevice): CardReaderResponse {
        // Uses the SDK connect without a timeout argument. This path registers the listeners on
        // 1001 but never sets connectedDeviceInfo, so isReaderReady stays false and canFixKsn
        // returns false.
        var result = easyLinkSdk.connect(DeviceInfo(DeviceInfo.CommType.BLUETOOTH, btDevice.name, btDevice.address))

        if(result == 1001) {
            easyLinkSdk.registerReportStatusListener(reportStatusListener)
            easyLinkSdk.registerDisconnectStateListener(disconnectListener)
        }
        // Any result other than 1001 becomes -1, so the SDK's own failure code is not passed on.
        val response = toCardReaderResponse(if(result == 1001) 0 else -1, CardReaderCode.Communication)
        return response
    }

    override fun disconnect() {
        if (easyLinkSdk.isConnected) {
            disconnectDevice()
        }
    }

    /**
     * Captures the device before connectedDeviceInfo is cleared, then disconnects and clears the
     * saved reader address. Status listeners are told only when the SDK disconnect returns 0. The
     * SDK's disconnect listener may also run and report the same event.
     */
    override fun disconnectDevice(): CardReaderResponse {
        if(!easyLinkSdk.isConnected) {
            return CardReaderResponse(CardReaderCode.UnknownDevice)
        }
        val device = getConnectedDevice()
        connectedDeviceInfo  = null
        val disconnectResult = easyLinkSdk.disconnect()
        readerUtil.setBluetoothReaderMacAddress("")
        device?.let {
            readerStatus = ReaderStatus.SWIPER_DISCONNECTED
            if (disconnectResult.isSuccessCode) {
                deviceStatusListeners.forEach { listener ->
                    listener.onReaderDisconnected(it)
                }
            }
        }
        return toCardReaderResponse(disconnectResult, CardReaderCode.Communication)
    }

    /**
     * Wraps a DeviceInfo as the driverObject, which is the only kind connectDevice accepts.
     */
    override fun blueToothDeviceToCardReaderDevice(device: BluetoothDevice): CardReaderDevice {
        return CardReaderDevice(
            device.name,
            device.address,
            true,
            "D135",
            DeviceInfo(DeviceInfo.CommType.BLUETOOTH, device.name, device.address)
        )
    }

    /**
     * While the SDK is connected, the name comes from the bonded device with the same address. If
     * that name does not start with "D135", the reader's serial-number tag is used instead; when
     * that read fails, the name becomes the error description text. When the SDK is not connected,
     * the saved connectedDeviceInfo is used, or null if none is saved.
     */
    override fun getConnectedDevice(): CardReaderDevice? {
        if (easyLinkSdk.isConnected) {
            easyLinkSdk.connectedDevice.let {
                var deviceName = getBluetoothDeviceName(it.identifier)
                NABLog.d(TAG, "Device name during get connected device is $deviceName from ${it.identifier}")
                if (!deviceName.startsWith("D135")) {
                    NABLog.d(TAG, "Device name not found in device list, defaulting to string query")
                    deviceName = getTagStringValue(TerminalInfo.SerialNumber.tag).second
                }
                return CardReaderDevice(
                    deviceName,
                    it.identifier,
                    true,
                    context.getString(R.string.card_reader_type_3in1),
                    it
                )
            }
        }
        return connectedDeviceInfo?.let { it ->
            CardReaderDevice(
                it.deviceName,
                it.identifier,
                true,
                context.getString(R.string.card_reader_type_3in1),
                it
            )
        }
    }

    /**
     * Returns null while a firmware update runs or the SDK is disconnected. Otherwise it fetches
     * the listed configuration tags in one request, stores btDeviceInfo and builds the version
     * list that startFireUpdate compares against the server.
     */
    override suspend fun deviceInfo(device: CardReaderDevice): CardReaderDeviceInfo? {
         return withContext(dispatchers.io) {
             if(easyLinkSdk.isConnected && !firmwareUpdating) {
                 val tlvs = TlvExtractor()
                 tlvs.requestObjects(
                     DataModel.DataType.CONFIGURATION_DATA,
                     TerminalInfo.BatteryLevel.tag,
                     TerminalInfo.OsVersion.tag,
                     TerminalInfo.AppName.tag,
                     TerminalInfo.SerialNumber.tag,
                     TerminalInfo.AppVersion.tag,
                     TerminalInfo.OsName.tag,
                     TerminalInfo.ConfigVersion.tag
                 )

                 // Missing versions default to the unknown-config string, which also stands in for
                 // absent server versions below.
                 val unknownDefaultString = context.getString(R.string.card_reeader_config_unknown)
                 var posEmvVersion = unknownDefaultString
                 var posNfcEmvVersion = unknownDefaultString
                 // ConfigVersion is a ';'-separated list. Example: "emv_1.2;clss_param=3.4;clss_9"
                 // gives EMV "1.2" and NFC "3.4".
                 val versions =
                     tlvs.getStringResult(TerminalInfo.ConfigVersion.tag).split(";")

                 var nfcFound = false
                 var emvFound = false
                 // A "_param=" entry always wins. It overwrites any earlier plain entry, and once
                 // found its flag blocks later plain entries. Example: "emv_param=5;emv_9" keeps
                 // "5", and "emv_9;emv_param=5" also ends with "5". The param branch is tested
                 // before the plain branch because "emv_param=" also starts with "emv_".
                 versions.forEach { version ->
                     when {
                         version.startsWith(CLSS_PARAM_PREFIX, true) -> {
                             posNfcEmvVersion = version.substring(11)
                             nfcFound = true
                         }
                         !nfcFound && version.startsWith(CLSS_PREFIX, true) -> {
                             posNfcEmvVersion = version.substring(5)
                         }
                         version.startsWith(EMV_PARAM_PREFIX, true) -> {
                             posEmvVersion = version.substring(10)
                             emvFound = true
                         }
                         !emvFound && version.startsWith(EMV_PREFIX, true) -> {
                             posEmvVersion = version.substring(4)
                         }
                     }
                 }

                 val level = tlvs.getIntResult(TerminalInfo.BatteryLevel.tag)
                 val batteryPcent = batteryLevelToPercent(level)
                 val posOsVersion = tlvs.getStringResult(TerminalInfo.OsVersion.tag)
                 val posApplication = tlvs.getStringResult(TerminalInfo.AppName.tag)
                 val serialNumber = tlvs.getStringResult(TerminalInfo.SerialNumber.tag)
                 val otti4Version = tlvs.getStringResult(TerminalInfo.AppVersion.tag)
                     .stripToVersionOnly()
                 val otti1Version = tlvs.getStringResult(TerminalInfo.OsName.tag)
                     .stripToVersionOnly()
                 val otti6Version = posEmvVersion.stripToVersionOnly()
                 val otti7Version = posNfcEmvVersion.stripToVersionOnly()
                 btDeviceInfo = BTDeviceInfo(
                     level,
                     batteryPcent,
                     posOsVersion,
                     posApplication,
                     serialNumber,
                     otti4Version,
                     otti1Version,
                     otti6Version,
                     otti7Version,
                 )

                 // Server-side versions last saved for this reader model, used as the comparison
                 // targets below. If nothing is saved, the unknown string is used.
                 val deviceInfo =
                     firmwareApi.getSavedFirmwareUpgradeInfoForReader(
                         ReaderBrand.PAX_D135,
                     )

                 val batteryLevel = batteryLevelToPercent(level)
                 val isCharging  = level == BatteryLevel.ExtCharged.ordinal || level == BatteryLevel.ExtCharging.ordinal
                 val osVersion = tlvs.getStringResult(TerminalInfo.OsVersion.tag)
                 val readerSerial = tlvs.getStringResult(TerminalInfo.SerialNumber.tag)
                 // The KSN is read in its own BCD request, not from the tag batch above.
                 val ksn = readKsn()

                 // The first two entries describe the SDK and carry no server version. The four
                 // reader entries carry the server version and a file extension ("BIN", "MONITOR",
                 // "CLSS", "EMV") that startFirmwareUpdate matches against asset names.
                 val updateVersions = listOf(
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_sdk), VersionUtil.getVersionWithoutPrefix(easyLinkSdk.versionName), "", false),
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_sdk_version), easyLinkSdk.versionCode.toString(), "", false),
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_application), btDeviceInfo?.appVersion ?: "", deviceInfo?.readerAppVersion ?: unknownDefaultString, true, "BIN", true, FIRMWARE_SIZE_LIMIT),
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_operating_system), getTagStringValue(TerminalInfo.OsVersion.tag).second, deviceInfo?.readerOsVersion ?: unknownDefaultString, true, "MONITOR", true, CONNECT_DELAY_MS),
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_contacless_parameters), posNfcEmvVersion, deviceInfo?.contactlessConfigVersion ?: unknownDefaultString, true, "CLSS"),
                     CardReaderDeviceVersion(context.getString(R.string.card_reader_config_emv_parameters), posEmvVersion, deviceInfo?.emvConfigVersion ?: unknownDefaultString, true, "EMV")
                 )

                 // return the device info.
                 CardReaderDeviceInfo(
                     batteryLevel,
                     isCharging,
                     readerSerial,
                     ksn,
                     osVersion,
                     device.address,
                     updateVersions
                 )
             } else  {
                 null
             }
        }
    }

    /**
     * Posts a start only for a positive cents amount. Example: 1250 cents posts "1250", while 0 or
     * a negative value posts nothing and leaves the reader as it is.
     */
    override fun startReader() {
        val amountLong = transactionAmountCents
        if (amountLong <= 0L) {
            return
        }
        val amountString = amountLong.toString()
        commandChannel.trySend(D135Command.StartReader(amountString))
    }

    override fun startEMV(amount: String) {
    }

    override fun isDeviceConnected(): Boolean {
        return easyLinkSdk.isConnected
    }

    /**
     * Posts a stop, switches to tap-only mode and posts a start. startTransactionInternal resets
     * the mode after each transaction attempt.
     */
    override fun startNFC(amount: String) {
        NABLog.d(TAG, "startNFC")
        requestStopReader()
        checkCardMode = CheckCardMode.TAP
        startReader()
    }

    /**
     * Checks the battery first. A level at or below Level1's ordinal fails at once, and so does a
     * failed read, since that returns -1. The queue is then filled from the version list, and the
     * first file starts if any were queued.
     */
    override fun startFirmwareUpdate(
        cardReaderDeviceInfo: CardReaderDeviceInfo,
        listener: CardReaderUpdateFirmwareListener
    ) {
        pendingUpdateFiles.clear()
        if (getTagIntValue(TerminalInfo.BatteryLevel.tag).second <= BatteryLevel.Level1.ordinal) {
            listener.onFirmwareUpdateFailed(context.getString(R.string.card_reader_error_firmware_battery))
            listener.onFirmwareUpdateComplete()
            return
        }
        firmwareUpdating = true
        cardReaderDeviceInfo.updateVersions.forEach { version ->
            if (version.isUpdatable && (VersionUtil.isVersionOld(version.serverVersion, version.currentVersion))) {
                val extMatch = version.fileExt ?: ""
                if (findAssetByExtension(extMatch).isNotEmpty()) {
                    pendingUpdateFiles.add(
                        UpdateFile(
                            version.name,
                            version.fileExt ?: "",
                            version.requiresReconnect,
                            version.reconnectDelayMs
                        )
                    )
                }
            }
        }
        // Nothing matched, so the flag is cleared and the listener gets both the failure and the
        // completion.
        if (pendingUpdateFiles.isEmpty()) {
            firmwareUpdating = false
            listener.onFirmwareUpdateFailed(context.getString(R.string.card_reader_error_firmware_no_updates))
            listener.onFirmwareUpdateComplete()
            return
        }
        // Cancellation is reset and the listener stored before the first file starts, because
        // startFileUpdate and the progress listener read them.
        cancelFirmwareUpdate = false
        this.firmwareUpdateListener = listener
        processNextFirmwareUpdate()
    }

    override fun makeRemoveCardSound() {
        NABLog.d(TAG, "makeRemoveCardSound - does nothing")
    }

    fun versionCode(): Int = easyLinkSdk.versionCode
    fun versionName(): String = easyLinkSdk.versionName
    /**
     * Sends the SDK cancel and returns its code. stopLiveListening uses the same call to break a
     * waiting startTransaction.
     */
    fun cancel(): Int = easyLinkSdk.sendCancel()

    override fun hasBuiltInKeypadPad(): Boolean {
        return false
    }

    /**
     * Starts at most one session. It is skipped while one is active or a dip card is still
     * present. Each session gets a new scope on the single reader thread, so all its blocking SDK
     * calls stay off the caller's thread.
     */
    override fun startLiveListening() {
        try {
            if(liveListeningJob != null || emvCardPresent.get()) {
                return
            }
            val scope = CoroutineScope(commandDispatcher + exceptionHandler)
            NABLog.d(TAG, "Starting live listening")
            liveListeningJob = scope.async {
                // With no posted amount the session ends at once, and invokeOnCompletion frees the
                // slot.
                val amount = transactionAmount ?: return@async

                val prepResult = prepareTransaction(amount)
                val isSuccessful = prepResult.isSuccessCode
                if(isSuccessful) {
                    NABLog.d(TAG, "Coroutine prep txn successful with amount[$transactionAmount]")
                } else {
                    // Code 9004 ends the session: listening is stopped, and a reconnect with the
                    // saved DeviceInfo decides whether the status shows connected or disconnected.
                    // Any other preparation failure is only logged, and the transaction still
                    // starts.
                    if (prepResult == 9004) {
                        stopLiveListening()
                        val deviceInfo = connectedDeviceInfo
                        readerStatus =
                            if( deviceInfo != null && easyLinkSdk.connect(deviceInfo) == 1001 ) {
                                ReaderStatus.SWIPER_CONNECTED
                            } else {
                                ReaderStatus.SWIPER_DISCONNECTED
                            }

                        return@async
                    }
                    NABLog.d(TAG, "Coroutine prep txn ended with $prepResult - ${describeResponseCode(prepResult)}")
                }
                NABLog.d(TAG, "Starting transaction")
                readerStatus = ReaderStatus.SWIPER_READY

                // Normally runs once. Only code 4008 loops, and it retries straight away with no
                // delay. Each pass first honours cancellation and a pending stop signal. Example:
                // 4008, then 4008, then 0 makes three startTransaction calls and then runs
                // processCardRead.
                while (true) {
                    ensureActive()
                    stopSignal?.let {
                        it.complete(Unit)
                        return@async
                    }
                    setCardEntryModeTag()
                    val transactionResult = startTransactionInternal()
                    // Maps the transaction code to the card-read result sent to readerListener. A
                    // success reads the card through processCardRead.
                    when {
                        transactionResult.isSuccessCode -> {
                            NABLog.d(TAG, "Start Transaction success[$transactionResult]")
                            processCardRead()
                        }

                        transactionResult == -1 || transactionResult == 4002 -> {
                            readerListener?.onCardRead(CardReadResult.SWIPE_ERROR, null)
                        }

                        transactionResult == 4011 || transactionResult == 4027 || transactionResult == 4044 -> {
                            readerListener?.onCardRead(CardReadResult.DECLINED, null)
                        }

                        // A cancelled start completes the stop signal, so a waiting
                        // stopLiveListening returns without waiting for its timer.
                        transactionResult == 6006 || transactionResult == 4007 -> {
                            NABLog.d(TAG, "startTransaction cancelled")
                            stopSignal?.complete(Unit)
                        }

                        // a transaction is already running, try again
                        transactionResult == 4008 -> continue

                        else -> {
                            readerListener?.onCardRead(CardReadResult.SWIPE_READ_ERROR, null)
                        }
                    }

                    // Every outcome except 4008 ends the session, so another StartReader is needed
                    // to listen again.
                    return@async
                }
            }.also {
                // Runs on normal end and on cancellation alike, so a later startLiveListening is
                // never blocked by a finished job.
                it.invokeOnCompletion {
                    liveListeningJob = null
                }
            }
        } catch (e: InterruptedException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Creates a stop signal only when a session is running, then sends the SDK cancel to break a
     * blocking startTransaction. It then waits on the calling thread until the session completes
     * the signal or CARD_DATA_DELAY_MS passes. Afterwards the job is cancelled, the status returns
     * to SWIPER_CONNECTED and the card-present flag is cleared. Callers include the command
     * thread, the SDK disconnect callback and the session itself.
     */
    override fun stopLiveListening() {
        stopSignal = liveListeningJob?.let { CompletableDeferred() }
        val result = easyLinkSdk.sendCancel()
        NABLog.d(TAG, "sendCancel result=$result")
        val signal = stopSignal
        if (signal != null) {
            runBlocking {
                // The timeout completes the same signal the session would, so the await below
                // lasts at most CARD_DATA_DELAY_MS.
                transactionJob = async(dispatchers.compute) {
                    delay(CARD_DATA_DELAY_MS)
                    stopSignal?.complete(Unit)
                }
                signal.await()
                transactionJob?.cancel()
                transactionJob = null
            }
            stopSignal = null
        }
        liveListeningJob?.cancel("stopLiveListening")
        liveListeningJob = null
        readerStatus = ReaderStatus.SWIPER_CONNECTED
        emvCardPresent.set(false)
    }

    override fun stopReader() {
        requestStopReader()
    }

    override fun sendOnlineProcessResult(
        authResponseCode: String?,
        code: TransactionResponse.ResponseCode?,
        authIdResponse: String?,
        invoiceNumberResponse: String?,
        cvmResults: String?
    ) {
        // For EMV reads, completeOfflineDecline runs before the result is announced. That
        // completion reads none of this method's arguments, and only code is handed to
        // OnlineResultNotifier on the main thread.
        ioScope.launch {
            if (cardInputType == CardInputType.EMV) {
                NABLog.d(TAG, "sendOnlineProcessResult - starting completeTransaction")
                val result = completeOfflineDecline()
                if (result != 0) {
                    NABLog.d(TAG, "sendOnlineProcessResult - completedTransaction failed [$result]")
                } else {
                    NABLog.d(TAG, "sendOnlineProcessResult - completedTransaction success")
                }
            }

            withContext(dispatchers.main) {
                OnlineResultNotifier(code, this@D135Driver)()
            }
        }
    }

    override fun terminate() {
        disconnectDevice()
    }

    /**
     * Reads one tag as UTF-8 text. Success gives (0, text), an SDK failure gives (-1, code
     * description), and an exception gives (-1, exception text). Callers must check first before
     * trusting second.
     */
    private fun getTagStringValue(tag: ByteArray, type: DataModel.DataType = DataModel.DataType.CONFIGURATION_DATA): Pair<Int, String> {
        val tlvDataObjects = ArrayList<TLVDataObject>()
        val tlist = arrayListOf(tag)
        try {
            val res = easyLinkSdk.getData(type, tlist, tlvDataObjects)
            if (tlvDataObjects.isNotEmpty() && res.isSuccessCode) {
                NABLog.d(TAG, "tag ${tagToHex(tlvDataObjects[0].tag)} is ${String(tlvDataObjects[0].value, Charsets.UTF_8)}")
                return Pair(res, String(tlvDataObjects[0].value, Charsets.UTF_8))
            } else {
                NABLog.e(TAG, "Status tag ${tagToHex(tag)} string is ${describeResponseCode(res)}")
            }
            return Pair(-1, describeResponseCode(res))
        } catch (e: Exception) {
            NABLog.e(TAG, "ERROR getStringValue ${tagToHex(tag)}", e)
            return Pair(-1, e.toString())
        }
    }

    /**
     * Reads the first value byte as a signed Int, so a byte 0xFF gives -1. An SDK failure returns
     * its code with -1. An empty result on success throws on index 0, which is caught and gives
     * (-1, -1).
     */
    private fun getTagIntValue(tag: ByteArray, type: DataModel.DataType = DataModel.DataType.CONFIGURATION_DATA): Pair<Int, Int> {
        val tlvDataObjects = ArrayList<TLVDataObject>()
        val tlist = arrayListOf(tag)
        try {
            val res = easyLinkSdk.getData(type, tlist, tlvDataObjects)
            if (!res.isSuccessCode) {
                NABLog.d(TAG, "Status tag ${tagToHex(tag)} int is ${describeResponseCode(res)}")
                return Pair(res, -1)
            }
            val t = tlvDataObjects[0].tag
            val intVal = tlvDataObjects[0].value[0].toInt()
            NABLog.d(TAG, "tag ${tagToHex(t)} is $intVal")
            return Pair(res, intVal)
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to get int value from $tag", e)
            return Pair(-1, -1)
        }
    }

    /**
     * Returns the tag's bytes converted by Tools.bcd2Str. Code 5003 keeps the partial data, and
     * any other failure gives (-1, ""), which readKsn passes on unchanged.
     */
    private fun getTagBcdValue(tag: ByteArray, type: DataModel.DataType = DataModel.DataType.CONFIGURATION_DATA): Pair<Int, String> {
        val stream = ByteArrayOutputStream()
        try {
            val res = easyLinkSdk.getData(type, tag, stream)
            NABLog.d(TAG, "getBcdValue tag ${tagToHex(tag)} - $res")
            if (res.isSuccessCode) {
                return Pair(res, Tools.bcd2Str(stream.toByteArray()))
            }
            // partial data is still usable
            if (res == 5003) {
                return Pair(res, Tools.bcd2Str(stream.toByteArray()))
            }
            return Pair(-1, "")
        } catch (e: Exception) {
            NABLog.e(TAG, "ERROR getBcdValue ${tagToHex(tag)}", e)
            return Pair(-1, "")
        }
    }

    /**
     * Returns the raw bytes for success or 5003, and null otherwise.
     */
    private fun getRawTagData(tag: ByteArray, type: DataModel.DataType = DataModel.DataType.CONFIGURATION_DATA): ByteArray? {
        val stream = ByteArrayOutputStream()
        try {
            val res = easyLinkSdk.getData(type, tag, stream)
            if (res.isSuccessCode) {
                return stream.toByteArray()
            }
            if (res == 5003) {
                return stream.toByteArray()
            }
            return null
        } catch (e: Exception) {
            NABLog.e(TAG, "ERROR", e)
            return null
        }
    }

    /**
     * Gives "" when the read fails. processCardRead then treats the KSN as having no usable key.
     */
    private fun readKsn(): String {
        return getTagBcdValue(TerminalInfo.Ksn.tag).second
    }

    /**
     * The name comes from transaction data. The card fields come from populateCardInfo, whose code
     * is returned as the first value. The ICC tags come from one raw request, and the middle value
     * is always "".
     */
    private fun getEmvCardInfo(): Triple<Int, String, CardInfo> {
        val info = CardInfo()
        val type = DataModel.DataType.TRANSACTION_DATA
        val namePair = getTagStringValue(TerminalInfo.NameOnCard.tag, type)
        if (namePair.first.isSuccessCode) {
            info.rawName = namePair.second
        }
        val result = populateCardInfo(info)
        // The request is the Emv tag, one byte giving the EpxEmv tag's length, then the EpxEmv
        // tag. Example: a two-byte EpxEmv tag adds the length byte 2 and those two bytes.
        val request = byteArrayOf(
            *TerminalInfo.Emv.tag,
            TerminalInfo.EpxEmv.tag.size.toByte(),
            *TerminalInfo.EpxEmv.tag
        )
        var data = getRawTagData(request, type)
        // Blocks of EMV_HEADER_LENGTH bytes or fewer are unpacked whole; longer blocks lose their
        // first eight bytes.
        if (data != null && data.size > EMV_HEADER_LENGTH) {
            data = data.copyOfRange(EMV_HEADER_LENGTH, data.size)
        }
        // Zero-length TLVs are dropped. Map keys are the uppercased tag strings that
        // processCardRead looks up, and iccData is the kept TLVs packed back to back.
        val tlvs: List<TLVDataObject> = if (data != null) {
            TLVUtils.unpackTLVs(type, data).filter { it.length > 0 }
        } else {
            emptyList()
        }
        val tagMap = tlvs.associate { Tools.bcd2Str(it.tag).uppercase() to it.value }
        return Triple(
            result,
            "",
            info.copy(emvTagsMap = tagMap, iccData = tlvs.joinToString("") { TLVUtils.packTLV(it) })
        )
    }

    /**
     * Builds swipe card data from populateCardInfo, then fixes the expiry order and adds the
     * cardholder name.
     */
    private fun getSwipeCardInfo(): Triple<Int, String, CardInfo> {
        val info = CardInfo()
        val result = populateCardInfo(info)
        val expDate = info.expDate
        // reader reports MMYY, convert to YYMM
        if (expDate != null && expDate.length == 4) {
            // Only exact four-character values are swapped, for example "1234" becomes "3412". Any
            // other length is kept as read.
            info.expDate = expDate.takeLast(2) + expDate.take(2)
        }
        // Reads CardHolderName from configuration data, unlike the EMV path, which reads
        // NameOnCard from transaction data. A failed read leaves rawName null.
        info.rawName = getTagStringValue(TerminalInfo.CardHolderName.tag).takeIf { it.first.isSuccessCode }?.second
        return Triple(result, "", info)
    }

    private fun readCardInfo(type: TransactionType): Triple<Int, String, CardInfo> {
        // Every type except Swipe and FallbackSwipe, including Unknown and Error, takes the EMV
        // path.
        if (type != TransactionType.Swipe && type != TransactionType.FallbackSwipe) {
            return getEmvCardInfo()
        }
        return getSwipeCardInfo()
    }

    /**
     * Reads all encryption settings in one batch. Any tag missing from the reply becomes -1, and
     * the sentinel flag becomes the string "-1".
     */
    private fun getEncryptionInfo(): EncryptionInfo {
        val tlvs = TlvExtractor()
        tlvs.requestObjects(
            DataModel.DataType.CONFIGURATION_DATA,
            TerminalInfo.PinEncryptionType.tag,
            TerminalInfo.PinEncryptionSlot.tag,
            TerminalInfo.DataEncryptionType.tag,
            TerminalInfo.DataEncryptionSlot.tag,
            TerminalInfo.DesMode.tag,
            TerminalInfo.TrackSentinelFlag.tag
        )
        val pinEncryptionType = tlvs.getIntResult(TerminalInfo.PinEncryptionType.tag)
        val pinEncryptionSlot = tlvs.getIntResult(TerminalInfo.PinEncryptionSlot.tag)
        val dataEncryptionType = tlvs.getIntResult(TerminalInfo.DataEncryptionType.tag)
        val dataEncryptionSlot = tlvs.getIntResult(TerminalInfo.DataEncryptionSlot.tag)
        val desMode = tlvs.getIntResult(TerminalInfo.DesMode.tag)
        val trackSentinel = tlvs.getIntResult(TerminalInfo.TrackSentinelFlag.tag).toString()
        return EncryptionInfo(
            dataEncryptionType,
            dataEncryptionSlot,
            desMode,
            pinEncryptionType,
            pinEncryptionSlot,
            trackSentinel
        )
    }

    /**
     * Returns the first asset in the d135 folder whose name ends with ext, ignoring case. If none
     * matches or the folder lists nothing, it returns "". An empty ext matches any file.
     */
    private fun findAssetByExtension(ext: String): String {
        context.assets.list(ASSET_DIR)?.forEach { fileName ->
            if (fileName.endsWith(ext, true)) {
                NABLog.d(TAG, "Found file for ext $ext: $fileName")
                return fileName
            }
        }
        return ""
    }

    /**
     * Fills info from one configuration batch and several BCD reads, then the masked PAN. The
     * returned code is only that of the masked-PAN request, so failures of the earlier reads show
     * up only as empty or default fields.
     */
    private fun populateCardInfo(info: CardInfo): Int {
        val tlvs = TlvExtractor()
        val type = DataModel.DataType.CONFIGURATION_DATA
        tlvs.requestObjects(
            type,
            TerminalInfo.SerialNumber.tag,
            TerminalInfo.ExpDate.tag,
            TerminalInfo.CardNetwork.tag
        )
        info.cvm = getTagBcdValue(TerminalInfo.HolderVerification.tag).second
        info.track1 = getTagBcdValue(TerminalInfo.TrackOne.tag).second
        info.track2 = getTagBcdValue(TerminalInfo.TrackTwo.tag).second
        info.pan = getTagBcdValue(TerminalInfo.Pan.tag).second
        info.terminalSerialNumber = tlvs.getStringResult(TerminalInfo.SerialNumber.tag)
        // Only the last KSN_TAIL_LEN characters are kept. A failed read stays "".
        info.ksn = readKsn().takeLast(KSN_TAIL_LEN)
        info.expDate = tlvs.getStringResult(TerminalInfo.ExpDate.tag)
        info.cardNetwork = pathToCardNetworkName(tlvs.getIntResult(TerminalInfo.CardNetwork.tag))
        val stream = ByteArrayOutputStream()
        val result = easyLinkSdk.getData(type, TerminalInfo.PanMask.tag, stream)
        if (!result.isSuccessCode) {
            NABLog.d(TAG, "Filed to get Masked Pan - ${describeResponseCode(result)}")
        }
        // The first five bytes are a header. Data of five bytes or fewer leaves panMask unset.
        if (stream.size() > PAN_MASK_HEADER_LENGTH) {
            val panBytes = ByteArray(stream.size() - PAN_MASK_HEADER_LENGTH)
            System.arraycopy(stream.toByteArray(), PAN_MASK_HEADER_LENGTH, panBytes, 0, stream.size() - PAN_MASK_HEADER_LENGTH)
            info.panMask = String(panBytes, Charsets.UTF_8)
        } else {
            NABLog.d(TAG, "Failed to get Masked Pan not in correct format  - $stream")
        }
        val panMask = info.panMask
        // Needs more than four characters. Example: "******5678" gives lastFour "5678", while a
        // four-character mask leaves lastFour unset.
        if (panMask != null && panMask.length > PAN_MASK_MIN_LENGTH) {
            info.lastFour = panMask.takeLast(LAST_FOUR_LENGTH)
        }
        return result
    }

    /**
     * Posts a stop through the command channel, which runs later on the command thread, then reads
     * the card type and card data on the current thread. The result goes to readerListener as a
     * success with the card, an error, or a bad-KSN status.
     */
    private fun processCardRead() {
        NABLog.d(TAG, "Stopping live listening so we can process card read")
        stopReader()
        val type = readCardType()
        var card: CreditCard? = null
        val ksn: String?
        when (type) {
            TransactionType.EMV, TransactionType.Contactless -> {
                // For dip and tap, the amount in the card's tags must equal the cart amount in
                // cents, or a read error is sent and no card is built. If bcd2Str yields null, the
                // posted amount string is used, and text that cannot be parsed counts as 0.
                val info = readCardInfo(type).third
                ksn = info.ksn
                info.emvTagsMap?.let { tags ->
                    val emvAmount = (Tools.bcd2Str(tags[EmvTag.AMOUNT_AUTHORIZED.tagString]) ?: transactionAmount)
                        ?.toLongOrNull() ?: 0L
                    val cartAmount = transactionAmountCents
                    if (cartAmount != emvAmount) {
                        NABLog.d(TAG, "EMV amount mismatch - 9F02=$emvAmount cartAmount=$cartAmount")
                        readerListener?.onCardRead(CardReadResult.SWIPE_READ_ERROR, null)
                        return
                    }
                }
                val track2 = info.track2
                val emvCard = CreditCard(
                    info.panMask,
                    "",
                    info.ksn,
                    track2?.drop(TRACK2_PREFIX_LENGTH),
                    info.iccData,
                    info.expDate,
                    info.emvTagsMap?.let { Tools.bcd2Str(it[EmvTag.APPLICATION_IDENTIFIER.tagString]) },
                    info.emvTagsMap?.let { Tools.bcd2Str(it[EmvTag.APPLICATION_CRYPTOGRAM.tagString]) },
                    if (type == TransactionType.EMV) InputType.EMV else InputType.CONTACTLESS_EMV,
                    ReaderBrand.PAX_D135
                )
                emvCard.setReaderSerialNumber(info.terminalSerialNumber)
                emvCard.setRawName(info.rawName)
                // Only tap reads get an input channel, worked out from the packed ICC data.
                if (type == TransactionType.Contactless) {
                    emvCard.setPaymentInputChannel(readerUtil.getPaymentInputChannelFromICCData(emvCard.iccData))
                }
                // Stored CVM results take priority. Without them, character 11 of the reader's CVM
                // string decides whether a signature is required. Example: "000000000001" has '1'
                // there and sets the flag, while any shorter string leaves it unset.
                info.emvTagsMap?.let { tags ->
                    val cvmResults = Tools.bcd2Str(
                        tags[EmvTag.CARDHOLDER_VERIFICATION_METHOD_RESULTS.tagString.uppercase()]
                    )
                    if (cvmResults.isNotNullAndNotEmpty()) {
                        emvCard.setCVMResults(cvmResults)
                    } else {
                        val cvm = info.cvm
                        if (cvm != null && cvm.length > CVM_SIGNATURE_INDEX && cvm[CVM_SIGNATURE_INDEX] == '1') {
                            emvCard.setIsSignatureRequired(true)
                        }
                    }
                }
                card = emvCard
            }

            // The swipe constructor takes its arguments in a different order from the EMV one.
            // Fallback swipes also get chip condition "2".
            TransactionType.Swipe, TransactionType.FallbackSwipe -> {
                val info = readCardInfo(type).third
                ksn = info.ksn
                val track2 = info.track2
                val swipeCard = CreditCard(
                    info.lastFour,
                    info.rawName,
                    track2?.drop(TRACK2_PREFIX_LENGTH),
                    info.ksn,
                    "7",
                    info.expDate,
                    null,
                    null,
                    ReaderBrand.PAX_D135
                )
                swipeCard.setReaderSerialNumber(info.terminalSerialNumber)
                if (type == TransactionType.FallbackSwipe) {
                    swipeCard.setChipConditionCode("2")
                }
                card = swipeCard
            }

            else -> ksn = null
        }
        // a KSN of all zeros means the reader has no usable key
        if (ksn != null && ksn.replace("0", "").isEmpty()) {
            // Also reached when the KSN read failed, because "" has no non-zero characters either.
            // No card is sent in that case.
            readerListener?.onReaderStatusChanged(ReaderStatus.READER_BAD_KSN)
            return
        }
        // card stays null only for Unknown or Error types, which report SWIPE_ERROR without card
        // data.
        readerListener?.onCardRead(if (card != null) CardReadResult.SWIPE_SUCCESS else CardReadResult.SWIPE_ERROR, card)
    }

    private fun resetConnectionState() {
    }

    /**
     * Returns "" when the service or adapter is missing or no bonded device has that address.
     */
    internal fun getBluetoothDeviceName(address: String?): String {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val device = manager?.adapter?.bondedDevices?.firstOrNull { it.address == address }
        return device?.name ?: ""
    }

    /**
     * Writes a fixed transaction-data block, sets the online result to declined, then completes
     * the transaction. Only the completion's code is returned; both writes' codes are ignored.
     */
    private fun completeOfflineDecline(): Int {
        NABLog.d(TAG, "performOfflineDeclineQuickEmv")
        val stream = ByteArrayOutputStream()
        easyLinkSdk.setData(DataModel.DataType.TRANSACTION_DATA, Tools.str2Bcd("8A025A33"), stream)
        setTagByteValue(TerminalInfo.OnlineResult.tag, ONLINE_RESULT_DECLINED)
        return easyLinkSdk.completeTransaction()
    }

    /**
     * Writes type, date, time and amount as one TLV block, then turns the reader listener on. The
     * returned code is only that of the first write.
     */
    private fun prepareTransaction(amount: String): Int {
        val amountBytes = ByteArray(AMOUNT_BYTE_LENGTH)
        val bcdAmount = Tools.str2Bcd(amount)
        // The BCD amount fills the last bytes and the leading bytes stay zero. A BCD form longer
        // than AMOUNT_BYTE_LENGTH gives a negative target offset, and arraycopy throws.
        System.arraycopy(bcdAmount, 0, amountBytes, AMOUNT_BYTE_LENGTH - bcdAmount.size, bcdAmount.size)
        // Uses the device clock in the default zone. The date and time fields take the yyMMdd and
        // HHmmss parts, three BCD bytes each.
        val now = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US).format(ZonedDateTime.now())
        val transactionTlv = Tools.str2Bcd(
            EmvTag.TRANSACTION_TYPE.tagString + "0100" +
                    EmvTag.TRANSACTION_DATE.tagString + "03" + now.substring(DATE_START, DATE_END) +
                    EmvTag.TRANSACTION_TIME.tagString + "03" + now.substring(TIME_START, TIME_END) +
                    EmvTag.AMOUNT_AUTHORIZED.tagString + "06" + Tools.bcd2Str(amountBytes)
        )
        val failedTags = ByteArrayOutputStream()
        val result = easyLinkSdk.setData(DataModel.DataType.TRANSACTION_DATA, transactionTlv, failedTags)
        // The SDK lists any tags it rejected here. They are logged, but the method still returns
        // the setData code.
        if (failedTags.toByteArray().isNotEmpty()) {
            NABLog.e(TAG, "We have the following failed EMV tags $failedTags")
        }
        val listenerTlv = ArrayList<TLVDataObject>()
        listenerTlv.add(TLVDataObject(TerminalInfo.Listener.tag, byteArrayOf(LISTENER_ENABLED)))
        easyLinkSdk.setData(DataModel.DataType.CONFIGURATION_DATA, listenerTlv, ByteArrayOutputStream())
        return result
    }

    /**
     * Formats a code as "code - SDK message" for logs and responses.
     */
    internal fun describeResponseCode(code: Int): String {
        return "$code - ${ResponseCode.getRespCodeMsg(code)}"
    }

    /**
     * Only 0 maps to Success; every other code gets failureCode with its description.
     */
    private fun toCardReaderResponse(code: Int, failureCode: CardReaderCode): CardReaderResponse {
        return CardReaderResponse(
            if (code.isSuccessCode) CardReaderCode.Success else failureCode,
            code,
            describeResponseCode(code)
        )
    }

    /**
     * Sends the tag, a length of 1 and the value. Example: tag bytes T give T, 01, value.
     */
    private fun setTagByteValue(
        tag: ByteArray,
        value: Byte,
        type: DataModel.DataType = DataModel.DataType.CONFIGURATION_DATA
    ): Int {
        val stream = ByteArrayOutputStream()
        return easyLinkSdk.setData(type, tag + byteArrayOf(TAG_VALUE_LENGTH, value), stream)
    }

    /**
     * Concatenates each pair in the same tag, length 1, value layout and sends them in one call.
     * Example: two pairs A→x and B→y give A 01 x B 01 y.
     */
    private fun setTerminalBlock(type: DataModel.DataType, vararg values: Pair<ByteArray, Byte>): Int {
        val block = ArrayList<Byte>()
        val stream = ByteArrayOutputStream()
        for (value in values) {
            block.addAll(value.first.toList())
            block.add(TAG_VALUE_LENGTH)
            block.add(value.second)
        }
        return easyLinkSdk.setData(type, block.toByteArray(), stream)
    }

    /**
     * TAP gives 4 and SWIPE gives 1. Every other mode, including null, NOT_SET and
     * SWIPE_INSERT_TAP, gives 7. The write is retried, and its final result is ignored.
     */
    private fun setCardEntryModeTag() {
        var mode = CARD_ENTRY_MODE_ALL
        if (checkCardMode == CheckCardMode.TAP) {
            mode = CARD_ENTRY_MODE_TAP
        } else if (checkCardMode == CheckCardMode.SWIPE) {
            mode = CARD_ENTRY_MODE_SWIPE
        }
        retry("setCardEntryMode") { setTagByteValue(TerminalInfo.CardEntryMode.tag, mode) }
    }

    /**
     * Returns 6004 during a firmware update without calling the SDK. After each call the mode is
     * reset: result 0 gives SWIPE_INSERT_TAP, and a failure keeps TAP only if it was TAP and
     * otherwise gives NOT_SET. An exception gives -1, which the session reports as SWIPE_ERROR.
     */
    private fun startTransactionInternal(): Int {
        try {
            if (firmwareUpdating) {
                return 6004
            }
            val result = easyLinkSdk.startTransaction()
            checkCardMode = if (result == 0) {
                CheckCardMode.SWIPE_INSERT_TAP
            } else if (checkCardMode != CheckCardMode.TAP) {
                CheckCardMode.NOT_SET
            } else {
                CheckCardMode.TAP
            }
            return result
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Defaults to resetting the chip failure count. Only the chip-retry path passes false.
     */
    private fun requestStopReader(resetFailedChipReads: Boolean = true) {
        NABLog.d(TAG, "resetFailedChipReads=$resetFailedChipReads")
        commandChannel.trySend(D135Command.StopReader(resetFailedChipReads))
    }

    /**
     * Maps BatteryLevel ordinals to fixed percentages. -1 from a failed read, or any unknown
     * level, gives 0f.
     */
    private fun batteryLevelToPercent(level: Int): Float {
        return when (level) {
            BatteryLevel.ExtCharged.ordinal -> BATTERY_PCT_EXT_CHARGED
            BatteryLevel.ExtCharging.ordinal -> BATTERY_PCT_EXT_CHARGING
            BatteryLevel.Level4.ordinal -> BATTERY_PCT_LEVEL4
            BatteryLevel.Level3.ordinal -> BATTERY_PCT_LEVEL3
            BatteryLevel.Level2.ordinal -> BATTERY_PCT_LEVEL2
            BatteryLevel.Level1.ordinal -> BATTERY_PCT_LEVEL1
            BatteryLevel.TooLow.ordinal -> BATTERY_PCT_TOO_LOW
            else -> BATTERY_PCT_NONE
        }
    }

    /**
     * Copies the asset to a temp file on the IO dispatcher and downloads it while blocking that
     * coroutine. A download failure is reported without stopping the queue, and each run ends on
     * the main thread with processNextFirmwareUpdate.
     */
    private fun startFileUpdate(updateFile: UpdateFile) {
        if (updateFile.reconnectRequired) {
            firmwareDevice = getConnectedDevice()
        }
        ioScope.launch(dispatchers.io + exceptionHandler) {
            val tempFile = context.copyToTempFile(ASSET_DIR, updateFile.fileName)
            if (tempFile == null) {
                NABLog.e(TAG, "Failed to create temp file for d135${updateFile.fileName}")
                firmwareUpdating = false
                firmwareUpdateListener?.onFirmwareUpdateFailed("Unable to copy d135${updateFile.fileName} to temp storage")
                firmwareUpdateListener?.onFirmwareUpdateComplete()
                firmwareUpdateListener = null
            } else {
                NABLog.d(TAG, "Temp file path is ${tempFile.absolutePath}")
                val result = downloadFile(tempFile, FileDownloadProgressListener())
                withContext(dispatchers.main) {
                    if (!result.isSuccessCode) {
                        firmwareUpdateListener?.onFirmwareUpdateFailed(describeResponseCode(result))
                    }
                }
            }
            withContext(dispatchers.main) {
                tempFile?.delete()
                processNextFirmwareUpdate()
            }
        }
    }

    /**
     * Two uppercase hex digits per byte. Example: bytes 0x9F and 0x02 give "9F02".
     */
    private fun tagToHex(bytes: ByteArray): String {
        var hex = ""
        for (value in bytes) {
            hex += String.format("%02X", value)
        }
        return hex
    }

    /**
     * Starts the head of the queue and removes it; startFileUpdate calls back here when that file
     * is done. Cancellation is checked before each file. With the queue empty, and only if a
     * device is still reported, it sets production encryption when the encryption type reads 0,
     * then reports completion.
     */
    internal fun processNextFirmwareUpdate() {
        if (pendingUpdateFiles.isNotEmpty()) {
            if (cancelFirmwareUpdate) {
                firmwareUpdating = false
                firmwareUpdateListener?.onFirmwareUpdateCancelled()
                firmwareUpdateListener = null
                return
            }
            firmwareUpdating = true
            currentUpdateFile = pendingUpdateFiles[0]
            startFileUpdate(pendingUpdateFiles[0])
            pendingUpdateFiles.removeAt(0)
            return
        }
        if (getConnectedDevice() != null) {
            ioScope.launch {
                val encryption = getTagIntValue(TerminalInfo.EncryptionType.tag)
                if (encryption.first.isSuccessCode && encryption.second == 0) {
                    NABLog.d(TAG, "We needed to set encryption on device")
                    NABLog.breadcrumb("We needed to set encryption on device")
                    setEncryption(false)
                } else {
                    NABLog.d(TAG, "No need to set encryption. Setting is $encryption")
                }
                firmwareUpdating = false
                firmwareUpdateListener?.onFirmwareUpdateComplete()
                firmwareUpdateListener = null
            }
        }
    }

    /**
     * Runs action until it returns 0 or RETRY_COUNT attempts are used. Example: failures on
     * attempts 1 and 2, then 0, make three calls and return 0. Three failures return the third
     * code.
     */
    private fun retry(name: String, action: () -> Int): Int {
        var result = -1
        var attempt = 0
        while (attempt < RETRY_COUNT && !result.isSuccessCode) {
            result = action()
            attempt++
            if (!result.isSuccessCode) {
                NABLog.d(TAG, "Had to retry in loop for $name: $attempt of $RETRY_COUNT due to ${describeResponseCode(result)}")
            }
        }
        return result
    }

    /**
     * Takes the last byte of the card-type data as the TransactionType. An SDK failure or a caught
     * IOException or NullPointerException gives Error.
     */
    private fun readCardType(): TransactionType {
        return try {
            ByteArrayOutputStream().use { stream ->
                if (easyLinkSdk.getData(DataModel.DataType.CONFIGURATION_DATA, TerminalInfo.CardType.tag, stream).isSuccessCode) {
                    val bytes = stream.toByteArray()
                    TransactionType.fromByte(bytes[bytes.size - 1])
                } else {
                    TransactionType.Error
                }
            }
        } catch (e: IOException) {
            NABLog.e(TAG, e)
            TransactionType.Error
        } catch (e: NullPointerException) {
            NABLog.e(TAG, e)
            TransactionType.Error
        }
    }

    /**
     * Writes the development or production enable-encryption tag. A failure code is only logged.
     */
    private fun setEncryption(isDev: Boolean) {
        NABLog.d("Setting Encryption for ${if (isDev) "Development" else "Production"}")
        val result = try {
            val stream = ByteArrayOutputStream()
            easyLinkSdk.setData(
                DataModel.DataType.CONFIGURATION_DATA,
                (if (isDev) TerminalInfo.EnableEncryptionDev else TerminalInfo.EnableEncryptionProd).tag,
                stream
            )
        } catch (e: Exception) {
            NABLog.e("Unknown error occurred in EasyLinkSdkManager", e, true)
            0
        }
        if (!result.isSuccessCode) {
            NABLog.e(TAG, "Unable to set encryption. Is dev = $isDev")
        }
    }

    /**
     * Blocks until the SDK finishes. Progress and cancellation go through listener.
     */
    private fun downloadFile(file: File, listener: FileDownloadListener): Int {
        return easyLinkSdk.fileDownLoad(file.absolutePath, listener)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun pathToCardNetworkName(path: Int): String {
        return when (path) {
            NETWORK_CODE_1, NETWORK_CODE_2, NETWORK_CODE_3, NETWORK_CODE_4, NETWORK_CODE_7, NETWORK_CODE_9, NETWORK_CODE_10 -> "Visa"
            NETWORK_CODE_5, NETWORK_CODE_6 -> "Mastercard"
            NETWORK_CODE_8, NETWORK_CODE_11, NETWORK_CODE_12 -> "JCB"
            NETWORK_CODE_14, NETWORK_CODE_15, NETWORK_CODE_16 -> "Discover"
            NETWORK_CODE_17, NETWORK_CODE_18 -> "American Express"
            else -> "Unknown"
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun cardTypeToString(cardType: Int): String {
        return when(cardType) {
            0 -> "Dip"
            1 -> "Tap"
            2 -> "Swipe"
            else -> "Unknown"
        }
    }

    /**
     * Only 0 counts as success. The SDK's 1001 connect code fails this test unless rewritten.
     */
    private val Int.isSuccessCode: Boolean
        get() {
        return this == 0
    }

    /**
     * Reports download progress for currentUpdateFile and answers the SDK's cancel poll from
     * cancelFirmwareUpdate.
     */
    private inner class FileDownloadProgressListener : FileDownloadListener {
        override fun cancelDownload(): Boolean {
            return cancelFirmwareUpdate
        }

        override fun onDisplayStatus(current: Int, total: Int) {
            // Example: 150 of 300 gives 50. A total of 0 gives Int.MAX_VALUE when current is
            // positive and 0 when current is also 0, following Float-to-Int conversion.
            val percent = (current.toFloat() / total * 100f).toInt()
            firmwareUpdateListener?.onFirmwareUpdateProgress(currentUpdateFile?.displayName ?: "", percent)
            NABLog.d(TAG, "File download for ${currentUpdateFile?.displayName} is $percent")
            if (firmwareUpdateListener == null) {
                NABLog.e(TAG, "The download listener is NULL!")
            }
        }
    }

    /**
     * Fetches many tags in one getData call and then answers lookups from that list. Tags are
     * matched by content through Arrays.equals, and missing tags give the default value.
     */
    inner class TlvExtractor {
        private var dataObjects = ArrayList<TLVDataObject>()

        private fun findObject(tag: ByteArray): TLVDataObject? {
            return dataObjects.firstOrNull { Arrays.equals(it.tag, tag) }
        }

        /**
         * Uses the first value byte as a signed Int. An empty value throws, which is caught, and
         * the default is kept.
         */
        fun getIntResult(tag: ByteArray, defaultValue: Int = -1): Int {
            var result = defaultValue
            findObject(tag)?.let {
                try {
                    result = it.value[0].toInt()
                } catch (e: Exception) {
                    NABLog.d(TAG, "Extractor -Int request failed due to $e. Are you sure this is an Int value?")
                }
            }
            NABLog.d(TAG, "Extractor - Int request for ${tagToHex(tag)} returned $result")
            return result
        }

        fun getStringResult(tag: ByteArray, defaultValue: String = ""): String {
            var result = defaultValue
            findObject(tag)?.let {
                result = String(it.value, Charsets.UTF_8)
            }
            NABLog.d(TAG, "Extractor - String request for ${tagToHex(tag)} returned $result")
            return result
        }

        /**
         * Appends to dataObjects instead of replacing it, and findObject returns the first match,
         * so values from an earlier request win. The getData code is not inspected; a tag that
         * fails shows up only as a default in the getters.
         */
        fun requestObjects(dataType: DataModel.DataType, vararg byteArray: ByteArray): Int {
            val tags = ArrayList<ByteArray>()
            tags.addAll(byteArray)
            return try {
                easyLinkSdk.getData(dataType, tags, dataObjects)
                NABLog.d(TAG, "Extractor - Got ${dataObjects.size} in return from ${byteArray.size} tags")
                0
            } catch (e: Exception) {
                NABLog.e("Tlv extractor error ", e)
                -1
            }
        }

        /**
         * Replaces the fetched objects with the given ones, so the getters can be exercised
         * without a reader.
         */
        fun setDataObjects(testDataObjects: List<TLVDataObject>) {
            dataObjects.clear()
            dataObjects.addAll(testDataObjects)
        }
    }
}
